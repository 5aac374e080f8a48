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

    public ReadOnlyRecordSourceField(String uuid, String fieldName, String sourceFieldName, QName type,
                                     int sourceFieldTypeLength, boolean isRecordId) {
        this.uuid = uuid;
        this.fieldName = fieldName;
        this.sourceFieldName = sourceFieldName;
        this.type = type;
        this.sourceFieldTypeLength = sourceFieldTypeLength;
        this.isRecordId = isRecordId;
    }

    public String getUuid() { return uuid; }
    public String getFieldName() { return fieldName; }
    /** No display name is kept apart from the field name, so callers fall back to the field name. */
    public String getDisplayName() { return null; }
    public String getDescription() { return null; }
    public String getSourceFieldName() { return sourceFieldName; }
    public QName getType() { return type; }
    public int getSourceFieldTypeLength() { return sourceFieldTypeLength; }
    public boolean getIsRecordId() { return isRecordId; }
}
