/*
 * Supplies process-mining event-log rows, column keys, semantics and field reports from a
 * replicated events record type linked to a cases record type by a one-to-many relationship. The
 * constructor does the setup in a fixed order. It resolves the selected field paths, maps
 * configured fields to fixed semantics, builds the query result fields, and folds provider, case
 * and row-validity filters into one logical expression. That expression drives a filtered
 * extractor and the distinct-count validator; a second, unfiltered extractor is used only for
 * counting. Per-field semantics resolve as user override, then hard-coded type, then deduction.
 * Validated variants also pass through the validator, which holds state set by
 * validateSelectedFields.
 */
package com.torneno.recordevents.mining;

import com.torneno.common.query.FilterOperator;
import com.torneno.core.expr.portable.Type;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningDataConsumer;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataProviderProductMetrics;
import com.torneno.miningdatasync.data.MiningDataSemantic;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordevents.queries.RecordsDataExtractor;
import com.torneno.recordevents.queries.RecordsDataExtractorSupplier;
import com.torneno.recordevents.queries.RecordsQueryResultSetField;
import com.torneno.recordevents.queries.RecordsQueryResultsSetFieldsBuilder;
import com.torneno.recordevents.utils.MiningConstants;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.LogicalExpression;
import com.torneno.type.cdt.value.QueryFilter;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import static com.torneno.miningdatasync.data.MiningDataProvider.ProviderType.EVENT;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.AUTOMATION_TYPE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CASE_ID;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.COMPLETE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.EVENT_USER;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;
import static com.torneno.miningdatasync.data.MiningDataUtils.getCustomFieldSemantic;
import static com.torneno.recordevents.mining.RecordMiningDataProviderUtils.buildCombinedLogicalExpression;
import static com.torneno.recordevents.mining.RecordMiningDataProviderUtils.deduceSemantic;
import static com.torneno.recordevents.mining.RecordMiningDataProviderUtils.getLogicalExpressionFromProviderFilters;
import static com.torneno.recordevents.mining.RecordMiningDataProviderUtils.getLogicalExpressionToFilterInvalidRows;
import static com.torneno.recordevents.mining.RecordMiningDataProviderUtils.requireOneToManyCaseToEventRelationship;
import static com.torneno.recordevents.mining.RecordMiningDataProviderUtils.validateCaseToEventRelationshipFields;

public class RecordEventsLogMiningDataProvider implements MiningDataProvider {
    /**
     * Pattern used for timestamp semantics whose field type is DATE; any other timestamp type uses
     * DATE_TIME_FORMAT.
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy";
    private final SupportsReadOnlyReplicatedRecordType eventsRtd;
    private final Optional<ReadOnlyRecordEventsCfg> recordEventsCfg;
    private final SupportsReadOnlyReplicatedRecordType casesRtd;
    private final Optional<SupportsReadOnlyReplicatedRecordType> eventTypesRtd;
    private final RecordsDataExtractor recordsDataExtractor;
    private final RecordsDataExtractor recordsUnfilteredDataExtractor;
    private final MiningFieldDistinctCountValidator miningFieldDistinctCountValidator;
    /**
     * Built once from the events config and the case relationship; keys are field paths, either a
     * plain field uuid or "relationshipUuid/fieldUuid".
     */
    private final Map<String, MiningDataSemanticType> hardCodedFieldPathsToMiningDataSemanticType;
    /**
     * Insertion-ordered, so the query columns follow the user's selection order, or the record's
     * field order when defaulted.
     */
    private final Map<String, MiningUserSelectedField> fieldPathToSelectedEventFieldsMap;
    private final List<RecordsQueryResultSetField> recordsQueryResultSetFields;
    private final Optional<QueryFilter> queryFilterForEventsWithRelatedCase;
    private final LogicalExpression logicalExpressionForEvents;
    private final List<AnalystCustomFieldDto> analystCustomFieldDtos;
    private final List<AnalystCustomFieldDto> caseAnalystCustomFieldDtos;
    /**
     * Zero until retrieveDataRows runs, since getProductMetrics reads it but only retrieveDataRows
     * assigns it.
     */
    private long numberOfRowsExcludedByFilter;

