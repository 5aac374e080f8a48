// Stand-in for the host platform's core constants: the boolean storage values.
package com.torneno.core;

public final class Constants {
    public static final Boolean BOOLEAN_TRUE = Boolean.TRUE;
    public static final Boolean BOOLEAN_FALSE = Boolean.FALSE;

    private Constants() {
    }
}
