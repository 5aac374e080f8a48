// Stand-in for the host platform's description of a table to generate for a record type.
package com.torneno.type.cdt.value;

import java.util.List;

public class CodelessDataModelingDto {
    private String datasourceUuid;
    private String recordTypeUuid;
    private String recordTypeName;
    private String tableName;
    private String pkColumnUuid;
    private List<CodelessDataModelingColumn> columns;
    private List<DesignerDtoRecordRelationshipCfg> relationships;

    public String getDatasourceUuid() { return datasourceUuid; }
    public void setDatasourceUuid(String datasourceUuid) { this.datasourceUuid = datasourceUuid; }
    public String getRecordTypeUuid() { return recordTypeUuid; }
    public void setRecordTypeUuid(String recordTypeUuid) { this.recordTypeUuid = recordTypeUuid; }
    public String getRecordTypeName() { return recordTypeName; }
    public void setRecordTypeName(String recordTypeName) { this.recordTypeName = recordTypeName; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getPkColumnUuid() { return pkColumnUuid; }
    public void setPkColumnUuid(String pkColumnUuid) { this.pkColumnUuid = pkColumnUuid; }
    public List<CodelessDataModelingColumn> getColumns() { return columns; }
    public void setColumns(List<CodelessDataModelingColumn> columns) { this.columns = columns; }
    public List<DesignerDtoRecordRelationshipCfg> getRelationships() { return relationships; }
    public void setRelationships(List<DesignerDtoRecordRelationshipCfg> relationships) { this.relationships = relationships; }
}
