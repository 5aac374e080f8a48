// Stand-in for the host platform's design object type ids.
package com.torneno.type;

public final class AppianTypeLong {
    public static final Long PROCESS_MODEL = 28L;

    private AppianTypeLong() {
    }
}
