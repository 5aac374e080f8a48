/*
 * Creates RecordsDataExtractor instances that share one query executor and one feature toggle
 * client. Each get call packs the filter expression, record type uuid, selection and the union of
 * main and companion custom fields into a MiningQueryParametersSupplier, then builds a new
 * extractor from it.
 */
package com.torneno.recordevents.queries;

import com.torneno.features.FeatureToggleClient;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.LogicalExpression;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public class RecordsDataExtractorSupplier {
    private final QueryRecordTypeFunctionExecutor executor;
    private final FeatureToggleClient featureToggleClient;

    public RecordsDataExtractorSupplier(QueryRecordTypeFunctionExecutor executor, FeatureToggleClient featureToggleClient) {
        this.executor = executor;
        this.featureToggleClient = featureToggleClient;
    }

    public RecordsDataExtractor get(final LogicalExpression logicalExpression, final String recordTypeUuid,
                                    final String[] selection, List<RecordsQueryResultSetField> fieldsList, final List<AnalystCustomFieldDto> analystCustomFields,
                                    final List<AnalystCustomFieldDto> companionAnalystCustomFields) {
        // Main fields come before companion fields. Both lists must be non-null, because
        // Collection::stream throws on a null element, and the joined list returned by toList is
        // unmodifiable.
        List<AnalystCustomFieldDto> allAnalystCustomFields = Stream.of(analystCustomFields, companionAnalystCustomFields).flatMap(Collection::stream).toList();
        MiningQueryParametersSupplier miningQueryParametersSupplier = new MiningQueryParametersSupplier(logicalExpression, recordTypeUuid, selection,
                allAnalystCustomFields);
        // Only the main custom fields reach the extractor itself; the companion fields take part
        // only through the query parameters.
        return new RecordsDataExtractor(miningQueryParametersSupplier, fieldsList, executor, analystCustomFields, featureToggleClient);
    }
}
