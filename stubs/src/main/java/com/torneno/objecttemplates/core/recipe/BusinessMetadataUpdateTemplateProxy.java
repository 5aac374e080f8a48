// Stand-in for the object templates' writer of metadata into the recipe objects of a holder.
package com.torneno.objecttemplates.core.recipe;

import com.torneno.objecttemplates.core.BusinessMetadataHolder;
import com.torneno.objecttemplates.recipe.TemplateRecipe;

import java.util.Map;

public final class BusinessMetadataUpdateTemplateProxy {
    private final BusinessMetadataHolder holder;

    private BusinessMetadataUpdateTemplateProxy(BusinessMetadataHolder holder) {
        this.holder = holder;
    }

    public static BusinessMetadataUpdateTemplateProxy of(BusinessMetadataHolder holder) {
        return new BusinessMetadataUpdateTemplateProxy(holder);
    }

    public void updateMetadata(TemplateRecipe.ObjectType type, String recipeObjectId, String key, GenericMetadataValue value) {
        Map<String, Object> metadata = TemplateRecipeHelper.getSelectedObjectsByType(holder, type).get(recipeObjectId);
        if (metadata == null) {
            throw new IllegalArgumentException("No " + type + " recipe object " + recipeObjectId);
        }
        metadata.put(key, value.value());
    }
}
