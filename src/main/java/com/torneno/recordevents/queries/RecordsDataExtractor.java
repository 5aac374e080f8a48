/*
 * Thin wrapper over ObservablePagedRecordsDataExtractor: the constructor builds that extractor
 * from the query parameters, result-set fields, executor, custom fields and toggle client, and
 * observe, count and dumpParquetFiles each forward to it. The delegate is the only state, so every
 * call reaches the same extractor.
 */
package com.torneno.recordevents.queries;

import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningDataConsumer;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;

public class RecordsDataExtractor {

    private final ObservablePagedRecordsDataExtractor observablePagedRecordsDataExtractor;

    public RecordsDataExtractor(MiningQueryParametersSupplier miningQueryParametersSupplier, List<RecordsQueryResultSetField> fieldsList,
                                QueryRecordTypeFunctionExecutor executor, List<AnalystCustomFieldDto> analystCustomFields, FeatureToggleClient featureToggleClient) {
        this.observablePagedRecordsDataExtractor = new ObservablePagedRecordsDataExtractor(miningQueryParametersSupplier,
                fieldsList, executor, analystCustomFields, featureToggleClient);
    }

    /**
     * Send each row for a record to the supplied MiningDataConsumer
     *
     * @param miningDataConsumer the mining data consumer
     */
    public void observe(final MiningDataConsumer miningDataConsumer) {
        observablePagedRecordsDataExtractor.execute(miningDataConsumer);
    }

    public int count() {
        return observablePagedRecordsDataExtractor.count();
    }

    /**
     * Returns whatever string the delegate produces; this class does not interpret it.
     */
    public String dumpParquetFiles() {
        return observablePagedRecordsDataExtractor.dumpParquetFiles();
    }
}
