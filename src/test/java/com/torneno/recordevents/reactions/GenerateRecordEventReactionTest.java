/*
 * Tests the reaction that takes a recipe of record types, creates their tables, sequences and seed
 * values in a datasource, and returns a dictionary with success, error, documentID and value
 * entries. Each test registers a case record type backed by a cases table in a datasource with a
 * random name. It then calls the reaction through generate with a recipe built by the helpers
 * below. The success test reads the returned JSON and the database's information schema, while the
 * failure test makes four calls in a row that fail with different errors.
 */
package com.torneno.recordevents.reactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.codelessdatamodeling.services.CodelessDataModelingManager;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.datasources.DataSourceConnector;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.recordevents.DatabaseBackedObjectGenerationErrorCode;
import com.torneno.recordevents.TestHost;
import com.torneno.tracing.SafeTracer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GenerateRecordEventReactionTest {
    /**
     * A random name for each test instance, so no other test uses the same datasource name.
     */
    private final String datasource = "ds_" + UUID.randomUUID().toString().replace("-", "");
    private TestHost host;

    @BeforeEach
    void start() throws SQLException {
        host = new TestHost();
        // The base record type that the recipe's case relationship targets; most calls pass its
        // uuid "case" as the base.
        host.bean(RecordTypeDefinitionService.class).register(10L, "case", "cases@" + datasource,
                List.of(TestHost.field("case.id", "id", Type.INTEGER, true), TestHost.field("case.name", "name", Type.STRING, false)), List.of());
        // The events' many-to-one case relationship points at case.id, which maps to this table's
        // id column.
        query("CREATE TABLE cases (id INTEGER PRIMARY KEY, name VARCHAR(100))");
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * Runs any statement on a fresh connection from the connector; when the statement yields no
     * result set, as with CREATE TABLE, the list stays empty. Each row holds its column values in
     * 1-based index order.
     */
    private List<List<Object>> query(String sql) throws SQLException {
        try (Connection connection = host.bean(DataSourceConnector.class).getConnection(datasource);
             Statement statement = connection.createStatement()) {
            List<List<Object>> rows = new ArrayList<>();
            if (statement.execute(sql)) {
                try (ResultSet resultSet = statement.getResultSet()) {
                    while (resultSet.next()) {
                        List<Object> row = new ArrayList<>();
                        for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                            row.add(resultSet.getObject(i));
                        }
                        rows.add(row);
                    }
                }
            }
            return rows;
        }
    }

    private static Map<String, Object> field(String uuid, String name, String typeName, boolean isRecordId, boolean isUnique) {
        // Copied into a HashMap because Map.of is immutable and Text fields still need a length;
        // the qName is the type name after the portable namespace in braces.
        Map<String, Object> field = new HashMap<>(Map.of("uuid", uuid, "name", name, "sourceFieldName", name,
                "qName", "{" + Type.NAMESPACE + "}" + typeName, "isRecordId", isRecordId, "isUnique", isUnique));
        if (typeName.equals("Text")) {
            // Text columns get 80 characters, which the success test reads back as the maximum
            // length of re_event_type.name.
            field.put("sourceFieldLength", 80);
        }
        return field;
    }

    private static Map<String, Object> manyToOne(String uuid, String sourceField, String target, String targetField) {
        // The relationship's uuid doubles as its name, and the target uuid doubles as the target
        // name.
        return Map.of("uuid", uuid, "name", uuid, "relationshipType", "MANY_TO_ONE", "sourceRecordTypeFieldUuid", sourceField,
                "targetRecordTypeUuid", target, "targetRecordTypeName", target, "targetRecordTypeFieldUuid", targetField);
    }

    /**
     * The event type's name field takes the given type, so one test can pass "Time", which the
     * conversion step rejects.
     */
    private Map<String, Object> recipe(String eventTypeNameType) {
        // tableValues seed the name column with two rows, and in the success test they get ids 1
        // and 2 in list order.
        Map<String, Object> eventType = new HashMap<>(Map.of("uuid", "eventType", "name", "Event Type", "tableName", "re_event_type",
                "dataSourceUuid", datasource, "shouldCreateTable", true, "tableOrder", 1,
                "fields", List.of(field("eventType.id", "id", "Integer", true, true), field("eventType.name", "name", eventTypeNameType, false, true)),
                "tableValues", List.of(Map.of("recordFieldName", "name", "columnValues", List.of("Created", "Closed")))));
        Map<String, Object> event = Map.of("uuid", "event", "name", "Event", "tableName", "re_event",
                "dataSourceUuid", datasource, "shouldCreateTable", true, "tableOrder", 2,
                "fields", List.of(field("event.id", "id", "Integer", true, true), field("event.typeId", "typeId", "Integer", false, false),
                        field("event.caseId", "caseId", "Integer", false, false), field("event.on", "occurredOn", "Datetime", false, false),
                        field("event.by", "performedBy", "User", false, false)),
                "relationships", List.of(manyToOne("event.type", "event.typeId", "eventType", "eventType.id"),
                        manyToOne("event.case", "event.caseId", "case", "case.id")));
        // With shouldCreateTable false, the note gets neither a table nor a sequence name.
        Map<String, Object> note = Map.of("uuid", "note", "name", "Note", "tableName", "re_note", "dataSourceUuid", datasource,
                "shouldCreateTable", false, "fields", List.of(field("note.id", "id", "Integer", true, true)));
        // The insertion order event, note, eventType differs from the tableOrder values, which are
        // 2 for the event and 1 for its type.
        Map<String, Object> recordTypes = new LinkedHashMap<>();
        recordTypes.put("event", event);
        recordTypes.put("note", note);
        recordTypes.put("eventType", eventType);
        return Map.of("RECORD_TYPE", recordTypes);
    }

    private Dictionary generate(Map<String, Object> recipe, String appUuid, String baseRecordTypeUuid) {
        // Six arguments: recipe, recipe id, app uuid, 7, the text Case, and the base record type
        // uuid; the result wraps a Dictionary.
        Value result = host.bean(GenerateRecordEventReaction.class).activate(new Value[]{Value.valueOf(recipe), Type.STRING.valueOf("recipe-1"),
                Type.STRING.valueOf(appUuid), Type.INTEGER.valueOf(7), Type.STRING.valueOf("Case"), Type.STRING.valueOf(baseRecordTypeUuid)});
        return (Dictionary) result.getValue();
    }

    private List<String> tracedErrorCodes() {
        // Collects every tag of that name recorded on the host's tracer so far, in order, across
        // all calls in the test.
        return host.bean(SafeTracer.class).getTags().stream().filter(tag -> tag.tag().equals("recordEventsErrorCodes"))
                .map(SafeTracer.TracedTag::value).toList();
    }

    @Test
    void createsTheTablesInTheDatasourceAndTheDesignObjects() throws SQLException {
        Dictionary result = generate(recipe("Text"), "app-1", "case");

        assertEquals(Boolean.TRUE, result.get("success"));
        assertNotNull(result.get("documentID"));
        JsonObject generation = JsonParser.parseString((String) result.get("value")).getAsJsonObject();
        Map<String, String> sequenceNames = new HashMap<>();
        // Maps each generated object's recipeObjectId to its sequence name, or to null when its
        // metadata has none.
        generation.getAsJsonArray("objects").forEach(object -> {
            JsonObject metadata = object.getAsJsonObject().getAsJsonObject("metadata");
            sequenceNames.put(object.getAsJsonObject().get("recipeObjectId").getAsString(),
                    metadata.has("sequenceName") ? metadata.get("sequenceName").getAsString() : null);
        });
        assertEquals("RE_EVENT_TYPE_SQ", sequenceNames.get("eventType"));
        assertEquals("RE_EVENT_SQ", sequenceNames.get("event"));
        assertNull(sequenceNames.get("note"));

        // The User field is stored as character varying and Datetime as timestamp, and the
        // information schema reports names in upper case.
        assertEquals(List.of(List.of("ID", "INTEGER"), List.of("TYPEID", "INTEGER"), List.of("CASEID", "INTEGER"),
                        List.of("OCCURREDON", "TIMESTAMP"), List.of("PERFORMEDBY", "CHARACTER VARYING")),
                query("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'RE_EVENT' ORDER BY ORDINAL_POSITION"));
        assertEquals(List.of(List.of("NAME", 80L)), query("SELECT COLUMN_NAME, CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE TABLE_NAME = 'RE_EVENT_TYPE' AND DATA_TYPE = 'CHARACTER VARYING'"));
        // Sorted by type: two foreign keys for the type and case relationships, one primary key
        // per created table, and one unique constraint for the event type's name, the only unique
        // field that is not a record id.
        assertEquals(List.of(List.of("FOREIGN KEY"), List.of("FOREIGN KEY"), List.of("PRIMARY KEY"), List.of("PRIMARY KEY"), List.of("UNIQUE")),
                query("SELECT CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_NAME LIKE 'RE_%' ORDER BY CONSTRAINT_TYPE"));
        assertEquals(List.of(List.of(1, "Created"), List.of(2, "Closed")), query("SELECT id, name FROM re_event_type ORDER BY id"));
        assertEquals(List.of(List.of("RE_EVENT_SQ"), List.of("RE_EVENT_TYPE_SQ")),
                query("SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES ORDER BY SEQUENCE_NAME"));
        assertEquals(List.of(), query("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'RE_NOTE'"));
    }

    @Test
    void failuresOfEachStep() throws SQLException {
        // With Time as the name type, conversion fails, and no RE_ table exists in the PUBLIC
        // schema afterwards.
        Dictionary unsupported = generate(recipe("Time"), "app-1", "case");
        assertEquals(Boolean.FALSE, unsupported.get("success"));
        assertEquals(DatabaseBackedObjectGenerationErrorCode.CONVERT_RECIPE_TO_DTO_ERROR.toString(), unsupported.get("error"));
        assertEquals(List.of(), query("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME LIKE 'RE_%'"));

        Dictionary unknownBase = generate(recipe("Text"), "app-1", "no-such-record-type");
        assertEquals(Boolean.FALSE, unknownBase.get("success"));
        assertEquals(DatabaseBackedObjectGenerationErrorCode.GENERIC_ERROR.toString(), unknownBase.get("error"));
        // After two failed calls, the tracer holds these two codes in this order.
        assertEquals(List.of("DBOG_1_001", "DBOG_0_000"), tracedErrorCodes());

        Dictionary blankApp = generate(recipe("Text"), " ", "case");
        assertEquals(Boolean.FALSE, blankApp.get("success"));
        // Here error is a String array of JSON objects, unlike the plain text the other failures
        // return.
        String[] errors = (String[]) blankApp.get("error");
        assertEquals("APP_UUID_REQUIRED", JsonParser.parseString(errors[0]).getAsJsonObject().get("code").getAsString());
        // A document id is returned even though the call failed.
        assertNotNull(blankApp.get("documentID"));

        // These are the same inputs as in the success test, but after three failed calls on this
        // datasource the call fails at publishing SQL.
        Dictionary again = generate(recipe("Text"), "app-1", "case");
        assertEquals(Boolean.FALSE, again.get("success"));
        assertTrue(again.get("error").toString().startsWith("Failed to publish SQL"), again.toString());
        // The saved SQL document still holds both CREATE TABLE statements, and this failure
        // returns no value entry.
        String combined = host.bean(CodelessDataModelingManager.class).getSqlDocumentText(((Integer) again.get("documentID")).longValue());
        assertTrue(combined.contains("CREATE TABLE re_event_type (") && combined.contains("CREATE TABLE re_event ("), combined);
        assertFalse(again.containsKey("value"));
    }
}
