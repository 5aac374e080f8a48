/*
 * Exposes record-event table and object generation as an expression reaction under the key
 * re_generate. activate unpacks six positional values: metadata, recipe id, app UUID, template
 * version, and base record type name and UUID. It passes them to the generation manager and
 * returns the dictionary from that call's result.
 */
package com.torneno.recordevents.reactions;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.recordevents.DatabaseBackedGenerationManager;

public class GenerateRecordEventReaction implements ReactionFunction {
    static final String GENERATE_RECORD_EVENT_REACTION_KEY = "re_generate";
    private static final int METADATA_INDEX = 0;
    private static final int RECIPE_ID_INDEX = 1;
    private static final int APP_UUID_INDEX = 2;
    private static final int VERSION_INDEX = 3;
    private static final int BASE_RECORDTYPE_NAME_INDEX = 4;
    private static final int BASE_RECORDTYPE_UUID_INDEX = 5;
    private static final int MIN_PARAMETER_COUNT = 6;
    private static final int MAX_PARAMETER_COUNT = 6;

    private final DatabaseBackedGenerationManager recordEventsManager;

    public GenerateRecordEventReaction(DatabaseBackedGenerationManager recordEventsManager) {
        this.recordEventsManager = recordEventsManager;
    }

    @Override
    public String getKey() {
        return GENERATE_RECORD_EVENT_REACTION_KEY;
    }

    @Override
    public Value activate(Value[] values) {
        // Minimum and maximum are both 6, so ParameterCountException is thrown unless exactly six
        // values are given.
        ParameterCountException.check(values, MIN_PARAMETER_COUNT, MAX_PARAMETER_COUNT);
        int templateVersionId = values[VERSION_INDEX].intValue();
        // The metadata value must hold an ImmutableDictionary or the cast fails. The version is
        // read with intValue and the remaining values with toString.
        ImmutableDictionary metadata = (ImmutableDictionary) values[METADATA_INDEX].getValue();
        String recipeId = values[RECIPE_ID_INDEX].getValue().toString();
        String appUuid = values[APP_UUID_INDEX].getValue().toString();
        String baseRecordTypeName = values[BASE_RECORDTYPE_NAME_INDEX].getValue().toString();
        String baseRecordTypeUuid = values[BASE_RECORDTYPE_UUID_INDEX].getValue().toString();
        // The argument order differs from the index order: the app UUID is passed before the
        // recipe id.
        return recordEventsManager
                .generateTablesAndObjects(
                        metadata,
                        appUuid,
                        recipeId,
                        templateVersionId,
                        baseRecordTypeName,
                        baseRecordTypeUuid)
                .getReturnDictionary();
    }
}
