/*
 * Converts automation id integers into localized type labels, building a map from each
 * AutomationIdentifierType id to its text in the caller's locale on every call. A scalar input
 * yields one string and a list input yields a list of strings of the same length. The optional
 * returnInvalidIds flag decides whether an id with no label becomes null or its own number as
 * text. A null input, or an empty list, returns a null string before the map is built.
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
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.recordevents.utils.AutomationIdentifierType;
import com.torneno.util.BundleUtils;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;

public class ConvertAutomationIdToTypeInternalFunction extends Function {

  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "automationType_internal");
  private static final String AUTOMATION_IDS_PARAM = "automationIds";
  private static final String RETURN_INVALID_IDS_PARAM = "returnInvalidIds";

  /**
   * automationIds is required but may be null; returnInvalidIds may be omitted.
   */
  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder().requiredNullable(AUTOMATION_IDS_PARAM).optional(RETURN_INVALID_IDS_PARAM).build(this);

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    // Reads the first argument by position, so an empty list returns a typed null string rather
    // than an empty list.
    if (value[0].isNull() || Value.isEmptyList(value[0])) {
      return Type.STRING.nullValue();
    }
    Map<Integer, String> automationTypeToI18nValueMap = getAutomationTypeToLocalizedStringMap(context);
    Boolean returnInvalidIds = params.getBoolean(RETURN_INVALID_IDS_PARAM, false);
    // A non-list argument takes the scalar path and returns a single string.
    if (!params.getValue(AUTOMATION_IDS_PARAM).getType().isListType()) {
      if (returnInvalidIds) {
        Integer automationId = params.getIntCastStorage(AUTOMATION_IDS_PARAM, context);
        // With returnInvalidIds true, an id missing from the map is echoed as text: for example,
        // 999 becomes "999".
        return automationTypeToI18nValueMap.get(automationId) == null ?
            Type.STRING.valueOf(String.valueOf(automationId)) :
            Type.STRING.valueOf(automationTypeToI18nValueMap.get(automationId));
      }
      return Type.STRING.valueOf(automationTypeToI18nValueMap.get(params.getInt(AUTOMATION_IDS_PARAM)));
    }
    Integer[] automationIds = params.getListOfIntCastStorage(AUTOMATION_IDS_PARAM, context);
    if (automationIds == null) return Type.STRING.nullValue();
    String[] automationTypeStrings;
    if (returnInvalidIds) {
      // Entries that are null or Integer.MIN_VALUE stay null; a known id becomes its label, and an
      // id whose label is missing or empty becomes its number as text.
      automationTypeStrings = Arrays.stream(automationIds)
          .map(id -> {
            if (id == null || id == Integer.MIN_VALUE) {
              return null;
            }
            var i18nString = automationTypeToI18nValueMap.get(id);
            if (Strings.isNullOrEmpty(i18nString)) {
              return String.valueOf(id);
            } else {
              return i18nString;
            }
          })
          .toArray(String[]::new);
    } else {
      // Without the flag, unknown ids become null entries, so the result keeps one position per
      // input id.
      automationTypeStrings = Arrays.stream(automationIds)
          .map(automationTypeToI18nValueMap::get)
          .toArray(String[]::new);
    }
    return Type.LIST_OF_STRING.valueOf(automationTypeStrings);
  }

  private Map<Integer, String> getAutomationTypeToLocalizedStringMap(AppianScriptContext context) {
    ResourceBundle bundle = BundleUtils.getBundle(
        "appian.system.scripting-functions.resource_appian_internal",
        context.getLocale()
    );

    // ImmutableMap.Builder throws at build() if two enum constants share an id, so each
    // AutomationIdentifierType id must be unique.
    ImmutableMap.Builder<Integer, String> builder = new ImmutableMap.Builder<>();
    Arrays.stream(AutomationIdentifierType.values())
        .forEach(id -> builder.put(id.getId(), BundleUtils.getText(bundle, id.getI18nKey())));
    return builder.build();
  }
}