    static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
    /**
     * Semantic types an event row must carry a value for; handed to the invalid-row filter so rows
     * missing any of them are dropped.
     */
    static final List<MiningDataSemanticType> REQUIRED_EVENT_LOG_FIELDS_SEMANTIC_TYPES = Arrays.asList(
            CASE_ID,
            ACTION,
            START,
            COMPLETE);

    public RecordEventsLogMiningDataProvider(RecordsQueryResultsSetFieldsBuilder queryFieldsBuilder,
                                             SupportsReadOnlyReplicatedRecordType eventsRtd,
                                             Optional<ReadOnlyRecordEventsCfg> recordEventsCfg,
                                             SupportsReadOnlyReplicatedRecordType casesRtd,
                                             Optional<SupportsReadOnlyReplicatedRecordType> eventTypesRtd,
                                             List<MiningUserSelectedField> selectedEventRecordFields,
                                             RecordsDataExtractorSupplier recordsDataExtractorSupplier,
                                             MiningFieldDistinctCountValidatorSupplier miningFieldDistinctCountValidatorSupplier,
                                             List<AnalystCustomFieldDto> analystCustomFieldDtos,
                                             List<AnalystCustomFieldDto> caseAnalystCustomFieldDtos,
                                             MiningProcessProviderFilters providerFilters,
                                             MiningProcessProviderFilters caseFilters,
                                             FeatureToggleClient featureToggleClient
    ) {
        // Runs first so that invalid case-to-event relationship selections fail before any state
        // or extractor is built.
        validateCaseToEventRelationshipFields(false, selectedEventRecordFields, casesRtd, eventsRtd);
        this.recordEventsCfg = recordEventsCfg;
        this.casesRtd = casesRtd;
        this.eventsRtd = eventsRtd;
        this.eventTypesRtd = eventTypesRtd;
        // Must precede createRecordsQueryResultSetFields, whose field paths and name and
        // description override strategies all read this map.
        fieldPathToSelectedEventFieldsMap = getSelectedFieldsMapIncludingHardcodedFields(selectedEventRecordFields);
        // Reads recordEventsCfg, casesRtd, eventsRtd and eventTypesRtd, which is why those are
        // assigned just above.
        hardCodedFieldPathsToMiningDataSemanticType = createHardCodedFieldPathToSemanticTypeMap();
        recordsQueryResultSetFields = createRecordsQueryResultSetFields(queryFieldsBuilder);
        this.analystCustomFieldDtos = analystCustomFieldDtos;
        this.caseAnalystCustomFieldDtos = caseAnalystCustomFieldDtos;
        LogicalExpression providerFiltersExpression = getLogicalExpressionFromProviderFilters(providerFilters, null);
        LogicalExpression caseFilterExpression = null;
        // The non-query form of the relationship path, without a leading "&", so case filter
        // fields are addressed through the event-to-case relationship.
        Optional<String> eventToCaseRelationship = getEventToCaseRelationshipPathAsQueryField(false);
        if (eventToCaseRelationship.isPresent()) {
            caseFilterExpression = getLogicalExpressionFromProviderFilters(caseFilters, eventToCaseRelationship.get());
        }
        // Kept as a field as well as passed on, so rows with no related case are treated as
        // invalid by the combined filter.
        queryFilterForEventsWithRelatedCase = getQueryFilterForEventsWithRelatedCase();
        // The feature flag result is read once here; changing the flag later does not alter this
        // provider's filter.
        LogicalExpression filterInvalidRowsExpression = getLogicalExpressionToFilterInvalidRows(
                fieldPathToSelectedEventFieldsMap, analystCustomFieldDtos, queryFilterForEventsWithRelatedCase.orElse(null), REQUIRED_EVENT_LOG_FIELDS_SEMANTIC_TYPES, featureToggleClient.isFeatureEnabled("ae.process-setup.filter-custom-attributes"));
        // The final event filter is the three parts combined: user provider filters, invalid-row
        // removal, and case filters applied through the relationship.
        logicalExpressionForEvents = buildCombinedLogicalExpression(
                Arrays.asList(providerFiltersExpression, filterInvalidRowsExpression, caseFilterExpression));
        this.recordsDataExtractor = recordsDataExtractorSupplier.get(logicalExpressionForEvents, eventsRtd.getUuid(), getEventLogSelection(), getEventLogQueryResultSetFields(), analystCustomFieldDtos, caseAnalystCustomFieldDtos);
        // No filter, an empty selection and no analyst fields. This extractor exists only so
        // retrieveDataRows can count every row in the record type.
        this.recordsUnfilteredDataExtractor = recordsDataExtractorSupplier.get(null, eventsRtd.getUuid(), new String[]{}, getEventLogQueryResultSetFields(), Collections.emptyList(), Collections.emptyList());
        // The validator gets the same filter expression as the main extractor, so distinct counts
        // cover exactly the rows that will be mined.
        miningFieldDistinctCountValidator = miningFieldDistinctCountValidatorSupplier.get(eventsRtd.getUuid(), logicalExpressionForEvents);
    }

