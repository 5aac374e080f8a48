// Stand-in for the host platform's string helpers: title case of an internal field name.
package com.torneno.common.strings;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class AppianStringUtil {
    private AppianStringUtil() {
    }

    /** "createdOn" and "created_on" both give "Created On". */
    public static String getTitleCaseString(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Arrays.stream(text.replaceAll("([a-z0-9])([A-Z])", "$1 $2").split("[_\\s]+"))
                .filter(word -> !word.isEmpty())
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }
}
