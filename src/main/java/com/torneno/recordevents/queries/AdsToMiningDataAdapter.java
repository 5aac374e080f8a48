/*
 * Passes streamed record query results to a MiningDataConsumer. Each row that arrives through
 * onRecordInstance is converted by ParseRecordData, using the result-set field list and the
 * analyst custom fields, and then handed to the consumer. The query metadata and the completion
 * stats are ignored, and delivery of rows as a list is refused.
 */
package com.torneno.recordevents.queries;

import com.torneno.miningdatasync.data.MiningDataConsumer;
import com.torneno.record.query.RecordInstanceConsumer;
import com.torneno.record.query.SupportsRelatedRecordQuery;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordevents.util.ParseRecordData;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Map;

public class AdsToMiningDataAdapter implements RecordInstanceConsumer {
    private final MiningDataConsumer miningDataConsumer;
    private final List<RecordsQueryResultSetField> fieldsList;
    private final List<AnalystCustomFieldDto> analystCustomFields;

    AdsToMiningDataAdapter(MiningDataConsumer miningDataConsumer, List<RecordsQueryResultSetField> fieldsList, List<AnalystCustomFieldDto> analystCustomFields) {
        this.miningDataConsumer = miningDataConsumer;
        this.fieldsList = fieldsList;
        this.analystCustomFields = analystCustomFields;
    }

    @Override
    public void setQueryData(SupportsRelatedRecordQuery query, ReadOnlyRecordSourceField identifierField) {
    }

    @Override
    public void onRecordInstance(Map<String, Object> recordInstance) {
        // Conversion happens per row, so the consumer only sees named values and never the raw
        // streamed map.
        Map<String, Object> convertedRecordData = ParseRecordData.convertStreamedDataRowToNameToObjectMap(recordInstance, fieldsList, this.analystCustomFields);
        miningDataConsumer.onRecordInstance(convertedRecordData);
    }

    @Override
    public void onComplete(Map<String, Object> stats) {
    }

    @Override
    public boolean shouldAcceptRecordInstanceList() {
        // Returning false goes with onRecordInstanceList throwing, so this adapter accepts rows
        // one at a time only.
        return false;
    }

    @Override
    public void onRecordInstanceList(List<Map<String, Object>> recordInstance) {
        throw new UnsupportedOperationException("List of recordInstances not accepted");
    }
}
