// Stand-in for the host platform's action result dictionaries.
package com.torneno.object.action;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;

public final class ReturnDictionary {
    private ReturnDictionary() {
    }

    public static Value<ImmutableDictionary> returnErrorMap(String error) {
        return FluentImmutableDictionary.create()
                .put("success", Value.FALSE)
                .put("error", Type.STRING.valueOf(error))
                .toValue();
    }
}
