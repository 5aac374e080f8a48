/*
 * Checks that a context built from RecordEventsFunctionsSpringConfig alone, started through
 * TestHost, provides every expression function, exactly one reaction and both mining data provider
 * factories. Try-with-resources closes the context even when an assertion fails.
 */
package com.torneno.recordevents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.miningdatasync.data.MiningDataProviderFactory;
import com.torneno.miningdatasync.data.MiningProcessProvider.MiningProcessProviderType;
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

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RecordEventsFunctionsSpringConfigTest {

    @Test
    void contextRegistersEveryFunctionTheReactionAndBothMiningFactories() {
        try (TestHost host = new TestHost()) {
            FunctionSupplier functions = host.bean(FunctionSupplier.class);
            // Each of the eleven function ids must resolve through the supplier. The id's text
            // serves as the failure message, so a missing function is named in the report.
            for (Id id : List.of(ConvertAutomationIdToTypeFunction.FN_ID, ConvertAutomationIdToTypeInternalFunction.FN_ID,
                    ConvertAutomationTypeToIdFunction.FN_ID, GetOrderedAutomationNamesFunction.FN_ID, GetOrderedAutomationIdsFunction.FN_ID,
                    GetOrderedAutomationLocalizedNamesFunction.FN_ID, GetRecordEventsCfgByBaseRecordTypeIdFunction.FN_ID,
                    GetRecordEventsCfgByBaseRecordTypeUuidFunction.FN_ID, GetRecordEventsCfgByEventRecordTypeUuidFunction.FN_ID,
                    GetRecordEventsCfgIdFunction.FN_ID, GetEventRecordDependentProcessModelsFunction.FN_ID)) {
                assertNotNull(functions.get(id), id.toString());
            }

            // The list must be exactly ["re_generate"], so a second ReactionFunction bean, or a
            // different key, fails the test.
            assertEquals(List.of("re_generate"), host.context.getBeansOfType(ReactionFunction.class).values().stream()
                    .map(ReactionFunction::getKey).toList());

            // Collectors.toMap throws IllegalStateException when two factories share a factory
            // uuid, so duplicate uuids fail here before any lookup.
            Map<String, MiningDataProviderFactory> factories = host.context.getBeansOfType(MiningDataProviderFactory.class).values().stream()
                    .collect(Collectors.toMap(MiningDataProviderFactory::getFactoryUuid, factory -> factory));
            // Each factory is found under the uuid that MiningProcessProviderType gives for EVENT
            // or CASE, and its class is checked by simple name.
            assertEquals("RecordEventsLogMiningDataProviderFactory",
                    factories.get(MiningProcessProviderType.EVENT.getDataProviderFactoryUuid()).getClass().getSimpleName());
            assertEquals("RecordsCaseAttributesMiningDataProviderFactory",
                    factories.get(MiningProcessProviderType.CASE.getDataProviderFactoryUuid()).getClass().getSimpleName());
        }
    }
}
