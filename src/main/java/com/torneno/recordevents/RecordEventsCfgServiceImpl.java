/*
 * Serves record events configurations, either straight from storage or through the record type
 * definition that owns them, and turns them into portable Value objects for callers. The basic
 * persistence methods are marked @Transactional and hand their arguments directly to the storage.
 * Lookups by base record type go through the record type definition service and read the
 * configuration attached to the definition it returns. The DTO variants pass each configuration to
 * the converter and map an absent configuration to a null Value. The three collaborators are
 * supplied once at construction and shared by every method.
 */
package com.torneno.recordevents;

import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.entities.RecordEventsCfgBuilder;
import com.torneno.record.entities.RecordEventsCfgEntity;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.record.recordevents.RecordEventsCfg;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.recordevents.entities.RecordEventsCfgToDtoConverter;
import com.torneno.recordevents.persistence.RecordEventsCfgService;
import com.torneno.recordevents.persistence.RecordEventsCfgStorage;
import com.torneno.type.cdt.RecordEventsCfgDto;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

/**
 * Implementation of the record events configuration service.
 */
public class RecordEventsCfgServiceImpl implements RecordEventsCfgService<Value<?>> {


    private final RecordEventsCfgStorage recordEventsCfgStorage;
    private final RecordTypeDefinitionService recordTypeDefinitionService;
    /**
     * Turns a read-only configuration into a Value. It is used by both DTO lookups and by
     * convertToValue.
     */
    private final RecordEventsCfgToDtoConverter<RecordEventsCfgDto, Value> recordEventsCfgToDtoConverter;

    public RecordEventsCfgServiceImpl(
            RecordEventsCfgStorage recordEventsCfgStorage,
            RecordTypeDefinitionService recordTypeDefinitionService,
            RecordEventsCfgToDtoConverter<RecordEventsCfgDto, Value> recordEventsCfgToDtoConverter
    ) {
        this.recordEventsCfgStorage = recordEventsCfgStorage;
        this.recordTypeDefinitionService = recordTypeDefinitionService;
        this.recordEventsCfgToDtoConverter = recordEventsCfgToDtoConverter;
    }

    /* Helper Methods */

    public RecordEventsCfgBuilder builder() {
        // Returns the builder from the entity class. What it builds can then be passed to create
        // or update.
        return RecordEventsCfgEntity.builder();
    }

    /* Basic Persistence */

    @Transactional
    public Long create(RecordEventsCfg cfg) {
        // Returns the Long id that the storage's create call reports for the new configuration.
        return recordEventsCfgStorage.create(cfg);
    }

    @Transactional
    public void update(RecordEventsCfg cfg) {
        recordEventsCfgStorage.update(cfg);
    }

    @Transactional
    public ReadOnlyRecordEventsCfg get(Long id) {
        return recordEventsCfgStorage.get(id);
    }

    @Transactional
    public List<ReadOnlyRecordEventsCfg> getAll() {
        return recordEventsCfgStorage.getAll();
    }

    @Transactional
    public void delete(Long id) {
        recordEventsCfgStorage.delete(id);
    }

    @Transactional
    public void deleteAll() {
        recordEventsCfgStorage.deleteAll();
    }

    /* Service Methods */

    public ReadOnlyRecordEventsCfg getByBaseRecordTypeId(Long baseRecordTypeId) throws InsufficientPrivilegesException, ObjectNotFoundException {
        // The definition service performs the lookup and may throw InsufficientPrivilegesException
        // or ObjectNotFoundException. Neither is caught here. The configuration read next may be
        // null when the definition has none.
        ReadOnlyRecordTypeDefinition recordTypeDefinition = recordTypeDefinitionService.getById_readOnly(baseRecordTypeId);
        return recordTypeDefinition.getRecordEventsConfig();
    }

