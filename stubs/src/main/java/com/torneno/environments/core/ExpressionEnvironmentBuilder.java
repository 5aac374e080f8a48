// Stand-in for the host platform's expression environment builder.
package com.torneno.environments.core;

import java.util.Locale;

public final class ExpressionEnvironmentBuilder {
    private ExpressionEnvironmentBuilder() {
    }

    public static ExpressionEnvironmentBuilder init() {
        return new ExpressionEnvironmentBuilder();
    }

    public ExpressionEnvironment build() {
        return new ExpressionEnvironment(Locale.getDefault());
    }
}
