// Stand-in for the mining sync's filter on one field: the field's query path, operator, values and type name.
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Value;

public record MiningProcessProviderFilter(String fieldQueryInfo, MiningProcessFilterOperator operator, Value value,
                                          Value secondaryValue, String fieldType) {
}
