// Stand-in for the host platform's record query sources.
package com.torneno.common.query;

public enum RecordQuerySource {
    QUERY_RECORD_TYPE_V2
}
