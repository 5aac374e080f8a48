// Stand-in for the host platform's record id generator of a source system, such as a database sequence.
package com.torneno.record.sources.schema;

public final class SourceRecordIdGenerator {
    private final String uuid;

    public SourceRecordIdGenerator(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
