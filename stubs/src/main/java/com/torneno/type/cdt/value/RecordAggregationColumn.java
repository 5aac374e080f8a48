// Stand-in for the host platform's aggregation column: a function over a field path, under an alias.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.AggregationFunction;

public class RecordAggregationColumn {
    private AggregationFunction aggregationFunction;
    private String field;
    private String alias;
    private boolean isGrouping;

    public AggregationFunction getAggregationFunction() { return aggregationFunction; }
    public void setAggregationFunction(AggregationFunction aggregationFunction) { this.aggregationFunction = aggregationFunction; }
    public String getField() { return field; }
    public void setField(String field) { this.field = field; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public boolean isIsGrouping() { return isGrouping; }
    public void setIsGrouping(boolean isGrouping) { this.isGrouping = isGrouping; }
}
