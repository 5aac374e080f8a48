/*
 * Returns the localized label of every AutomationIdentifierType in enum declaration order. The
 * i18n keys are collected once when the class loads, and each call resolves them against the
 * resource bundle for the caller's locale.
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
import com.torneno.util.BundleUtils;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class GetOrderedAutomationLocalizedNamesFunction extends Function {

  private static final long serialVersionUID = 1L;
  public static final String FN_NAME = "re_getOrderedAutomationI18nNames";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  /**
   * Built from values() in the same order as GetOrderedAutomationIdsFunction, so the labels line
   * up position by position with the ids that function returns.
   */
  private static final List<String> orderedAutomationIdentifierI18nKeys =
      Arrays.stream(AutomationIdentifierType.values())
          .map(AutomationIdentifierType::getI18nKey)
          .collect(Collectors.toList());

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    return Type.LIST_OF_STRING.valueOf(getAutomationTypeToLocalizedNames(context));
  }

  private String[] getAutomationTypeToLocalizedNames(AppianScriptContext context) {
    // The bundle is looked up on every call because the locale comes from the evaluation context
    // and can differ between callers.
    ResourceBundle bundle = BundleUtils.getBundle(
        "appian.system.scripting-functions.resource_appian_internal",
        context.getLocale()
    );
    return orderedAutomationIdentifierI18nKeys.stream().map(key -> BundleUtils.getText(bundle, key))
        .toArray(String[]::new);
  }
}
