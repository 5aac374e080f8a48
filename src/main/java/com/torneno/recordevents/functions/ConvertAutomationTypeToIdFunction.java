/*
 * Exposes automationId, which maps automation type names back to integer ids through
 * AutomationIdentifierType. A single string returns one integer and a list returns a list of
 * integers. Null or empty names become null ids, and any other unrecognized name raises an
 * expression error.
 */
package com.torneno.recordevents.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.EvaluationEnvironmentType;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.PublicFunction;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordevents.utils.AutomationIdentifierType;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ConvertAutomationTypeToIdFunction extends PublicFunction {

  private static final long serialVersionUID = 1L;

  public static final String FN_NAME = "automationId";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private static final String[] KEYWORDS = {"automationTypes"};

  public ConvertAutomationTypeToIdFunction() {
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    check(value, 1, 1);
    // A null argument or an empty list returns a null integer instead of an empty list.
    if (value[0].isNull() || Value.isEmptyList(value[0])) {
      return Type.INTEGER.nullValue();
    }
    // Casting to a string list turns a scalar into a one-element array, which is why the scalar
    // branch below returns automationIds[0].
    String[] automationTypeList = Type.LIST_OF_STRING.castStorage(value[0], context);
    Integer[] automationIds = Arrays.stream(automationTypeList).map(this::convertTypeToId).toArray(Integer[]::new);
    return value[0].getType().isListType() ? Type.LIST_OF_INTEGER.valueOf(automationIds) : Type.INTEGER.valueOf(automationIds[0]);
  }

  private Integer convertTypeToId(String automationType) {
    // Blank entries map to null instead of raising an error; for example, ["RPA", ""] keeps a null
    // in the second position.
    if (automationType == null || automationType.isEmpty()) {
      return null;
    }
    AutomationIdentifierType automationIdentifier = AutomationIdentifierType.getAutomationIdentifierTypeByName(automationType);
    if (automationIdentifier == null) {
      // A single unrecognized name aborts the whole evaluation, so no partial list is returned.
      throw new ExpressionRuntimeException(ErrorCode.INVALID_INPUT_TO_AUTOMATION_FUNCTION);
    }
    return automationIdentifier.getId();
  }

  @Override
  public List<String> getEnumSuggestionsForRuleInput(String keyword) {
    // The keyword is matched case-insensitively; these suggestions are a fixed list and are not
    // read from the enum.
    if ("automationtypes".equalsIgnoreCase(keyword)) {
      return Arrays.asList("NONE", "RPA", "AI", "INTEGRATION", "OTHER");
    }
    return Collections.emptyList();
  }

  @Override
  public Set<EvaluationEnvironmentType> getSupportedEvaluationEnvironmentTypes() {
    return EvaluationEnvironmentType.UNSUPPORTED_IN_DYNAMIC_OFFLINE_AND_PORTALS;
  }
}
