/*
 * Builds ObservablePagedRecordsDataExtractor instances on demand, giving each one the query
 * executor stored at construction so all extractors share it.
 */
package com.torneno.recordevents.queries;

import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;

public class ObservablePagedRecordsDataExtractorSupplier {

    /**
     * Set once in the constructor and reused by every call to get.
     */
    private final QueryRecordTypeFunctionExecutor executor;

    public ObservablePagedRecordsDataExtractorSupplier(QueryRecordTypeFunctionExecutor recordSourceDataExecutor) {
        this.executor = recordSourceDataExecutor;
    }

    public ObservablePagedRecordsDataExtractor get(String recordTypeUuid,
                                           String[] selection,
                                           List<RecordsQueryResultSetField> fieldsList,
                                           List<AnalystCustomFieldDto> analystCustomFields) {
        // Each call returns a fresh extractor, so extractors for different record types or
        // selections don't share any state except the executor.
        return new ObservablePagedRecordsDataExtractor(recordTypeUuid, selection, fieldsList, executor, analystCustomFields);
    }
}
