// Stand-in for the host platform's evaluation environments and the sets functions declare support for.
package com.torneno.core.expr;

import java.util.EnumSet;
import java.util.Set;

public enum EvaluationEnvironmentType {
    SERVER, DYNAMIC_OFFLINE, PORTALS;

    public static final Set<EvaluationEnvironmentType> ALL = EnumSet.allOf(EvaluationEnvironmentType.class);
    public static final Set<EvaluationEnvironmentType> UNSUPPORTED_IN_DYNAMIC_OFFLINE_AND_PORTALS = EnumSet.of(SERVER);
}
