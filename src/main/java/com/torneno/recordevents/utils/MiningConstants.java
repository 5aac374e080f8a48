package com.torneno.recordevents.utils;

/**
 * Holds only static constants; the private constructor prevents instances.
 */
public final class MiningConstants {

    private MiningConstants() {
    }

    /**
     * Constant defining the field length at which attributes should qualify as "Descriptive"
     */
    public static final int DESCRIPTIVE_ATTR_FIELD_LENGTH_THRESHOLD = 4000;
}
