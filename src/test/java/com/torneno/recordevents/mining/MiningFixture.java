/*
 * Builds a TestHost with case, event and event-type record types and loads its synced rows through
 * the query executor. It also holds the helpers the mining provider tests share for building rows,
 * events and filters and for draining a provider. start must run first in each test; the other
 * helpers work on plain values or on a provider made from that host.
 */
package com.torneno.recordevents.mining;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningDataConsumer;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningProcessFilterOperator;
import com.torneno.miningdatasync.data.MiningProcessProviderFilter;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.recordevents.TestHost;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synced rows for the case, event and event-type record types of TestHost: three cases (the third
 * without events), two event types, and five events: e1 complete, e2 without a day, e3 without a
 * timestamp, e4 without a type, e5 whose case does not exist.
 */
final class MiningFixture {
    private MiningFixture() {
    }

    /**
     * Record types are registered and record events configured before any rows are loaded, and
     * each loadRows call targets one record type.
     */
    static TestHost start() {
        TestHost host = new TestHost().registerCaseEventAndEventType();
        host.configureRecordEvents();
        QueryRecordTypeFunctionExecutor rows = host.bean(QueryRecordTypeFunctionExecutor.class);
        rows.loadRows(TestHost.CASE, List.of(row("case.id", 1, "case.name", "Alpha", "case.priority", "High"),
                row("case.id", 2, "case.name", "Beta", "case.priority", "Low"), row("case.id", 3, "case.name", "Gamma", "case.priority", "High")));
        rows.loadRows(TestHost.EVENT_TYPE, List.of(row("eventType.key", 1, "eventType.name", "Created"), row("eventType.key", 2, "eventType.name", "Closed")));
        // Arguments run id, case, type, timestamp, user, automation, day, flag; only event 1 is
        // flagged.
        rows.loadRows(TestHost.EVENT, List.of(
                event(1, 1, 1, "2026-01-01 08:00:00", "ann", 1, "2026-01-01", true),
                event(2, 1, 2, "2026-01-02 09:00:00", "bot", 2, null, false),
                event(3, 2, 1, null, "ann", 1, "2026-01-03", false),
                event(4, 2, null, "2026-01-04 10:00:00", "ann", null, "2026-01-04", false),
                event(5, 99, 1, "2026-01-05 11:00:00", "ann", 1, "2026-01-05", false)));
        return host;
    }

    /** A row from key-value pairs; a null value leaves its key out, as a synced row has no value for it. */
    static Map<String, Object> row(Object... keysAndValues) {
        // Keys sit at even indexes and their values follow them.
        Map<String, Object> row = new HashMap<>();
        // An odd number of arguments makes the last key read past the array and throw
        // ArrayIndexOutOfBoundsException; each key must be a String or the cast fails.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                row.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return row;
    }

    /**
     * Turns the text timestamp and day into java.sql Timestamp and Date, so they must use the
     * yyyy-mm-dd hh:mm:ss and yyyy-mm-dd forms those valueOf methods accept; a null string passes
     * null on, and row then leaves that key out.
     */
    static Map<String, Object> event(int id, int caseId, Integer typeId, String on, String by, Integer automation, String day, boolean flagged) {
        return row("event.id", id, "event.caseId", caseId, "event.typeId", typeId, "event.on", on == null ? null : Timestamp.valueOf(on),
                "event.by", by, "event.automation", automation, "event.day", day == null ? null : Date.valueOf(day), "event.flag", flagged);
    }

    /**
     * Wraps both operands as portable values and passes the integer type name as the last argument
     * whatever the operands' types; callers pass null for secondValue except with BETWEEN.
     */
    static MiningProcessProviderFilter filter(String field, MiningProcessFilterOperator operator, Object value, Object secondValue) {
        return new MiningProcessProviderFilter(field, operator, Value.valueOf(value), Value.valueOf(secondValue), Type.INTEGER.toString());
    }

    /**
     * Collects every row the provider hands to the consumer, then sorts by the text of the Id
     * column, so ids compare as strings: with ids 2 and 10, "10" would come before "2". The
     * fixture's ids run 1 to 5, so they also sort as numbers would.
     */
    static List<Map<String, Object>> retrieve(MiningDataProvider provider) {
        List<Map<String, Object>> rows = new ArrayList<>();
        MiningDataConsumer consumer = rows::add;
        provider.retrieveDataRows(consumer);
        rows.sort((left, right) -> String.valueOf(left.get("Id")).compareTo(String.valueOf(right.get("Id"))));
        return rows;
    }
}
