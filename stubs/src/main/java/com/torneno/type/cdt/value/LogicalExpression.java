// Stand-in for the host platform's record query logical expression: an operator over filters and nested expressions.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.LogicalOperator;

import java.util.List;

public class LogicalExpression {
    private static final Type<LogicalExpression> TYPE = Type.of("LogicalExpression", LogicalExpression.class);
    private LogicalOperator operator;
    /** Variants holding QueryFilter or LogicalExpression values. */
    private List<Object> logicalExpressionOrFilterOrSearch;

    public LogicalOperator getOperator() { return operator; }
    public void setOperator(LogicalOperator operator) { this.operator = operator; }
    public List<Object> getLogicalExpressionOrFilterOrSearch() { return logicalExpressionOrFilterOrSearch; }
    public void setLogicalExpressionOrFilterOrSearch(List<Object> items) { this.logicalExpressionOrFilterOrSearch = items; }

    public Value<LogicalExpression> toValue() {
        return TYPE.valueOf(this);
    }
}
