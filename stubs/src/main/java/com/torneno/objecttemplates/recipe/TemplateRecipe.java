// Stand-in for the object templates' recipe: the kinds of recipe objects and the reading of their metadata fields.
package com.torneno.objecttemplates.recipe;

import java.util.Map;

public final class TemplateRecipe {
    private TemplateRecipe() {
    }

    public enum ObjectType {
        RECORD_TYPE
    }

    /** A Boolean, or the text "true" or "false"; missing or null gives the default. */
    public static Boolean resolveBooleanField(Map<String, Object> metadata, String key, Boolean defaultValue) {
        Object value = metadata.get(key);
        return value == null ? defaultValue : Boolean.valueOf(value.toString());
    }

    /** A number, or its text; missing or null gives the default. */
    public static Integer resolveIntField(Map<String, Object> metadata, String key, Integer defaultValue) {
        Object value = metadata.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }
}
