/*
 * Pulls every row of a filtered record type into a MiningDataConsumer, counts those rows, or
 * exports them to Parquet, all through the same QueryRecordTypeFunctionExecutor and parameter
 * supplier. A feature toggle decides how execute runs: either as one streamed query, whose rows
 * arrive through an AdsToMiningDataAdapter, or as a loop of 1000-row pages that are converted
 * here. Result values are read through getDataSubsetField, which checks the shape of the returned
 * data subset. The script context and the validator are created once per instance and reused for
 * every query.
 */
package com.torneno.recordevents.queries;

import com.torneno.core.data.FieldAddressable;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningDataConsumer;
import com.torneno.record.fn.NoopRecordTypeVersionValidator;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.fn.QueryRecordTypeParameters;
import com.torneno.record.query.ads.ComplexSyncedRecordQueryRunner;
import com.torneno.recordevents.util.AdsStreamConfig;
import com.torneno.recordevents.util.ParseRecordData;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Map;

public class ObservablePagedRecordsDataExtractor {
    /**
     * One row is enough for count, because the total comes back with the page.
     */
    public static final int BATCH_SIZE_FOR_TOTAL_COUNT_QUERY = 1;
    /**
     * Timeout in seconds, passed to the streamed and Parquet queries.
     */
    protected static final int MAX_ADS_TIMEOUT_SEC = 600;
    protected static final int PAGING_QUERY_PAGE_SIZE = 1000;

    private final MiningQueryParametersSupplier miningQueryParametersSupplier;
    private final List<RecordsQueryResultSetField> fieldsList;
    private final QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor;
    private final AppianScriptContext appianScriptContext = AppianScriptContextBuilder.init().buildTop();
    private final NoopRecordTypeVersionValidator NOOP_RECORD_TYPE_VALIDATOR = new NoopRecordTypeVersionValidator();
    private final List<AnalystCustomFieldDto> analystCustomFields;
    private final FeatureToggleClient featureToggleClient;

    public ObservablePagedRecordsDataExtractor(MiningQueryParametersSupplier miningQueryParametersSupplier,
                                               List<RecordsQueryResultSetField> fieldsList,
                                               QueryRecordTypeFunctionExecutor executor,
                                               List<AnalystCustomFieldDto> analystCustomFields,
                                               FeatureToggleClient featureToggleClient) {
        this.miningQueryParametersSupplier = miningQueryParametersSupplier;
        this.fieldsList = fieldsList;
        this.queryRecordTypeFunctionExecutor = executor;
        this.analystCustomFields = analystCustomFields;
        this.featureToggleClient = featureToggleClient;
    }

    /*
    It queries ADS either using streaming or paging.
     */
    public void execute(MiningDataConsumer miningDataConsumer) {
        // The toggle is read on every call, so separate runs can use different modes.
        if (featureToggleClient.isFeatureEnabled("ae.mining-data-flow.stream-record-data")) {
            queryUsingStreamedData(miningDataConsumer);
        } else {
            queryUsingPagedData(miningDataConsumer);
        }
    }

    public int count() {
        // Returns totalCount rather than the size of the page, and throws IllegalArgumentException
        // if the result has no Integer totalCount.
        QueryRecordTypeParameters oneItemQueryParams = miningQueryParametersSupplier.get(1, BATCH_SIZE_FOR_TOTAL_COUNT_QUERY, null, null, false);
        Value oneItemDataSubsetVal = this.queryRecordTypeFunctionExecutor.evaluateQueryRecordTypeFunction(oneItemQueryParams, appianScriptContext, NOOP_RECORD_TYPE_VALIDATOR);
        return getDataSubsetField(oneItemDataSubsetVal, "totalCount", Integer.class);
    }

