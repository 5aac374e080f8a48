// Stand-in for the host platform's PublicFunction: a Function that designers may call by name.
package com.torneno.core.expr.fn;

public abstract class PublicFunction extends Function {
    private static final long serialVersionUID = 1L;
}
