/*
 * Exposes an expression function that ignores its arguments and returns the name of every
 * AutomationIdentifierType constant as a list of strings, in the enum's declaration order.
 */
package com.torneno.recordevents.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordevents.utils.AutomationIdentifierType;

import java.util.Arrays;

public class GetOrderedAutomationNamesFunction extends Function {
    private static final long serialVersionUID = 1L;

    public static final String FN_NAME = "re_getOrderedAutomationNames";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    /**
     * Built once at class load by mapping each constant through getName, so reordering the enum
     * changes the function's result.
     */
    private static final String[] orderedAutomationIdentifierNames = Arrays.stream(AutomationIdentifierType.values())
            .map(AutomationIdentifierType::getName).toArray(String[]::new);

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        return Type.LIST_OF_STRING.valueOf(orderedAutomationIdentifierNames);
    }
}
