// Stand-in for the host platform's record relationship: from a field of its record type to a field of the target record type.
package com.torneno.record.relatedrecords;

public final class ReadOnlyRecordRelationship {
    private final String uuid;
    private final String relationshipName;
    private final RelationshipType relationshipType;
    private final String sourceRecordTypeFieldUuid;
    private final String targetRecordTypeUuid;
    private final String targetRecordTypeFieldUuid;

    public ReadOnlyRecordRelationship(String uuid, String relationshipName, RelationshipType relationshipType,
                                      String sourceRecordTypeFieldUuid, String targetRecordTypeUuid, String targetRecordTypeFieldUuid) {
        this.uuid = uuid;
        this.relationshipName = relationshipName;
        this.relationshipType = relationshipType;
        this.sourceRecordTypeFieldUuid = sourceRecordTypeFieldUuid;
        this.targetRecordTypeUuid = targetRecordTypeUuid;
        this.targetRecordTypeFieldUuid = targetRecordTypeFieldUuid;
    }

    public String getUuid() { return uuid; }
    public String getRelationshipName() { return relationshipName; }
    public RelationshipType getRelationshipType() { return relationshipType; }
    public String getSourceRecordTypeFieldUuid() { return sourceRecordTypeFieldUuid; }
    public String getTargetRecordTypeUuid() { return targetRecordTypeUuid; }
    public String getTargetRecordTypeFieldUuid() { return targetRecordTypeFieldUuid; }
}