    /**
     * Works like the id lookup but finds the definition by uuid.
     * getMatchByEventAndCaseRecordTypeUuid builds on this method.
     */
    public ReadOnlyRecordEventsCfg getByBaseRecordTypeUuid(String baseRecordTypeUuid)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        ReadOnlyRecordTypeDefinition recordTypeDefinition = recordTypeDefinitionService.getByUuid_readOnly(baseRecordTypeUuid);
        return recordTypeDefinition.getRecordEventsConfig();
    }

    /**
     * Returns the case record type's configuration only when its event record type uuid equals the
     * given one exactly. It returns null both when no configuration exists and when it points
     * elsewhere.
     */
    @Override
    @Transactional
    public ReadOnlyRecordEventsCfg getMatchByEventAndCaseRecordTypeUuid(String eventRecordTypeUuid, String caseRecordTypeUuid)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Worked example: the case record type's configuration points at event uuid "E1". Called
        // with "E1", the method returns that configuration; called with "E2", it returns null. The
        // check uses String.equals, so it is case-sensitive.
        ReadOnlyRecordEventsCfg eventCfg = getByBaseRecordTypeUuid(caseRecordTypeUuid);
        // no events config for the case record type
        if (eventCfg == null) {
            return null;
        }
        // events config exists and event record type matches
        if (eventCfg.getEventRecordTypeUuid().equals(eventRecordTypeUuid)) {
            return eventCfg;
        }
        // otherwise the config does not point to the event record type
        return null;
    }

    @Override
    public Value<?> getDtoByBaseRecordTypeId(Long baseRecordTypeId) throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Does the same lookup as getByBaseRecordTypeId, including its exceptions, but converts
        // the result to a Value.
        ReadOnlyRecordTypeDefinition recordTypeDefinition = recordTypeDefinitionService.getById_readOnly(baseRecordTypeId);
        ReadOnlyRecordEventsCfg recordEventsCfg = recordTypeDefinition.getRecordEventsConfig();
        // A missing configuration becomes a null Value, never a Java null.
        return recordEventsCfg == null ? Value.getNull() : recordEventsCfgToDtoConverter.convertToValue(recordEventsCfg);
    }

    @Override
    public Value<?> getDtoByBaseRecordTypeUuid(String baseRecordTypeUuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
        ReadOnlyRecordTypeDefinition recordTypeDefinition = recordTypeDefinitionService.getByUuid_readOnly(baseRecordTypeUuid);
        ReadOnlyRecordEventsCfg recordEventsCfg = recordTypeDefinition.getRecordEventsConfig();
        // Gives the same null-Value handling as the id variant above.
        return recordEventsCfg == null ? Value.getNull() : recordEventsCfgToDtoConverter.convertToValue(recordEventsCfg);
    }

    @Override
    @Transactional
    public Value[] getDtoByEventRecordTypeUuid(String eventRecordTypeUuid) {
        // The storage returns a list of configurations whose event record type uuid matches, so
        // more than one configuration can come back. For example, two matches give a two-element
        // array.
        List<ReadOnlyRecordEventsCfg> results = recordEventsCfgStorage.getByEventRecordTypeUuid(eventRecordTypeUuid);
        // No matches yields a one-element array holding a null Value, not an empty array.
        return results.isEmpty() ? new Value[]{Value.getNull()} : convertToValue(results);
    }

    public Long getUniqueBaseRecordTypeCount() {
        // Passes straight through to the storage's count of distinct base record types.
        return recordEventsCfgStorage.getUniqueBaseRecordTypeCount();
    }

    /**
     * Converts each configuration in list order, so the array has the same length and order as the
     * list. An empty list would give an empty array, but getDtoByEventRecordTypeUuid substitutes
     * the null Value before calling this method.
     */
    @VisibleForTesting
    protected Value[] convertToValue(List<ReadOnlyRecordEventsCfg> recordEventsCfgs) {
        List<Value<?>> values = new ArrayList<>();
        for (ReadOnlyRecordEventsCfg cfg : recordEventsCfgs) {
            values.add(recordEventsCfgToDtoConverter.convertToValue(cfg));
        }
        // Passing a zero-length Value array lets toArray allocate a correctly sized Value array.
        return values.toArray(new Value[0]);
    }

}
