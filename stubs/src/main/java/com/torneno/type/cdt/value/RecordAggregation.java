// Stand-in for the host platform's record query aggregation.
package com.torneno.type.cdt.value;

import java.util.List;

public class RecordAggregation {
    private List<RecordAggregationColumn> columns;

    public List<RecordAggregationColumn> getColumns() { return columns; }
    public void setColumns(List<RecordAggregationColumn> columns) { this.columns = columns; }
}
