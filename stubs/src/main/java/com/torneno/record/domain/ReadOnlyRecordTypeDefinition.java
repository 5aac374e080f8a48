// Stand-in for the host platform's record type definition: id, uuid, source, fields, relationships and its record events configuration.
package com.torneno.record.domain;

import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceConfiguration;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Function;

public final class ReadOnlyRecordTypeDefinition implements SupportsReadOnlyReplicatedRecordType {
    private final Long id;
    private final String uuid;
    private final ReadOnlyRecordSourceConfiguration sourceConfiguration;
    private final ImmutableList<ReadOnlyRecordRelationship> relationships;
    private final Function<String, ReadOnlyRecordEventsCfg> recordEventsConfigByBaseRecordTypeUuid;

    public ReadOnlyRecordTypeDefinition(Long id, String uuid, String sourceUuid, List<ReadOnlyRecordSourceField> fields,
                                        List<ReadOnlyRecordRelationship> relationships,
                                        Function<String, ReadOnlyRecordEventsCfg> recordEventsConfigByBaseRecordTypeUuid) {
        this.id = id;
        this.uuid = uuid;
        this.sourceConfiguration = new ReadOnlyRecordSourceConfiguration(sourceUuid, ImmutableList.copyOf(fields));
        this.relationships = ImmutableList.copyOf(relationships);
        this.recordEventsConfigByBaseRecordTypeUuid = recordEventsConfigByBaseRecordTypeUuid;
    }

    public Long getId() {
        return id;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public ReadOnlyRecordSourceConfiguration getSourceConfiguration() {
        return sourceConfiguration;
    }

    @Override
    public ImmutableList<ReadOnlyRecordSourceField> getRecordFieldsReadOnly() {
        return sourceConfiguration.getSourceAndCustomFieldsReadOnly();
    }

    @Override
    public ImmutableList<ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly() {
        return relationships;
    }

    /** The first field flagged as the record id, or null. */
    @Override
    public ReadOnlyRecordSourceField getRecordIdSourceField() {
        return getRecordFieldsReadOnly().stream().filter(ReadOnlyRecordSourceField::getIsRecordId).findFirst().orElse(null);
    }

    /** The stored configuration whose base record type is this one, or null. */
    public ReadOnlyRecordEventsCfg getRecordEventsConfig() {
        return recordEventsConfigByBaseRecordTypeUuid.apply(uuid);
    }
}
