// Stand-in for the host platform's dependents of one design object.
package com.torneno.ix.analysis.index;

import com.google.common.collect.ImmutableSet;

public final class ObjectDependents {
    private final ImmutableSet<TypedUuid> dependents;

    public ObjectDependents(ImmutableSet<TypedUuid> dependents) {
        this.dependents = dependents;
    }

    public ImmutableSet<TypedUuid> getAllTypedUuids() {
        return dependents;
    }
}
