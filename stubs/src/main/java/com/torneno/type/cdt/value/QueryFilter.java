// Stand-in for the host platform's record query filter: a field path, an operator symbol and a value or value expression.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class QueryFilter {
    private static final Type<QueryFilter> TYPE = Type.of("QueryFilter", QueryFilter.class);
    private String field;
    private String operator;
    private Value value;
    private String valueExpression;

    public String getField() { return field; }
    public void setField(String field) { this.field = field; }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public Value getValue() { return value; }
    public void setValue(Value value) { this.value = value; }
    public String getValueExpression() { return valueExpression; }
    public void setValueExpression(String valueExpression) { this.valueExpression = valueExpression; }

    public Value<QueryFilter> toValue() {
        return TYPE.valueOf(this);
    }
}