    @Override
    public String dumpParquetFiles() {
        return recordsDataExtractor.dumpParquetFiles();
    }

    @Override
    public String getDataSourceUuid() {
        return eventsRtd.getUuid();
    }

    @Override
    public List<String> getDataRowKeys() {
        // Column keys come from the query result fields in their built order, with analyst custom
        // field keys appended after them.
        List<String> rowHeaderKeys = RecordMiningDataProviderUtils.getDataRowKeys(new ArrayList<>(), recordsQueryResultSetFields);
        return MiningDataUtils.addAnalystFieldsToDataRowKeys(rowHeaderKeys, analystCustomFieldDtos);
    }

    @Override
    public void retrieveDataRows(MiningDataConsumer miningDataConsumer) {
        // The unfiltered count is taken before streaming, and the filtered count after it. For
        // example, 1000 total rows with 940 passing gives 60 excluded rows.
        long totalCountOfRecordRows = recordsUnfilteredDataExtractor.count();
        recordsDataExtractor.observe(miningDataConsumer);
        numberOfRowsExcludedByFilter = totalCountOfRecordRows - recordsDataExtractor.count();
    }

    @Override
    public int countDataRows() {
        return recordsDataExtractor.count();
    }

    @Override
    public List<MiningDataSemantic> getSemantics() {
        // Record fields use the validated semantic resolver, and analyst custom fields use the
        // validated custom-field resolver, so validator downgrades show up here.
        List<MiningDataSemantic> miningDataSemantics = RecordMiningDataProviderUtils.getSemantics("", new ArrayList<>(),
                recordsQueryResultSetFields, this::getSemanticForQueryResultSetFieldWithValidation,
                analystCustomFieldDtos, this::getSemanticForAnalystCustomFieldWithValidation);
        // The list from getSemantics is changed in place, so it must be mutable.
        return changeCompleteSemanticToStartIfNecessary(miningDataSemantics);
    }

