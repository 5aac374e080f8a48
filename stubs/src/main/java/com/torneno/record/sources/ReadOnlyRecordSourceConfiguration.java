// Stand-in for the host platform's record source configuration: the source ("table@datasourceUuid") and its fields.
package com.torneno.record.sources;

import com.google.common.collect.ImmutableList;

public final class ReadOnlyRecordSourceConfiguration {
    private final String sourceUuid;
    private final ImmutableList<ReadOnlyRecordSourceField> fields;

    public ReadOnlyRecordSourceConfiguration(String sourceUuid, ImmutableList<ReadOnlyRecordSourceField> fields) {
        this.sourceUuid = sourceUuid;
        this.fields = fields;
    }

    public String getSourceUuid() {
        return sourceUuid;
    }

    public ImmutableList<ReadOnlyRecordSourceField> getSourceAndCustomFieldsReadOnly() {
        return fields;
    }
}
