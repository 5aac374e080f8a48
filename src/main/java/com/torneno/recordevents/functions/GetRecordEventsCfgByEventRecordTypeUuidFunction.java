/*
 * Backs a system-domain expression function that looks up record events configurations by an event
 * record type UUID and wraps them in the shared success/error dictionary from
 * RecordEventsReturnMap. The constructor builds a keyword helper that declares one parameter. eval
 * maps the positional arguments onto that parameter and asks the service for matching DTOs. Any
 * exception is turned into an error map instead of being propagated.
 */
package com.torneno.recordevents.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordevents.DatabaseBackedObjectGenerationErrorCode;
import com.torneno.recordevents.persistence.RecordEventsCfgService;
import com.torneno.recordevents.utils.RecordEventsReturnMap;

/** Internal-only function. Get a list of record events config objects using an event record type uuid.
 * <p>
 * Note: The return type is a returnSuccessMap, where the value in the success map will be a
 * list containing the DTO information of the matching configurations.
 */
public class GetRecordEventsCfgByEventRecordTypeUuidFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final String FN_NAME = "re_getByEventRecordTypeUuid";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final String PARAM_RECORD_TYPE_UUID = "recordTypeUuid";

    private final transient RecordEventsCfgService<Value<?>> recordEventsCfgService;
    private final transient KeywordedFunctionHelper keywordHelper;

    public GetRecordEventsCfgByEventRecordTypeUuidFunction(RecordEventsCfgService recordEventsCfgService) {
        this.recordEventsCfgService = recordEventsCfgService;
        // Required but nullable, so callers must supply the argument but it may be null.
        this.keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_RECORD_TYPE_UUID)
            .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        String recordTypeUuid = params.getString(PARAM_RECORD_TYPE_UUID);

        try {

            // The service result is wrapped with Type.LIST, so the success map's value key holds a
            // list rather than a single DTO map.
            Value<?> recordEventsCfgValue = Type.LIST.valueOf(recordEventsCfgService.getDtoByEventRecordTypeUuid(recordTypeUuid));
            return RecordEventsReturnMap.returnSuccessMap(recordEventsCfgValue);

        } catch (Exception e) {
            // Any failure in the lookup or the list conversion becomes an error map with the
            // generic not-found code and the exception's localized message as root cause. The
            // message text is shared with the base record type id function.
            return RecordEventsReturnMap.returnErrorMap(GetRecordEventsCfgByBaseRecordTypeIdFunction.COULD_NOT_GET_EVENTS_CFG_ERROR_STRING, DatabaseBackedObjectGenerationErrorCode.GENERIC_NOT_FOUND_ERROR.name(), e.getLocalizedMessage());
        }
    }
}
