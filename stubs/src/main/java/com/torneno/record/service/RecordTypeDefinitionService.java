// Stand-in for the host platform's record type service: an in-memory registry of record type definitions that the host fills.
package com.torneno.record.service;

import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordevents.persistence.RecordEventsCfgStorage;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class RecordTypeDefinitionService implements ReplicatedRecordTypeLookup {
    private final Map<String, ReadOnlyRecordTypeDefinition> byUuid = new ConcurrentHashMap<>();
    private final RecordEventsCfgStorage<?> recordEventsCfgStorage;

    public RecordTypeDefinitionService(RecordEventsCfgStorage<?> recordEventsCfgStorage) {
        this.recordEventsCfgStorage = recordEventsCfgStorage;
    }

    /** Adds or replaces a record type; sourceUuid is "table@datasourceUuid". */
    public ReadOnlyRecordTypeDefinition register(Long id, String uuid, String sourceUuid, List<ReadOnlyRecordSourceField> fields,
                                                 List<ReadOnlyRecordRelationship> relationships) {
        ReadOnlyRecordTypeDefinition definition = new ReadOnlyRecordTypeDefinition(id, uuid, sourceUuid, fields, relationships,
                this::findRecordEventsConfig);
        byUuid.put(uuid, definition);
        return definition;
    }

    public ReadOnlyRecordTypeDefinition getById_readOnly(Long id) throws ObjectNotFoundException {
        return byUuid.values().stream().filter(definition -> Objects.equals(definition.getId(), id)).findFirst()
                .orElseThrow(() -> new ObjectNotFoundException("No record type with id " + id));
    }

    @Override
    public ReadOnlyRecordTypeDefinition getByUuid_readOnly(String uuid) throws ObjectNotFoundException {
        ReadOnlyRecordTypeDefinition definition = uuid == null ? null : byUuid.get(uuid);
        if (definition == null) {
            throw new ObjectNotFoundException("No record type with uuid " + uuid);
        }
        return definition;
    }

    private ReadOnlyRecordEventsCfg findRecordEventsConfig(String baseRecordTypeUuid) {
        return recordEventsCfgStorage.getAll().stream()
                .filter(cfg -> baseRecordTypeUuid.equals(cfg.getBaseRecordTypeUuid()))
                .findFirst().orElse(null);
    }
}
