// Stand-in for the host platform's dictionary builder: puts entries in order and gives the dictionary as a Value.
package com.torneno.core.util;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FluentImmutableDictionary {
    private final Map<String, Value> entries = new LinkedHashMap<>();

    private FluentImmutableDictionary() {
    }

    public static FluentImmutableDictionary create() {
        return new FluentImmutableDictionary();
    }

    public static FluentImmutableDictionary fromExistingImmutableDictionary(Value<ImmutableDictionary> dictionary) {
        FluentImmutableDictionary fluent = create();
        if (dictionary != null && !dictionary.isNull()) {
            fluent.entries.putAll(dictionary.getValue());
        }
        return fluent;
    }

    public FluentImmutableDictionary put(String key, Value value) {
        entries.put(key, value);
        return this;
    }

    public Value<ImmutableDictionary> toValue() {
        return Type.MAP.valueOf(new ImmutableDictionary(entries));
    }
}
