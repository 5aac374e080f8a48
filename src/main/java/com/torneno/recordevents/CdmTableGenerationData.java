/*
 * Carries the inputs for generating one table: the modeling DTO, the object type, the recipe
 * object id, the table's order, and the row values taken from raw object metadata. The constructor
 * flattens the metadata into single-entry dictionaries once, and the getters then return the
 * stored fields.
 */
package com.torneno.recordevents;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.objecttemplates.recipe.TemplateRecipe;
import com.torneno.type.cdt.value.CodelessDataModelingDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class to store data needed to generate cdm tables
 */
public final class CdmTableGenerationData {

    /**
     * Key in the object metadata map whose value is a list of per-field entries; if the key is
     * absent, no rows are produced.
     */
    public static final String TABLE_VALUES = "tableValues";
    public static final String RECORD_FIELD_NAME = "recordFieldName";
    public static final String COLUMN_VALUES = "columnValues";

    private final ImmutableDictionary[] tableValues;
    private final CodelessDataModelingDto codelessDataModelingDto;
    private final TemplateRecipe.ObjectType objectType;
    private final String recipeObjectId;
    private final int tableOrder;
    public CdmTableGenerationData(CodelessDataModelingDto codelessDataModelingDto, Map<String, Object> objectMetadata, TemplateRecipe.ObjectType objectType, String recipeObjectId, int tableOrder) {
        this.codelessDataModelingDto = codelessDataModelingDto;
        // The metadata map must not be null, because the conversion reads from it directly.
        tableValues = convertToImmutableDictionary(objectMetadata);
        this.objectType = objectType;
        this.recipeObjectId = recipeObjectId;
        this.tableOrder = tableOrder;
    }

    public CodelessDataModelingDto getCodelessDataModelingDto() {
        return codelessDataModelingDto;
    }

    public ImmutableDictionary[] getTableValues() {
        return tableValues;
    }

    public TemplateRecipe.ObjectType getObjectType() {
        return objectType;
    }

    public String getRecipeObjectId() {
        return recipeObjectId;
    }

    public int getTableOrder() {
        return tableOrder;
    }

    private static ImmutableDictionary[] convertToImmutableDictionary(Map<String, Object> objectMap) {
        List<ImmutableDictionary> immutableDictionaries = new ArrayList<>();

        // Unchecked cast: the value must be a list of maps, or a ClassCastException is thrown when
        // it is used.
        List<Map<String, Object>> tableValues = (List<Map<String, Object>>) objectMap.get(TABLE_VALUES);
        if (tableValues != null) {
            tableValues.forEach(tableValue -> {
                // Each entry must have a recordFieldName and a columnValues list; if either is
                // missing, a NullPointerException is thrown.
                String recordFieldName = tableValue.get(RECORD_FIELD_NAME).toString();
                List<String> columnValues = (List<String>) tableValue.get(COLUMN_VALUES);
                // Produces one dictionary per column value, in list order. For example,
                // {recordFieldName: "status", columnValues: ["Open", "Closed"]} adds {status:
                // "Open"} and then {status: "Closed"}.
                columnValues.forEach(record -> immutableDictionaries.add(ImmutableDictionary.of(recordFieldName, Type.STRING.valueOf(record))));
            });
        }
        return immutableDictionaries.toArray(new ImmutableDictionary[0]);
    }
}