    /**
     * Ensures there is a START semantic when the list has only completion timestamps. The last
     * COMPLETE found is re-typed to START, keeping its name and format. For example, [CASE_ID,
     * ACTION, COMPLETE] becomes [CASE_ID, ACTION, START]. The scan stops early only once both a
     * START and a COMPLETE are seen. If a START already exists, or no COMPLETE exists, the list is
     * returned unchanged.
     */
    private List<MiningDataSemantic> changeCompleteSemanticToStartIfNecessary(List<MiningDataSemantic> miningDataSemantics) {
        Integer idxOfStartSemantic = null;
        Integer idxOfCompleteSemantic = null;
        for (int i = 0; i < miningDataSemantics.size(); i++) {
            MiningDataSemantic miningDataSemantic = miningDataSemantics.get(i);
            if (miningDataSemantic.getSemanticType() == START) {
                idxOfStartSemantic = i;
            } else if (miningDataSemantic.getSemanticType() == COMPLETE) {
                idxOfCompleteSemantic = i;
            }
            if (idxOfStartSemantic != null && idxOfCompleteSemantic != null) {
                break;
            }
        }
        if (idxOfStartSemantic == null && idxOfCompleteSemantic != null) {
            miningDataSemantics.set(idxOfCompleteSemantic, new MiningDataSemantic(
                    miningDataSemantics.get(idxOfCompleteSemantic).getName(),
                    START,
                    miningDataSemantics.get(idxOfCompleteSemantic).getFormat()));
        }
        return miningDataSemantics;
    }

    /**
     * Builds a NOT_NULL filter on the "&"-prefixed inverse relationship path, used by the
     * invalid-row expression to exclude events with no related case.
     */
    private Optional<QueryFilter> getQueryFilterForEventsWithRelatedCase() {
        Optional<String> caseIdFieldRelationshipPath = getEventToCaseRelationshipPathAsQueryField(true);
        if (caseIdFieldRelationshipPath.isPresent()) {
            QueryFilter eventLogQueryFilter = new QueryFilter();
            eventLogQueryFilter.setField(caseIdFieldRelationshipPath.get());
            eventLogQueryFilter.setOperator(FilterOperator.NOT_NULL.getSymbol());
            return Optional.of(eventLogQueryFilter);
        }
        return Optional.empty();
    }

    /**
     * Builds the case relationship's uuid followed by a fixed inverse suffix; true adds a leading
     * "&". For a relationship uuid "r1", true gives a path starting "&r1". The Optional is built
     * with Optional.of, so it is present whenever the relationship lookup returns.
     */
    private Optional<String> getEventToCaseRelationshipPathAsQueryField(boolean isRelationshipQuery) {
        ReadOnlyRecordRelationship caseToEventRelationship = requireOneToManyCaseToEventRelationship(casesRtd, eventsRtd);
        return Optional.of((isRelationshipQuery ? "&" : "") + caseToEventRelationship.getUuid() +
                "__APPIAN_INVERSE__");
    }

    /**
     * The field paths actually selected in the query, taken from the built result fields and
     * handed to the filtered extractor.
     */
    String[] getEventLogSelection() {
        return RecordMiningDataProviderUtils.getSelectedRecordFieldPaths(new ArrayList<>(), recordsQueryResultSetFields).toArray(new String[0]);
    }

    List<RecordsQueryResultSetField> getEventLogQueryResultSetFields() {
        return recordsQueryResultSetFields;
    }

    @Override
    public List<MiningDataFieldInfo> getSelectedFieldInfos() {
        // A copy of the selection map, keeping its order, feeds the collector; field infos use
        // unvalidated semantics here.
        Map<String, MiningUserSelectedField> filteredFieldsMap = new LinkedHashMap<>(fieldPathToSelectedEventFieldsMap);
        RecordEventsFieldInfoCollector collector = new RecordEventsFieldInfoCollector(
                filteredFieldsMap.values(),
                getEventLogQueryResultSetFields(),
                analystCustomFieldDtos,
                getMiningDataFieldInfoProvider(false));
        return collector.getFieldInfos();
    }

    @Override
    public FieldValidationResult validateSelectedFields() {
        // Must run before the full report below, because the validated semantic lookups and alert
        // types read the state this call initializes. Its return value is reported as the query
        // execution time.
        long queryExecutionTime = this.miningFieldDistinctCountValidator
                .initializeValidation(
                        this.getSelectedFieldInfos(),
                        this.analystCustomFieldDtos,
                        this.caseAnalystCustomFieldDtos);

        // Uses validated semantics, so fields the validator re-typed after counting distinct
        // values are reported with their new type.
        RecordEventsFieldInfoCollector fullReportCollector = new RecordEventsFieldInfoCollector(
                fieldPathToSelectedEventFieldsMap.values(),
                recordsQueryResultSetFields,
                analystCustomFieldDtos,
                getMiningDataFieldInfoProvider(true));

        // The distinct ACTION value count comes from the validator after initialization.
        return new FieldValidationResult(
                fullReportCollector.getFieldInfos(),
                miningFieldDistinctCountValidator.getNumDistinctActionFieldValues(),
                queryExecutionTime);
    }

