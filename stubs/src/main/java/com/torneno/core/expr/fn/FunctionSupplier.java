// Stand-in for the host platform's FunctionSupplier: the functions a module registers, looked up by Id.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;

import java.util.Map;

public class FunctionSupplier {
    private final Map<Id, Function> functions;

    public FunctionSupplier(Map<Id, Function> functions) {
        this.functions = Map.copyOf(functions);
    }

    /** The function registered under the id, or null. */
    public Function get(Id id) {
        return functions.get(id);
    }
}
