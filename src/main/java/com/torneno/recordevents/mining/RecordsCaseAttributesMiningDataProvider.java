/*
 * Supplies case-level attribute rows for process mining from a case record type linked to an event
 * record type by a one-to-many relationship. The constructor does all setup up front. It builds
 * the selected case and event field maps and turns the case map into query result fields. It then
 * composes one filter from the case filters, the event filters applied through the relationship,
 * the required event-field filters and the invalid-row filters, and builds a filtered extractor,
 * an unfiltered counting extractor and a distinct-count validator on that filter. retrieveDataRows
 * streams the filtered rows and records how many rows the filter dropped, which getProductMetrics
 * reports later.
 */
package com.torneno.recordevents.mining;

import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.cdt.LogicalOperator;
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
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordevents.queries.RecordsDataExtractor;
import com.torneno.recordevents.queries.RecordsDataExtractorSupplier;
import com.torneno.recordevents.queries.RecordsQueryResultSetField;
import com.torneno.recordevents.queries.RecordsQueryResultsSetFieldsBuilder;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.LogicalExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class RecordsCaseAttributesMiningDataProvider implements MiningDataProvider {

  private final SupportsReadOnlyReplicatedRecordType casesRtd;
  private final SupportsReadOnlyReplicatedRecordType eventRtd;
  /**
   * Keys are plain case field paths; the map's insertion order sets the column order of the query
   * result fields.
   */
  private final Map<String, MiningUserSelectedField> fieldPathToSelectedCaseRecordFieldsMap;
  /**
   * Keys are event field paths prefixed with the case-to-event relationship UUID and a slash, so
   * they address event fields from the case record type.
   */
  private final Map<String, MiningUserSelectedField> fieldPathToSelectedEventLogFieldMap;
  private final RecordsDataExtractor caseAttributesDataExtractor;
  /**
   * Used only to count every case row, so that the filtered count can be subtracted from it.
   */
  private final RecordsDataExtractor recordsUnfilteredCaseAttributesExtractor;
  private final MiningFieldDistinctCountValidator miningFieldDistinctCountValidator;
  private final List<RecordsQueryResultSetField> recordsQueryResultSetFields;
  private final LogicalExpression logicalExpressionForCases;
  private final List<AnalystCustomFieldDto> analystCustomFieldDtos;
  private final List<AnalystCustomFieldDto> eventAnalystCustomFieldDtos;
  /**
   * Not final: it stays 0 until retrieveDataRows runs, so metrics read earlier report no excluded
   * rows.
   */
  private long numberOfRowsExcludedByFilter;

  /**
   * Only CASE_ID is required for case rows; the list is handed to the invalid-row filter builder.
   */
  static final List<MiningDataSemanticType> REQUIRED_CASE_ATTRIBUTES_FIELDS_SEMANTIC_TYPES = Collections.singletonList(MiningDataSemanticType.CASE_ID);

  public RecordsCaseAttributesMiningDataProvider(
      RecordsQueryResultsSetFieldsBuilder queryFieldsBuilder,
      SupportsReadOnlyReplicatedRecordType casesRtd,
      SupportsReadOnlyReplicatedRecordType eventRtd,
      List<MiningUserSelectedField> selectedCaseRecordFields,
      List<MiningUserSelectedField> selectedEventLogsRecordFields,
      RecordsDataExtractorSupplier recordsDataExtractorSupplier,
      MiningFieldDistinctCountValidatorSupplier miningFieldDistinctCountValidatorSupplier,
      List<AnalystCustomFieldDto> analystCustomFieldDtos,
      List<AnalystCustomFieldDto> eventAnalystCustomFieldDtos,
      MiningProcessProviderFilters caseProviderFilters,
      MiningProcessProviderFilters eventProviderFilters,
      FeatureToggleClient featureToggleClient) {

    // Runs before any field is assigned, so the selected case fields are checked against both
    // record types before anything is built.
    RecordMiningDataProviderUtils.validateCaseToEventRelationshipFields(true, selectedCaseRecordFields, casesRtd, eventRtd);

    this.casesRtd = casesRtd;
    this.eventRtd = eventRtd;
    // Order matters from here: this map needs casesRtd for the record ID field, the event map
    // needs both record types to resolve the relationship UUID, and the query result fields read
    // the case map through the name and description override callbacks.
    this.fieldPathToSelectedCaseRecordFieldsMap = getSelectedFieldsMapIncludingHardcodedFields(selectedCaseRecordFields);
    this.fieldPathToSelectedEventLogFieldMap = getSelectedEventLogFieldsMap(selectedEventLogsRecordFields);
    this.recordsQueryResultSetFields = createRecordsQueryResultSetFields(queryFieldsBuilder);
    this.analystCustomFieldDtos = analystCustomFieldDtos;
    this.eventAnalystCustomFieldDtos = eventAnalystCustomFieldDtos;

    // Builds the same "relationshipUuid/fieldPath" form as getPrependedFieldPath, so the required
    // event-field filters address event fields through the case record type.
    Function<String, String> getFullFieldPath = fieldPath -> getCaseToEventRelationshipUuid() + "/" + fieldPath;

    // add in query filter to remove child rows that don't align to filtered parent rows
    boolean isFilterCustomAttributeFtOn = featureToggleClient.isFeatureEnabled("ae.process-setup.filter-custom-attributes");
    // The same toggle value goes to this call and to the invalid-row filter below, so one flag
    // switches custom-attribute filtering for both.
    List<Object> eventLogRequiredFields = RecordMiningDataProviderUtils.getQueryFiltersForRelatedRecordExclusion(getFieldPathToEventSelectedFieldsMap(), eventAnalystCustomFieldDtos,
        RecordEventsLogMiningDataProvider.REQUIRED_EVENT_LOG_FIELDS_SEMANTIC_TYPES, getFullFieldPath, isFilterCustomAttributeFtOn);
    LogicalExpression providerFiltersExpression = RecordMiningDataProviderUtils.getLogicalExpressionFromProviderFilters(caseProviderFilters, null);
    LogicalExpression filterInvalidRowsExpression = RecordMiningDataProviderUtils.getLogicalExpressionToFilterInvalidRows(fieldPathToSelectedCaseRecordFieldsMap, analystCustomFieldDtos, null, REQUIRED_CASE_ATTRIBUTES_FIELDS_SEMANTIC_TYPES, isFilterCustomAttributeFtOn);
    // Event filters get the relationship UUID as their prefix, so they are applied through the
    // case-to-event relationship. Case filters above get null because they use the case
    // record's own fields.
    LogicalExpression eventFiltersExpression = RecordMiningDataProviderUtils.getLogicalExpressionFromProviderFilters(eventProviderFilters, getCaseToEventRelationshipUuid());
    this.logicalExpressionForCases = getLogicalExpressionForCases(eventFiltersExpression, providerFiltersExpression, filterInvalidRowsExpression, eventLogRequiredFields);

    this.caseAttributesDataExtractor = recordsDataExtractorSupplier.get(
        this.logicalExpressionForCases,
        casesRtd.getUuid(),
        getCaseAttributesSelection(),
        getCaseAttributesResultSetFields(),
        analystCustomFieldDtos,
        eventAnalystCustomFieldDtos
        );

    // Same case record type and result fields as the filtered extractor, but with a null filter,
    // an empty selection and no analyst or event custom fields.
    this.recordsUnfilteredCaseAttributesExtractor = recordsDataExtractorSupplier.get(
        null,
        casesRtd.getUuid(),
        new String[]{},
        getCaseAttributesResultSetFields(),
        Collections.emptyList(),
        Collections.emptyList()
        );

    // Bound to the same combined filter as the data extractor, so distinct counts are taken over
    // the rows that are actually mined.
    this.miningFieldDistinctCountValidator = miningFieldDistinctCountValidatorSupplier.get(casesRtd.getUuid(), this.logicalExpressionForCases);
  }

  private Map<String, MiningUserSelectedField> getSelectedFieldsMapIncludingHardcodedFields(List<MiningUserSelectedField> selectedCaseRecordFields) {
    // Duplicate field paths in the user selection raise IllegalStateException instead of one entry
    // replacing the other; the LinkedHashMap keeps the selection order.
    LinkedHashMap<String, MiningUserSelectedField> selectionMap = selectedCaseRecordFields.stream()
            .collect(Collectors.toMap(
                MiningUserSelectedField::getFieldPath,
                Function.identity(),
                (u, v) -> {
                  throw new IllegalStateException(String.format("Duplicate key %s", u));
                  },
                LinkedHashMap::new));

    // When fields are selected, the record ID field is appended last and only if it is absent, so
    // a user's own entry for it keeps its overrides. When none are selected, the empty map is
    // filled from the record type.
    if (selectedCaseRecordFields.size() == 0) {
      // No fields selected: select every top-level case record field
      addTopLevelAndRequiredCaseRecordFields(selectionMap);
    } else {
      // always add the required fields to the map
      addIfNotPresent(selectionMap, casesRtd.getRecordIdSourceField().getUuid());
    }

    return selectionMap;
  }

  Map<String, MiningUserSelectedField> getFieldPathToEventSelectedFieldsMap() {
    return fieldPathToSelectedEventLogFieldMap;
  }

  private Map<String, MiningUserSelectedField> getSelectedEventLogFieldsMap(List<MiningUserSelectedField> selectedEventLogFields) {

    // A null event selection yields an immutable empty map; an empty list yields an empty map from
    // the collector below.
    if (selectedEventLogFields == null) {
      return Collections.emptyMap();
    }

    final String caseToEventRelationshipUuid = getCaseToEventRelationshipUuid();

    // toMap has no merge function here, so two event fields with the same path throw
    // IllegalStateException; no key order is guaranteed.
    return selectedEventLogFields.stream().collect(Collectors.toMap(field -> getPrependedFieldPath(field, caseToEventRelationshipUuid), Function.identity()));
  }

  private String getCaseToEventRelationshipUuid() {
    // Not cached: every call, including each isRequiredField check, resolves the relationship
    // again from casesRtd and eventRtd.
    return RecordMiningDataProviderUtils.requireOneToManyCaseToEventRelationship(casesRtd, eventRtd).getUuid();
  }

  private String getPrependedFieldPath(MiningUserSelectedField selectedEventLogField, String caseToEventRelationshipUuid) {

    // For relationship "rel1" and field path "f9" this returns "rel1/f9".
    return caseToEventRelationshipUuid + "/" + selectedEventLogField.getFieldPath();
  }

  private void addIfNotPresent(Map<String, MiningUserSelectedField> selectionMap, String fieldPath) {

    // An existing entry is left untouched, so overrides on a path the user selected survive.
    if (!selectionMap.containsKey(fieldPath)) {
      selectionMap.put(fieldPath, MiningUserSelectedField.miningUserSelectedField(fieldPath));
    }
  }

  private void addTopLevelAndRequiredCaseRecordFields(Map<String, MiningUserSelectedField> selection) {
      // Adds each field of the read-only field list in its order, keyed by field UUID; the record
      // ID gets no separate entry, so it is present only if that list contains it.
      for (ReadOnlyRecordSourceField recordField : casesRtd.getRecordFieldsReadOnly() ) {
        String fieldPath =  recordField.getUuid();
        selection.put(fieldPath, MiningUserSelectedField.miningUserSelectedField(fieldPath));
      }
  }

  @Override
  public String dumpParquetFiles() { return caseAttributesDataExtractor.dumpParquetFiles(); }

  @Override
  public String getDataSourceUuid() {
    return casesRtd.getUuid();
  }

  @Override
  public List<String> getDataRowKeys() {
    List<String> rowHeaderKeys = RecordMiningDataProviderUtils.getDataRowKeys(new ArrayList<>(), this.recordsQueryResultSetFields);
    return MiningDataUtils.addAnalystFieldsToDataRowKeys(rowHeaderKeys, analystCustomFieldDtos);
  }

  @Override
  public void retrieveDataRows(MiningDataConsumer miningDataConsumer) {
    // The unfiltered total is taken first, then rows are streamed, then the filtered count is
    // taken; with 1000 total and 940 filtered rows the excluded count becomes 60.
    long totalCountOfRecordRows = recordsUnfilteredCaseAttributesExtractor.count();
    caseAttributesDataExtractor.observe(miningDataConsumer);
    this.numberOfRowsExcludedByFilter = totalCountOfRecordRows - caseAttributesDataExtractor.count();
  }

  @Override
  public int countDataRows() {
    return caseAttributesDataExtractor.count();
  }

  @Override
  public List<MiningDataSemantic> getSemantics() {
    return RecordMiningDataProviderUtils.getSemantics(
        "",
        new ArrayList<>(),
        recordsQueryResultSetFields,
        this::getSemanticForQueryResultSetFieldWithValidation,
        analystCustomFieldDtos,
        this::getSemanticForAnalystCustomFieldWithValidation);
  }

  @Override
  public MiningDataProviderProductMetrics getProductMetrics() {
   // The last value is the excluded-row count from the most recent retrieveDataRows call.
   return new MiningDataProviderProductMetrics(
       this.miningFieldDistinctCountValidator.didActionFieldExceedUniqueValuesLimit(),
       this.miningFieldDistinctCountValidator.getNumberOfCategoricalFieldsExceedingUniquenessLimit(),
       0L,
       this.numberOfRowsExcludedByFilter
    );
  }

  /**
   * Precedence: a user semantic override wins, then the relationship's source field becomes
   * CASE_ID, otherwise the type is deduced from the result field.
   */
  private MiningDataSemantic getSemanticForQueryResultSetField(String fieldPath, RecordsQueryResultSetField recordsQueryResultSetField) {
    MiningDataSemanticType userOverrideValue  = getSemanticOverride(fieldPath);
    if (userOverrideValue != null) {
      return new MiningDataSemantic(recordsQueryResultSetField.getFieldName(), userOverrideValue);
    }

    if (isRequiredField(fieldPath, recordsQueryResultSetField)) {
      return new MiningDataSemantic(recordsQueryResultSetField.getFieldName(), MiningDataSemanticType.CASE_ID);
    }

    return RecordMiningDataProviderUtils.deduceSemantic(recordsQueryResultSetField);
  }

  String[] getCaseAttributesSelection() {
    // Paths come from the built result fields rather than the selection map, so they follow the
    // result field order.
    return RecordMiningDataProviderUtils.getSelectedRecordFieldPaths(new ArrayList<>(), recordsQueryResultSetFields).toArray(new String[]{});
  }

  List<RecordsQueryResultSetField> getCaseAttributesResultSetFields() { return recordsQueryResultSetFields; }

  @Override
  public List<MiningDataFieldInfo> getSelectedFieldInfos() {
    // Uses the unvalidated semantic functions, so these infos do not depend on validator results;
    // validateSelectedFields feeds them into the validator.
    RecordEventsFieldInfoCollector collector = new RecordEventsFieldInfoCollector(
        fieldPathToSelectedCaseRecordFieldsMap.values(),
        recordsQueryResultSetFields,
        analystCustomFieldDtos,
        getMiningDataFieldInfoProvider(false)
    );
    return collector.getFieldInfos();
  }

  @Override
  public FieldValidationResult validateSelectedFields() {
    // The validator receives the unvalidated field infos first; only then is the second collector
    // built, which reads validated semantics and alert types from the validator; the returned time
    // goes into the result.
    long queryExecutionTime = miningFieldDistinctCountValidator
        .initializeValidation(getSelectedFieldInfos(), analystCustomFieldDtos, eventAnalystCustomFieldDtos);
    RecordEventsFieldInfoCollector collector = new RecordEventsFieldInfoCollector(
        fieldPathToSelectedCaseRecordFieldsMap.values(),
        recordsQueryResultSetFields,
        analystCustomFieldDtos,
        getMiningDataFieldInfoProvider(true)
    );
    return new FieldValidationResult(collector.getFieldInfos(), 0, queryExecutionTime);
  }

  private MiningDataFieldInfoProvider getMiningDataFieldInfoProvider(boolean useValidatedSemantics) {
    // Only the two semantic functions switch with the flag; the required-field check and the alert
    // lookup are the same in both modes.
    return new MiningDataFieldInfoProvider(
        useValidatedSemantics ? this::getSemanticForQueryResultSetFieldWithValidation : this::getSemanticForQueryResultSetField,
        useValidatedSemantics ? this::getSemanticForAnalystCustomFieldWithValidation : MiningDataUtils::getCustomFieldSemantic,
        this::isRequiredField,
        miningFieldDistinctCountValidator::getFieldAlertTypeOrNull
    );
  }

  private MiningDataSemantic getSemanticForQueryResultSetFieldWithValidation(
      String fieldPath, RecordsQueryResultSetField recordsQueryResultSetField) {

    MiningDataSemantic originalSemantic = getSemanticForQueryResultSetField(fieldPath, recordsQueryResultSetField);
    return getValidatedSemantic(fieldPath, originalSemantic);
  }

  private MiningDataSemantic getSemanticForAnalystCustomFieldWithValidation(AnalystCustomFieldDto analystCustomFieldDto) {

    MiningDataSemantic originalSemantic = MiningDataUtils.getCustomFieldSemantic(analystCustomFieldDto);
    return getValidatedSemantic(analystCustomFieldDto.getUuid(), originalSemantic);
  }

  /**
   * When the validator returns a different type, a new semantic keeps the original name and
   * format; otherwise the same instance is returned.
   */
  private MiningDataSemantic getValidatedSemantic(String fieldPath, MiningDataSemantic originalSemantic) {
    MiningDataSemanticType validatedType = miningFieldDistinctCountValidator
        .getValidatedSemanticType(fieldPath, originalSemantic.getSemanticType());

    if (validatedType != originalSemantic.getSemanticType()) {
      return new MiningDataSemantic(originalSemantic.getName(), validatedType, originalSemantic.getFormat());
    } else {
      return originalSemantic;
    }
  }


  private boolean isRequiredField(String fieldPath, RecordsQueryResultSetField recordsQueryResultSetField) {
    ReadOnlyRecordRelationship caseToEventRelationship = RecordMiningDataProviderUtils.requireOneToManyCaseToEventRelationship(casesRtd, eventRtd);
    // A field counts as required only when its path equals the case-side field UUID that the
    // case-to-event relationship starts from.
    return caseToEventRelationship.getSourceRecordTypeFieldUuid().equals(fieldPath);
  }

  private List<RecordsQueryResultSetField> createRecordsQueryResultSetFields(RecordsQueryResultsSetFieldsBuilder querySetFieldsBuilder) {
    // Field paths are taken in the case map's insertion order, and the name and description
    // callbacks read that map, so it must be filled before this runs.
    return querySetFieldsBuilder
        .setBaseRecordType(casesRtd)
        .setFieldPaths(new ArrayList<>(fieldPathToSelectedCaseRecordFieldsMap.keySet()))
        .setNameOverrideStrategy(this::getFieldNameOverride)
        .setDescriptionOverrideStrategy(this::getDescriptionOverride)
        .setIsCaseRecordType(true)
        .build();
  }

  private LogicalExpression getLogicalExpressionForCases(
      LogicalExpression eventFiltersExpression,
      LogicalExpression providerFiltersExpression,
      LogicalExpression filterInvalidRowsExpression,
      List<Object> eventLogRequiredFields) {
    // The event group ANDs all required event-field filters and, when event provider filters
    // exist, their expression wrapped as a Variant. The required list is copied before the add, so
    // the caller's list is not changed.
    LogicalExpression eventFiltersLogicalExpression = new LogicalExpression();
    eventFiltersLogicalExpression.setOperator(LogicalOperator.AND_ALL);
    if (eventFiltersExpression != null) {
      List<Object> filtersAndLogicalExpression = new ArrayList<>(eventLogRequiredFields);
      filtersAndLogicalExpression.add(new Variant(eventFiltersExpression.toValue()));
      eventFiltersLogicalExpression.setLogicalExpressionOrFilterOrSearch(filtersAndLogicalExpression);
    } else {
      eventFiltersLogicalExpression.setLogicalExpressionOrFilterOrSearch(eventLogRequiredFields);
    }

    // The three parts are combined in the order: case provider filters, event group, invalid-row
    // filter.
    return RecordMiningDataProviderUtils.buildCombinedLogicalExpression(Arrays.asList(providerFiltersExpression, eventFiltersLogicalExpression, filterInvalidRowsExpression));
  }

  private String getFieldNameOverride(String fieldPath) {
    // Returns null when the path is not selected or its selection has no name override.
    if(fieldPathToSelectedCaseRecordFieldsMap.containsKey(fieldPath)) {
      MiningUserSelectedField userSelectedField = fieldPathToSelectedCaseRecordFieldsMap.get(fieldPath);
      if (userSelectedField.getFieldNameOverride() != null) {
        return userSelectedField.getFieldNameOverride();
      }
    }
    return null;
  }

  private String getDescriptionOverride(String fieldPath) {
    // Returns null when the path is not selected or its selection has no description override.
    if(fieldPathToSelectedCaseRecordFieldsMap.containsKey(fieldPath)) {
      MiningUserSelectedField userSelectedField = fieldPathToSelectedCaseRecordFieldsMap.get(fieldPath);
      if (userSelectedField.getDescriptionOverride() != null) {
        return userSelectedField.getDescriptionOverride();
      }
    }
    return null;
  }

  private MiningDataSemanticType getSemanticOverride(String fieldPath) {
    if(fieldPathToSelectedCaseRecordFieldsMap.containsKey(fieldPath)) {
      // This may itself be null when the selected field has no override, which lets
      // getSemanticForQueryResultSetField fall through to its other rules.
      return fieldPathToSelectedCaseRecordFieldsMap.get(fieldPath).getFieldSemanticTypeOverride();
    }
    return null;
  }

  @Override
  public MiningDataProvider.ProviderType getType() {
    return ProviderType.CASE;
  }

}
