// The host's part: starts the module's Spring context, fills the platform stand-ins with sample data and runs each job once.
package com.torneno.recordevents.example;

import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.datasources.DataSourceConnector;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.ix.analysis.index.DesignObjectSearchService;
import com.torneno.ix.analysis.index.IaType;
import com.torneno.ix.analysis.index.TypedUuid;
import com.torneno.ix.binding.BreadcrumbText;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataProviderFactory;
import com.torneno.object.AppianObjectService;
import com.torneno.object.selector.SelectId;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordevents.RecordEventsFunctionsSpringConfig;
import com.torneno.recordevents.functions.ConvertAutomationIdToTypeFunction;
import com.torneno.recordevents.functions.ConvertAutomationIdToTypeInternalFunction;
import com.torneno.recordevents.functions.ConvertAutomationTypeToIdFunction;
import com.torneno.recordevents.functions.GetEventRecordDependentProcessModelsFunction;
import com.torneno.recordevents.functions.GetOrderedAutomationIdsFunction;
import com.torneno.recordevents.functions.GetOrderedAutomationLocalizedNamesFunction;
import com.torneno.recordevents.functions.GetOrderedAutomationNamesFunction;
import com.torneno.recordevents.functions.GetRecordEventsCfgByBaseRecordTypeIdFunction;
import com.torneno.recordevents.functions.GetRecordEventsCfgByBaseRecordTypeUuidFunction;
import com.torneno.recordevents.functions.GetRecordEventsCfgByEventRecordTypeUuidFunction;
import com.torneno.recordevents.functions.GetRecordEventsCfgIdFunction;
import com.torneno.recordevents.mining.RecordEventsLogMiningDataProviderFactory;
import com.torneno.recordevents.mining.RecordsCaseAttributesMiningDataProviderFactory;
import com.torneno.recordevents.persistence.RecordEventsCfgService;
import com.torneno.recordevents.reactions.GenerateRecordEventReaction;
import com.torneno.type.AppianTypeLong;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Entry point only: the private constructor stops instantiation, and every step of the run lives
 * in the static main.
 */
public final class RecordEventsExample {
    /**
     * One name ties three things together: the suffix of each record type's source
     * ("orders@example-datasource"), the connection looked up from DataSourceConnector, and the
     * recipe's dataSourceUuid, so changing it here keeps all three in step.
     */
    private static final String DATASOURCE = "example-datasource";

    private RecordEventsExample() {
    }

