// Stand-in for the host platform's selection of design objects.
package com.torneno.object;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.fn.object.ObjectPropertyName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppianObjectSelection {
    private final List<Map<ObjectPropertyName, Object>> objects;

    AppianObjectSelection(List<Map<ObjectPropertyName, Object>> objects) {
        this.objects = objects;
    }

    /** One dictionary per object, holding the requested properties under their keys. */
    public AppianObjectSelectionResult getAll(ObjectPropertyName... properties) {
        Dictionary[] dictionaries = objects.stream().map(object -> {
            Map<String, Value> entries = new LinkedHashMap<>();
            for (ObjectPropertyName property : properties) {
                entries.put(property.getKey(), Value.valueOf(object.get(property)));
            }
            return new ImmutableDictionary(entries);
        }).toArray(Dictionary[]::new);
        return new AppianObjectSelectionResult(dictionaries);
    }
}
