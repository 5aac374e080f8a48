/*
 * Builds the uniform result dictionary that the record events functions return. Every public
 * factory delegates to one private builder, which always emits the same six keys: a boolean
 * success flag, the value, and four error strings. Success maps carry the value with empty error
 * fields. Error maps carry a null value plus whichever error details were supplied.
 */
package com.torneno.recordevents.utils;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;

public final class RecordEventsReturnMap {

    private static final String SUCCESS_KEY = "success";
    private static final String VALUE_KEY = "value";
    private static final String ERROR_KEY = "error";
    private static final String ERROR_CODE_KEY = "errorCode";
    private static final String ROOT_CAUSE_ERROR_KEY = "rootCauseError";
    private static final String ROOT_CAUSE_ERROR_CODE_KEY = "rootCauseErrorCode";

    private RecordEventsReturnMap() {
        // utility class
    }

    public static Value<ImmutableDictionary> returnSuccessMap(Value<?> value) {
        return returnMap(true, value, null, null, null, null);
    }

    /**
     * Each shorter returnErrorMap overload passes null for the trailing details, and the builder
     * turns those nulls into empty strings.
     */
    public static Value<ImmutableDictionary> returnErrorMap(String error) {
        return returnMap(false, null, error, null, null, null);
    }

    public static Value<ImmutableDictionary> returnErrorMap(String error, String errorCode) {
        return returnMap(false, null, error, errorCode, null, null);
    }

    public static Value<ImmutableDictionary> returnErrorMap(String error, String errorCode, String rootCauseError) {
        return returnMap(false, null, error, errorCode, rootCauseError, null);
    }

    public static Value<ImmutableDictionary> returnErrorMap(String error, String errorCode, String rootCauseError, String rootCauseErrorCode) {
        return returnMap(false, null, error, errorCode, rootCauseError, rootCauseErrorCode);
    }

    private static Value<ImmutableDictionary> returnMap(
        boolean success, Value<?> value, String error, String errorCode, String rootCauseError, String rootCauseErrorCode) {

        // Null inputs are normalized so every key is always present: a null value becomes a typed
        // null, and a null string becomes empty, so callers test for an empty string rather than
        // null. For example, returnErrorMap("x") yields success false, error "x", and empty
        // errorCode, rootCauseError and rootCauseErrorCode.
        return FluentImmutableDictionary.create()
                .put(SUCCESS_KEY, Type.BOOLEAN.valueOf(success ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
                .put(VALUE_KEY, null == value ? Type.NULL.nullValue() : value)
                .put(ERROR_KEY, Type.STRING.valueOf(null == error ? "" : error ))
                .put(ERROR_CODE_KEY, Type.STRING.valueOf(null == errorCode ? "" : errorCode ))
                .put(ROOT_CAUSE_ERROR_KEY, Type.STRING.valueOf(null == rootCauseError ? "" : rootCauseError ))
                .put(ROOT_CAUSE_ERROR_CODE_KEY, Type.STRING.valueOf(null == rootCauseErrorCode ? "" : rootCauseErrorCode ))
                .toValue();
    }


}
