// Stand-in for the host platform's record type version check that accepts every version.
package com.torneno.record.fn;

import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;

public class NoopRecordTypeVersionValidator {
    /** Accepts any record type. */
    public void validate(SupportsReadOnlyReplicatedRecordType recordType) {
    }
}
