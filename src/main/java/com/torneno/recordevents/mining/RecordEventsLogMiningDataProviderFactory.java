/*
 * Connects record-event data to the mining sync framework as the factory registered under the
 * EVENT provider type's UUID. Every operation is delegated to the initializer, which does the
 * actual work. This class only narrows the argument lists and lets MiningDataProviderException
 * propagate.
 */
package com.torneno.recordevents.mining;

import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProvider;
import com.torneno.miningdatasync.data.MiningDataProviderFactory;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.recordevents.queries.RecordEventsMiningDataProviderInitializer;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;

public class RecordEventsLogMiningDataProviderFactory implements MiningDataProviderFactory {
    private final RecordEventsMiningDataProviderInitializer recordEventsMiningDataProviderInitializer;

    public RecordEventsLogMiningDataProviderFactory(RecordEventsMiningDataProviderInitializer recordEventsMiningDataProviderInitializer) {
        this.recordEventsMiningDataProviderInitializer = recordEventsMiningDataProviderInitializer;
    }

    @Override
    public String getFactoryUuid() {
        // The EVENT provider type's factory UUID identifies this factory to the framework.
        return MiningProcessProvider.MiningProcessProviderType.EVENT.getDataProviderFactoryUuid();
    }

    @Override
    public MiningDataProvider getDataProviderForUuid(String dataSourceUuid, String companionDataSourceUuid, List<MiningUserSelectedField> selectedFields, List<MiningUserSelectedField> selectedCompanionFields, List<AnalystCustomFieldDto> analystCustomFieldDtos, List<AnalystCustomFieldDto> companionAnalystCustomFieldDtos, MiningProcessProviderFilters miningProcessProviderFilters, MiningProcessProviderFilters companionRecordProviderFilters) throws MiningDataProviderException {
        // The initializer receives every argument except selectedCompanionFields; companion custom
        // fields and both filter sets are passed on.
        return recordEventsMiningDataProviderInitializer.getEventLogMiningDataProvider(dataSourceUuid, companionDataSourceUuid, selectedFields, analystCustomFieldDtos, companionAnalystCustomFieldDtos, miningProcessProviderFilters, companionRecordProviderFilters);
    }

    @Override
    public List<MiningDataFieldInfo> getFieldInfosForFieldPaths(String dataSourceUuid, String companionDataSourceUuid, List<MiningUserSelectedField> selectedFields, List<AnalystCustomFieldDto> analystCustomFieldDtos) throws MiningDataProviderException {
        // Only the two data source UUIDs, the selected fields and the primary custom fields are
        // passed; no filters or companion custom fields take part.
        return recordEventsMiningDataProviderInitializer.getEventLogMiningDataFieldInfos(dataSourceUuid, companionDataSourceUuid, selectedFields, analystCustomFieldDtos);
    }

    @Override
    public int countDataRows(String dataSourceUuid, String companionDataSourceUuid, List<MiningUserSelectedField> selectedFields, List<MiningUserSelectedField> selectedCompanionFields, MiningProcessProviderFilters miningProcessProviderFilters, MiningProcessProviderFilters companionRecordProviderFilters, List<AnalystCustomFieldDto> analystCustomFields, List<AnalystCustomFieldDto> companionAnalystCustomFields) throws MiningDataProviderException {
        // As with the provider, selectedCompanionFields is the one argument not passed to the
        // initializer.
        return recordEventsMiningDataProviderInitializer.countDataRows(dataSourceUuid, companionDataSourceUuid, selectedFields, miningProcessProviderFilters, companionRecordProviderFilters, analystCustomFields, companionAnalystCustomFields);
    }
}
