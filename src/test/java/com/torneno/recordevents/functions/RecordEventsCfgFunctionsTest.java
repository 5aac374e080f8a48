/*
 * Tests the functions that read record-events configurations, on a new TestHost for each test with
 * case (10), event (20) and eventType (30) registered and case configured in start. Lookups by
 * base record type id or uuid give a dictionary with success and value, where value is itself a
 * dictionary of configuration fields, so the helpers unwrap both levels.
 * GetRecordEventsCfgIdFunction gives the bare id or null. stop closes each host.
 */
package com.torneno.recordevents.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordevents.TestHost;
import com.torneno.recordevents.persistence.RecordEventsCfgService;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RecordEventsCfgFunctionsTest {
    private TestHost host;
    private Long cfgId;

    @BeforeEach
    void start() {
        host = new TestHost().registerCaseEventAndEventType();
        cfgId = host.configureRecordEvents();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private static Dictionary dictionary(Value value) {
        return (Dictionary) value.getValue();
    }

    /**
     * success is asserted first, so a failed lookup fails here with a clear cause instead of on a
     * missing field. getValue gives the inner value, which is then unwrapped again.
     */
    private static Object successValue(Value result, String field) {
        assertEquals(Boolean.TRUE, dictionary(result).get("success"));
        return dictionary(dictionary(result).getValue("value")).get(field);
    }

    @Test
    void getByBaseRecordTypeIdGivesTheConfiguration() {
        assertEquals("event", successValue(host.eval(GetRecordEventsCfgByBaseRecordTypeIdFunction.FN_ID, Type.INTEGER.valueOf(10)), "eventRecordTypeUuid"));
    }

    @Test
    void getByBaseRecordTypeUuidGivesTheConfiguration() {
        assertEquals("event.on", successValue(host.eval(GetRecordEventsCfgByBaseRecordTypeUuidFunction.FN_ID, Type.STRING.valueOf("case")),
                "eventTimestampFieldUuid"));
    }

    @Test
    void getRecordEventsCfgIdGivesTheId() {
        // cfgId is a Long but the function gives an INTEGER, so the expected value is built from
        // intValue. The argument 10 is case's record type id, not the configuration id.
        assertEquals(Type.INTEGER.valueOf(cfgId.intValue()), host.eval(GetRecordEventsCfgIdFunction.FN_ID, Type.INTEGER.valueOf(10)));
    }

    @Test
    void getByEventRecordTypeUuidListsEveryConfigurationNamingIt() {
        RecordEventsCfgService<Value<?>> service = host.cfgService();
        // With a second configuration using event as its event type, the lookup by event uuid
        // gives an array with both, base types case and then eventType.
        service.create(service.builder().baseRecordTypeUuid("eventType").eventRecordTypeUuid("event").build());
        Value result = host.eval(GetRecordEventsCfgByEventRecordTypeUuidFunction.FN_ID, Type.STRING.valueOf("event"));
        assertEquals(Boolean.TRUE, dictionary(result).get("success"));
        assertEquals(List.of("case", "eventType"), Arrays.stream((Value[]) dictionary(result).get("value"))
                .map(cfg -> dictionary(cfg).get("baseRecordTypeUuid")).toList());
    }

    @Test
    void functionsFollowUpdateAndDelete() {
        RecordEventsCfgService<Value<?>> service = host.cfgService();
        // The test expects the next call to see the updated user field event.id.
        service.update(service.builder().id(cfgId).baseRecordTypeUuid("case").eventRecordTypeUuid("event").eventUserFieldUuid("event.id").build());
        assertEquals("event.id", successValue(host.eval(GetRecordEventsCfgByBaseRecordTypeIdFunction.FN_ID, Type.INTEGER.valueOf(10)), "eventUserFieldUuid"));
        service.delete(cfgId);
        // After delete, a lookup by uuid still succeeds with a null value rather than an error,
        // and the id function gives null.
        assertTrue(dictionary(host.eval(GetRecordEventsCfgByBaseRecordTypeUuidFunction.FN_ID, Type.STRING.valueOf("case"))).getValue("value").isNull());
        assertTrue(host.eval(GetRecordEventsCfgIdFunction.FN_ID, Type.INTEGER.valueOf(10)).isNull());
    }

    @Test
    void recordTypesWithoutConfigurationOrUnknownOnes() {
        // Record type 20 exists but has no configuration, so the lookup succeeds with a null
        // value; the id function gives null both for it and for the unknown 999.
        Value none = host.eval(GetRecordEventsCfgByBaseRecordTypeIdFunction.FN_ID, Type.INTEGER.valueOf(20));
        assertEquals(Boolean.TRUE, dictionary(none).get("success"));
        assertTrue(dictionary(none).getValue("value").isNull());
        assertTrue(host.eval(GetRecordEventsCfgIdFunction.FN_ID, Type.INTEGER.valueOf(20)).isNull());
        assertTrue(host.eval(GetRecordEventsCfgIdFunction.FN_ID, Type.INTEGER.valueOf(999)).isNull());

        // For a record type that does not exist (id 999 or uuid "nope"), success is FALSE and the
        // error, errorCode and rootCauseError fields describe the missing record type.
        for (Value unknown : List.of(host.eval(GetRecordEventsCfgByBaseRecordTypeIdFunction.FN_ID, Type.INTEGER.valueOf(999)),
                host.eval(GetRecordEventsCfgByBaseRecordTypeUuidFunction.FN_ID, Type.STRING.valueOf("nope")))) {
            assertEquals(Boolean.FALSE, dictionary(unknown).get("success"));
            assertEquals("Could not find record events configuration", dictionary(unknown).get("error"));
            assertEquals("GENERIC_NOT_FOUND_ERROR", dictionary(unknown).get("errorCode"));
            assertTrue(dictionary(unknown).get("rootCauseError").toString().startsWith("No record type with"));
        }

        // When no configuration names case as its event type, the value is an array holding one
        // null element, not an empty array.
        Value[] noMatch = (Value[]) dictionary(host.eval(GetRecordEventsCfgByEventRecordTypeUuidFunction.FN_ID, Type.STRING.valueOf("case"))).get("value");
        assertEquals(1, noMatch.length);
        assertTrue(noMatch[0].isNull());
    }
}
