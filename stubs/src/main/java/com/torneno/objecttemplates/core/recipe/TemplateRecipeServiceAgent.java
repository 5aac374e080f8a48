// Stand-in for the object templates' service: reads recipe metadata Values and makes design objects from the recipe objects.
package com.torneno.objecttemplates.core.recipe;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.objecttemplates.DesignObjectTemplateException;
import com.torneno.objecttemplates.DesignObjectTemplateResult;
import com.torneno.objecttemplates.ObjectTemplateTracingContext;
import com.torneno.objecttemplates.TemplateError;
import com.torneno.objecttemplates.core.BusinessMetadataHolder;
import com.torneno.objecttemplates.recipe.TemplateRecipe;
import com.torneno.objecttemplates.request.TemplateRecipeId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TemplateRecipeServiceAgent {

    /**
     * Turns {object type name: {recipe object id: metadata}} into plain Java maps, lists, strings,
     * numbers and Booleans. An unknown object type or a level that is not a dictionary is refused.
     */
    public static BusinessMetadataHolder convertToRecipeObjectMap(int templateVersionId, Map<String, Value> metadata)
            throws DesignObjectTemplateException {
        Map<String, Map<String, Map<String, Object>>> objectsByType = new LinkedHashMap<>();
        for (Map.Entry<String, Value> typeEntry : metadata.entrySet()) {
            if (Arrays.stream(TemplateRecipe.ObjectType.values()).noneMatch(type -> type.name().equals(typeEntry.getKey()))) {
                throw new DesignObjectTemplateException("Unknown recipe object type " + typeEntry.getKey());
            }
            Map<String, Map<String, Object>> objects = new LinkedHashMap<>();
            for (Map.Entry<String, Value> objectEntry : dictionary(typeEntry.getValue(), typeEntry.getKey()).entrySet()) {
                Map<String, Object> objectMetadata = new LinkedHashMap<>();
                dictionary(objectEntry.getValue(), objectEntry.getKey()).forEach((key, value) -> objectMetadata.put(key, toJava(value)));
                objects.put(objectEntry.getKey(), objectMetadata);
            }
            objectsByType.put(typeEntry.getKey(), objects);
        }
        return new BusinessMetadataHolder(templateVersionId, objectsByType);
    }

    private static Dictionary dictionary(Value value, String key) throws DesignObjectTemplateException {
        if (value == null || !(value.getValue() instanceof Dictionary)) {
            throw new DesignObjectTemplateException("Recipe metadata under " + key + " is not a dictionary");
        }
        return (Dictionary) value.getValue();
    }

    private static Object toJava(Object value) {
        Object raw = value instanceof Value ? ((Value<?>) value).getValue() : value;
        if (raw instanceof Dictionary) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Dictionary) raw).forEach((key, item) -> map.put(key, toJava(item)));
            return map;
        }
        if (raw instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) raw) {
                list.add(toJava(item instanceof Value ? item : Value.valueOf(item)));
            }
            return list;
        }
        return raw;
    }

    /**
     * Makes one design object per recipe object, each with a new uuid and the metadata it was made
     * from. A blank app uuid, or a recipe object without a name, gives a failed result.
     */
    public DesignObjectTemplateResult generateObjects(ObjectTemplateTracingContext tracingContext, BusinessMetadataHolder holder,
                                                      TemplateRecipeId templateRecipeId, String appUuid) {
        List<TemplateError> errors = new ArrayList<>();
        if (appUuid == null || appUuid.isBlank()) {
            errors.add(new TemplateError("APP_UUID_REQUIRED", null, "Recipe " + templateRecipeId.getRecipeId() + " needs an application uuid"));
        }
        List<DesignObjectTemplateResult.GeneratedObject> objects = new ArrayList<>();
        holder.getObjectsByType().forEach((type, objectsOfType) -> objectsOfType.forEach((recipeObjectId, metadata) -> {
            if (metadata.get("name") == null) {
                errors.add(new TemplateError("NAME_REQUIRED", recipeObjectId, "Recipe object " + recipeObjectId + " has no name"));
            }
            objects.add(new DesignObjectTemplateResult.GeneratedObject(type, recipeObjectId, UUID.randomUUID().toString(), appUuid,
                    new LinkedHashMap<>(metadata)));
        }));
        return new DesignObjectTemplateResult(objects, errors);
    }
}
