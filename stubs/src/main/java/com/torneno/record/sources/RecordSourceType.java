// Stand-in for the host platform's record source kinds.
package com.torneno.record.sources;

public enum RecordSourceType {
    RDBMS_TABLE
}
