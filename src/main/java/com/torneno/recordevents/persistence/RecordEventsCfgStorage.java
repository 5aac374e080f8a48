package com.torneno.recordevents.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.record.recordevents.RecordEventsCfg;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;
import java.util.Set;

/**
 * Interface representing the storage layer for record events configuration operations
 * in the data persistence context. Provides access to basic CRUD operations through
 * the {@link SpringDao} layer and defines method-level security for various operations
 * based on roles.
 * <p>
 * This interface is annotated with {@link AuthzTargetInterface} so that role checks are
 * enforced on its methods.
 *
 * @param <T> the type of the entity managed by this storage interface, extending {@link RecordEventsCfg}
 */
@AuthzTargetInterface
@RequiresRole(value = SystemRole.DESIGNER, allowForSysAdmins = true)
public interface RecordEventsCfgStorage<T extends RecordEventsCfg> extends SpringDao<T, Long> {

    String RECORD_EVENTS_TOGGLE = "ae.guided-exploration.record-events";
    String RECORD_EVENTS_HISTORY_COMMENT_TOGGLE = "ae.records-powered-ui.event-collaboration";
    /**
     * The subscribers toggle key is the event-collaboration key with ".subscribers" appended.
     */
    String RECORD_EVENTS_SUBSCRIBERS_TOGGLE = "ae.records-powered-ui.event-collaboration.subscribers";

    /**
     * Column name of the event record type UUID.
     */
    String EVENT_RECORD_TYPE_UUID_COLUMN_NAME = "eventRecordTypeUuid";

    /**
     * Retrieves a list of entities based on the specified event record type UUID.
     *
     * @param eventRecordTypeUuid the unique identifier of the event record type.
     * @return a list of entities matching the specified event record type UUID.
     */
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
    List<T> getByEventRecordTypeUuid(String eventRecordTypeUuid);

    /**
     * Persists the specified entity, creating it in the database.
     *
     * @param recordEventsCfgEntity The entity to be created.
     * @return The generated primary key ID of the newly created entity.
     */
    @Override
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
    Long create(T recordEventsCfgEntity);

    /**
     * Retrieves an entity by its unique identifier.
     *
     * @param id the unique identifier of the entity to retrieve
     * @return the entity with the specified identifier, or null if no entity is found
     */
    @Override
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
    T get(Long id);

    /**
     * Retrieves a list of entities based on a set of unique identifiers.
     *
     * @param ids a collection of unique identifiers of the entities to retrieve
     * @return a list of entities matching the specified identifiers
     */
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
    List<T> get(Set<Long> ids);

    /**
     * Updates an existing entity in the database.
     *
     * @param recordEventsCfgEntity The entity to be updated.
     */
    @Override
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
    void update(T recordEventsCfgEntity);

    /**
     * Deletes an entity from the database by its unique identifier.
     *
     * @param id The unique identifier of the entity to delete.
     */
    @Override
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
    void delete(Long id);

    /**
     * Deletes multiple entities from the database by a set of unique identifiers.
     *
     * @param ids a set of unique identifiers of the entities to delete
     */
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR}, allowForSysAdmins = true)
    void delete(Set<Long> ids);

    /**
     * Flushes any pending changes to the persistence store.
     */
    void flush();

    /**
     * Retrieves an entity from the database by its unique identifier (UUID).
     *
     * @param uuid The unique string identifier (UUID) of the entity to retrieve.
     * @return The entity matching the provided UUID, or {@code null} if no such entity exists.
     */
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
    T get(String uuid);


    /**
     * Retrieves a count of the unique number base record types that have one or more events
     *
     * @return number of base record types from the record events cfg table
     */
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
    Long getUniqueBaseRecordTypeCount();

    /**
     * Retrieves all entities from the database.
     *
     * @return a list of all entities
     */
    @RequiresRole(value = {SystemRole.DESIGNER, SystemRole.QUICK_APP_CREATOR, SystemRole.APP_USER}, allowForSysAdmins = true)
    List<T> getAll();
}
