/*
 * Tests the provider that turns synced event rows into an event log keyed by case, built by the
 * factory from the fixture's event type and case type. Each test starts a fresh host with the
 * fixture rows and closes it afterwards. Providers come from one helper that takes user-selected
 * fields plus event and case filters, and their rows are drained and sorted by id through the
 * fixture. The tests cover semantics, row shape, exclusions for required semantics, filters, a
 * clock-dependent date filter, uniqueness validation, configuration errors and the dump file.
 */
package com.torneno.recordevents.mining;

import static com.torneno.miningdatasync.data.MiningDataSemanticType.ACTION;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.AUTOMATION_TYPE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CASE_ID;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CATEGORIAL_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.COMPLETE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.EVENT_USER;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;
import static com.torneno.recordevents.mining.MiningFixture.event;
import static com.torneno.recordevents.mining.MiningFixture.filter;
import static com.torneno.recordevents.mining.MiningFixture.retrieve;
import static com.torneno.recordevents.mining.MiningFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataSemantic;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcessAlertType;
import com.torneno.miningdatasync.data.MiningProcessFilterOperator;
import com.torneno.miningdatasync.data.MiningProcessProviderFilter;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.recordevents.TestHost;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

class RecordEventsLogMiningDataProviderTest {
    /**
     * System property that picks the retrieval path. The tests treat the unset state as one path
     * and "false" as the other, which returns booleans as they are.
     */
    private static final String STREAM_TOGGLE = "ae.mining-data-flow.stream-record-data";
    private TestHost host;
    private RecordEventsLogMiningDataProviderFactory factory;

