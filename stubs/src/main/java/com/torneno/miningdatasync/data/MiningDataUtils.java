// Stand-in for the mining sync's helpers: default semantics by type and analyst custom field handling.
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.environments.core.ExpressionEnvironment;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MiningDataUtils {
    private static final Map<Type, MiningDataSemanticType> DEFAULT_SEMANTICS = Map.of(
            Type.STRING, MiningDataSemanticType.CATEGORIAL_ATTRIBUTE,
            Type.BOOLEAN, MiningDataSemanticType.CATEGORIAL_ATTRIBUTE,
            Type.USERNAME, MiningDataSemanticType.CATEGORIAL_ATTRIBUTE,
            Type.GROUP, MiningDataSemanticType.CATEGORIAL_ATTRIBUTE,
            Type.INTEGER, MiningDataSemanticType.NUMERIC_ATTRIBUTE,
            Type.DECIMAL, MiningDataSemanticType.NUMERIC_ATTRIBUTE,
            Type.DATE, MiningDataSemanticType.TIMESTAMP_ATTRIBUTE,
            Type.TIMESTAMP, MiningDataSemanticType.TIMESTAMP_ATTRIBUTE,
            Type.TIME, MiningDataSemanticType.CATEGORIAL_ATTRIBUTE);

    private MiningDataUtils() {
    }

    /** Null for a type with no default semantic. */
    public static MiningDataSemanticType getDefaultMiningDataSemanticForType(Type type) {
        return type == null ? null : DEFAULT_SEMANTICS.get(type);
    }

    /** The field's own semantic when it names one, otherwise the default for its return type. */
    public static MiningDataSemantic getCustomFieldSemantic(AnalystCustomFieldDto analystCustomField) {
        MiningDataSemanticType semanticType = analystCustomField.getSemantic() != null
                ? MiningDataSemanticType.valueOf(analystCustomField.getSemantic())
                : getDefaultMiningDataSemanticForType(Type.getType(analystCustomField.getReturnType()));
        return new MiningDataSemantic(analystCustomField.getDisplayName(), semanticType);
    }

    public static List<String> addAnalystFieldsToDataRowKeys(List<String> rowHeaderKeys, List<AnalystCustomFieldDto> analystCustomFields) {
        List<String> keys = new ArrayList<>(rowHeaderKeys);
        analystCustomFields.forEach(field -> keys.add(field.getDisplayName()));
        return keys;
    }

    /** The record field paths the custom field's definition reads. */
    public static List<String> getReferencedQueryInfosForAnalystCustomField(AnalystCustomFieldDto analystCustomField,
                                                                            ExpressionEnvironment environment) {
        return analystCustomField.getReferencedQueryInfos() == null ? List.of() : analystCustomField.getReferencedQueryInfos();
    }
}
