// Stand-in for the host platform's record events configuration table: entities kept in memory with generated ids and uuids.
package com.torneno.record;

import com.torneno.record.recordevents.RecordEventsCfg;
import com.torneno.recordevents.persistence.RecordEventsCfgStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

public class InMemoryRecordEventsCfgStorage implements RecordEventsCfgStorage<RecordEventsCfg> {
    private final Map<Long, RecordEventsCfg> entities = new ConcurrentSkipListMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    @Override
    public Long create(RecordEventsCfg entity) {
        entity.setId(nextId.getAndIncrement());
        entity.setUuid(UUID.randomUUID().toString());
        entities.put(entity.getId(), entity);
        return entity.getId();
    }

    @Override
    public RecordEventsCfg get(Long id) {
        return id == null ? null : entities.get(id);
    }

    @Override
    public List<RecordEventsCfg> get(Set<Long> ids) {
        return ids.stream().map(entities::get).filter(Objects::nonNull).toList();
    }

    @Override
    public RecordEventsCfg get(String uuid) {
        return entities.values().stream().filter(entity -> entity.getUuid().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public List<RecordEventsCfg> getByEventRecordTypeUuid(String eventRecordTypeUuid) {
        return entities.values().stream().filter(entity -> Objects.equals(entity.getEventRecordTypeUuid(), eventRecordTypeUuid)).toList();
    }

    @Override
    public List<RecordEventsCfg> getAll() {
        return new ArrayList<>(entities.values());
    }

    /** Replaces the entity with the same id, keeping its uuid. */
    @Override
    public void update(RecordEventsCfg entity) {
        RecordEventsCfg existing = entities.get(entity.getId());
        if (existing == null) {
            throw new IllegalArgumentException("No record events configuration with id " + entity.getId());
        }
        entity.setUuid(existing.getUuid());
        entities.put(entity.getId(), entity);
    }

    @Override
    public void delete(Long id) {
        entities.remove(id);
    }

    @Override
    public void delete(Set<Long> ids) {
        ids.forEach(entities::remove);
    }

    @Override
    public void deleteAll() {
        entities.clear();
    }

    /** Writes happen at once, so there is nothing pending. */
    @Override
    public void flush() {
    }

    @Override
    public Long getUniqueBaseRecordTypeCount() {
        return entities.values().stream().map(RecordEventsCfg::getBaseRecordTypeUuid).distinct().count();
    }
}