    @BeforeEach
    void start() {
        host = MiningFixture.start();
        factory = host.bean(RecordEventsLogMiningDataProviderFactory.class);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * The event type is the record type and the case type is the one related to it; the three
     * empty lists leave out other selections, and null filters apply no filtering.
     */
    private MiningDataProvider provider(List<MiningUserSelectedField> fields, MiningProcessProviderFilters filters, MiningProcessProviderFilters caseFilters)
            throws Exception {
        return factory.getDataProviderForUuid(TestHost.EVENT, TestHost.CASE, fields, List.of(), List.of(), List.of(), filters, caseFilters);
    }

    /**
     * Selects a field by path with an optional semantic override; the other three constructor
     * arguments stay null.
     */
    private static MiningUserSelectedField selected(String path, MiningDataSemanticType override) {
        return new MiningUserSelectedField(path, override, null, null, null);
    }

    /**
     * Returns the Id column of each row in the fixture's string-sorted order.
     */
    private List<Object> ids(List<MiningUserSelectedField> fields, MiningProcessProviderFilters filters, MiningProcessProviderFilters caseFilters)
            throws Exception {
        return retrieve(provider(fields, filters, caseFilters)).stream().map(row -> row.get("Id")).toList();
    }

    @Test
    void providesTheEventLogOfEventsWithACase() throws Exception {
        MiningDataProvider provider = provider(List.of(), null, null);

        assertEquals(MiningDataProvider.ProviderType.EVENT, provider.getType());
        // The merge function keeps the first semantic when two share a name, so duplicate names do
        // not make toMap throw.
        Map<String, MiningDataSemanticType> semantics = provider.getSemantics().stream()
                .collect(Collectors.toMap(MiningDataSemantic::getName, MiningDataSemantic::getSemanticType, (a, b) -> a));
        assertEquals(CASE_ID, semantics.get("Case Id"));
        assertEquals(START, semantics.get("Occurred On"));
        assertEquals(EVENT_USER, semantics.get("Performed By"));
        assertEquals(ACTION, semantics.get("Name"));
        assertEquals(AUTOMATION_TYPE, semantics.get("Automation"));
        // Eight event fields plus the key and name reached through the event.type relationship;
        // the factory's field-info count below checks the same ten.
        assertEquals(Set.of("event.id", "event.caseId", "event.typeId", "event.on", "event.by", "event.automation", "event.day", "event.flag",
                "event.type/eventType.key", "event.type/eventType.name"),
                provider.getSelectedFieldInfos().stream().map(MiningDataFieldInfo::getFieldPath).collect(Collectors.toSet()));

        List<Map<String, Object>> rows = retrieve(provider);
        // Event 5 drops out because case 99 does not exist, and that single drop is what the
        // excluded-by-filter metric counts.
        assertEquals(List.of(1, 2, 3, 4), rows.stream().map(row -> row.get("Id")).toList());
        // On this path dates come out as month/day/year text and a true flag as 1, while event 3's
        // missing timestamp comes out as an empty string.
        assertEquals("01/01/2026", rows.get(0).get("Day"));
        assertEquals(1, rows.get(0).get("Flagged"));
        assertEquals("Created", rows.get(0).get("Name"));
        assertEquals("", rows.get(2).get("Occurred On"));
        assertEquals(1L, provider.getProductMetrics().numberOfRowsExcludedByFilter());
        assertEquals(4, provider.countDataRows());
        assertEquals(4, factory.countDataRows(TestHost.EVENT, TestHost.CASE, List.of(), List.of(), null, null, List.of(), List.of()));
        assertEquals(10, factory.getFieldInfosForFieldPaths(TestHost.EVENT, TestHost.CASE, List.of(), List.of()).size());
        // Each row's keys are exactly the provider's data row keys.
        assertEquals(Set.copyOf(provider.getDataRowKeys()), rows.get(0).keySet());
    }

    @Test
    void pagedPathGivesTheSameRowsWithBooleansAsTheyAre() throws Exception {
        // Taken before the property is set, so these rows come from the default path.
        List<Map<String, Object>> streamed = retrieve(provider(List.of(), null, null));
        System.setProperty(STREAM_TOGGLE, "false");
        try {
            List<Map<String, Object>> paged = retrieve(provider(List.of(), null, null));
            assertEquals(Boolean.TRUE, paged.get(0).get("Flagged"));
            // Mapping true to 1 and false to 0 makes the paged rows comparable to the default
            // rows, whose flags are already numbers.
            paged.forEach(row -> row.put("Flagged", (Boolean) row.get("Flagged") ? 1 : 0));
            assertEquals(streamed, paged);
        } finally {
            // Cleared in finally so a failed assertion cannot leave the property set for later
            // tests in the same JVM.
            System.clearProperty(STREAM_TOGGLE);
        }
    }

    @Test
    void requiredSemanticsLeaveOutEventsMissingThem() throws Exception {
        // With case id, action, start and complete all required, each event that lacks one is left
        // out: e2 lacks a day, e3 a timestamp, e4 a type and e5 a case. Only e1 remains and four
        // are excluded.
        List<MiningUserSelectedField> required = List.of(selected("event.caseId", CASE_ID), selected("event.type/eventType.name", ACTION),
                selected("event.on", START), selected("event.day", COMPLETE));
        MiningDataProvider provider = provider(required, null, null);
        assertEquals(List.of("01/01/2026"), retrieve(provider).stream().map(row -> row.get("Day")).toList());
        assertEquals(4L, provider.getProductMetrics().numberOfRowsExcludedByFilter());
        assertEquals(1, provider.countDataRows());

        // Marking only the day as COMPLETE, with no START chosen, yields semantics of exactly the
        // types CASE_ID and START.
        List<MiningDataSemantic> completeOnly = provider(List.of(selected("event.caseId", CASE_ID), selected("event.day", COMPLETE)), null, null)
                .getSemantics();
        assertEquals(Set.of(CASE_ID, START), completeOnly.stream().map(MiningDataSemantic::getSemanticType).collect(Collectors.toSet()));
    }

    @Test
    void eventFiltersAndCaseFiltersNarrowTheRows() throws Exception {
        // With true every filter must hold: ann with automation 1 matches e1 and e3, while e4 has
        // no automation and e5 has no case.
        List<MiningProcessProviderFilter> annWithAutomationOne = List.of(filter("event.by", MiningProcessFilterOperator.EQUALS, "ann", null),
                filter("event.automation", MiningProcessFilterOperator.IN, new Integer[]{1}, null));
        assertEquals(List.of(1, 3), ids(List.of(), new MiningProcessProviderFilters(annWithAutomationOne, true), null));
        // With false any one filter is enough: bot gives e2, a null automation gives e4, and
        // automation 1 gives e1 and e3.
        assertEquals(List.of(1, 2, 3, 4), ids(List.of(), new MiningProcessProviderFilters(List.of(
                filter("event.by", MiningProcessFilterOperator.EQUALS, "bot", null),
                filter("event.automation", MiningProcessFilterOperator.IS_NULL, null, null),
                filter("event.automation", MiningProcessFilterOperator.EQUALS, 1, null)), false), null));
        // BETWEEN takes both operands and includes its ends, 2 and 3.
        assertEquals(List.of(2, 3), ids(List.of(), new MiningProcessProviderFilters(List.of(
                filter("event.id", MiningProcessFilterOperator.BETWEEN, 2, 3)), true), null));
        // Case filters pick cases and then their events: Low is case 2, which owns e3 and e4;
        // Alpha and High hold together only for case 1, which owns e1 and e2.
        assertEquals(List.of(3, 4), ids(List.of(), null, new MiningProcessProviderFilters(List.of(
                filter("case.priority", MiningProcessFilterOperator.EQUALS, "Low", null)), true)));
        assertEquals(List.of(1, 2), ids(List.of(), null, new MiningProcessProviderFilters(List.of(
                filter("case.name", MiningProcessFilterOperator.EQUALS, "Alpha", null),
                filter("case.priority", MiningProcessFilterOperator.EQUALS, "High", null)), true)));
    }

    @Test
    void isThisQuarterFilterStartsAtTheQuarterOfTheCall() throws Exception {
        // CALLS_REAL_METHODS keeps every other ZonedDateTime static real while now(ZoneId) is
        // stubbed for each month; closing the mock at the end of the try restores the real clock.
        try (MockedStatic<ZonedDateTime> clock = Mockito.mockStatic(ZonedDateTime.class, Mockito.CALLS_REAL_METHODS)) {
            for (int month : new int[]{2, 5}) {
                ZonedDateTime now = ZonedDateTime.of(2026, month, 15, 12, 0, 0, 0, ZoneId.of("GMT"));
                clock.when(() -> ZonedDateTime.now(ArgumentMatchers.any(ZoneId.class))).thenReturn(now);
                MiningDataProvider provider = provider(List.of(), new MiningProcessProviderFilters(List.of(
                        filter("event.on", MiningProcessFilterOperator.IS_THIS, "quarter", null)), true), null);
                // The stand-in records service cannot evaluate the range and names it in its refusal.
                String range = assertThrows(IllegalArgumentException.class, () -> retrieve(provider)).getMessage();
                // February lies in the quarter that opens in month 1 and May in the one that opens
                // in month 4, and that month must appear in the expression's first day of the
                // current year.
                assertTrue(range.contains("fn!datetime(fn!year(fn!today()), " + (month == 2 ? 1 : 4) + ", 1)"), range);
            }
        }
    }

    @Test
    void validationRaisesATooUniqueActionAndRemapsATooUniqueCategory() throws Exception {
        QueryRecordTypeFunctionExecutor rows = host.bean(QueryRecordTypeFunctionExecutor.class);
        // Fifty-one event types and fifty-one events, each with its own type, give the action
        // field fifty-one distinct values, enough to fail validation with the too-unique action
        // code.
        rows.loadRows(TestHost.EVENT_TYPE, IntStream.rangeClosed(1, 51).mapToObj(i -> row("eventType.key", i, "eventType.name", "type " + i)).toList());
        rows.loadRows(TestHost.EVENT, IntStream.rangeClosed(1, 51).mapToObj(i -> event(i, 1, i, null, "user", 1, null, false)).toList());
        MiningDataProvider tooManyActions = provider(List.of(), null, null);
        ProcessSyncException error = assertThrows(ProcessSyncException.class, tooManyActions::validateSelectedFields);
        assertEquals(ErrorCode.MINING_PROCESS_ACTION_FIELD_TOO_UNIQUE, error.getErrorCode());
        assertEquals(true, tooManyActions.getProductMetrics().didActionFieldExceedUniqueValuesLimit());

        // The reloaded events give the user field 5001 distinct values; because the field is
        // selected as a categorical attribute, validation remaps it instead of failing.
        rows.loadRows(TestHost.EVENT, IntStream.rangeClosed(1, 5001).mapToObj(i -> event(i, 1, 1, null, "user " + i, 1, null, false)).toList());
        MiningDataProvider manyUsers = provider(List.of(selected("event.caseId", CASE_ID), selected("event.by", CATEGORIAL_ATTRIBUTE)), null, null);
        // Index 1 is event.by, the second selected field after the case id.
        MiningDataFieldInfo user = manyUsers.validateSelectedFields().fieldInfos().get(1);
        assertEquals(DESCRIPTIVE_ATTRIBUTE, user.getSemantic().getSemanticType());
        assertEquals(Set.of(MiningProcessAlertType.AUTO_REMAPPED_TO_DESCRIPTIVE), user.getFieldAlerts());
        assertEquals(1L, manyUsers.getProductMetrics().numberOfCategoricalFieldsExceedingUniquenessLimit());
    }

    @Test
    void wrongCaseFieldMissingRelationshipAndUnknownRecordType() {
        // Marking event.by as the case id is rejected while the provider is being built, before
        // any rows are read.
        assertEquals(ErrorCode.MINING_PROCESS_WRONG_EVENT_FIELD_ON_CASE_TO_EVENT_RELATIONSHIP, assertThrows(ProcessSyncException.class,
                () -> provider(List.of(selected("event.by", CASE_ID)), null, null)).getErrorCode());
        assertEquals(ErrorCode.MINING_PROCESS_MISSING_CASE_TO_EVENT_RELATIONSHIP, assertThrows(ProcessSyncException.class,
                () -> factory.getDataProviderForUuid(TestHost.EVENT, TestHost.EVENT_TYPE, List.of(), List.of(), List.of(), List.of(), null, null))
                .getErrorCode());
        assertEquals(ErrorCode.MINING_PROCESS_MISSING_CASE_OR_EVENT_RECORD_TYPE, assertThrows(ProcessSyncException.class,
                () -> factory.getDataProviderForUuid("no-such-type", TestHost.CASE, List.of(), List.of(), List.of(), List.of(), null, null))
                .getErrorCode());
    }

    @Test
    void dumpParquetFilesWritesTheFilteredRows() throws Exception {
        // The filter keeps e1, e3, e4 and e5, and e5 still drops out for its missing case, so the
        // dump holds three lines.
        Path dump = Path.of(provider(List.of(), new MiningProcessProviderFilters(List.of(
                filter("event.by", MiningProcessFilterOperator.EQUALS, "ann", null)), true), null).dumpParquetFiles());
        List<String> lines = new ArrayList<>(Files.readAllLines(dump));
        // Deleted before the assertions, so a failing assertion leaves no file behind.
        Files.delete(dump);
        assertEquals(3, lines.size());
        // The dump writes ids as quoted text, not as numbers.
        assertEquals(true, lines.get(0).contains("\"event.id\":\"1\""));
    }
}
