// Stand-in for the host platform's logical operators of record query filters.
package com.torneno.core.expr.portable.cdt;

public enum LogicalOperator {
    AND, OR, AND_ALL
}
