// Stand-in for the object templates' error about one recipe object.
package com.torneno.objecttemplates;

public record TemplateError(String code, String recipeObjectId, String message) {
}
