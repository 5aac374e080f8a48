// Stand-in for the host platform's view of a running records query, handed to its row consumer.
package com.torneno.record.query;

public interface SupportsRelatedRecordQuery {
    String getRecordTypeUuid();

    String[] getSelection();
}
