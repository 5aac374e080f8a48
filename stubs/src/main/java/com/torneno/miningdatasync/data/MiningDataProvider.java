// Stand-in for the mining sync's MiningDataProvider: what the sync asks of a source of mined rows.
package com.torneno.miningdatasync.data;

import java.util.List;

public interface MiningDataProvider {

    enum ProviderType {
        EVENT, CASE
    }

    record FieldValidationResult(List<MiningDataFieldInfo> fieldInfos, int numDistinctActionFieldValues, long queryExecutionTime) {
    }

    String dumpParquetFiles();

    String getDataSourceUuid();

    List<String> getDataRowKeys();

    void retrieveDataRows(MiningDataConsumer miningDataConsumer);

    int countDataRows();

    List<MiningDataSemantic> getSemantics();

    List<MiningDataFieldInfo> getSelectedFieldInfos();

    FieldValidationResult validateSelectedFields();

    MiningDataProviderProductMetrics getProductMetrics();

    ProviderType getType();
}
