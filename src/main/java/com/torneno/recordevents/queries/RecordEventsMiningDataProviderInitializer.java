/*
 * Builds mining data providers over replicated record types, pairing an event record type with a
 * case record type in one of two ways: an event-log provider or a case-attributes provider. Each
 * public method delegates to one of two private factories, then returns the provider, asks it for
 * its selected field infos, or asks it to count rows. Both factories share the injected lookup,
 * query executor, feature toggle client and distinct-count limits. They build a fresh field
 * builder, extractor supplier and validator supplier on every call. Missing record types and
 * insufficient privileges raised during the lookups are rethrown as mining-specific exceptions.
 */
package com.torneno.recordevents.queries;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.recordevents.mining.MiningFieldDistinctCountValidatorSupplier;
import com.torneno.recordevents.mining.RecordEventsLogMiningDataProvider;
import com.torneno.recordevents.mining.RecordsCaseAttributesMiningDataProvider;
import com.torneno.recordevents.persistence.RecordEventsCfgService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class RecordEventsMiningDataProviderInitializer {

    /**
     * Used only when the event type record type named by a record events config cannot be fetched.
     */
    private static final Logger LOG = Logger.getLogger(RecordEventsMiningDataProviderInitializer.class);

    private final ReplicatedRecordTypeLookup recordTypeLookup;
    private final QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor;
    private final RecordEventsCfgService recordEventsCfgService;
    /**
     * Resolves the event type record type for the event-log path; its failures are logged and
     * tolerated rather than propagated to the caller.
     */
    private final DataStewardAccessValidator<SupportsReadOnlyReplicatedRecordType> dataStewardAccessValidator;
    private final ConfigurationOptions configurationOptions;
    private final FeatureToggleClient featureToggleClient;

    /**
     * Carries the three distinct-count ceilings that are handed, unchanged and in the same order,
     * to every MiningFieldDistinctCountValidatorSupplier built by the two factories, which read
     * these package-visible fields directly.
     */
    public static class ConfigurationOptions {
        Long maximumCategoricalAttributeDistinctCount;
        Long maximumActionDistinctCount;
        Long maximumEventUserDistinctCount;

        public ConfigurationOptions(Long maximumCategoricalAttributeDistinctCount, Long maximumActionDistinctCount, Long maximumEventUserDistinctCount) {
            this.maximumCategoricalAttributeDistinctCount = maximumCategoricalAttributeDistinctCount;
            this.maximumActionDistinctCount = maximumActionDistinctCount;
            this.maximumEventUserDistinctCount = maximumEventUserDistinctCount;
        }
    }

    /**
     * The validator arrives as a raw DataStewardAccessValidator and is assigned to the typed
     * field, so callers must pass one whose record types are SupportsReadOnlyReplicatedRecordType.
     */
    public RecordEventsMiningDataProviderInitializer(ReplicatedRecordTypeLookup recordTypeLookup,
                                                     QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor,
                                                     RecordEventsCfgService recordEventsCfgService,
                                                     DataStewardAccessValidator dataStewardAccessValidator,
                                                     ConfigurationOptions configurationOptions, FeatureToggleClient featureToggleClient) {
        this.recordTypeLookup = recordTypeLookup;
        this.queryRecordTypeFunctionExecutor = queryRecordTypeFunctionExecutor;
        this.recordEventsCfgService = recordEventsCfgService;
        this.dataStewardAccessValidator = dataStewardAccessValidator;
        this.configurationOptions = configurationOptions;
        this.featureToggleClient = featureToggleClient;
    }

    /**
     * Builds a full event-log provider with both event and case custom fields and filters; every
     * call repeats the record type and config lookups, since nothing is cached between calls.
     */
    public MiningDataProvider getEventLogMiningDataProvider(String eventRtdUuid, String caseRtdUuid,
                                                            List<MiningUserSelectedField> selectedEventRecordFields, List<AnalystCustomFieldDto> analystCustomFieldDtos,
                                                            List<AnalystCustomFieldDto> caseAnalystCustomFieldDtos, MiningProcessProviderFilters eventFilters,
                                                            MiningProcessProviderFilters caseFilters)
            throws MiningDataProviderException {
        return createEventLogMiningDataProvider(recordTypeLookup, eventRtdUuid, caseRtdUuid, selectedEventRecordFields, analystCustomFieldDtos,
                caseAnalystCustomFieldDtos, eventFilters, caseFilters);
    }

    /**
     * Only the selected field infos are read, so case custom fields are passed as an empty list
     * and both filter sets as null; the provider built for this is then discarded.
     */
    public List<MiningDataFieldInfo> getEventLogMiningDataFieldInfos(String eventRtdUuid, String caseRtdUuid,
                                                                     List<MiningUserSelectedField> selectedEventRecordFields, List<AnalystCustomFieldDto> analystCustomFieldDtos)
            throws MiningDataProviderException {
        return createEventLogMiningDataProvider(recordTypeLookup, eventRtdUuid, caseRtdUuid, selectedEventRecordFields, analystCustomFieldDtos,
                Collections.emptyList(), null, null).getSelectedFieldInfos();
    }

    /**
     * Counts the rows of an event-log provider built from the same kind of inputs as
     * getEventLogMiningDataProvider; the main filters and custom fields apply to events and the
     * companion ones to cases.
     */
    public int countDataRows(final String eventRtdUuid, final String caseRtdUuid,
            final List<MiningUserSelectedField> selectedEventRecordFields, final MiningProcessProviderFilters miningProcessProviderFilters,
            final MiningProcessProviderFilters companionRecordProviderFilters, final List<AnalystCustomFieldDto> analystCustomFields,
            final List<AnalystCustomFieldDto> companionAnalystCustomFields) throws MiningDataProviderException {
        return createEventLogMiningDataProvider(recordTypeLookup, eventRtdUuid, caseRtdUuid, selectedEventRecordFields, analystCustomFields,
                companionAnalystCustomFields, miningProcessProviderFilters, companionRecordProviderFilters).countDataRows();
    }

    /**
     * The companion data source uuid is passed to the factory as the event record type uuid, so it
     * must identify a record type that the lookup can resolve.
     */
    public MiningDataProvider getCaseAttributesMiningDataProvider(String mainRtdUuid,
                                                                  String companionDataSourceUuid, List<MiningUserSelectedField> selectedCaseRecordFields,
                                                                  List<MiningUserSelectedField> selectedEventRecordFields, List<AnalystCustomFieldDto> analystCustomFieldDtos,
                                                                  List<AnalystCustomFieldDto> eventAnalystCustomFieldDtos, MiningProcessProviderFilters miningProcessProviderFilters,

                                                                  MiningProcessProviderFilters eventProviderFilters)
            throws MiningDataProviderException {
        return createCaseAttributesMiningDataProvider(mainRtdUuid, companionDataSourceUuid, selectedCaseRecordFields, selectedEventRecordFields,
                analystCustomFieldDtos, eventAnalystCustomFieldDtos, miningProcessProviderFilters, eventProviderFilters);
    }

    /**
     * Passes null for the selected event fields, an empty event custom field list and null
     * filters, because only the case field infos are read from the provider.
     */
    public List<MiningDataFieldInfo> getCaseAttributesMiningDataFieldInfos(String mainRtdUuid,
                                                                           String companionDataSourceUuid, List<MiningUserSelectedField> selectedCaseRecordFields, List<AnalystCustomFieldDto> analystCustomFieldDtos)
            throws MiningDataProviderException {
        return createCaseAttributesMiningDataProvider(mainRtdUuid, companionDataSourceUuid, selectedCaseRecordFields, null, analystCustomFieldDtos,
                Collections.emptyList(), null, null).getSelectedFieldInfos();
    }

    /**
     * This overload is told apart from the event-log countDataRows by arity: it takes eight
     * arguments, including the selected event fields, and its custom field lists come after the
     * filters.
     */
    public int countDataRows(String mainRtdUuid, String companionDataSourceUuid,
                             List<MiningUserSelectedField> selectedCaseRecordFields, List<MiningUserSelectedField> selectedEventRecordFields,
                             MiningProcessProviderFilters miningProcessProviderFilters, MiningProcessProviderFilters eventProviderFilters,
                             List<AnalystCustomFieldDto> caseAnalystCustomFieldDtos, List<AnalystCustomFieldDto> eventAnalystCustomFieldDtos)
            throws MiningDataProviderException {
        return createCaseAttributesMiningDataProvider(mainRtdUuid, companionDataSourceUuid, selectedCaseRecordFields, selectedEventRecordFields,
                caseAnalystCustomFieldDtos, eventAnalystCustomFieldDtos, miningProcessProviderFilters, eventProviderFilters).countDataRows();
    }

    /**
     * Looks up the optional events config for the event and case pair, then both record types,
     * then, only when a config exists, the event type record type, and wires them into a new
     * RecordsEventsLogMiningDataProvider. The recordTypeLookup parameter shadows the field, and
     * every caller in this class passes the field itself.
     */
    private RecordEventsLogMiningDataProvider createEventLogMiningDataProvider(ReplicatedRecordTypeLookup recordTypeLookup,
                                                                               final String eventRtdUuid, final String caseRtdUuid,
                                                                               final List<MiningUserSelectedField> selectedEventRecordFields, final List<AnalystCustomFieldDto> analystCustomFieldDtos,
                                                                               final List<AnalystCustomFieldDto> caseAnalystCustomFieldDtos, MiningProcessProviderFilters eventFilters,
                                                                               MiningProcessProviderFilters caseFilters) throws MiningDataProviderException {
        try {
            // A null config from the service becomes an empty Optional, which also leaves
            // eventTypesRtd empty below.
            Optional<ReadOnlyRecordEventsCfg> recordEventsCfg = Optional.ofNullable(
                    recordEventsCfgService.getMatchByEventAndCaseRecordTypeUuid(eventRtdUuid, caseRtdUuid));
            // The event record type is resolved before the case record type; a failure in either
            // lookup jumps to the handlers at the end of the method.
            final var eventsRtd = recordTypeLookup.getByUuid_readOnly(eventRtdUuid);
            final var casesRtd = recordTypeLookup.getByUuid_readOnly(caseRtdUuid);

            Optional<SupportsReadOnlyReplicatedRecordType> eventTypesRtd = Optional.empty();
            if (recordEventsCfg.isPresent()) {
                final var eventTypeRecordTypeUuid = recordEventsCfg.get().getEventTypeRecordTypeUuid();
                SupportsReadOnlyReplicatedRecordType recordType;
                // This catch takes every Exception, including ObjectNotFoundException and
                // InsufficientPrivilegesException, so a missing or forbidden event type record
                // type never reaches the outer handlers and the provider is still built.
                try {
                    recordType = dataStewardAccessValidator.getRecordTypeForDataSteward(eventTypeRecordTypeUuid);
                } catch (Exception e) {
                    LOG.error("Failed to fetch Event Type record type with uuid " + eventTypeRecordTypeUuid, e);
                    recordType = null;
                }
                // A null from the validator or from the catch keeps eventTypesRtd empty, so the
                // provider is built without event types.
                if (recordType != null) {
                    eventTypesRtd = Optional.of(recordType);
                }
            }
            // The event and case filters may be null here when the provider is built only for
            // field infos; the same three configured limits go to the validator supplier on both
            // paths.
            return new RecordEventsLogMiningDataProvider(
                    new RecordsQueryResultsSetFieldsBuilder(recordTypeLookup), eventsRtd, recordEventsCfg, casesRtd, eventTypesRtd,
                    selectedEventRecordFields,
                    new RecordsDataExtractorSupplier(queryRecordTypeFunctionExecutor, featureToggleClient),
                    new MiningFieldDistinctCountValidatorSupplier(queryRecordTypeFunctionExecutor,
                            configurationOptions.maximumCategoricalAttributeDistinctCount,
                            configurationOptions.maximumActionDistinctCount,
                            configurationOptions.maximumEventUserDistinctCount),
                    analystCustomFieldDtos, caseAnalystCustomFieldDtos, eventFilters, caseFilters, featureToggleClient);
        } catch (ObjectNotFoundException e) {
            // A missing event or case record type is reported with a sync-specific error code,
            // while a privilege failure keeps only its message and cause.
            throw new ProcessSyncException(e, ErrorCode.MINING_PROCESS_MISSING_CASE_OR_EVENT_RECORD_TYPE);
        } catch (InsufficientPrivilegesException e) {
            throw new MiningDataProviderException(e.getMessage(), e);
        }
    }

    /**
     * The second parameter receives the public methods' companionDataSourceUuid. Unlike the
     * event-log factory, no events config or event type record type is consulted here.
     */
    private RecordsCaseAttributesMiningDataProvider createCaseAttributesMiningDataProvider(String casesRtdUuid,
                                                                                           final String eventRtdUuid, final List<MiningUserSelectedField> selectedCaseRecordFields,
                                                                                           final List<MiningUserSelectedField> selectedEventRecordFields,
                                                                                           final List<AnalystCustomFieldDto> analystCustomFieldDtos,
                                                                                           final List<AnalystCustomFieldDto> eventAnalystCustomFieldDtos,
                                                                                           final MiningProcessProviderFilters miningProcessProviderFilters,
                                                                                           final MiningProcessProviderFilters eventProviderFilters) throws MiningDataProviderException {
        try {
            // The case record type is resolved first, so when both are missing the exception
            // concerns the case type.
            final var casesRtd = recordTypeLookup.getByUuid_readOnly(casesRtdUuid);
            final var eventsRtd = recordTypeLookup.getByUuid_readOnly(eventRtdUuid);
            // The case-side fields, custom fields and filters come before the event-side ones, in
            // the same order the public methods pass them.
            return new RecordsCaseAttributesMiningDataProvider(
                    new RecordsQueryResultsSetFieldsBuilder(recordTypeLookup), casesRtd, eventsRtd,
                    selectedCaseRecordFields, selectedEventRecordFields,
                    new RecordsDataExtractorSupplier(queryRecordTypeFunctionExecutor, featureToggleClient),
                    new MiningFieldDistinctCountValidatorSupplier(queryRecordTypeFunctionExecutor,
                            configurationOptions.maximumCategoricalAttributeDistinctCount,
                            configurationOptions.maximumActionDistinctCount,
                            configurationOptions.maximumEventUserDistinctCount),
                    analystCustomFieldDtos, eventAnalystCustomFieldDtos,
                    miningProcessProviderFilters, eventProviderFilters, featureToggleClient);
        } catch (ObjectNotFoundException e) {
            // Uses the same mapping as the event-log factory, so callers see one error code
            // whichever record type is missing.
            throw new ProcessSyncException(e, ErrorCode.MINING_PROCESS_MISSING_CASE_OR_EVENT_RECORD_TYPE);
        } catch (InsufficientPrivilegesException e) {
            throw new MiningDataProviderException(e.getMessage(), e);
        }
    }
}
