// Stand-in for the host platform's record field: a column of the record type's source.
package com.torneno.record.sources;

import javax.xml.namespace.QName;

public final class ReadOnlyRecordSourceField {
    private final String uuid;
    private final String fieldName;
    private final String sourceFieldName;
    private final QName type;
    private final int sourceFieldTypeLength;
    private final boolean isRecordId;
    private final String displayName;
    private final String description;

    /** A field with no display name or description of its own. */
    public ReadOnlyRecordSourceField(String uuid, String fieldName, String sourceFieldName, QName type,
                                     int sourceFieldTypeLength, boolean isRecordId) {
        this(uuid, fieldName, sourceFieldName, type, sourceFieldTypeLength, isRecordId, null, null);
    }

    public ReadOnlyRecordSourceField(String uuid, String fieldName, String sourceFieldName, QName type,
                                     int sourceFieldTypeLength, boolean isRecordId, String displayName, String description) {
        this.uuid = uuid;
        this.fieldName = fieldName;
        this.sourceFieldName = sourceFieldName;
        this.type = type;
        this.sourceFieldTypeLength = sourceFieldTypeLength;
        this.isRecordId = isRecordId;
        this.displayName = displayName;
        this.description = description;
    }

    public String getUuid() { return uuid; }
    public String getFieldName() { return fieldName; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public String getSourceFieldName() { return sourceFieldName; }
    public QName getType() { return type; }
    public int getSourceFieldTypeLength() { return sourceFieldTypeLength; }
    public boolean getIsRecordId() { return isRecordId; }
}
