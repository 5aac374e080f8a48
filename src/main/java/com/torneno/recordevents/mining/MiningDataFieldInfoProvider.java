/*
 * Builds a MiningDataFieldInfo description of a mining field from one of two sources: a record
 * query result-set field matched to a user-selected path, or an analyst custom field. The
 * semantic, the required flag and the alerts are not decided here but by four functions injected
 * through the constructor, so the caller chooses how semantics are assigned and which alerts
 * apply. An invalid source short-circuits into an invalid-field factory method instead of a full
 * description.
 */
package com.torneno.recordevents.mining;

import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataSemantic;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessAlertType;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.recordevents.queries.RecordsQueryResultSetField;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

public class MiningDataFieldInfoProvider {
    /**
     * Maps the user's field path and its result-set field to the semantic stored on the resulting
     * info.
     */
    private final BiFunction<String, RecordsQueryResultSetField, MiningDataSemantic> semanticGenerationStrategy;
    /**
     * Supplies the stored semantic for analyst custom fields; it is separate from the semantic
     * whose type keys their alerts.
     */
    private final Function<AnalystCustomFieldDto, MiningDataSemantic> acfSemanticGenerationStrategy;
    /**
     * Decides the required flag for result-set fields only; custom fields never consult it.
     */
    private final BiFunction<String, RecordsQueryResultSetField, Boolean> isRequiredFieldFunction;
    /**
     * Takes a field path or custom field UUID plus a semantic type and returns the alerts, which
     * are handed to the builder unchanged.
     */
    private final BiFunction<String, MiningDataSemanticType, Set<MiningProcessAlertType>> alertGenerationStrategy;

    public MiningDataFieldInfoProvider(BiFunction<String, RecordsQueryResultSetField, MiningDataSemantic> semanticGenerationStrategy, Function<AnalystCustomFieldDto, MiningDataSemantic> acfSemanticGenerationStrategy,
                                       BiFunction<String, RecordsQueryResultSetField, Boolean> isRequiredFieldFunction, BiFunction<String, MiningDataSemanticType, Set<MiningProcessAlertType>> alertGenerationStrategy) {
        this.semanticGenerationStrategy = semanticGenerationStrategy;
        this.acfSemanticGenerationStrategy = acfSemanticGenerationStrategy;
        this.isRequiredFieldFunction = isRequiredFieldFunction;
        this.alertGenerationStrategy = alertGenerationStrategy;
    }

    public MiningDataFieldInfo getInvalidFieldInfo(RecordsQueryResultSetField recordsQueryResultSetField) {
        // Keeps only identity data (UUID, target record type, relationship flag), so an unusable
        // field still shows up in the result.
        return MiningDataFieldInfo.createInvalidFieldInfo(recordsQueryResultSetField.getUuid(), recordsQueryResultSetField.getTargetRecordTypeUuid(), recordsQueryResultSetField.isRelationship());
    }

    public MiningDataFieldInfo getFromRecordQueryField(MiningUserSelectedField selectedField, RecordsQueryResultSetField recordsQueryResultSetField) {
        // The user's full path, not the result-set field's UUID, is the field path and the key
        // passed to every strategy.
        final String fieldPath = selectedField.getFieldPath();
        // Alerts come from the semantic type the user set as an override, while the stored
        // semantic comes from the semantic strategy, so the two can differ.
        Set<MiningProcessAlertType> fieldAlerts = alertGenerationStrategy.apply(
            fieldPath,
            selectedField.getFieldSemanticTypeOverride()
        );
        return MiningDataFieldInfo.builder()
                .setFieldPath(fieldPath)
                .setFieldType(recordsQueryResultSetField.getFieldType())
                .setSemantic(semanticGenerationStrategy.apply(fieldPath, recordsQueryResultSetField))
                .setFieldName(recordsQueryResultSetField.getFieldName())
                .setDescription(recordsQueryResultSetField.getDescription())
                .setFieldLength(recordsQueryResultSetField.getFieldLength())
                .setDataSourceUuid(recordsQueryResultSetField.getTargetRecordTypeUuid())
                .setIsRequired(isRequiredFieldFunction.apply(fieldPath, recordsQueryResultSetField))
                .setFieldAlerts(fieldAlerts)
                .build();
    }

    public MiningDataFieldInfo getFromAnalystCustomField(AnalystCustomFieldDto analystCustomFieldDto) {
        // isIsValid is a Boolean: null counts as valid, and only an explicit false yields the
        // invalid placeholder.
        if (analystCustomFieldDto.isIsValid() != null && !analystCustomFieldDto.isIsValid()) {
            return MiningDataFieldInfo.createInvalidFieldInfoAnalystCustomField(analystCustomFieldDto.getUuid(), analystCustomFieldDto.getRecordUuid());
        }

        // This semantic's type only keys the alert lookup; the semantic stored on the info comes
        // from acfSemanticGenerationStrategy.
        MiningDataSemantic customFieldSemantic = MiningDataUtils.getCustomFieldSemantic(analystCustomFieldDto);
        var fieldAlerts = alertGenerationStrategy.apply(analystCustomFieldDto.getUuid(), customFieldSemantic.getSemanticType());
        return MiningDataFieldInfo.builder()
            .setFieldPath(analystCustomFieldDto.getUuid())
            .setFieldType(Type.getType(analystCustomFieldDto.getReturnType()))
            .setSemantic(acfSemanticGenerationStrategy.apply(analystCustomFieldDto))
            .setFieldLength(analystCustomFieldDto.getFieldLength())
            .setFieldName(analystCustomFieldDto.getDisplayName())
            .setDescription(analystCustomFieldDto.getDescription())
            .setDataSourceUuid(analystCustomFieldDto.getRecordUuid())
            .setIsAnalystCustomField(true)
            .setIsRequired(false)
            .setFieldAlerts(fieldAlerts)
            .build();
    }
}