    /**
     * The flag only switches the two semantic resolvers; the required-field test and the alert
     * lookup are the same either way.
     */
    private MiningDataFieldInfoProvider getMiningDataFieldInfoProvider(boolean useValidatedSemantics) {
        return new MiningDataFieldInfoProvider(
                useValidatedSemantics ? this::getSemanticForQueryResultSetFieldWithValidation : this::getSemanticForQueryResultSetField,
                useValidatedSemantics ? this::getSemanticForAnalystCustomFieldWithValidation : MiningDataUtils::getCustomFieldSemantic,
                this::isRequiredField,
                miningFieldDistinctCountValidator::getFieldAlertTypeOrNull
        );
    }

    private MiningDataSemantic getSemanticForQueryResultSetFieldWithValidation(
            String fieldPath,
            RecordsQueryResultSetField recordsQueryResultSetField
    ) {
        MiningDataSemantic originalSemantic = getSemanticForQueryResultSetField(fieldPath, recordsQueryResultSetField);
        return getValidatedSemantic(fieldPath, originalSemantic);
    }

    private MiningDataSemantic getSemanticForAnalystCustomFieldWithValidation(AnalystCustomFieldDto analystCustomFieldDto) {
        MiningDataSemantic originalSemantic = getCustomFieldSemantic(analystCustomFieldDto);
        return getValidatedSemantic(analystCustomFieldDto.getUuid(), originalSemantic);
    }

    /**
     * The validator may change the semantic type for a path. A new semantic with the same name and
     * format is built only when the type differs; otherwise the original instance is returned.
     */
    private MiningDataSemantic getValidatedSemantic(String fieldPath, MiningDataSemantic originalSemantic) {
        MiningDataSemanticType validatedType =
                miningFieldDistinctCountValidator.getValidatedSemanticType(
                        fieldPath, originalSemantic.getSemanticType());
        if (validatedType != originalSemantic.getSemanticType()) {
            return new MiningDataSemantic(originalSemantic.getName(), validatedType, originalSemantic.getFormat());
        }
        return originalSemantic;
    }

    @Override
    public MiningDataProviderProductMetrics getProductMetrics() {
        // Validator counts reflect the last validation run, and the excluded row count reflects
        // the last retrieveDataRows call.
        return new MiningDataProviderProductMetrics(
                miningFieldDistinctCountValidator.didActionFieldExceedUniqueValuesLimit(),
                miningFieldDistinctCountValidator.getNumberOfCategoricalFieldsExceedingUniquenessLimit(),
                miningFieldDistinctCountValidator.getNumberOfEventUserFieldsExceedingUniquenessLimit(),
                numberOfRowsExcludedByFilter);
    }

    /**
     * Later puts overwrite earlier ones, so if two configured entries share a field path, the one
     * added last wins. The case id entry is always present; the others depend on recordEventsCfg.
     */
    private Map<String, MiningDataSemanticType> createHardCodedFieldPathToSemanticTypeMap() {
        Map<String, MiningDataSemanticType> fieldPathToSemanticTypeMap = new LinkedHashMap<>();
        addCaseIdEntry(fieldPathToSemanticTypeMap);
        addStartEventTimestampEntryIfAvailable(fieldPathToSemanticTypeMap);
        addUserFieldEntryIfAvailable(fieldPathToSemanticTypeMap);
        addEventTypeEntryIfAvailable(fieldPathToSemanticTypeMap);
        addEventAutomationEntryIfAvailable(fieldPathToSemanticTypeMap);
        return fieldPathToSemanticTypeMap;
    }

