/*
 * Measures how many distinct values the selected mining fields hold in record data and decides,
 * per field, whether a categorical or event-user semantic may stand or must fall back to
 * descriptive. initializeValidation must run first. It checks the single action field against its
 * own limit and throws when that limit is exceeded. It then runs one distinct-count query over the
 * eligible fields and tallies how many exceed their limits. getValidatedSemanticType and
 * getFieldAlertTypeOrNull then read the stored counts, and before any counts exist every field
 * passes. Counts and tallies live on the instance, and once counts exist a second initialization
 * is skipped.
 */
package com.torneno.recordevents.mining;

import static com.torneno.core.expr.portable.cdt.DatasetCustomFieldTemplateType.FIND_AND_REPLACE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CATEGORIAL_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.EVENT_USER;
import static com.torneno.miningdatasync.data.MiningProcessAlertType.AUTO_REMAPPED_TO_DESCRIPTIVE;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.MINING_PROCESS_ACTION_FIELD_TOO_UNIQUE;
import static com.google.common.collect.Iterables.getOnlyElement;

import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcessAlertType;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.recordevents.queries.QueryDistinctCountFromRecordsData;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the number of distinct values of selected mining fields against the configured limits.
 */
@SuppressWarnings("deprecation")
public class MiningFieldDistinctCountValidator {
    private static final Logger LOG = LoggerFactory.getLogger(MiningFieldDistinctCountValidator.class);
    private final QueryDistinctCountFromRecordsData queryDistinctCountFromRecordsData;
    /**
     * Limit for every semantic type except event user, so categorical and action types are also
     * compared against it in isFieldValid.
     */
    private final long maxAllowedDistinctCount;
    /**
     * Limit used only for the action field; exceeding it aborts initialization instead of
     * remapping the field.
     */
    private final long maxAllowedActionDistinctCount;
    private final long maxAllowedEventUserDistinctCount;
    /**
     * Holds the distinct count per field path or custom field UUID. It stays null until the main
     * query has run; while null, every field passes and initializeValidation can run again.
     */
    private Map<String, Long> fieldDistinctCounts;
    /**
     * Only fields with these semantic types are counted; any other path is absent from the counts
     * and so reads as zero.
     */
    private static final Set<MiningDataSemanticType> SEMANTIC_VALIDATION_TYPE_SET = ImmutableSet.of(
        CATEGORIAL_ATTRIBUTE,
        EVENT_USER
    );
    /**
     * Boolean-typed fields are never queried, so they always pass.
     */
    private static final Set<Type> TYPES_TO_NOT_VALIDATE = Collections.singleton(Type.BOOLEAN);
    private int numDistinctActionFieldValues;
    private boolean didActionFieldExceedUniqueValueLimit = false;
    private long numberOfEventUserFieldsExceedingUniquenessLimit = 0;
    private long numberOfCategoricalFieldExceedingUniquenessLimit = 0;


    public MiningFieldDistinctCountValidator(
        QueryDistinctCountFromRecordsData queryDistinctCountFromRecordsData,
        long maxAllowedDistinctCount,
        long maxAllowedActionDistinctCount,
        long maxAllowedEventUserDistinctCount
    ) {
        this.queryDistinctCountFromRecordsData = queryDistinctCountFromRecordsData;
        this.maxAllowedDistinctCount = maxAllowedDistinctCount;
        this.maxAllowedActionDistinctCount = maxAllowedActionDistinctCount;
        this.maxAllowedEventUserDistinctCount = maxAllowedEventUserDistinctCount;
    }

