/*
 * Pairs the success flag of a generation run with the dictionary of generated objects; both are
 * final fields set once in the constructor.
 */
package com.torneno.recordevents;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;

public class DatabaseBackedGenerationManagerResult {

    private final boolean isSuccess;
    private final Value<ImmutableDictionary> returnDictionary;

    public boolean isSuccess() {
        return isSuccess;
    }

    public Value<ImmutableDictionary> getReturnDictionary() {
        return returnDictionary;
    }

    /**
     * Neither argument is checked, so the dictionary can be null.
     */
    public DatabaseBackedGenerationManagerResult(boolean isSuccess, Value<ImmutableDictionary> returnDictionary) {
        this.isSuccess = isSuccess;
        this.returnDictionary = returnDictionary;
    }
}
