/*
 * Holds the query executor and the three limits, and produces a fresh distinct-count validator for
 * each record type and filter, each with its own query object, so counts and tallies from one
 * validator are never seen by another. The nested no-op validator keeps the same interface while
 * skipping all querying.
 */
package com.torneno.recordevents.mining;

import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcessAlertType;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.recordevents.queries.QueryDistinctCountFromRecordsData;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import com.torneno.type.cdt.value.LogicalExpression;

import java.util.List;
import java.util.Set;

public class MiningFieldDistinctCountValidatorSupplier {

    private final QueryRecordTypeFunctionExecutor executor;
    private final long maxAllowedDistinctCount;
    private final long maxAllowedActionDistinctCount;
    private final long maxAllowedEventUserDistinctCount;

    public MiningFieldDistinctCountValidatorSupplier(QueryRecordTypeFunctionExecutor executor, long maxAllowedDistinctCount, long maxAllowedActionDistinctCount, long maxAllowedEventUserDistinctCount) {
        this.executor = executor;
        this.maxAllowedDistinctCount = maxAllowedDistinctCount;
        this.maxAllowedActionDistinctCount = maxAllowedActionDistinctCount;
        this.maxAllowedEventUserDistinctCount = maxAllowedEventUserDistinctCount;
    }
    /**
     * Each call builds a new query and a new validator, so the counts start null and the tallies
     * start at zero.
     */
    public MiningFieldDistinctCountValidator get(String recordTypeUuid, LogicalExpression logicalExpressionFilter) {
        return new MiningFieldDistinctCountValidator(new QueryDistinctCountFromRecordsData(recordTypeUuid, logicalExpressionFilter, executor), maxAllowedDistinctCount, maxAllowedActionDistinctCount, maxAllowedEventUserDistinctCount);
    }

    /**
     * Validator that runs no queries, keeps every semantic type as given and reports no alerts.
     */
    static class NoOpMiningFieldDistinctCountValidator extends MiningFieldDistinctCountValidator {

        NoOpMiningFieldDistinctCountValidator() {
            // The null query object is never reached, because the overrides replace every public
            // path that would query or read counts. The inherited getters still report zero and
            // false.
            super(null, 0L, 0L, 0L);
        }

        @Override
        public long initializeValidation(List<MiningDataFieldInfo> selectedFieldInfo, List<AnalystCustomFieldDto> analystCustomFields, List<AnalystCustomFieldDto> companionAnalystCustomFields) {
            // Reports zero query time and leaves all counts unset.
            return 0;
        }

        @Override
        public MiningDataSemanticType getValidatedSemanticType(String fieldPath, MiningDataSemanticType originalSemanticType) {
            return originalSemanticType;
        }

        @Override
        public Set<MiningProcessAlertType> getFieldAlertTypeOrNull(String fieldPath, MiningDataSemanticType semanticType) {
            return null;
        }
    }
}
