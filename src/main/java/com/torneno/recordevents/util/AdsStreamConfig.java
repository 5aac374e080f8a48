/*
 * Reads the maximum rows per chunk from the "conf.mining.ads" configuration under key "maxRows",
 * passing 100 as the default.
 */
package com.torneno.recordevents.util;

import com.torneno.common.config.AbstractConfiguration;

public class AdsStreamConfig extends AbstractConfiguration {
    private static final String RESOURCE_BUNDLE = "conf.mining.ads";

    public AdsStreamConfig() {
        super(RESOURCE_BUNDLE, true);
    }

    public int getMaxRowsInChunk() {
        return getInt("maxRows", 100);
    }


}
