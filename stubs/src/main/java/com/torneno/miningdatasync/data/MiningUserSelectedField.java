// Stand-in for the mining sync's user-selected field: a field path with the user's optional overrides.
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Type;

public final class MiningUserSelectedField {
    private final String fieldPath;
    private final MiningDataSemanticType fieldSemanticTypeOverride;
    private final String fieldNameOverride;
    private final String descriptionOverride;
    private final Type timestampSemanticFieldType;

    public MiningUserSelectedField(String fieldPath, MiningDataSemanticType fieldSemanticTypeOverride, String fieldNameOverride,
                                   String descriptionOverride, Type timestampSemanticFieldType) {
        this.fieldPath = fieldPath;
        this.fieldSemanticTypeOverride = fieldSemanticTypeOverride;
        this.fieldNameOverride = fieldNameOverride;
        this.descriptionOverride = descriptionOverride;
        this.timestampSemanticFieldType = timestampSemanticFieldType;
    }

    public static MiningUserSelectedField miningUserSelectedField(String fieldPath) {
        return new MiningUserSelectedField(fieldPath, null, null, null, null);
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public MiningDataSemanticType getFieldSemanticTypeOverride() {
        return fieldSemanticTypeOverride;
    }

    public String getFieldNameOverride() {
        return fieldNameOverride;
    }

    public String getDescriptionOverride() {
        return descriptionOverride;
    }

    public Type getTimestampSemanticFieldType() {
        return timestampSemanticFieldType;
    }
}
