package com.torneno.recordevents.persistence;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.entities.RecordEventsCfgBuilder;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.record.recordevents.RecordEventsCfg;

import java.util.List;

/**
 * Reads return ReadOnlyRecordEventsCfg, while create and update take a mutable RecordEventsCfg,
 * typically made through builder(). T is the DTO type returned by the getDto methods.
 * getDtoByEventRecordTypeUuid returns an array because several configurations can name the same
 * event record type. getUniqueBaseRecordTypeCount counts distinct base record types, not rows:
 * three configurations on two base record types give 2.
 */
public interface RecordEventsCfgService<T> {

    /**
     * Returns a builder for creating {@link RecordEventsCfg} entities.
     *
     * @return A {@link RecordEventsCfgBuilder} for constructing {@link RecordEventsCfg} entities.
     */
    RecordEventsCfgBuilder builder();

    /**
     * Retrieves a {@link ReadOnlyRecordEventsCfg} entity by its unique identifier.
     *
     * @param id The unique identifier of the {@link RecordEventsCfg} to be retrieved.
     * @return The {@link ReadOnlyRecordEventsCfg} entity matching the provided ID, or {@code null} if it does not exist.
     */
    ReadOnlyRecordEventsCfg get(Long id);

    /**
     * Retrieves a list of all {@link ReadOnlyRecordEventsCfg} entities.
     *
     * @return A list of {@link ReadOnlyRecordEventsCfg} entities.
     */
    List<ReadOnlyRecordEventsCfg> getAll();

    /**
     * Persists the specified {@link RecordEventsCfg} entity, creating it in the database.
     *
     * @param recordEventsCfg The {@link RecordEventsCfg} entity to be created.
     * @return The generated primary key ID of the newly created entity.
     */
    Long create(RecordEventsCfg recordEventsCfg);

    /**
     * Updates an existing {@link RecordEventsCfg} entity in the database.
     *
     * @param recordEventsCfg The {@link RecordEventsCfg} entity to be updated.
     */
    void update(RecordEventsCfg recordEventsCfg);

    /**
     * Deletes a {@link RecordEventsCfg} entity by its unique identifier.
     *
     * @param id The unique identifier of the {@link RecordEventsCfg} to be deleted.
     */
    void delete(Long id);

    /**
     * Deletes all {@link RecordEventsCfg} entities from the database.
     */
    void deleteAll();


    /**
     * Retrieves a {@link ReadOnlyRecordEventsCfg} entity by its base record type identifier.
     *
     * @param baseRecordTypeId The unique identifier of the base record type to search for.
     * @return The {@link ReadOnlyRecordEventsCfg} entity matching the provided base record type ID, or {@code null} if it does not exist.
     * @throws InsufficientPrivilegesException if the user does not have the correct permissions
     * @throws ObjectNotFoundException if the record events cfg object cannot be found
     */
    ReadOnlyRecordEventsCfg getByBaseRecordTypeId(Long baseRecordTypeId) throws InsufficientPrivilegesException, ObjectNotFoundException;

    /**
     * Retrieves a {@link ReadOnlyRecordEventsCfg} entity by its base record type UUID.
     *
     * @param baseRecordTypeUuid The unique identifier of the base record type to search for.
     * @return The {@link ReadOnlyRecordEventsCfg} entity matching the provided base record type ID, or {@code null} if it does not exist.
     * @throws InsufficientPrivilegesException if the user does not have the correct permissions
     * @throws ObjectNotFoundException if the record events cfg object cannot be found
     */
    ReadOnlyRecordEventsCfg getByBaseRecordTypeUuid(String baseRecordTypeUuid) throws InsufficientPrivilegesException, ObjectNotFoundException;

    /**
     * Retrieves a {@link ReadOnlyRecordEventsCfg} entity by an event and case record type UUID match
     *
     * @param eventRecordTypeUuid return record events cfg where specified uuid is an event record type of
     * @param caseRecordTypeUuid return record events cfg where specified uuid is the parent, event record type of
     * @return The {@link ReadOnlyRecordEventsCfg} entity matching the event and parent case record type ID, or {@code null} if it does not exist.
     * @throws InsufficientPrivilegesException if the user does not have the correct permissions
     * @throws ObjectNotFoundException if the record events cfg object cannot be found
     */
    ReadOnlyRecordEventsCfg getMatchByEventAndCaseRecordTypeUuid(String eventRecordTypeUuid, String caseRecordTypeUuid) throws InsufficientPrivilegesException, ObjectNotFoundException;


    /**
     * Retrieves a defined set of RecordEventCfg Dtos by their base record type identifier.
     *
     * @param baseRecordTypeId The unique identifier of the base record type to search for.
     * @return The T entity matching the provided base record type ID, or {@code null} if it does not exist.
     * @throws InsufficientPrivilegesException if the user lacks required roles or privileges for secure resources
     * @throws ObjectNotFoundException if the record events cfg object or the event record type is not found.
     */
    T getDtoByBaseRecordTypeId(Long baseRecordTypeId) throws InsufficientPrivilegesException, ObjectNotFoundException;

    /**
     * Retrieves a defined set of RecordEventCfg Dtos by their base record type identifier.
     *
     * @param baseRecordTypeUuid The unique UUID of the base record type to search for.
     * @return The T entity matching the provided base record type ID, or {@code null} if it does not exist.
     * @throws InsufficientPrivilegesException if the user lacks required roles or privileges for secure resources
     * @throws ObjectNotFoundException if the record events cfg object or the event record type is not found.
     */
    T getDtoByBaseRecordTypeUuid(String baseRecordTypeUuid) throws InsufficientPrivilegesException, ObjectNotFoundException;

    /**
     * Retrieves a defined set of RecordEventCfg Dtos by their event record type identifier.
     *
     * @param eventRecordTypeUuid The unique identifier of the event record type to search for.
     * @return The T entities matching the provided event record type ID.
     * @throws InsufficientPrivilegesException if the user lacks required roles or privileges for secure resources
     * @throws ObjectNotFoundException if the record events cfg object or the event record type is not found.
     */
    T[] getDtoByEventRecordTypeUuid(String eventRecordTypeUuid) throws InsufficientPrivilegesException, ObjectNotFoundException;

    /**
     * Retrieves a count of the unique number base record types that have one or more events
     * @return number of base record types from the record events cfg table
     */
    Long getUniqueBaseRecordTypeCount();

}
