// Stand-in for the mining sync's semantic of one mined column: its name, semantic type and date format.
package com.torneno.miningdatasync.data;

import java.util.Objects;

public class MiningDataSemantic {
    private final String name;
    private final MiningDataSemanticType semanticType;
    private final String format;

    public MiningDataSemantic(String name, MiningDataSemanticType semanticType) {
        this(name, semanticType, null);
    }

    public MiningDataSemantic(String name, MiningDataSemanticType semanticType, String format) {
        this.name = name;
        this.semanticType = semanticType;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public MiningDataSemanticType getSemanticType() {
        return semanticType;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MiningDataSemantic && Objects.equals(name, ((MiningDataSemantic) other).name)
                && semanticType == ((MiningDataSemantic) other).semanticType && Objects.equals(format, ((MiningDataSemantic) other).format);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, semanticType, format);
    }

    @Override
    public String toString() {
        return name + ":" + semanticType + (format == null ? "" : "(" + format + ")");
    }
}
