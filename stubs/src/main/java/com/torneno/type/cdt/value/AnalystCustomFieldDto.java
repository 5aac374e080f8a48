// Stand-in for the host platform's analyst custom field: a computed column that mining adds to a record type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType;

import java.util.List;

public class AnalystCustomFieldDto {
    private String uuid;
    private String displayName;
    private String description;
    private String recordUuid;
    private String returnType;
    private int fieldLength;
    private String semantic;
    private Boolean isValid;
    private DatasetCustomFieldTemplateType fieldTemplateType;
    private List<String> referencedQueryInfos;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getRecordUuid() { return recordUuid; }
    public void setRecordUuid(String recordUuid) { this.recordUuid = recordUuid; }
    /** The return type's qualified name, as QName.toString writes it. */
    public String getReturnType() { return returnType; }
    public void setReturnType(String returnType) { this.returnType = returnType; }
    public int getFieldLength() { return fieldLength; }
    public void setFieldLength(int fieldLength) { this.fieldLength = fieldLength; }
    /** A MiningDataSemanticType name, or null. */
    public String getSemantic() { return semantic; }
    public void setSemantic(String semantic) { this.semantic = semantic; }
    public Boolean isIsValid() { return isValid; }
    public void setIsValid(Boolean isValid) { this.isValid = isValid; }
    public DatasetCustomFieldTemplateType getFieldTemplateType() { return fieldTemplateType; }
    public void setFieldTemplateType(DatasetCustomFieldTemplateType fieldTemplateType) { this.fieldTemplateType = fieldTemplateType; }
    /** The record field paths the definition reads. */
    public List<String> getReferencedQueryInfos() { return referencedQueryInfos; }
    public void setReferencedQueryInfos(List<String> referencedQueryInfos) { this.referencedQueryInfos = referencedQueryInfos; }
}
