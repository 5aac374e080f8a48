// Stand-in for the host platform's ImmutableDictionary: a dictionary that cannot be changed after it is built.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ImmutableDictionary extends Dictionary {

    public ImmutableDictionary(Map<String, ? extends Value> entries) {
        super(entries);
    }

    public static ImmutableDictionary of(String key, Value value) {
        return new ImmutableDictionary(Map.of(key, value));
    }

    @Override
    public Set<Entry<String, Value>> entrySet() {
        return Collections.unmodifiableMap(entries).entrySet();
    }
}
