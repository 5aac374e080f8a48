// Stand-in for the host platform's design object service: an in-memory registry of objects and their properties that the host fills.
package com.torneno.object;

import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.selector.SelectId;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class AppianObjectService {
    private final Map<SelectId, Map<ObjectPropertyName, Object>> objects = new ConcurrentHashMap<>();

    /** Adds or replaces an object; its uuid and type id properties are set from the reference. */
    public void register(SelectId reference, Map<ObjectPropertyName, Object> properties) {
        Map<ObjectPropertyName, Object> all = new EnumMap<>(ObjectPropertyName.class);
        all.putAll(properties);
        all.put(ObjectPropertyName.UUID, reference.uuid());
        all.put(ObjectPropertyName.TYPE_ID, reference.typeId());
        objects.put(reference, all);
    }

    /** Selects the objects found, in the order asked; references to unknown objects are left out. */
    public AppianObjectSelection select(SelectId... selectIds) {
        List<Map<ObjectPropertyName, Object>> found = Arrays.stream(selectIds).map(objects::get).filter(Objects::nonNull).toList();
        return new AppianObjectSelection(found);
    }
}
