// Stand-in for the codeless data modeling's step result: success, the SQL document id and a result dictionary.
package com.torneno.codelessdatamodeling.entities;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;

public final class CodelessDataModelingGenerationResult {
    private final boolean success;
    private final Long sqlDocumentId;
    private final Value<ImmutableDictionary> returnDictionary;

    private CodelessDataModelingGenerationResult(boolean success, Long sqlDocumentId, Value<ImmutableDictionary> returnDictionary) {
        this.success = success;
        this.sqlDocumentId = sqlDocumentId;
        this.returnDictionary = returnDictionary;
    }

    public static CodelessDataModelingGenerationResult successResult(Long sqlDocumentId) {
        return new CodelessDataModelingGenerationResult(true, sqlDocumentId,
                FluentImmutableDictionary.create().put("success", Value.TRUE).put("documentID", Value.valueOf(sqlDocumentId)).toValue());
    }

    public static CodelessDataModelingGenerationResult failureResult(Long sqlDocumentId, Value<ImmutableDictionary> returnDictionary) {
        return new CodelessDataModelingGenerationResult(false, sqlDocumentId, returnDictionary);
    }

    public boolean isSuccess() {
        return success;
    }

    public Long getSqlDocumentId() {
        return sqlDocumentId;
    }

    public Value<ImmutableDictionary> getReturnDictionary() {
        return returnDictionary;
    }
}
