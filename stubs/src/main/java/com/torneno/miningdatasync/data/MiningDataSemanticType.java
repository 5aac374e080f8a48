// Stand-in for the mining sync's semantic types of mined columns.
package com.torneno.miningdatasync.data;

public enum MiningDataSemanticType {
    CASE_ID(false),
    ACTION(false),
    START(true),
    COMPLETE(true),
    EVENT_USER(false),
    AUTOMATION_TYPE(false),
    CATEGORIAL_ATTRIBUTE(false),
    DESCRIPTIVE_ATTRIBUTE(false),
    NUMERIC_ATTRIBUTE(false),
    TIMESTAMP_ATTRIBUTE(false);

    private final boolean isTimestamp;

    MiningDataSemanticType(boolean isTimestamp) {
        this.isTimestamp = isTimestamp;
    }

    public boolean isTimestamp() {
        return isTimestamp;
    }
}
