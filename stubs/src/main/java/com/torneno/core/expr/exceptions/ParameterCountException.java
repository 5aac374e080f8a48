// Stand-in for the host platform's ParameterCountException: a call with too few or too many arguments.
package com.torneno.core.expr.exceptions;

public class ParameterCountException extends ExpressionRuntimeException {

    public ParameterCountException(String message) {
        super(message);
    }

    public static void check(Object[] values, int min, int max) {
        int count = values == null ? 0 : values.length;
        if (count < min || count > max) {
            throw new ParameterCountException("Expected " + min + " to " + max + " parameters, got " + count);
        }
    }
}
