/*
 * Defines the fixed set of automation categories, each carrying a numeric id, a name, an i18n key
 * and a flag for whether it counts as automated, and offers lookups by id or by name. Both lookup
 * maps are built once from values() during class initialization. Unknown, null or empty keys yield
 * null rather than an exception.
 */
package com.torneno.recordevents.utils;

import com.torneno.core.expr.portable.string.Strings;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum AutomationIdentifierType {
    /**
     * NONE is the only constant whose automated flag is false.
     */
    NONE(1, "NONE", "sysrule.rtd_ff.recordEvents.automationType.type.none", false),
    RPA(2, "RPA", "sysrule.rtd_ff.recordEvents.automationType.type.rpa", true),
    AI(3, "AI", "sysrule.rtd_ff.recordEvents.automationType.type.ai", true),
    INTEGRATION(4, "INTEGRATION", "sysrule.rtd_ff.recordEvents.automationType.type.integration", true),
    OTHER(5, "OTHER", "sysrule.rtd_ff.recordEvents.automationType.type.other", true);

    private final Integer id;
    private final String name;
    private final String i18nKey;
    private final boolean isAutomated;

    /**
     * Collectors.toMap throws on a duplicate key, so ids, and names in the map below, must stay
     * unique or class initialization fails.
     */
    static final Map<Integer, AutomationIdentifierType> ID_TO_AUTOMATION_IDENTIFIER = Arrays.stream(AutomationIdentifierType.values())
            .collect(Collectors.toMap(AutomationIdentifierType::getId, Function.identity()));

    static final Map<String, AutomationIdentifierType> NAME_TO_AUTOMATION_IDENTIFIER = Arrays.stream(AutomationIdentifierType.values())
            .collect(Collectors.toMap(AutomationIdentifierType::getName, Function.identity()));

    AutomationIdentifierType(final Integer id, final String name, final String i18nKey, final boolean isAutomated) {
        this.id = id;
        this.name = name;
        this.i18nKey = i18nKey;
        this.isAutomated = isAutomated;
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

    public boolean isAutomated() {
        return isAutomated;
    }

    public static AutomationIdentifierType getAutomationIdentifierTypeById(Integer id) {
        // Integer.MIN_VALUE is handled like null and returns null before any map lookup.
        if (id == null || id == Integer.MIN_VALUE) {
            return null;
        }

        return ID_TO_AUTOMATION_IDENTIFIER.getOrDefault(id, null);
    }

    public static AutomationIdentifierType getAutomationIdentifierTypeByName(String name) {
        // The lookup is case-sensitive, so "rpa" returns null while "RPA" returns RPA.
        if (Strings.isNullOrEmpty(name)) {
            return null;
        }

        return NAME_TO_AUTOMATION_IDENTIFIER.getOrDefault(name, null);
    }
}
