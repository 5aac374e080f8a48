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
     * @param savedObjects   the objects saved in the application
     * @param templateUuid    The uuid of the template being installed
     * @return DatabaseBackedGenerationManagerResult object indicating status of generation & dictionary of generated objects
     */
    public DatabaseBackedGenerationManagerResult generateTablesAndObjects(
            Map<String, Value> savedObjects,
            String templateUuid,
            String recipeUuid,
            int appId,
            String newAppName,
            String newAppDescription
    );
}
