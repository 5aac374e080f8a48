/*
 * Tests the function that lists process models depending on both a base and an event record type.
 * start builds a new TestHost, makes two models depend on case with no breadcrumb and registers
 * each one's name, edit link, modification time and modifier. It then makes both depend on event,
 * pm-uses-events through the record-events custom-input breadcrumb and pm-other-breadcrumb with
 * none, so only the first qualifies. Every test works only through the dependency index and object
 * registrations; no record types are registered.
 */
package com.torneno.recordevents.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.ix.analysis.index.DesignObjectSearchService;
import com.torneno.ix.analysis.index.IaType;
import com.torneno.ix.analysis.index.TypedUuid;
import com.torneno.ix.binding.BreadcrumbText;
import com.torneno.object.AppianObjectService;
import com.torneno.object.selector.SelectId;
import com.torneno.recordevents.TestHost;
import com.torneno.type.AppianTypeLong;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GetEventRecordDependentProcessModelsFunctionTest {
    private static final TypedUuid CASE = new TypedUuid(IaType.RECORD_TYPE, "case");
    private static final TypedUuid EVENT = new TypedUuid(IaType.RECORD_TYPE, "event");
    private TestHost host;
    private DesignObjectSearchService index;

    @BeforeEach
    void start() {
        host = new TestHost();
        index = host.bean(DesignObjectSearchService.class);
        for (String model : new String[]{"pm-uses-events", "pm-other-breadcrumb"}) {
            index.addDependency(new TypedUuid(IaType.PROCESS_MODEL, model), CASE, null);
            host.bean(AppianObjectService.class).register(SelectId.buildUuidReference(AppianTypeLong.PROCESS_MODEL, model),
                    Map.of(ObjectPropertyName.NAME, model + " name", ObjectPropertyName.EDIT_LINK, "/edit/" + model,
                            ObjectPropertyName.MODIFIED_AT, "2026-12-01", ObjectPropertyName.MODIFIER, "ann"));
        }
        index.addDependency(new TypedUuid(IaType.PROCESS_MODEL, "pm-uses-events"), EVENT, BreadcrumbText.recordEventsPmNodeCustomInput);
        index.addDependency(new TypedUuid(IaType.PROCESS_MODEL, "pm-other-breadcrumb"), EVENT, null);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * The base record type uuid comes first and the event record type uuid second.
     */
    private Value eval(String baseRecordUuid, String eventRecordUuid) {
        return host.eval(GetEventRecordDependentProcessModelsFunction.FN_ID, Type.STRING.valueOf(baseRecordUuid), Type.STRING.valueOf(eventRecordUuid));
    }

    @Test
    void findsTheModelsUsingTheEventRecordTypeInTheRecordEventsInput() {
        // The result is an array of Dictionary, here with a single entry whose keys come in the
        // order uuid, typeId, name, editLink, modifiedAt, modifier.
        Dictionary[] models = (Dictionary[]) eval("case", "event").getValue();
        assertEquals(1, models.length);
        assertArrayEquals(new String[]{"uuid", "typeId", "name", "editLink", "modifiedAt", "modifier"}, models[0].getKeys());
        assertEquals("pm-uses-events", models[0].get("uuid"));
        assertEquals("pm-uses-events name", models[0].get("name"));
    }

    @Test
    void nothingInBothSetsEmptyUuidsAndArgumentCount() {
        // Swapping the arguments gives null, because event is then treated as the base type and
        // case, whose links carry no breadcrumb, as the event type.
        assertTrue(eval("event", "case").isNull());
        assertTrue(eval("", "event").isNull());
        assertTrue(eval("case", "").isNull());
        // pm-unregistered depends on case and, through the breadcrumb, on "other", but it has no
        // registered object properties; the expected result for case and other is null.
        index.addDependency(new TypedUuid(IaType.PROCESS_MODEL, "pm-unregistered"), CASE, null);
        index.addDependency(new TypedUuid(IaType.PROCESS_MODEL, "pm-unregistered"), new TypedUuid(IaType.RECORD_TYPE, "other"),
                BreadcrumbText.recordEventsPmNodeCustomInput);
        assertTrue(eval("case", "other").isNull());
        // A single argument raises ParameterCountException.
        assertThrows(ParameterCountException.class,
                () -> host.eval(GetEventRecordDependentProcessModelsFunction.FN_ID, Type.STRING.valueOf("case")));
    }
}
