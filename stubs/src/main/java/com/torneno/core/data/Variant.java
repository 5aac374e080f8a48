// Stand-in for the host platform's Variant: a typed value held where any type may stand.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

public class Variant {
    private final Value value;

    public Variant(Value value) {
        this.value = value;
    }

    public Object getValue() {
        return value.getValue();
    }

    public Value toValue() {
        return value;
    }
}
