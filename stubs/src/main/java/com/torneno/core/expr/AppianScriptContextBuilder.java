// Stand-in for the host platform's context builder: builds a top-level evaluation context.
package com.torneno.core.expr;

import java.util.Locale;

public final class AppianScriptContextBuilder {
    private Locale locale = Locale.getDefault();

    private AppianScriptContextBuilder() {
    }

    public static AppianScriptContextBuilder init() {
        return new AppianScriptContextBuilder();
    }

    public AppianScriptContextBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public AppianScriptContext buildTop() {
        return new AppianScriptContext(locale);
    }
}
