// Stand-in for the host platform's evaluation path: where in an expression a function is evaluated.
package com.torneno.core.expr;

public final class EvalPath {
    public static final EvalPath ROOT = new EvalPath("");

    private final String path;

    private EvalPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
