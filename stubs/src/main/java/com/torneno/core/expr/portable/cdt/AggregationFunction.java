// Stand-in for the host platform's record query aggregation functions.
package com.torneno.core.expr.portable.cdt;

public enum AggregationFunction {
    DISTINCT_COUNT
}
