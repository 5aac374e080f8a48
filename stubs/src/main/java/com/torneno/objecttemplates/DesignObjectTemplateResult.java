// Stand-in for the object templates' result: the design objects made, or the errors that stopped it.
package com.torneno.objecttemplates;

import java.util.List;
import java.util.Map;

public class DesignObjectTemplateResult {

    /** One design object made from a recipe object, with the metadata it was made from. */
    public record GeneratedObject(String objectType, String recipeObjectId, String uuid, String appUuid, Map<String, Object> metadata) {
    }

    private final boolean success;
    private final List<GeneratedObject> objects;
    private final List<TemplateError> errors;

    public DesignObjectTemplateResult(List<GeneratedObject> objects, List<TemplateError> errors) {
        this.success = errors.isEmpty();
        this.objects = success ? List.copyOf(objects) : List.of();
        this.errors = List.copyOf(errors);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<GeneratedObject> getObjects() {
        return objects;
    }

    public List<TemplateError> getErrors() {
        return errors;
    }
}
