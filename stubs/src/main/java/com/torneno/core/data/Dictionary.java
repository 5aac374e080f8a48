// Stand-in for the host platform's Dictionary: an ordered map of keys to typed values.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Dictionary extends AbstractMap<String, Value> implements FieldAddressable {
    protected final Map<String, Value> entries;

    public Dictionary(Map<String, ? extends Value> entries) {
        this.entries = new LinkedHashMap<>(entries);
    }

    @Override
    public Set<Entry<String, Value>> entrySet() {
        return entries.entrySet();
    }

    public String[] getKeys() {
        return entries.keySet().toArray(new String[0]);
    }

    /** The typed value under the key, a null Value when the key is absent. */
    public Value getValue(String key) {
        Value value = entries.get(key);
        return value == null ? Value.getNull() : value;
    }

    /** The plain Java value under the key. */
    @Override
    public Object get(String fieldName) {
        return getValue(fieldName).getValue();
    }
}
