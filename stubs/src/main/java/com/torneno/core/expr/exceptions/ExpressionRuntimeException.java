// Stand-in for the host platform's ExpressionRuntimeException: an evaluation error, optionally with an error code.
package com.torneno.core.expr.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class ExpressionRuntimeException extends ScriptException {
    private final ErrorCode errorCode;

    public ExpressionRuntimeException(ErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public ExpressionRuntimeException(String message) {
        super(message);
        this.errorCode = null;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
