// Stand-in for the host platform's value-to-expression writer: the literal expression text of a Value.
package com.torneno.core.expr.portable;

import java.time.LocalDate;

public final class ConvertToAppianExpression {
    private ConvertToAppianExpression() {
    }

    public static String of(Value<?> value) {
        Object raw = value == null ? null : value.getValue();
        if (raw == null) {
            return "null";
        }
        if (Type.DATE.equals(value.getType())) {
            LocalDate date = LocalDate.ofEpochDay((Integer) raw);
            return "fn!date(" + date.getYear() + ", " + date.getMonthValue() + ", " + date.getDayOfMonth() + ")";
        }
        if (raw instanceof String) {
            return "\"" + ((String) raw).replace("\"", "\"\"") + "\"";
        }
        if (raw instanceof Number || raw instanceof Boolean) {
            return raw.toString();
        }
        return "\"" + value.toString().replace("\"", "\"\"") + "\"";
    }
}
