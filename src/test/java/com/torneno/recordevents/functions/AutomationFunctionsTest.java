/*
 * Tests the automation conversion and listing functions through one TestHost that every test
 * shares and that is closed once after all of them. No record types are registered, because these
 * functions only map between ids, names and labels. The expected table maps ids 1 to 5 to names
 * NONE, RPA, AI, INTEGRATION and OTHER and labels None, RPA, AI, Integration and Other.
 */
package com.torneno.recordevents.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordevents.TestHost;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class AutomationFunctionsTest {
    /**
     * Static, so all tests use one context. None of these tests registers anything in it.
     */
    private static final TestHost HOST = new TestHost();

    @AfterAll
    static void stop() {
        HOST.close();
    }

    @Test
    void automationTypeGivesTheLabelOfAnId() {
        // A single id gives a single label: 2 gives "RPA".
        assertEquals(Type.STRING.valueOf("RPA"), HOST.eval(ConvertAutomationIdToTypeFunction.FN_ID, Type.INTEGER.valueOf(2)));
    }

    @Test
    void automationTypeInternalGivesUnknownIdsBackAsText() {
        // With TRUE as the second argument, the unknown id 99 comes back as the text "99" instead
        // of null.
        assertEquals(Type.STRING.valueOf("99"),
                HOST.eval(ConvertAutomationIdToTypeInternalFunction.FN_ID, Type.INTEGER.valueOf(99), Value.TRUE));
    }

    @Test
    void automationIdGivesTheIdOfAName() {
        // The lookup is by name: "AI" gives 3.
        assertEquals(Type.INTEGER.valueOf(3), HOST.eval(ConvertAutomationTypeToIdFunction.FN_ID, Type.STRING.valueOf("AI")));
    }

    @Test
    void orderedFunctionsListNamesIdsAndLabelsInDeclarationOrder() {
        assertArrayEquals(new String[]{"NONE", "RPA", "AI", "INTEGRATION", "OTHER"},
                (String[]) HOST.eval(GetOrderedAutomationNamesFunction.FN_ID).getValue());
        assertArrayEquals(new Integer[]{1, 2, 3, 4, 5}, (Integer[]) HOST.eval(GetOrderedAutomationIdsFunction.FN_ID).getValue());
        assertArrayEquals(new String[]{"None", "RPA", "AI", "Integration", "Other"},
                (String[]) HOST.eval(GetOrderedAutomationLocalizedNamesFunction.FN_ID).getValue());
    }

    @Test
    void automationTypeListsNullsAndArgumentCount() {
        // An unknown id inside a list becomes a null element, and on its own it gives null;
        // neither raises an error. A null or empty list gives a null STRING.
        assertArrayEquals(new String[]{"None", null, "Other"},
                (String[]) HOST.eval(ConvertAutomationIdToTypeFunction.FN_ID, Type.LIST_OF_INTEGER.valueOf(new Integer[]{1, 42, 5})).getValue());
        assertTrue(HOST.eval(ConvertAutomationIdToTypeFunction.FN_ID, Type.INTEGER.valueOf(42)).isNull());
        for (Value empty : List.of(Value.getNull(), Type.LIST_OF_INTEGER.valueOf(new Integer[0]))) {
            Value result = HOST.eval(ConvertAutomationIdToTypeFunction.FN_ID, empty);
            assertEquals(Type.STRING, result.getType());
            assertTrue(result.isNull());
        }
        // The public function takes one argument, so passing the flag meant for the internal
        // variant raises ParameterCountException.
        assertThrows(ParameterCountException.class,
                () -> HOST.eval(ConvertAutomationIdToTypeFunction.FN_ID, Type.INTEGER.valueOf(2), Value.TRUE));
    }

    @Test
    void automationTypeInternalReturnsInvalidIdsOnlyWhenAsked() {
        // The same list is tried with both flags: 77 becomes "77" only with TRUE and null with
        // FALSE, while a null id stays null either way.
        Value<Integer[]> mixed = Type.LIST_OF_INTEGER.valueOf(new Integer[]{2, 77, null});
        assertArrayEquals(new String[]{"RPA", "77", null},
                (String[]) HOST.eval(ConvertAutomationIdToTypeInternalFunction.FN_ID, mixed, Value.TRUE).getValue());
        assertArrayEquals(new String[]{"RPA", null, null},
                (String[]) HOST.eval(ConvertAutomationIdToTypeInternalFunction.FN_ID, mixed, Value.FALSE).getValue());
        // The id "4" given as text is accepted and gives "Integration".
        assertEquals(Type.STRING.valueOf("Integration"),
                HOST.eval(ConvertAutomationIdToTypeInternalFunction.FN_ID, Type.STRING.valueOf("4"), Value.TRUE));
    }

    @Test
    void automationIdListsEmptyNamesUnknownNamesAndSuggestions() {
        // In the reverse direction, an empty or null name gives null, but one unknown name such as
        // "robot" fails the whole list with INVALID_INPUT_TO_AUTOMATION_FUNCTION. Unknown ids, by
        // contrast, only give null elements.
        assertArrayEquals(new Integer[]{1, 5}, (Integer[]) HOST.eval(ConvertAutomationTypeToIdFunction.FN_ID,
                Type.LIST_OF_STRING.valueOf(new String[]{"NONE", "OTHER"})).getValue());
        assertTrue(HOST.eval(ConvertAutomationTypeToIdFunction.FN_ID, Type.STRING.valueOf("")).isNull());
        assertTrue(HOST.eval(ConvertAutomationTypeToIdFunction.FN_ID, Value.getNull()).isNull());
        ExpressionRuntimeException error = assertThrows(ExpressionRuntimeException.class, () -> HOST.eval(ConvertAutomationTypeToIdFunction.FN_ID,
                Type.LIST_OF_STRING.valueOf(new String[]{"RPA", "robot"})));
        assertEquals(ErrorCode.INVALID_INPUT_TO_AUTOMATION_FUNCTION, error.getErrorCode());
        // The suggestions offered for the rule input "automationTypes" are the names in
        // declaration order.
        assertEquals(List.of("NONE", "RPA", "AI", "INTEGRATION", "OTHER"), HOST.bean(FunctionSupplier.class)
                .get(ConvertAutomationTypeToIdFunction.FN_ID).getEnumSuggestionsForRuleInput("automationTypes"));
    }
}
