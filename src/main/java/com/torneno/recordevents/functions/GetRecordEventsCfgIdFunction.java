/*
 * Backs a system-domain expression function that returns only the numeric id of the record events
 * configuration for a base record type id. Unlike the map-returning lookups, it reports no error
 * structure. A missing configuration and a failed lookup both yield a null value, and failures are
 * also logged.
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
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.recordevents.persistence.RecordEventsCfgService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Internal-only function. Get the id of a record events config by its base record type id.
 * <p>
 * Note: The return type is a simple ID of the record events configuration, or null if none is found.
 * Use {@link GetRecordEventsCfgByBaseRecordTypeIdFunction} to get the full DTO information.
 */
public class GetRecordEventsCfgIdFunction extends Function {
    private static final Logger LOG = LoggerFactory.getLogger(GetRecordEventsCfgIdFunction.class);
    private static final long serialVersionUID = 1L;
    public static final String FN_NAME = "re_getRecordEventsCfgId";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final String PARAM_RECORD_TYPE_ID = "recordTypeId";
    /**
     * SLF4J message template; the {} placeholder is filled with the record type id when a lookup
     * fails.
     */
    public static final String COULD_NOT_GET_EVENTS_CFG_ERROR_STRING = "Failed to get RecordEventsCfg by the base Record Type id {}";

    private final transient RecordEventsCfgService<Value<?>> recordEventsCfgService;
    private final transient KeywordedFunctionHelper keywordHelper;

    public GetRecordEventsCfgIdFunction(RecordEventsCfgService recordEventsCfgService) {
        this.recordEventsCfgService = recordEventsCfgService;
        this.keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNullable(PARAM_RECORD_TYPE_ID)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        Long recordTypeId = params.getLong(PARAM_RECORD_TYPE_ID);

        try {
            ReadOnlyRecordEventsCfg recordEventsCfg = recordEventsCfgService.getByBaseRecordTypeId(recordTypeId);
            if (recordEventsCfg != null) {
                // The Long id is converted with intValue because the result is built as an INTEGER
                // value.
                return Type.INTEGER.valueOf(recordEventsCfg.getId().intValue());
            }
        } catch (Exception e) {
            // The exception is passed as the last argument after the placeholder value, so SLF4J
            // logs its stack trace. Execution then falls through to the null return.
            LOG.error(COULD_NOT_GET_EVENTS_CFG_ERROR_STRING, recordTypeId, e);
        }
        // Reached both when the service returns null and after a caught exception, so callers
        // cannot tell a missing configuration from a failure.
        return Value.getNull();
    }

}
