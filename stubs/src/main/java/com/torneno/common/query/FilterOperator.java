// Stand-in for the host platform's record query filter operators and their symbols.
package com.torneno.common.query;

import java.util.Arrays;

public enum FilterOperator {
    EQUALS("="),
    NOT_EQUALS("<>"),
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUAL(">="),
    LESS_THAN("<"),
    LESS_THAN_OR_EQUAL("<="),
    IN("in"),
    NOT_IN("not in"),
    IS_NULL("is null"),
    NOT_NULL("not null"),
    BETWEEN("between");

    private final String symbol;

    FilterOperator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public static FilterOperator fromSymbol(String symbol) {
        return Arrays.stream(values()).filter(operator -> operator.symbol.equalsIgnoreCase(symbol)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown filter operator " + symbol));
    }
}
