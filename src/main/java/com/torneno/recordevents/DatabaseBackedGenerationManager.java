package com.torneno.recordevents;

import com.torneno.core.expr.portable.Value;

import java.util.Map;

/**
 * Implementations report the outcome through DatabaseBackedGenerationManagerResult, because no
 * checked exception is declared.
 */
public interface DatabaseBackedGenerationManager {
    /**
     * Generates tables and objects
     *
     * @param metadata   the template recipe metadata of the objects to generate
     * @param appUuid    The uuid of the application the objects are generated in
     * @return DatabaseBackedGenerationManagerResult object indicating status of generation & dictionary of generated objects
     */
    public DatabaseBackedGenerationManagerResult generateTablesAndObjects(
            Map<String, Value> metadata,
            String appUuid,
            String recipeId,
            int templateVersionId,
            String baseRecordTypeName,
            String baseRecordTypeUuid
    );
}
