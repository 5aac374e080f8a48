// Stand-in for the object templates' tracing context of one recipe run.
package com.torneno.objecttemplates;

public record ObjectTemplateTracingContext(String recipeId) {
}
