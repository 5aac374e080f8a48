/*
 * Exposes automationType, a public expression function that takes exactly one argument (keyword
 * automationIds) and passes the argument array unchanged to the shared internal function, which
 * does all the conversion.
 */
package com.torneno.recordevents.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.portable.Value;

import java.util.Set;

public class ConvertAutomationIdToTypeFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;
  private final ConvertAutomationIdToTypeInternalFunction convertIdToTypeInternalFn;
  public static final String AUTOMATION_TYPE_FUNCTION_NAME = "automationType";
  public static final Id FN_ID = new Id(Domain.SYS, AUTOMATION_TYPE_FUNCTION_NAME);
  private static final String[] KEYWORDS = {"automationIds"};

  public ConvertAutomationIdToTypeFunction(ConvertAutomationIdToTypeInternalFunction convertIdToTypeInternalFn) {
    this.convertIdToTypeInternalFn = convertIdToTypeInternalFn;
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Accepts exactly one argument, so callers of this public function cannot supply
    // returnInvalidIds; the internal function then uses its default of false and returns null text
    // for unknown ids.
    check(value, 1, 1);
    return convertIdToTypeInternalFn.eval(evalPath, value, context);
  }

  @Override
  public Set<EvaluationEnvironmentType> getSupportedEvaluationEnvironmentTypes() {
    // The function is unavailable in dynamic offline and portal evaluation environments.
    return EvaluationEnvironmentType.UNSUPPORTED_IN_DYNAMIC_OFFLINE_AND_PORTALS;
  }
}
