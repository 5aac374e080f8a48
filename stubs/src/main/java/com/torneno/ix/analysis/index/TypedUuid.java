// Stand-in for the host platform's design object reference in the dependency index: a kind and a uuid.
package com.torneno.ix.analysis.index;

public record TypedUuid(IaType type, String uuid) {
    public String getUuid() {
        return uuid;
    }
}
