// Stand-in for the host platform's resource bundle helpers.
package com.torneno.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class BundleUtils {
    private BundleUtils() {
    }

    /** Resource names are dotted bundle base names, read from the class path. */
    public static ResourceBundle getBundle(String baseName, Locale locale) {
        return ResourceBundle.getBundle(baseName, locale == null ? Locale.ROOT : locale);
    }

    /** The text under the key; a missing key gives the key itself. */
    public static String getText(ResourceBundle bundle, String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
