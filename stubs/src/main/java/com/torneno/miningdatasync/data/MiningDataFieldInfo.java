// Stand-in for the mining sync's description of one selected field: path, type, semantic, name and alerts.
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Type;

import java.util.Set;

public final class MiningDataFieldInfo {
    private String fieldPath;
    private Type fieldType;
    private MiningDataSemantic semantic;
    private String fieldName;
    private String description;
    private int fieldLength;
    private String dataSourceUuid;
    private boolean isRequired;
    private boolean isAnalystCustomField;
    private boolean isRelationship;
    private boolean isInvalid;
    private Set<MiningProcessAlertType> fieldAlerts;

    private MiningDataFieldInfo() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static MiningDataFieldInfo createInvalidFieldInfo(String fieldPath, String dataSourceUuid, boolean isRelationship) {
        MiningDataFieldInfo info = new MiningDataFieldInfo();
        info.fieldPath = fieldPath;
        info.dataSourceUuid = dataSourceUuid;
        info.isRelationship = isRelationship;
        info.isInvalid = true;
        return info;
    }

    public static MiningDataFieldInfo createInvalidFieldInfoAnalystCustomField(String fieldPath, String dataSourceUuid) {
        MiningDataFieldInfo info = createInvalidFieldInfo(fieldPath, dataSourceUuid, false);
        info.isAnalystCustomField = true;
        return info;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public Type getFieldType() {
        return fieldType;
    }

    public MiningDataSemantic getSemantic() {
        return semantic;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDescription() {
        return description;
    }

    public String getDataSourceUuid() {
        return dataSourceUuid;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isAnalystCustomField() {
        return isAnalystCustomField;
    }

    public boolean isInvalid() {
        return isInvalid;
    }

    public Set<MiningProcessAlertType> getFieldAlerts() {
        return fieldAlerts;
    }

    @Override
    public String toString() {
        return isInvalid ? "invalid " + fieldPath : fieldPath + " " + fieldName + " " + semantic + (fieldAlerts == null ? "" : " " + fieldAlerts);
    }

    public static final class Builder {
        private final MiningDataFieldInfo info = new MiningDataFieldInfo();

        public Builder setFieldPath(String fieldPath) {
            info.fieldPath = fieldPath;
            return this;
        }

        public Builder setFieldType(Type fieldType) {
            info.fieldType = fieldType;
            return this;
        }

        public Builder setSemantic(MiningDataSemantic semantic) {
            info.semantic = semantic;
            return this;
        }

        public Builder setFieldName(String fieldName) {
            info.fieldName = fieldName;
            return this;
        }

        public Builder setDescription(String description) {
            info.description = description;
            return this;
        }

        public Builder setFieldLength(int fieldLength) {
            info.fieldLength = fieldLength;
            return this;
        }

        public Builder setDataSourceUuid(String dataSourceUuid) {
            info.dataSourceUuid = dataSourceUuid;
            return this;
        }

        public Builder setIsRequired(boolean isRequired) {
            info.isRequired = isRequired;
            return this;
        }

        public Builder setIsAnalystCustomField(boolean isAnalystCustomField) {
            info.isAnalystCustomField = isAnalystCustomField;
            return this;
        }

        public Builder setFieldAlerts(Set<MiningProcessAlertType> fieldAlerts) {
            info.fieldAlerts = fieldAlerts;
            return this;
        }

        public MiningDataFieldInfo build() {
            return info;
        }
    }
}
