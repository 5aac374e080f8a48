/*
 * Builds the QueryRecordTypeParameters that read one record type's rows with a fixed filter,
 * selection and set of analyst custom fields. Each call to get changes only the page window, the
 * row consumer, the top-level options and the Parquet export flag. In this code one instance
 * serves the count, paged, streamed and export queries, and these differ only in the arguments
 * passed to get.
 */
package com.torneno.recordevents.queries;

import com.torneno.common.query.RecordQuerySource;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.fn.QueryRecordTypeParameters;
import com.torneno.record.query.RecordInstanceConsumer;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.LogicalExpression;
import com.torneno.type.cdt.value.PagingInfo;
import com.torneno.type.cdt.value.RecordQuery;

import java.util.List;
import java.util.Map;

public class MiningQueryParametersSupplier {

    private final LogicalExpression logicalExpression;
    private final String recordTypeUuid;
    private final String[] selection;
    private final List<AnalystCustomFieldDto> analystCustomFields;


    public MiningQueryParametersSupplier(LogicalExpression logicalExpression, String recordTypeUuid, String[] selection, List<AnalystCustomFieldDto> analystCustomFields) {
        this.logicalExpression = logicalExpression;
        this.recordTypeUuid = recordTypeUuid;
        this.selection = selection;
        this.analystCustomFields = analystCustomFields;
    }

    /**
     * The callers here pass startIndex one-based, for example 1, 1001 and 2001 for 1000-row pages,
     * and a batchSize of -1 asks for a streamed query. The consumer and the options may be null,
     * as they are for the count and paging queries.
     */
    protected QueryRecordTypeParameters get(int startIndex,
                                            int batchSize,
                                            RecordInstanceConsumer recordInstanceConsumer,
                                            Map<String, Object> topLevelOptions,
                                            boolean exportToParquet) {
        RecordQuery recordQuery = new RecordQuery();
        PagingInfo pagingInfo = new PagingInfo();
        pagingInfo.setBatchSize(batchSize);
        pagingInfo.setStartIndex(startIndex);
        recordQuery.setPagingInfo(pagingInfo);
        // The selection is left off the RecordQuery and given to the builder instead, and no
        // aggregation is set, so rows come back unaggregated.
        recordQuery.setSelection(null);
        recordQuery.setFilter(null);
        recordQuery.setLogicalExpression(this.logicalExpression);
        recordQuery.setAggregation(null);

        // The total count is always fetched, which lets a one-row page report the full row count;
        // the related-data, user-filter, date-axis and record-type inputs are all left null.
        return QueryRecordTypeParameters.builder()
                .setRecordTypeUuid(this.recordTypeUuid)
                .setSelection(selection)
                .setQuery(recordQuery.toValue())
                .setRelatedRecordData(Value.getNull())
                .setAppliedUserFiltersValue(Value.getNull())
                .setContinuousDateAxisInfo(Value.getNull())
                .setRecordTypeDto(Value.getNull())
                .setSource(RecordQuerySource.QUERY_RECORD_TYPE_V2)
                .setSearchableSelection(new String[]{})
                .setSearchTerm("")
                .setAnalystCustomFields(this.analystCustomFields)
                .setRecordInstanceConsumer(recordInstanceConsumer)
                .setTopLevelOptions(topLevelOptions)
                .setAllowTransformationRecordType(true)
                .setFetchTotalCount(true)
                .setForceNoIdSort(batchSize == -1) // a batch size of -1 means the query is streamed
                .setExportToParquet(exportToParquet)
                .build();
    }
}
