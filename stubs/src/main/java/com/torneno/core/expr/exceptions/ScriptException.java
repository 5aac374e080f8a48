// Stand-in for the host platform's ScriptException: the base of expression evaluation errors.
package com.torneno.core.expr.exceptions;

public class ScriptException extends RuntimeException {
    public ScriptException(String message) {
        super(message);
    }
}
