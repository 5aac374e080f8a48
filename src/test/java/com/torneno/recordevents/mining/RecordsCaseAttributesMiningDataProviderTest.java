/*
 * Tests the provider that yields one row per case, built by the factory from the case type and the
 * event type. Case fields and analyst custom fields become its columns, while events serve only to
 * filter or require cases. Each test starts the fixture host and sets up a string custom field on
 * the case type, and providers come from a helper that takes case and event selections and case
 * and event filters. The tests cover semantics and rows, how the selection keeps the record id,
 * case and event filters, required event fields, errors and the field-info listing.
 */
package com.torneno.recordevents.mining;

import static com.torneno.miningdatasync.data.MiningDataSemanticType.CASE_ID;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.CATEGORIAL_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.DESCRIPTIVE_ATTRIBUTE;
import static com.torneno.miningdatasync.data.MiningDataSemanticType.START;
import static com.torneno.recordevents.mining.MiningFixture.filter;
import static com.torneno.recordevents.mining.MiningFixture.retrieve;
import static com.torneno.recordevents.mining.MiningFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.expr.portable.Type;
import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataSemantic;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcessFilterOperator;
import com.torneno.miningdatasync.data.MiningProcessProviderFilter;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.recordevents.TestHost;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RecordsCaseAttributesMiningDataProviderTest {
    private TestHost host;
    private RecordsCaseAttributesMiningDataProviderFactory factory;
    /**
     * JUnit creates a new instance for each test, so this field is fresh every time and is filled
     * in by start.
     */
    private final AnalystCustomFieldDto region = new AnalystCustomFieldDto();

    @BeforeEach
    void start() {
        host = MiningFixture.start();
        factory = host.bean(RecordsCaseAttributesMiningDataProviderFactory.class);
        region.setUuid("acf.region");
        region.setDisplayName("Region");
        // Bound to the case type; its uuid is also the key the case rows carry its value under in
        // the first test.
        region.setRecordUuid(TestHost.CASE);
        region.setReturnType(Type.STRING.getQName().toString());
        region.setIsValid(true);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    private MiningDataProvider provider(List<MiningUserSelectedField> caseFields, List<MiningUserSelectedField> eventFields,
                                        MiningProcessProviderFilters caseFilters, MiningProcessProviderFilters eventFilters) throws Exception {
        // Unlike the event-log helper, the case type comes first and the event type second; both
        // custom-field lists stay empty.
        return factory.getDataProviderForUuid(TestHost.CASE, TestHost.EVENT, caseFields, eventFields, List.of(), List.of(), caseFilters, eventFilters);
    }

    private List<Object> ids(List<MiningUserSelectedField> eventFields, MiningProcessProviderFilters caseFilters,
                             MiningProcessProviderFilters eventFilters) throws Exception {
        return retrieve(provider(List.of(), eventFields, caseFilters, eventFilters)).stream().map(row -> row.get("Id")).toList();
    }

    private static MiningUserSelectedField selected(String path, MiningDataSemanticType override) {
        return new MiningUserSelectedField(path, override, null, null, null);
    }

    @Test
    void providesOneRowPerCaseWithItsCustomFields() throws Exception {
        // The expected rows below hold only these two cases and not the fixture's Gamma.
        host.bean(QueryRecordTypeFunctionExecutor.class).loadRows(TestHost.CASE, List.of(
                row("case.id", 1, "case.name", "Alpha", "case.priority", "High", "acf.region", "North"),
                row("case.id", 2, "case.name", "Beta", "case.priority", "Low", "acf.region", "South")));
        MiningDataProvider provider = factory.getDataProviderForUuid(TestHost.CASE, TestHost.EVENT, List.of(), List.of(), List.of(region), List.of(),
                null, null);

        assertEquals(MiningDataProvider.ProviderType.CASE, provider.getType());
        // With no selection, every case field and the region custom field become columns named by
        // display name, and all of them are categorical except the id.
        assertEquals(Map.of("Id", CASE_ID, "Name", CATEGORIAL_ATTRIBUTE, "Priority", CATEGORIAL_ATTRIBUTE, "Region", CATEGORIAL_ATTRIBUTE),
                provider.getSemantics().stream().collect(Collectors.toMap(MiningDataSemantic::getName, MiningDataSemantic::getSemanticType)));
        assertEquals(List.of(Map.of("Id", 1, "Name", "Alpha", "Priority", "High", "Region", "North"),
                Map.of("Id", 2, "Name", "Beta", "Priority", "Low", "Region", "South")), retrieve(provider));
        // Nothing is excluded, since no event requirement or event filter applies.
        assertEquals(0L, provider.getProductMetrics().numberOfRowsExcludedByFilter());
        assertEquals(2, factory.countDataRows(TestHost.CASE, TestHost.EVENT, List.of(), List.of(), null, null, List.of(region), List.of()));
    }

    @Test
    void selectionAlwaysHoldsTheRecordIdAndOverridesWin() throws Exception {
        // The third constructor argument renames the column, so case.name appears as Customer, and
        // the override on case.id makes the id descriptive.
        MiningDataProvider provider = provider(List.of(new MiningUserSelectedField("case.name", null, "Customer", null, null),
                selected("case.id", DESCRIPTIVE_ATTRIBUTE)), null, null, null);
        // Selection order is kept, and the id is not added a second time when it is already
        // selected.
        assertEquals(List.of("case.name", "case.id"), provider.getSelectedFieldInfos().stream().map(MiningDataFieldInfo::getFieldPath).toList());
        assertEquals(Map.of("Id", DESCRIPTIVE_ATTRIBUTE, "Customer", CATEGORIAL_ATTRIBUTE),
                provider.getSemantics().stream().collect(Collectors.toMap(MiningDataSemantic::getName, MiningDataSemantic::getSemanticType)));
        // When the id is not selected, it is appended after the user's fields.
        assertEquals(List.of("case.name", "case.id"),
                provider(List.of(selected("case.name", null)), null, null, null).getSelectedFieldInfos().stream().map(MiningDataFieldInfo::getFieldPath).toList());
    }

    @Test
    void caseFiltersEventFiltersAndRequiredEventFields() throws Exception {
        // High holds for cases 1 and 3; case 3 has no events and still appears, because no event
        // filter applies.
        assertEquals(List.of(1, 3), ids(null, new MiningProcessProviderFilters(List.of(
                filter("case.priority", MiningProcessFilterOperator.EQUALS, "High", null)), true), null));
        // A case is kept when one of its events matches: only e2 is by bot, and it belongs to case
        // 1.
        assertEquals(List.of(1), ids(null, null, new MiningProcessProviderFilters(List.of(
                filter("event.by", MiningProcessFilterOperator.EQUALS, "bot", null)), true)));
        List<MiningProcessProviderFilter> annWithAutomationTwo = List.of(
                filter("event.by", MiningProcessFilterOperator.EQUALS, "ann", null),
                filter("event.automation", MiningProcessFilterOperator.EQUALS, 2, null));
        // With true, no event is both by ann and of automation 2, since e2 is by bot, so no case
        // remains. With false, ann's events reach cases 1 and 2, and e2 reaches case 1 again.
        assertEquals(List.of(), ids(null, null, new MiningProcessProviderFilters(annWithAutomationTwo, true)));
        assertEquals(List.of(1, 2), ids(null, null, new MiningProcessProviderFilters(annWithAutomationTwo, false)));

        // Requiring event.on as START keeps the cases that have a timestamped event: case 1
        // through e1 and e2, and case 2 through e4. Case 3 has no events and is the one exclusion.
        MiningDataProvider withStartedEvents = provider(List.of(), List.of(selected("event.on", START)), null, null);
        assertEquals(List.of(1, 2), retrieve(withStartedEvents).stream().map(row -> row.get("Id")).toList());
        assertEquals(1L, withStartedEvents.getProductMetrics().numberOfRowsExcludedByFilter());
        assertEquals(2, withStartedEvents.countDataRows());
    }

    @Test
    void wrongCaseFieldAndUnknownRecordType() {
        // Marking case.name as the case id is rejected while the provider is being built.
        assertEquals(ErrorCode.MINING_PROCESS_WRONG_CASE_FIELD_ON_CASE_TO_EVENT_RELATIONSHIP, assertThrows(ProcessSyncException.class,
                () -> provider(List.of(selected("case.name", CASE_ID)), null, null, null)).getErrorCode());
        assertEquals(ErrorCode.MINING_PROCESS_MISSING_CASE_OR_EVENT_RECORD_TYPE, assertThrows(ProcessSyncException.class,
                () -> factory.getDataProviderForUuid(TestHost.CASE, "no-such-type", List.of(), List.of(), List.of(), List.of(), null, null))
                .getErrorCode());
    }

    @Test
    void fieldInfosForFieldPathsMarkUnknownFieldsAndEndWithCustomFields() throws Exception {
        // case.gone is not a field of the case type, and it is listed as invalid instead of being
        // rejected.
        List<MiningDataFieldInfo> infos = factory.getFieldInfosForFieldPaths(TestHost.CASE, TestHost.EVENT,
                List.of(selected("case.name", null), selected("case.gone", null)), List.of(region));
        // The order is the user's fields, then the required record id, then the custom fields.
        assertEquals(List.of("case.name", "case.gone", "case.id", "acf.region"), infos.stream().map(MiningDataFieldInfo::getFieldPath).toList());
        assertEquals(List.of(false, true, false, false), infos.stream().map(MiningDataFieldInfo::isInvalid).toList());
        assertEquals(true, infos.get(2).isRequired());
        assertEquals(true, infos.get(3).isAnalystCustomField());
    }
}