    // field semantics (i.e. types) are determined in this order
    // 1. if the user has specified an override, use that
    // 2. if the field is hardcoded to a semantic type, use that
    // 3. otherwise, deduce the semantic type based on the returned field data
    private MiningDataSemantic getSemanticForQueryResultSetField(String fieldPath, RecordsQueryResultSetField recordsQueryResultSetField) {
        MiningUserSelectedField userSelectedField = fieldPathToSelectedEventFieldsMap.get(fieldPath);
        if (userSelectedField != null) {
            MiningDataSemanticType userOverrideSemanticType = userSelectedField.getFieldSemanticTypeOverride();
            if (userOverrideSemanticType != null) {
                return getMiningDataSemantic(recordsQueryResultSetField.getFieldName(), userOverrideSemanticType, userSelectedField.getTimestampSemanticFieldType());
            }
        }
        MiningDataSemanticType hardCodedSemanticType = hardCodedFieldPathsToMiningDataSemanticType.get(fieldPath);
        // Only a hard-coded ACTION is demoted when its field length reaches the threshold. A user
        // override of ACTION is returned above and is not affected.
        if (hardCodedSemanticType == ACTION && recordsQueryResultSetField.getFieldLength() >= MiningConstants.DESCRIPTIVE_ATTR_FIELD_LENGTH_THRESHOLD) {
            hardCodedSemanticType = DESCRIPTIVE_ATTRIBUTE;
        }
        if (hardCodedSemanticType != null) {
            // Hard-coded timestamp types pass TIMESTAMP, so they get DATE_TIME_FORMAT rather than
            // DATE_FORMAT.
            return getMiningDataSemantic(recordsQueryResultSetField.getFieldName(), hardCodedSemanticType, hardCodedSemanticType.isTimestamp() ? Type.TIMESTAMP : null);
        }
        return deduceSemantic(recordsQueryResultSetField);
    }

    /**
     * Only timestamp types get a format. A DATE field type gives "MM/dd/yyyy", while any other
     * type, null included, gives "yyyy-MM-dd HH:mm:ss.S".
     */
    private MiningDataSemantic getMiningDataSemantic(String fieldName, MiningDataSemanticType semanticType, Type timestampSemanticFieldType) {
        if (semanticType.isTimestamp()) {
            String dateFormat = Type.DATE.equals(timestampSemanticFieldType) ? DATE_FORMAT : DATE_TIME_FORMAT;
            return new MiningDataSemantic(fieldName, semanticType, dateFormat);
        }
        return new MiningDataSemantic(fieldName, semanticType);
    }

    /**
     * Only the case id field path counts as required; the result set field is not consulted.
     */
    private boolean isRequiredField(String fieldPath, RecordsQueryResultSetField recordsQueryResultSetField) {
        MiningDataSemanticType hardCodedSemanticForFieldPath = hardCodedFieldPathsToMiningDataSemanticType.get(fieldPath);
        return hardCodedSemanticForFieldPath == CASE_ID;
    }

    private String getEventAutomationIdentifierFieldUuidIfAvailable() {
        // Each of these config lookups returns null when no events config is present, or when the
        // config value itself is null.
        return recordEventsCfg.map(ReadOnlyRecordEventsCfg::getEventAutomationIdentifierFieldUuid).orElse(null);
    }

    private String getEventStartTimestampFieldUuidIfAvailable() {
        return recordEventsCfg.map(ReadOnlyRecordEventsCfg::getEventTimestampFieldUuid).orElse(null);
    }

    private String getUserFieldUuidIfAvailable() {
        return recordEventsCfg.map(ReadOnlyRecordEventsCfg::getEventUserFieldUuid).orElse(null);
    }

    private void addCaseIdEntry(Map<String, MiningDataSemanticType> fieldPathToSemanticTypeMap) {
        // The events-side field of the case relationship is the case id on each event row.
        fieldPathToSemanticTypeMap.put(getCaseIdFieldUuid(), CASE_ID);
    }

