/*
 * Computes, in one aggregation query, the count of distinct values for each requested field of a
 * record type under a fixed filter. getQueryParameters gives each field path an alias (field1,
 * field2, and so on) and records alias to path in an instance map. getResultsMap later reads that
 * map to turn the aliased result row back into a map from path to count. Because the map is shared
 * state, getQueryParameters must run before getResultsMap, which distinctCountQuery ensures.
 */
package com.torneno.recordevents.queries;

import com.torneno.common.query.RecordQuerySource;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AggregationFunction;
import com.torneno.record.fn.NoopRecordTypeVersionValidator;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.fn.QueryRecordTypeParameters;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.LogicalExpression;
import com.torneno.type.cdt.value.PagingInfo;
import com.torneno.type.cdt.value.RecordAggregation;
import com.torneno.type.cdt.value.RecordAggregationColumn;
import com.torneno.type.cdt.value.RecordQuery;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryDistinctCountFromRecordsData {

    private static final Logger LOG = LoggerFactory.getLogger(QueryDistinctCountFromRecordsData.class);
    private static final NoopRecordTypeVersionValidator NOOP_RECORD_TYPE_VALIDATOR = new NoopRecordTypeVersionValidator();

    private final String recordTypeUuid;
    private final LogicalExpression logicalExpressionFilter;

    private final AppianScriptContext appianScriptContext = AppianScriptContextBuilder.init().buildTop();
    private final QueryRecordTypeFunctionExecutor executor;
    /**
     * Entries are added on each call and never cleared. Aliases restart at field1, so a later call
     * overwrites the earlier entries for every alias it reuses.
     */
    private final Map<String,String> fieldAliasToFieldPathMap = new HashMap<>();
    static final String FIELD_ALIAS_PREFIX = "field";

    public QueryDistinctCountFromRecordsData(String recordTypeUuid, LogicalExpression logicalExpressionFilter, QueryRecordTypeFunctionExecutor executor) {
        this.recordTypeUuid = recordTypeUuid;
        this.logicalExpressionFilter = logicalExpressionFilter;
        this.executor = executor;
    }

    /**
     *
     * @param fieldSelection     The list of field paths for which to query the distinct counts
     * @return                   The map of field paths to distinct counts
     */
    public Map<String,Long> distinctCountQuery(List<String> fieldSelection, List<AnalystCustomFieldDto> analystCustomFields) {
        // Example: the fields ["order.total", "customer"] become the columns field1 and field2,
        // and a result row {field1: 42, field2: 7} yields {order.total: 42, customer: 7}.
        LOG.debug("Start distinct query count for fields with base record type: " + recordTypeUuid);

        // The finally block logs completion whether the query succeeds or throws.
        try {
            // Run the query
            QueryRecordTypeParameters queryParameters = getQueryParameters(fieldSelection, analystCustomFields);
            Value queryResult = this.executor.evaluateQueryRecordTypeFunction(queryParameters, appianScriptContext, NOOP_RECORD_TYPE_VALIDATOR);

            return getResultsMap(queryResult);

        } finally {
            LOG.debug("Completed distinct query count for fields with base record type: " + recordTypeUuid);
        }
    }

    /**
     * @param queryResult The queryResult returned by the query
     * @return  The map of results with field paths as k and corresponding distinct counts as v
     */
    private Map<String,Long> getResultsMap(Value queryResult) {
        // Throws IllegalArgumentException when the result value or its data field is null, and
        // ClassCastException if data is not a Variant array or a row is not a dictionary.
        Object queryResultsValue = queryResult.getValue();

        if (null == queryResultsValue) {
            throw new IllegalArgumentException("queryResult is not the result of a Records Query");
        }

        FieldAddressable fieldAddressableData = (FieldAddressable) queryResultsValue;
        Object dataAsVariants = fieldAddressableData.get("data");

        if(null != dataAsVariants) {
            Map<String,Long> results = new HashMap<>();
            // Paging asks for a single row, but every returned row is merged in, and a later row's
            // count for a path replaces an earlier one.
            for(Variant projection : (Variant[])dataAsVariants) {
                // Each projection is a dictionary - each field value maps to its alias via the dictionary keys from getKeys()
                ImmutableDictionary dataRowOfAliases = (ImmutableDictionary) projection.getValue();

                Arrays.stream(dataRowOfAliases.getKeys()).forEach(fieldAlias -> {
                    // Any Number subtype is accepted and converted with longValue.
                    long distinctCount = ((Number) dataRowOfAliases.getValue(fieldAlias).getValue()).longValue();
                    // A path listed twice gets two aliases but only one entry in the result.
                    results.put(fieldAliasToFieldPathMap.get(fieldAlias), distinctCount);
                });
            }
            return results;
        } else {
            throw new IllegalArgumentException("queryResult is not the result of a Records Query");
        }
    }

    private QueryRecordTypeParameters getQueryParameters(List<String> fieldSelection, List<AnalystCustomFieldDto> analystCustomFieldDtos) {
        // The counter starts at zero and is incremented before use, so the first alias is field1;
        // AtomicInteger is used because the lambda cannot change a local int.
        AtomicInteger counter = new AtomicInteger(0);

        // One distinct-count aggregation column per field, each under a generated alias
        List<RecordAggregationColumn> columns = fieldSelection.stream().map(fieldPath -> {
            String fieldAlias = FIELD_ALIAS_PREFIX + counter.incrementAndGet();
            this.fieldAliasToFieldPathMap.put(fieldAlias, fieldPath);

            RecordAggregationColumn column = new RecordAggregationColumn();
            column.setAggregationFunction(AggregationFunction.DISTINCT_COUNT);
            column.setIsGrouping(false);
            column.setField(fieldPath);
            column.setAlias(fieldAlias);
            return column;
        }).collect(Collectors.toList());

        RecordAggregation aggregation = new RecordAggregation();
        aggregation.setColumns(columns);

        RecordQuery recordQuery = new RecordQuery();
        PagingInfo pagingInfo = new PagingInfo();
        // A one-row page from index 1 is enough to read the aggregate results.
        pagingInfo.setBatchSize(1);
        pagingInfo.setStartIndex(1);
        recordQuery.setPagingInfo(pagingInfo);
        recordQuery.setSelection(null);
        recordQuery.setFilter(null);
        recordQuery.setLogicalExpression(this.logicalExpressionFilter);
        recordQuery.setAggregation(aggregation);

        // The top-level selection is empty because the aggregation columns define what is
        // returned. Unlike the mining supplier, this sets no consumer, options or total-count
        // fetch.
        return QueryRecordTypeParameters.builder()
                .setRecordTypeUuid(this.recordTypeUuid)
                .setSelection(new String[]{})
                .setQuery(recordQuery.toValue())
                .setRelatedRecordData(Value.getNull())
                .setAppliedUserFiltersValue(Value.getNull())
                .setContinuousDateAxisInfo(Value.getNull())
                .setRecordTypeDto(Value.getNull())
                .setSource(RecordQuerySource.QUERY_RECORD_TYPE_V2)
                .setSearchableSelection(new String[]{})
                .setSearchTerm("")
                .setAllowTransformationRecordType(true)
                .setAnalystCustomFields(analystCustomFieldDtos)
                .build();
    }
}
