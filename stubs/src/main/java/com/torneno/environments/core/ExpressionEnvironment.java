// Stand-in for the host platform's expression environment, in which analyst custom field definitions are read.
package com.torneno.environments.core;

import java.util.Locale;

public final class ExpressionEnvironment {
    private final Locale locale;

    ExpressionEnvironment(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
