// Stand-in for the host platform's relationship of a record type being designed.
package com.torneno.type.cdt.value;

public class DesignerDtoRecordRelationshipCfg {
    private String uuid;
    private String name;
    private String relationshipType;
    private String sourceRecordTypeFieldUuid;
    private String targetRecordTypeFieldUuid;
    private String targetRecordTypeUuid;
    private String targetRecordTypeName;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /** A RelationshipType name. */
    public String getRelationshipType() { return relationshipType; }
    public void setRelationshipType(String relationshipType) { this.relationshipType = relationshipType; }
    public String getSourceRecordTypeFieldUuid() { return sourceRecordTypeFieldUuid; }
    public void setSourceRecordTypeFieldUuid(String sourceRecordTypeFieldUuid) { this.sourceRecordTypeFieldUuid = sourceRecordTypeFieldUuid; }
    public String getTargetRecordTypeFieldUuid() { return targetRecordTypeFieldUuid; }
    public void setTargetRecordTypeFieldUuid(String targetRecordTypeFieldUuid) { this.targetRecordTypeFieldUuid = targetRecordTypeFieldUuid; }
    public String getTargetRecordTypeUuid() { return targetRecordTypeUuid; }
    public void setTargetRecordTypeUuid(String targetRecordTypeUuid) { this.targetRecordTypeUuid = targetRecordTypeUuid; }
    public String getTargetRecordTypeName() { return targetRecordTypeName; }
    public void setTargetRecordTypeName(String targetRecordTypeName) { this.targetRecordTypeName = targetRecordTypeName; }
}