    private void addStartEventTimestampEntryIfAvailable(Map<String, MiningDataSemanticType> fieldPathToSemanticTypeMap) {
        String timestampFieldUuid = getEventStartTimestampFieldUuidIfAvailable();
        if (timestampFieldUuid != null) {
            fieldPathToSemanticTypeMap.put(timestampFieldUuid, START);
        }
    }

    private void addUserFieldEntryIfAvailable(Map<String, MiningDataSemanticType> fieldPathToSemanticTypeMap) {
        String userFieldUuid = getUserFieldUuidIfAvailable();
        if (userFieldUuid != null) {
            fieldPathToSemanticTypeMap.put(userFieldUuid, EVENT_USER);
        }
    }

    private void addEventTypeEntryIfAvailable(Map<String, MiningDataSemanticType> fieldPathToSemanticTypeMap) {
        String eventTypeFieldUuid = getEventTypeFieldPathIfAvailable();
        if (eventTypeFieldUuid != null) {
            fieldPathToSemanticTypeMap.put(eventTypeFieldUuid, ACTION);
        }
    }

    private void addEventAutomationEntryIfAvailable(Map<String, MiningDataSemanticType> fieldPathToSemanticTypeMap) {
        // The automation entry is added only when the configured uuid is neither null nor empty;
        // an empty string is treated as absent.
        if (recordEventsCfg.isPresent()) {
            String eventAutomationIdentifierFieldUuid = getEventAutomationIdentifierFieldUuidIfAvailable();
            if (doesEventAutomationFieldExist(eventAutomationIdentifierFieldUuid)) {
                fieldPathToSemanticTypeMap.put(eventAutomationIdentifierFieldUuid, AUTOMATION_TYPE);
            }
        }
    }

    private String getCaseIdFieldUuid() {
        // The relationship's target record type field uuid is used as the case id path, since the
        // events type is the target of the one-to-many case relationship.
        return requireOneToManyCaseToEventRelationship(casesRtd, eventsRtd).getTargetRecordTypeFieldUuid();
    }

    /**
     * Used as the name override strategy in the query fields builder. It returns null when the
     * path is not selected or has no override, so the builder falls back to its own naming.
     */
    private String getFieldNameOverride(String fieldPath) {
        if (fieldPathToSelectedEventFieldsMap.containsKey(fieldPath)) {
            MiningUserSelectedField userSelectedField = fieldPathToSelectedEventFieldsMap.get(fieldPath);
            if (userSelectedField.getFieldNameOverride() != null) {
                return userSelectedField.getFieldNameOverride();
            }
        }
        return null;
    }

    /**
     * Description counterpart of getFieldNameOverride, with the same null fallbacks.
     */
    private String getDescriptionOverride(String fieldPath) {
        if (fieldPathToSelectedEventFieldsMap.containsKey(fieldPath)) {
            MiningUserSelectedField userSelectedField = fieldPathToSelectedEventFieldsMap.get(fieldPath);
            if (userSelectedField.getDescriptionOverride() != null) {
                return userSelectedField.getDescriptionOverride();
            }
        }
        return null;
    }

    private MiningDataSemanticType getSemanticOverride(String fieldPath) {
        if (fieldPathToSelectedEventFieldsMap.containsKey(fieldPath)) {
            return fieldPathToSelectedEventFieldsMap.get(fieldPath).getFieldSemanticTypeOverride();
        }
        return null;
    }

    private String getEventTypeRelationshipUuidIfAvailable() {
        return recordEventsCfg.map(ReadOnlyRecordEventsCfg::getEventTypeRelationshipUuid).orElse(null);
    }

    private String getEventTypeValueFieldUuidIfAvailable() {
        return recordEventsCfg.map(ReadOnlyRecordEventsCfg::getEventTypeValueFieldUuid).orElse(null);
    }

