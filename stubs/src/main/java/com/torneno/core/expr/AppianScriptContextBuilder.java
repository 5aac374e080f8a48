// Stand-in for the host platform's context builder: builds a top-level evaluation context.
package com.torneno.core.expr;

import java.util.Locale;

public final class AppianScriptContextBuilder {
    private final Locale locale = Locale.getDefault();

    private AppianScriptContextBuilder() {
    }

    public static AppianScriptContextBuilder init() {
        return new AppianScriptContextBuilder();
    }

    public AppianScriptContext buildTop() {
        return new AppianScriptContext(locale);
    }
}