    public static void main(String[] args) throws Exception {
        // main works in a fixed order: register record types, create the configuration, load rows
        // and design dependencies, then call the functions, the reaction and the mining factories,
        // so each later step finds what the earlier ones put in place. Try-with-resources closes
        // the context when the run ends or throws.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(RecordEventsFunctionsSpringConfig.class)) {
            RecordTypeDefinitionService recordTypes = context.getBean(RecordTypeDefinitionService.class);
            recordTypes.register(1L, "order", "orders@" + DATASOURCE,
                    List.of(field("order.id", "id", Type.INTEGER, true), field("order.status", "status", Type.STRING, false)),
                    List.of(new ReadOnlyRecordRelationship("order.events", "events", RelationshipType.ONE_TO_MANY, "order.id", "event", "event.orderId")));
            // The event type's field uuids event.on (TIMESTAMP), event.by (USERNAME) and
            // event.automation (INTEGER) are the ones the configuration names below. Its
            // MANY_TO_ONE relationship event.type, from event.typeId to eventType.id, is the
            // configuration's event type relationship.
            recordTypes.register(2L, "event", "order_events@" + DATASOURCE,
                    List.of(field("event.id", "id", Type.INTEGER, true), field("event.orderId", "orderId", Type.INTEGER, false),
                            field("event.typeId", "typeId", Type.INTEGER, false), field("event.on", "occurredOn", Type.TIMESTAMP, false),
                            field("event.by", "performedBy", Type.USERNAME, false), field("event.automation", "automation", Type.INTEGER, false)),
                    List.of(new ReadOnlyRecordRelationship("event.type", "type", RelationshipType.MANY_TO_ONE, "event.typeId", "eventType", "eventType.id")));
            // The key field's uuid is eventType.id but its name is "key"; the relationship above
            // and the rows below both refer to it by uuid. The event type has no relationships of
            // its own.
            recordTypes.register(3L, "eventType", "order_event_types@" + DATASOURCE,
                    List.of(field("eventType.id", "key", Type.INTEGER, true), field("eventType.name", "name", Type.STRING, false)), List.of());

            RecordEventsCfgService<?> service = context.getBean(RecordEventsCfgService.class);
            // Every uuid passed to the builder must match a record type, field or relationship
            // registered above. The configuration uses the event type's name field as the event's
            // type value.
            service.create(service.builder().baseRecordTypeUuid("order").eventRecordTypeUuid("event").eventTypeRecordTypeUuid("eventType")
                    .eventTimestampFieldUuid("event.on").eventUserFieldUuid("event.by").eventTypeRelationshipUuid("event.type")
                    .eventTypeValueFieldUuid("eventType.name").eventAutomationIdentifierFieldUuid("event.automation").build());

            QueryRecordTypeFunctionExecutor syncedRecords = context.getBean(QueryRecordTypeFunctionExecutor.class);
            // Rows are keyed by field uuid, not by field name. Order 1 is Open and order 2 is
            // Closed.
            syncedRecords.loadRows("order", List.of(Map.of("order.id", 1, "order.status", "Open"), Map.of("order.id", 2, "order.status", "Closed")));
            syncedRecords.loadRows("eventType", List.of(Map.of("eventType.id", 1, "eventType.name", "Placed"), Map.of("eventType.id", 2, "eventType.name", "Shipped")));
            // Order 1 gets two events (Placed, then Shipped) and order 2 gets one. The automation
            // values 1 and 2 are the ids that the automation tests label None and RPA.
            syncedRecords.loadRows("event", List.of(
                    event(1, 1, 1, "2026-01-05 09:00:00", "ann", 1), event(2, 1, 2, "2026-01-06 10:30:00", "bot", 2),
                    event(3, 2, 1, "2026-01-07 11:00:00", "ann", 1)));

            context.getBean(DesignObjectSearchService.class).addDependency(new TypedUuid(IaType.PROCESS_MODEL, "pm-fulfil"),
                    new TypedUuid(IaType.RECORD_TYPE, "order"), null);
            context.getBean(DesignObjectSearchService.class).addDependency(new TypedUuid(IaType.PROCESS_MODEL, "pm-fulfil"),
                    new TypedUuid(IaType.RECORD_TYPE, "event"), BreadcrumbText.recordEventsPmNodeCustomInput);
            // The dependent-models function reports the name, edit link, modification time and
            // modifier registered here. The dependent-models test expects no result for a model
            // that has dependencies but no registered properties.
            context.getBean(AppianObjectService.class).register(SelectId.buildUuidReference(AppianTypeLong.PROCESS_MODEL, "pm-fulfil"),
                    Map.of(ObjectPropertyName.NAME, "Fulfil Order", ObjectPropertyName.EDIT_LINK, "/design/pm-fulfil",
                            ObjectPropertyName.MODIFIED_AT, "2026-01-02", ObjectPropertyName.MODIFIER, "ann"));

            FunctionSupplier functions = context.getBean(FunctionSupplier.class);
            // A list of ids gives a list of labels, so [1, 2] becomes ["None", "RPA"] as the
            // automation tests expect.
            run(functions, ConvertAutomationIdToTypeFunction.FN_ID, Type.LIST_OF_INTEGER.valueOf(new Integer[]{1, 2}));
            // The internal variant's second argument is TRUE, so the unknown id 9 comes back as
            // the text "9" instead of null.
            run(functions, ConvertAutomationIdToTypeInternalFunction.FN_ID, Type.INTEGER.valueOf(9), Value.TRUE);
            // The lookup goes by name, not label: "AI" gives 3.
            run(functions, ConvertAutomationTypeToIdFunction.FN_ID, Type.STRING.valueOf("AI"));
            run(functions, GetOrderedAutomationNamesFunction.FN_ID);
            run(functions, GetOrderedAutomationIdsFunction.FN_ID);
            run(functions, GetOrderedAutomationLocalizedNamesFunction.FN_ID);
            run(functions, GetRecordEventsCfgByBaseRecordTypeIdFunction.FN_ID, Type.INTEGER.valueOf(1));
            run(functions, GetRecordEventsCfgByBaseRecordTypeUuidFunction.FN_ID, Type.STRING.valueOf("order"));
            run(functions, GetRecordEventsCfgByEventRecordTypeUuidFunction.FN_ID, Type.STRING.valueOf("event"));
            // The argument is a record type id, not a configuration id; the result is the id of
            // the configuration whose base type is record type 1.
            run(functions, GetRecordEventsCfgIdFunction.FN_ID, Type.INTEGER.valueOf(1));
            // Only one configuration exists, with base type "order", so this prints 1.
            System.out.println("base record types with events: " + service.getUniqueBaseRecordTypeCount());
            // The base uuid comes first and the event uuid second. With the two dependencies
            // above, this lists pm-fulfil.
            run(functions, GetEventRecordDependentProcessModelsFunction.FN_ID, Type.STRING.valueOf("order"), Type.STRING.valueOf("event"));

            // The table named by the order record type's source is created in the same data source
            // the recipe targets, before the reaction runs; the recipe relates approval.orderId to
            // order.id.
            try (Connection connection = context.getBean(DataSourceConnector.class).getConnection(DATASOURCE);
                 Statement statement = connection.createStatement()) {
                statement.execute("CREATE TABLE orders (id INTEGER PRIMARY KEY, status VARCHAR(50))");
            }
            // Under "RECORD_TYPE", each new record type is keyed by its uuid. tableOrder puts
            // approvalType (1) before approval (2), whose typeId relates to it. tableValues seeds
            // the approvalType name column with "Manual" and "Automatic". Each relationship built
            // by the helper is MANY_TO_ONE from the new type to an existing one.
            Value recipe = Value.valueOf(Map.of("RECORD_TYPE", Map.of(
                    "approvalType", Map.of("uuid", "approvalType", "name", "Approval Type", "tableName", "order_approval_types",
                            "dataSourceUuid", DATASOURCE, "shouldCreateTable", true, "tableOrder", 1,
                            "fields", List.of(recipeField("approvalType.id", "id", Type.INTEGER, true), recipeField("approvalType.name", "name", Type.STRING, false)),
                            "tableValues", List.of(Map.of("recordFieldName", "name", "columnValues", List.of("Manual", "Automatic")))),
                    "approval", Map.of("uuid", "approval", "name", "Approval", "tableName", "order_approvals",
                            "dataSourceUuid", DATASOURCE, "shouldCreateTable", true, "tableOrder", 2,
                            "fields", List.of(recipeField("approval.id", "id", Type.INTEGER, true), recipeField("approval.typeId", "typeId", Type.INTEGER, false),
                                    recipeField("approval.orderId", "orderId", Type.INTEGER, false)),
                            "relationships", List.of(relationship("approval.type", "approval.typeId", "approvalType", "approvalType.id"),
                                    relationship("approval.order", "approval.orderId", "order", "order.id"))))));
            // The reaction receives its arguments positionally as one Value array: the recipe,
            // then two strings, an integer and two more strings, the last being the base record
            // type uuid "order".
            System.out.println("re_generate: " + context.getBean(GenerateRecordEventReaction.class).activate(new Value[]{recipe,
                    Type.STRING.valueOf("approvals-recipe"), Type.STRING.valueOf("app-1"), Type.INTEGER.valueOf(1),
                    Type.STRING.valueOf("Order"), Type.STRING.valueOf("order")}));

            // The event-log factory takes the event record type first and the base type second;
            // the case-attributes factory on the next line takes the reverse order.
            mine(context.getBean(RecordEventsLogMiningDataProviderFactory.class), "event", "order");
            mine(context.getBean(RecordsCaseAttributesMiningDataProviderFactory.class), "order", "event");
        }
    }

    /**
     * Only the two record type uuids are supplied; the four lists are empty and the last two
     * arguments are null. Rows are printed through the callback as they are retrieved.
     */
    private static void mine(MiningDataProviderFactory factory, String dataSourceUuid, String companionUuid) throws Exception {
        MiningDataProvider provider = factory.getDataProviderForUuid(dataSourceUuid, companionUuid, List.of(), List.of(), List.of(), List.of(), null, null);
        System.out.println(provider.getType() + " semantics: " + provider.getSemantics());
        provider.retrieveDataRows(row -> System.out.println(provider.getType() + " row: " + row));
        System.out.println(provider.getType() + " metrics: " + provider.getProductMetrics());
    }

    private static void run(FunctionSupplier functions, Id id, Value... arguments) {
        System.out.println(id + ": " + functions.get(id).eval(EvalPath.ROOT, arguments, AppianScriptContextBuilder.init().buildTop()));
    }

    /**
     * The name doubles as the source field name. Strings get length 255 and every other type gets
     * 0.
     */
    private static ReadOnlyRecordSourceField field(String uuid, String name, Type<?> type, boolean isRecordId) {
        return new ReadOnlyRecordSourceField(uuid, name, name, type.getQName(), type == Type.STRING ? 255 : 0, isRecordId);
    }

    /**
     * Each row is keyed by field uuid. Timestamp.valueOf needs the "yyyy-mm-dd hh:mm:ss" form and
     * throws IllegalArgumentException on anything else.
     */
    private static Map<String, Object> event(int id, int orderId, int typeId, String on, String by, int automation) {
        return Map.of("event.id", id, "event.orderId", orderId, "event.typeId", typeId, "event.on", Timestamp.valueOf(on),
                "event.by", by, "event.automation", automation);
    }

    /**
     * The qName is passed as text, and isUnique mirrors isRecordId, so only id fields are marked
     * unique.
     */
    private static Map<String, Object> recipeField(String uuid, String name, Type<?> type, boolean isRecordId) {
        return Map.of("uuid", uuid, "name", name, "sourceFieldName", name, "qName", type.getQName().toString(),
                "isRecordId", isRecordId, "isUnique", isRecordId);
    }

    /**
     * Every relationship built here is MANY_TO_ONE. The uuid is reused as its name, and the target
     * uuid as the target's name.
     */
    private static Map<String, Object> relationship(String uuid, String sourceField, String target, String targetField) {
        return Map.of("uuid", uuid, "name", uuid, "relationshipType", RelationshipType.MANY_TO_ONE.name(), "sourceRecordTypeFieldUuid", sourceField,
                "targetRecordTypeUuid", target, "targetRecordTypeName", target, "targetRecordTypeFieldUuid", targetField);
    }
}