    public long initializeValidation(List<MiningDataFieldInfo> selectedFieldInfo, List<AnalystCustomFieldDto> analystCustomFields, List<AnalystCustomFieldDto> companionAnalystCustomFields) {
        // Companion custom fields are added to the list handed to the queries, but only the
        // primary list decides which custom fields get counted.
        List<AnalystCustomFieldDto> allAnalystCustomFields = Stream.of(analystCustomFields, companionAnalystCustomFields)
            .flatMap(Collection::stream)
            .toList();

        // Once counts exist, a repeat call returns zero time without querying, which keeps the
        // tallies from being counted twice.
        if (fieldDistinctCounts != null) {
            return 0;
        }
        // Runs before the main query, so a too-unique action field throws before any further query
        // is made.
        numDistinctActionFieldValues = validateActionField(selectedFieldInfo, allAnalystCustomFields);

        List<String> fieldsToValidate = getFieldsBasedOnSemanticType(SEMANTIC_VALIDATION_TYPE_SET, TYPES_TO_NOT_VALIDATE, selectedFieldInfo, analystCustomFields);
        // With nothing to count, the counts stay null and every later validity check passes.
        if (fieldsToValidate.isEmpty()) {
            return 0;
        }

        // Only the main query is timed; the action-field query is not part of the returned
        // milliseconds.
        final long startQueryTime = System.currentTimeMillis();
        fieldDistinctCounts = queryDistinctCountFromRecordsData.distinctCountQuery(fieldsToValidate, allAnalystCustomFields);
        final long distinctCountExecutionTime = System.currentTimeMillis() - startQueryTime;

        // Only the first event-user field gets the event-user limit when tallying; every other
        // counted path is tallied as categorical.
        Optional<MiningDataFieldInfo> eventUserField = selectedFieldInfo.stream()
            .filter(field -> field.getSemantic().getSemanticType() == EVENT_USER)
            .findFirst();
        String eventUserFieldPath = eventUserField.map(MiningDataFieldInfo::getFieldPath).orElse(null);
        calculateNumberOfFieldsThatExceedUniquenessCount(eventUserFieldPath);

        return distinctCountExecutionTime;
    }

    public long getNumberOfCategoricalFieldsExceedingUniquenessLimit() {
        return numberOfCategoricalFieldExceedingUniquenessLimit;
    }

    public long getNumberOfEventUserFieldsExceedingUniquenessLimit() {
        return numberOfEventUserFieldsExceedingUniquenessLimit;
    }

    public boolean didActionFieldExceedUniqueValuesLimit() {
        return didActionFieldExceedUniqueValueLimit;
    }

    public int getNumDistinctActionFieldValues() {
        return numDistinctActionFieldValues;
    }

    public MiningDataSemanticType getValidatedSemanticType(String fieldPath, MiningDataSemanticType originalSemanticType) {
        // Example: with maxAllowedDistinctCount 100 and a categorical path counted at 150, this
        // returns DESCRIPTIVE_ATTRIBUTE; at a count of exactly 100 the original type is kept.
        return  isFieldValid(fieldPath, originalSemanticType) ? originalSemanticType : DESCRIPTIVE_ATTRIBUTE;
    }

    /**
     * Returns null rather than an empty set for a valid field; an invalid field gets a single
     * remapping alert and a warning in the log.
     */
    public Set<MiningProcessAlertType> getFieldAlertTypeOrNull(String fieldPath, MiningDataSemanticType semanticType) {
        final var isValid = isFieldValid(fieldPath, semanticType);
        if (!isValid) {
            LOG.warn("High distinct count data found for field: " + fieldPath);
        }
        return isValid ? null : ImmutableSet.of(AUTO_REMAPPED_TO_DESCRIPTIVE);
    }

    /**
     * Runs only right after the main query sets the counts. Every counted key, custom field UUIDs
     * included, adds at most one to exactly one of the two tallies.
     */
    private void calculateNumberOfFieldsThatExceedUniquenessCount(String eventUserFieldPath) {
        for(String fieldPath: fieldDistinctCounts.keySet()) {
            MiningDataSemanticType semanticType = fieldPath.equals(eventUserFieldPath) ? EVENT_USER : CATEGORIAL_ATTRIBUTE;
            if(!isFieldValid(fieldPath, semanticType)) {
                if(semanticType.equals(EVENT_USER)) {
                    numberOfEventUserFieldsExceedingUniquenessLimit++;
                } else {
                    numberOfCategoricalFieldExceedingUniquenessLimit++;
                }
            }
        }
    }

