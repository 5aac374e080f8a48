// Stand-in for the host platform's expression evaluation context: carries the caller's locale.
package com.torneno.core.expr;

import java.util.Locale;

public class AppianScriptContext {
    private final Locale locale;

    AppianScriptContext(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
