// Stand-in for the mining sync's row consumer: takes one row, keyed by column name.
package com.torneno.miningdatasync.data;

import java.util.Map;

public interface MiningDataConsumer {
    void onRecordInstance(Map<String, Object> row);
}
