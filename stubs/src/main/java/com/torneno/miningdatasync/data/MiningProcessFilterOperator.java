// Stand-in for the mining sync's filter operators, each with the record query operator it is sent as.
package com.torneno.miningdatasync.data;

import com.torneno.common.query.FilterOperator;

public enum MiningProcessFilterOperator {
    EQUALS(FilterOperator.EQUALS),
    NOT_EQUALS(FilterOperator.NOT_EQUALS),
    GREATER_THAN(FilterOperator.GREATER_THAN),
    GREATER_THAN_OR_EQUAL(FilterOperator.GREATER_THAN_OR_EQUAL),
    LESS_THAN(FilterOperator.LESS_THAN),
    LESS_THAN_OR_EQUAL(FilterOperator.LESS_THAN_OR_EQUAL),
    IN(FilterOperator.IN),
    NOT_IN(FilterOperator.NOT_IN),
    IS_NULL(FilterOperator.IS_NULL),
    NOT_NULL(FilterOperator.NOT_NULL),
    BETWEEN(FilterOperator.BETWEEN),
    RELATIVE(FilterOperator.BETWEEN),
    IN_THE_NEXT(FilterOperator.BETWEEN),
    IS_THIS(FilterOperator.BETWEEN);

    private final FilterOperator operator;

    MiningProcessFilterOperator(FilterOperator operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator.getSymbol();
    }
}