    private boolean isFieldValid(String fieldPath, MiningDataSemanticType semanticType) {
        // no counts have been queried yet, so every field passes
        if (fieldDistinctCounts == null) {
            return true;
        }

        // Paths that were never queried count as zero and therefore pass.
        final Long distinctCount = fieldDistinctCounts.getOrDefault(fieldPath, 0L);

        // Example: with an event-user limit of 50, an EVENT_USER path counted at 60 is invalid,
        // while the same count under a general limit of 100 would pass.
        Long maxAllowed = semanticType.equals(EVENT_USER) ? maxAllowedEventUserDistinctCount : maxAllowedDistinctCount;
        return distinctCount <= maxAllowed;
    }

    private int validateActionField(List<MiningDataFieldInfo> selectedFieldInfos, List<AnalystCustomFieldDto> analystCustomFields) {
        // Action fields are found by semantic type; Guava's getOnlyElement throws
        // IllegalArgumentException when more than one is selected.
        final List<MiningDataFieldInfo> actionFieldAsList = selectedFieldInfos.stream()
            .filter(field -> ACTION.equals(field.getSemantic().getSemanticType()))
            .toList();

        if (!actionFieldAsList.isEmpty()) {
            final MiningDataFieldInfo actionField = getOnlyElement(actionFieldAsList);
            final String actionFieldPath = actionField.getFieldPath();
            // A separate single-path query, with the custom fields passed along, gives the action
            // field its own count.
            final Map<String, Long> actionDistinctCount = queryDistinctCountFromRecordsData.distinctCountQuery(Collections.singletonList(actionFieldPath), analystCustomFields);
            final Long distinctCount = actionDistinctCount.getOrDefault(actionFieldPath, 0L);
            // The comparison is strict, so a count equal to the limit is allowed. The flag is set
            // before the throw, so the getter reports it on this instance afterwards.
            if (distinctCount > maxAllowedActionDistinctCount) {
                didActionFieldExceedUniqueValueLimit = true;
                throw new ProcessSyncException(MINING_PROCESS_ACTION_FIELD_TOO_UNIQUE, actionField.getFieldName());
            }
            // The result is stored as numDistinctActionFieldValues, which is zero when no action
            // field is selected.
            return distinctCount.intValue();
        }
        return 0;
    }

    private List<String> getFieldsBasedOnSemanticType(Set<MiningDataSemanticType> semanticTypes, Set<Type> invalidTypes, List<MiningDataFieldInfo> selectedFieldInfos, List<AnalystCustomFieldDto> analystCustomFields) {
        // Selected custom fields are skipped here, because custom fields are chosen from the DTO
        // list below.
        List<String> fieldsToCount = selectedFieldInfos.stream()
            .filter(field -> !field.isAnalystCustomField())
            .filter(field -> semanticTypes.contains(field.getSemantic().getSemanticType()))
            .filter(field -> !invalidTypes.contains(field.getFieldType()))
            .map(MiningDataFieldInfo::getFieldPath)
            .collect(Collectors.toList());

        List<String> analystCustomFieldsToCount = analystCustomFields.stream()
            .filter(field -> semanticTypes.contains(MiningDataSemanticType.valueOf(field.getSemantic())))
            .filter(field -> !invalidTypes.contains(Type.getType(QName.valueOf(field.getReturnType()))))
            .filter(field -> FIND_AND_REPLACE == field.getFieldTemplateType())
            .map(AnalystCustomFieldDto::getUuid)
            .toList();

        // Regular paths come first, then custom field UUIDs, and all of them go into the single
        // main query.
        fieldsToCount.addAll(analystCustomFieldsToCount);
        return fieldsToCount;
    }

    Long getMaxAllowedDistinctCount() {
        return maxAllowedDistinctCount;
    }
}
