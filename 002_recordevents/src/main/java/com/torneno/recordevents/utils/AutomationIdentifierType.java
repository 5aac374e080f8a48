package com.torneno.recordevents.utils;

import com.torneno.core.expr.portable.string.Strings;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum AutomationIdentifierType {
  NONE(1, "NONE", "sysrule.rtd_ff.recordEvents.automationType.type.none"),
  RPA(2, "RPA", "sysrule.rtd_ff.recordEvents.automationType.type.rpa"),
  AI(3, "AI", "sysrule.rtd_ff.recordEvents.automationType.type.ai"),
  INTEGRATION(4, "INTEGRATION", "sysrule.rtd_ff.recordEvents.automationType.type.integration"),
  OTHER(5, "OTHER", "sysrule.rtd_ff.recordEvents.automationType.type.other");

  /**
   * Collectors.toMap throws on duplicate keys, so every id must be unique or class initialization
   * fails.
   */
  static final Map<Integer, AutomationIdentifierType> ID_TO_AUTOMATION_IDENTIFIER =
      Arrays.stream(AutomationIdentifierType.values())
          .collect(Collectors.toMap(AutomationIdentifierType::getId, Function.identity()));

  /**
   * Names must also be unique. Lookup by name is exact and case-sensitive.
   */
  static final Map<String, AutomationIdentifierType> NAME_TO_AUTOMATION_IDENTIFIER =
      Arrays.stream(AutomationIdentifierType.values())
          .collect(Collectors.toMap(AutomationIdentifierType::getName, Function.identity()));

  private final Integer id;
  private final String name;
  private final String i18nKey;

  AutomationIdentifierType(Integer id, String name, String i18nKey) {
    this.id = id;
    this.name = name;
    this.i18nKey = i18nKey;
  }

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getI18nKey() {
    return i18nKey;
  }

  public static AutomationIdentifierType getAutomationIdentifierTypeById(Integer id) {
    // Integer.MIN_VALUE is treated like null, as no id; ids with no matching constant also return
    // null rather than throwing.
    if (id == null || id == Integer.MIN_VALUE) {
      return null;
    }
    return ID_TO_AUTOMATION_IDENTIFIER.getOrDefault(id, null);
  }

  public static AutomationIdentifierType getAutomationIdentifierTypeByName(String name) {
    // Null or empty names return null without a map lookup.
    if (Strings.isNullOrEmpty(name)) {
      return null;
    }
    return NAME_TO_AUTOMATION_IDENTIFIER.getOrDefault(name, null);
  }
}
