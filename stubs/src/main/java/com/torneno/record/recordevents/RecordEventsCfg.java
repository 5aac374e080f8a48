// Stand-in for the host platform's record events configuration that storage may create and update.
package com.torneno.record.recordevents;

public interface RecordEventsCfg extends ReadOnlyRecordEventsCfg {
    void setId(Long id);

    void setUuid(String uuid);
}
