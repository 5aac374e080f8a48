// Stand-in for the host platform's read-only view of a synced record type.
package com.torneno.record.domain;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceConfiguration;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.google.common.collect.ImmutableList;

public interface SupportsReadOnlyReplicatedRecordType {
    String getUuid();

    ReadOnlyRecordSourceConfiguration getSourceConfiguration();

    ImmutableList<ReadOnlyRecordSourceField> getRecordFieldsReadOnly();

    ImmutableList<ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly();

    ReadOnlyRecordSourceField getRecordIdSourceField();
}
