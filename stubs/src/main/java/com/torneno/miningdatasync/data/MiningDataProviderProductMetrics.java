// Stand-in for the mining sync's product metrics of one provider run.
package com.torneno.miningdatasync.data;

public record MiningDataProviderProductMetrics(boolean didActionFieldExceedUniqueValuesLimit,
                                               long numberOfCategoricalFieldsExceedingUniquenessLimit,
                                               long numberOfEventUserFieldsExceedingUniquenessLimit,
                                               long numberOfRowsExcludedByFilter) {
}
