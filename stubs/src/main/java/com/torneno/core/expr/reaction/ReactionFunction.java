// Stand-in for the host platform's ReactionFunction: a server action registered under a key.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {
    String getKey();

    Value activate(Value[] values);
}
