// Stand-in for the host platform's column of a table to generate.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.CodelessDataModelingFieldType;

public class CodelessDataModelingColumn {
    private String uuid;
    private Long length;
    private CodelessDataModelingFieldType fieldType;
    private Boolean isExisting;
    private Boolean isUnique;
    private String recordFieldName;
    private String columnName;
    private Boolean isGeneratedForRelationship;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public Long getLength() { return length; }
    public void setLength(Long length) { this.length = length; }
    public CodelessDataModelingFieldType getFieldType() { return fieldType; }
    public void setFieldType(CodelessDataModelingFieldType fieldType) { this.fieldType = fieldType; }
    public Boolean isIsExisting() { return isExisting; }
    public void setIsExisting(Boolean isExisting) { this.isExisting = isExisting; }
    public Boolean isIsUnique() { return isUnique; }
    public void setIsUnique(Boolean isUnique) { this.isUnique = isUnique; }
    public String getRecordFieldName() { return recordFieldName; }
    public void setRecordFieldName(String recordFieldName) { this.recordFieldName = recordFieldName; }
    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public Boolean isIsGeneratedForRelationship() { return isGeneratedForRelationship; }
    public void setIsGeneratedForRelationship(Boolean isGeneratedForRelationship) { this.isGeneratedForRelationship = isGeneratedForRelationship; }
}
