// Stand-in for the object templates' helper that reads the recipe objects of one type.
package com.torneno.objecttemplates.core.recipe;

import com.torneno.objecttemplates.core.BusinessMetadataHolder;
import com.torneno.objecttemplates.recipe.TemplateRecipe;

import java.util.Map;

public final class TemplateRecipeHelper {
    private TemplateRecipeHelper() {
    }

    /** Recipe object id to metadata, empty when the recipe has no objects of the type. */
    public static Map<String, Map<String, Object>> getSelectedObjectsByType(BusinessMetadataHolder holder, TemplateRecipe.ObjectType type) {
        return holder.getObjectsByType().getOrDefault(type.name(), Map.of());
    }
}
