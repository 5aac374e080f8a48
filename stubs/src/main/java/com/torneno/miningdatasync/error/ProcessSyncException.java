// Stand-in for the mining sync's ProcessSyncException: a process sync error with its error code.
package com.torneno.miningdatasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class ProcessSyncException extends RuntimeException {
    private final ErrorCode errorCode;

    public ProcessSyncException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(args));
        this.errorCode = errorCode;
    }

    public ProcessSyncException(Exception cause, ErrorCode errorCode) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