    private void queryUsingStreamedData(MiningDataConsumer miningDataConsumer) {
        int maxRowsInChunk = ConfigurationFactory.getConfiguration(AdsStreamConfig.class).getMaxRowsInChunk();
        // Rows per chunk comes from configuration, and the response size cap is set to
        // Long.MAX_VALUE so that size does not limit the query.
        final Map<String, Object> topLevelOptionsForStreaming = Map.of("rowsPerChunk", maxRowsInChunk,
                "queryTimeoutSec", MAX_ADS_TIMEOUT_SEC,
                "queryMaxResponseSizeBytes", Long.MAX_VALUE);

        AdsToMiningDataAdapter adsToMiningDataAdapter = new AdsToMiningDataAdapter(miningDataConsumer, this.fieldsList, this.analystCustomFields);
        final QueryRecordTypeParameters streamingQueryRecordTypeParameters = miningQueryParametersSupplier.get(1, -1, adsToMiningDataAdapter, topLevelOptionsForStreaming, false);
        // The returned value is discarded, because the data reaches the consumer through the
        // adapter's onRecordInstance.
        queryRecordTypeFunctionExecutor.evaluateQueryRecordTypeFunction(streamingQueryRecordTypeParameters, appianScriptContext, NOOP_RECORD_TYPE_VALIDATOR);
    }

    private void queryUsingPagedData(MiningDataConsumer miningDataConsumer) {
        boolean hasMorePages = true;
        // The index is one-based and advances by the number of rows actually returned. With 2500
        // rows, pages start at 1, 1001 and 2001 and return 1000, 1000 and 500 rows; a fourth query
        // at 2501 returns none and ends the loop.
        int currentIndex = 1;

        while (hasMorePages) {
            final QueryRecordTypeParameters pagedQueryRecordTypeParameters = miningQueryParametersSupplier.get(currentIndex, PAGING_QUERY_PAGE_SIZE, null, null, false);
            Value pagedResults = queryRecordTypeFunctionExecutor.evaluateQueryRecordTypeFunction(pagedQueryRecordTypeParameters, appianScriptContext, NOOP_RECORD_TYPE_VALIDATOR);
            Variant dataRows[] = getDataSubsetField(pagedResults, "data", Variant[].class);
            currentIndex += dataRows.length;

            // Only an empty page stops the loop, so a short final page still costs one more query.
            if (dataRows.length == 0) {
                hasMorePages = false;
            } else {
                for (Variant row : dataRows) {
                    // Each row is expected to be an ImmutableDictionary, and any other value fails
                    // the cast.
                    miningDataConsumer.onRecordInstance(ParseRecordData.convertPagedDataRowToMap((ImmutableDictionary) row.getValue(), fieldsList, analystCustomFields));
                }
            }
        }
    }

    /**
     * The cast throws ClassCastException when the result value is not FieldAddressable. A null
     * value, a missing field and a wrong type each throw IllegalArgumentException, and the
     * isAssignableFrom check backs the unchecked cast at the end.
     */
    private <T> T getDataSubsetField(Value dataSubsetVal, String fieldName, Class<T> type) {
        Object dataSubsetRecord = dataSubsetVal.getValue();
        if (null == dataSubsetRecord) {
            throw new IllegalArgumentException("dataSubsetVal is not the result of a Records Query");
        }
        FieldAddressable fieldAddressableData = (FieldAddressable) dataSubsetRecord;
        Object fieldValue = fieldAddressableData.get(fieldName);
        if (fieldValue == null) {
            throw new IllegalArgumentException("dataSubsetVal doesn't have a " + fieldName);
        }
        if (!type.isAssignableFrom(fieldValue.getClass())) {
            throw new IllegalArgumentException("dataSubsetVal." + fieldName + " was expected to be a \"" + type + "\", is instead a \"" + fieldValue.getClass() + "\"");
        }
        return (T)fieldValue;
    }

    public String dumpParquetFiles() {
        final Map<String, Object> topLevelOptionsForStreaming = Map.of(
                "queryTimeoutSec", MAX_ADS_TIMEOUT_SEC,
                "queryMaxResponseSizeBytes", Long.MAX_VALUE);

        // The adapter here gets no mining consumer, and the export's outcome is read from the
        // returned value.
        AdsToMiningDataAdapter adsToMiningDataAdapter = new AdsToMiningDataAdapter(null, this.fieldsList, this.analystCustomFields);
        final QueryRecordTypeParameters streamingQueryRecordTypeParameters = miningQueryParametersSupplier.get(1, -1, adsToMiningDataAdapter, topLevelOptionsForStreaming, true);
        Value resultValue = queryRecordTypeFunctionExecutor.evaluateQueryRecordTypeFunction(streamingQueryRecordTypeParameters, appianScriptContext, NOOP_RECORD_TYPE_VALIDATOR);
        // With exportToParquet set, the returned value is decoded into the export path string.
        return ComplexSyncedRecordQueryRunner.ParquetPathUtil.decodeExportPath(resultValue);
    }
}
