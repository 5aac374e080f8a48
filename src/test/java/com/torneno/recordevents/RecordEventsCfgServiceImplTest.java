/*
 * Tests the record-events configuration service on a new TestHost for each test: start registers
 * case (10), event (20) and eventType (30), and stop closes the context, so no configuration
 * carries over between tests. Configurations come from configureRecordEvents or straight from the
 * builder. The tests cover lookup by id and by base type uuid or id, updates keeping the uuid,
 * getAll order, deletion, event-to-case matching and the count of distinct base types.
 */
package com.torneno.recordevents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.recordevents.persistence.RecordEventsCfgService;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RecordEventsCfgServiceImplTest {
    private TestHost host;
    private RecordEventsCfgService<Value<?>> service;

    @BeforeEach
    void start() {
        host = new TestHost().registerCaseEventAndEventType();
        service = host.cfgService();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    @Test
    void createUpdateGetAndDelete() throws Exception {
        Long id = host.configureRecordEvents();
        ReadOnlyRecordEventsCfg created = service.get(id);
        assertEquals("eventType.name", created.getEventTypeValueFieldUuid());
        assertEquals(id, service.getByBaseRecordTypeUuid("case").getId());

        // The update sets only a few fields. The next assertion reads the result back through the
        // case type's registered id 10, where the timestamp field is now event.day.
        service.update(service.builder().id(id).baseRecordTypeUuid("case").eventRecordTypeUuid("event").eventTimestampFieldUuid("event.day").build());
        assertEquals("event.day", service.getByBaseRecordTypeId(10L).getEventTimestampFieldUuid());
        // The uuid assigned at create survives the update.
        assertEquals(created.getUuid(), service.get(id).getUuid());

        Long other = service.create(service.builder().baseRecordTypeUuid("eventType").eventRecordTypeUuid("event").build());
        // getAll is expected to list configurations in creation order.
        assertEquals(List.of(id, other), service.getAll().stream().map(ReadOnlyRecordEventsCfg::getId).toList());
        service.delete(id);
        assertNull(service.get(id));
        assertNull(service.getByBaseRecordTypeUuid("case"));
        service.deleteAll();
        assertEquals(List.of(), service.getAll());
    }

    @Test
    void matchByEventAndCaseRecordType() throws Exception {
        host.configureRecordEvents();
        assertEquals("case", service.getMatchByEventAndCaseRecordTypeUuid("event", "case").getBaseRecordTypeUuid());
        // A pair of known record types with no matching configuration gives null, including the
        // swapped pair on the next line. An unknown case record type uuid throws
        // ObjectNotFoundException instead.
        assertNull(service.getMatchByEventAndCaseRecordTypeUuid("eventType", "case"));
        assertNull(service.getMatchByEventAndCaseRecordTypeUuid("case", "event"));
        assertThrows(ObjectNotFoundException.class, () -> service.getMatchByEventAndCaseRecordTypeUuid("event", "nope"));
    }

    @Test
    void uniqueBaseRecordTypeCountCountsBaseRecordTypesNotConfigurations() {
        host.configureRecordEvents();
        host.configureRecordEvents();
        service.create(service.builder().baseRecordTypeUuid("eventType").eventRecordTypeUuid("event").build());
        // Two configurations share base type case and a third uses eventType, so the count is 2
        // and not 3.
        assertEquals(2L, service.getUniqueBaseRecordTypeCount());
    }
}
