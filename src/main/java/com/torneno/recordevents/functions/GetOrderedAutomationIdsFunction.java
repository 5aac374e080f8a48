/*
 * Returns the id of every AutomationIdentifierType in enum declaration order, taken from an array
 * computed once when the class loads; arguments and context are ignored.
 */
package com.torneno.recordevents.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordevents.utils.AutomationIdentifierType;

import java.util.Arrays;

public class GetOrderedAutomationIdsFunction extends Function {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "re_getOrderedAutomationIds";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  /**
   * Built from values(), like the keys in GetOrderedAutomationLocalizedNamesFunction, so position
   * i in both results refers to the same constant.
   */
  private static final Integer[] orderedAutomationIdentifierIds =
      Arrays.stream(AutomationIdentifierType.values())
          .map(AutomationIdentifierType::getId)
          .toArray(Integer[]::new);

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    return Type.LIST_OF_INTEGER.valueOf(orderedAutomationIdentifierIds);
  }
}
