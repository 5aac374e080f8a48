// Stand-in for the host platform's consumer of streamed query rows.
package com.torneno.record.query;

import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.List;
import java.util.Map;

public interface RecordInstanceConsumer {
    void setQueryData(SupportsRelatedRecordQuery query, ReadOnlyRecordSourceField identifierField);

    /** A flat row: each selected path's uuids joined by "--", analyst custom fields by their uuid. */
    void onRecordInstance(Map<String, Object> recordInstance);

    void onComplete(Map<String, Object> stats);

    boolean shouldAcceptRecordInstanceList();

    void onRecordInstanceList(List<Map<String, Object>> recordInstances);
}
