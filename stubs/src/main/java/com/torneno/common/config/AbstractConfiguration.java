// Stand-in for the host platform's settings base: reads settings from a resource bundle, falling back to defaults.
package com.torneno.common.config;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class AbstractConfiguration {
    private final ResourceBundle bundle;

    /** With optional true, a missing bundle leaves every setting at its default. */
    protected AbstractConfiguration(String resourceBundle, boolean optional) {
        ResourceBundle found;
        try {
            found = ResourceBundle.getBundle(resourceBundle);
        } catch (MissingResourceException e) {
            if (!optional) {
                throw e;
            }
            found = null;
        }
        this.bundle = found;
    }

    protected int getInt(String key, int defaultValue) {
        return bundle != null && bundle.containsKey(key) ? Integer.parseInt(bundle.getString(key).trim()) : defaultValue;
    }
}