    /**
     * Returns a related-field path only when both the relationship and the value field are
     * configured. For example, relationship "rel" and field "val" give "rel/val"; if either is
     * missing it returns null and no ACTION entry is hard-coded.
     */
    private String getEventTypeFieldPathIfAvailable() {
        String eventTypeRelationshipUuid = getEventTypeRelationshipUuidIfAvailable();
        String eventTypeValueFieldUuid = getEventTypeValueFieldUuidIfAvailable();
        if (eventTypeRelationshipUuid != null && eventTypeValueFieldUuid != null) {
            return eventTypeRelationshipUuid + "/" + eventTypeValueFieldUuid;
        }
        return null;
    }

    @Override
    public ProviderType getType() {
        return EVENT;
    }

    private Map<String, MiningUserSelectedField> getSelectedFieldsMapIncludingHardcodedFields(
            List<MiningUserSelectedField> selectedEventRecordFields) {


        // Duplicate field paths in the user's selection throw IllegalStateException rather than
        // keeping one of them; LinkedHashMap keeps the selection order.
        LinkedHashMap<String, MiningUserSelectedField> selectionMap = selectedEventRecordFields.stream().collect(Collectors.toMap(MiningUserSelectedField::getFieldPath,
                Function.identity(), (u, v) -> {
                    throw new IllegalStateException(String.format("Duplicate key %s", u));
                },
                LinkedHashMap::new));
        // The default columns are added only for an empty selection. Any non-empty selection is
        // used exactly as given, so configured fields the user left out are not queried.
        if (selectedEventRecordFields.size() == 0) {
            addTopLevelAndRequiredEventRecordFields(selectionMap);
        }
        return selectionMap;
    }

    /**
     * Selects every field of the events record type by its uuid, with default selection settings.
     * When an event-type relationship is configured, it also selects every event-type field as
     * "relationshipUuid/fieldUuid". If eventTypesRtd is empty, the second loop has nothing to
     * iterate, even with the relationship configured.
     */
    private void addTopLevelAndRequiredEventRecordFields(Map<String, MiningUserSelectedField> selection) {
        ImmutableList<ReadOnlyRecordSourceField> eventRecordFields =
                eventsRtd.getRecordFieldsReadOnly();
        ImmutableList<ReadOnlyRecordSourceField> eventTypeRecordFields =
                eventTypesRtd.isPresent() ? eventTypesRtd.get().getRecordFieldsReadOnly() : ImmutableList.of();

        for (ReadOnlyRecordSourceField field : eventRecordFields) {
            String fieldPath = field.getUuid();
            selection.put(fieldPath, MiningUserSelectedField.miningUserSelectedField(fieldPath));
        }

        String eventTypeRelationshipUuid = getEventTypeRelationshipUuidIfAvailable();
        if (eventTypeRelationshipUuid != null) {
            for (ReadOnlyRecordSourceField eventTypeField : eventTypeRecordFields) {
                String fieldPath = eventTypeRelationshipUuid + "/" + eventTypeField.getUuid();
                selection.put(fieldPath, MiningUserSelectedField.miningUserSelectedField(fieldPath));
            }
        }
    }

    private List<RecordsQueryResultSetField> createRecordsQueryResultSetFields(
            RecordsQueryResultsSetFieldsBuilder querySetFieldsBuilder) {
        // Field paths are passed in map order. The override strategies read the same selection
        // map, and marking this as not the case record type keeps the builder on the events side.
        return querySetFieldsBuilder.setBaseRecordType(eventsRtd)
                .setFieldPaths(new ArrayList<>(fieldPathToSelectedEventFieldsMap.keySet()))
                .setNameOverrideStrategy(this::getFieldNameOverride)
                .setDescriptionOverrideStrategy(this::getDescriptionOverride)
                .setIsCaseRecordType(false)
                .build();
    }

    private boolean doesEventAutomationFieldExist(String eventAutomationIdentifierFieldUuid) {
        return eventAutomationIdentifierFieldUuid != null && !eventAutomationIdentifierFieldUuid.isEmpty();
    }

}
