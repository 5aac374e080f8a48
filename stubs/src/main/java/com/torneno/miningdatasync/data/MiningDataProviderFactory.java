// Stand-in for the mining sync's MiningDataProviderFactory: builds providers for a data source and its companion.
package com.torneno.miningdatasync.data;

import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;

public interface MiningDataProviderFactory {
    String getFactoryUuid();

    MiningDataProvider getDataProviderForUuid(String dataSourceUuid, String companionDataSourceUuid,
                                              List<MiningUserSelectedField> selectedFields, List<MiningUserSelectedField> selectedCompanionFields,
                                              List<AnalystCustomFieldDto> analystCustomFieldDtos, List<AnalystCustomFieldDto> companionAnalystCustomFieldDtos,
                                              MiningProcessProviderFilters miningProcessProviderFilters,
                                              MiningProcessProviderFilters companionRecordProviderFilters) throws MiningDataProviderException;

    List<MiningDataFieldInfo> getFieldInfosForFieldPaths(String dataSourceUuid, String companionDataSourceUuid,
                                                         List<MiningUserSelectedField> selectedFields,
                                                         List<AnalystCustomFieldDto> analystCustomFieldDtos) throws MiningDataProviderException;

    int countDataRows(String dataSourceUuid, String companionDataSourceUuid, List<MiningUserSelectedField> selectedFields,
                      List<MiningUserSelectedField> selectedCompanionFields, MiningProcessProviderFilters miningProcessProviderFilters,
                      MiningProcessProviderFilters companionRecordProviderFilters, List<AnalystCustomFieldDto> analystCustomFields,
                      List<AnalystCustomFieldDto> companionAnalystCustomFields) throws MiningDataProviderException;
}
