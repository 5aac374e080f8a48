/*
 * Gives each test its own context built from RecordEventsFunctionsSpringConfig: it is created when
 * a TestHost is constructed and closed by close. Record types and configurations added through one
 * host therefore stay with that host. registerCaseEventAndEventType must run before
 * configureRecordEvents, because the configuration names the uuids of the three registered types.
 * eval calls an expression function by id with a new top-level script context for each call.
 */
package com.torneno.recordevents;

import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordevents.persistence.RecordEventsCfgService;

import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the host's part for a test: starts the module's context as the platform does and, on
 * request, registers a case, an event and an event-type record type linked by a configuration.
 */
public final class TestHost implements AutoCloseable {
    /**
     * These uuids are shared with the tests. CASE_TO_EVENTS is the ONE_TO_MANY link from case to
     * its events, and EVENT_TO_TYPE is the MANY_TO_ONE link the configuration uses as its event
     * type relationship.
     */
    public static final String CASE = "case";
    public static final String EVENT = "event";
    public static final String EVENT_TYPE = "eventType";
    public static final String CASE_TO_EVENTS = "case.events";
    public static final String EVENT_TO_TYPE = "event.type";

    /**
     * The field is public so tests can call getBeansOfType on the context directly; building the
     * host starts the context.
     */
    public final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(RecordEventsFunctionsSpringConfig.class);

    public <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    /**
     * Arguments reach the function positionally, in the order given.
     */
    public Value eval(Id functionId, Value... arguments) {
        return bean(FunctionSupplier.class).get(functionId).eval(EvalPath.ROOT, arguments, AppianScriptContextBuilder.init().buildTop());
    }

    /**
     * RecordEventsCfgService is fetched by its raw class and cast. The type argument is erased at
     * run time, so this cast does not check it.
     */
    @SuppressWarnings("unchecked")
    public RecordEventsCfgService<Value<?>> cfgService() {
        return bean(RecordEventsCfgService.class);
    }

    /**
     * The name doubles as the source field name. Strings get length 255 and every other type gets
     * 0.
     */
    public static ReadOnlyRecordSourceField field(String uuid, String name, Type<?> type, boolean isRecordId) {
        return new ReadOnlyRecordSourceField(uuid, name, name, type.getQName(), type == Type.STRING ? 255 : 0, isRecordId);
    }

    /** Case 10 has many events (case.id to event.caseId); each event has one type (event.typeId to eventType.key). */
    public TestHost registerCaseEventAndEventType() {
        RecordTypeDefinitionService recordTypes = bean(RecordTypeDefinitionService.class);
        // Tests pass the ids 10, 20 and 30 to the by-id functions, for example 10 to reach case's
        // configuration and 20 for a type without one.
        recordTypes.register(10L, CASE, "cases@ds", List.of(field("case.id", "id", Type.INTEGER, true),
                        field("case.name", "name", Type.STRING, false), field("case.priority", "priority", Type.STRING, false)),
                List.of(new ReadOnlyRecordRelationship(CASE_TO_EVENTS, "events", RelationshipType.ONE_TO_MANY, "case.id", EVENT, "event.caseId")));
        // event.day (DATE) and event.flag (BOOLEAN) are not named by configureRecordEvents. The
        // service test switches the timestamp field to event.day.
        recordTypes.register(20L, EVENT, "events@ds", List.of(field("event.id", "id", Type.INTEGER, true),
                        field("event.caseId", "caseId", Type.INTEGER, false), field("event.typeId", "typeId", Type.INTEGER, false),
                        field("event.on", "occurredOn", Type.TIMESTAMP, false), field("event.by", "performedBy", Type.USERNAME, false),
                        field("event.automation", "automation", Type.INTEGER, false), field("event.day", "day", Type.DATE, false),
                        field("event.flag", "flagged", Type.BOOLEAN, false)),
                List.of(new ReadOnlyRecordRelationship(EVENT_TO_TYPE, "type", RelationshipType.MANY_TO_ONE, "event.typeId", EVENT_TYPE, "eventType.key")));
        recordTypes.register(30L, EVENT_TYPE, "event_types@ds", List.of(field("eventType.key", "key", Type.INTEGER, true),
                field("eventType.name", "name", Type.STRING, false)), List.of());
        return this;
    }

    /** Links the three record types registered by registerCaseEventAndEventType; gives the configuration's id. */
    public Long configureRecordEvents() {
        RecordEventsCfgService<Value<?>> service = cfgService();
        // Every field uuid here belongs to a record type registered above: event.on and event.by
        // on event, eventType.name on eventType.
        return service.create(service.builder().baseRecordTypeUuid(CASE).eventRecordTypeUuid(EVENT).eventTypeRecordTypeUuid(EVENT_TYPE)
                .eventTimestampFieldUuid("event.on").eventUserFieldUuid("event.by").eventTypeRelationshipUuid(EVENT_TO_TYPE)
                .eventTypeValueFieldUuid("eventType.name").eventAutomationIdentifierFieldUuid("event.automation").build());
    }

    @Override
    public void close() {
        context.close();
    }
}
