// Stand-in for the object templates' recipe metadata: the JSON writer of recipe results.
package com.torneno.objecttemplates.recipe.metadata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class TemplateRecipeMetadata {
    public static final Gson RECIPE_GSON = new GsonBuilder().serializeNulls().create();

    private TemplateRecipeMetadata() {
    }
}
