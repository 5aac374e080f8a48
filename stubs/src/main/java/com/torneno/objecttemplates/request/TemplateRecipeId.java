// Stand-in for the object templates' recipe id: a recipe and a template version.
package com.torneno.objecttemplates.request;

public record TemplateRecipeId(String recipeId, int templateVersionId) {
    public String getRecipeId() {
        return recipeId;
    }
}
