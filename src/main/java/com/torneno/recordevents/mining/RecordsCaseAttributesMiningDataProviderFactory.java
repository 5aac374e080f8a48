/*
 * Exposes case-attribute mining data under the CASE provider type's factory UUID by forwarding
 * each request unchanged to one shared RecordEventsMiningDataProviderInitializer. The factory
 * holds no other state. Building providers, field infos and row counts all happens in the
 * initializer, with the companion source and fields passed alongside the primary ones.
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

public class RecordsCaseAttributesMiningDataProviderFactory implements MiningDataProviderFactory {

  private final RecordEventsMiningDataProviderInitializer recordEventsMiningDataProviderInitializer;

  public RecordsCaseAttributesMiningDataProviderFactory(RecordEventsMiningDataProviderInitializer recordEventsMiningDataProviderInitializer) {
    this.recordEventsMiningDataProviderInitializer = recordEventsMiningDataProviderInitializer;
  }

  @Override
  public String getFactoryUuid() {
    // The UUID comes from the CASE entry of MiningProcessProviderType rather than from a constant
    // defined here.
    return MiningProcessProvider.MiningProcessProviderType.CASE.getDataProviderFactoryUuid();
  }

  @Override
  public MiningDataProvider getDataProviderForUuid(String dataSourceUuid, String companionDataSourceUuid,
      List<MiningUserSelectedField> miningUserSelectedFields, List<MiningUserSelectedField> selectedCompanionFields,
      List<AnalystCustomFieldDto> analystCustomFieldDtos,
      List<AnalystCustomFieldDto> companionAnalystCustomFieldDtos,
      MiningProcessProviderFilters miningProcessProviderFilters,
      MiningProcessProviderFilters companionRecordProviderFilters)
      throws MiningDataProviderException {

    // Arguments pass through in this method's order: selections, then custom fields, then filters,
    // each primary value before its companion.
    return recordEventsMiningDataProviderInitializer.getCaseAttributesMiningDataProvider(dataSourceUuid, companionDataSourceUuid,
        miningUserSelectedFields, selectedCompanionFields, analystCustomFieldDtos, companionAnalystCustomFieldDtos, miningProcessProviderFilters,
        companionRecordProviderFilters);
  }

  @Override
  public List<MiningDataFieldInfo> getFieldInfosForFieldPaths(String dataSourceUuid, String companionDataSourceUuid,
      List<MiningUserSelectedField> miningUserSelectedFields, List<AnalystCustomFieldDto> analystCustomFieldDtos)
      throws MiningDataProviderException {

    // Field infos need only the two source UUIDs, the primary selection and its custom fields;
    // companion fields and filters play no part.
    return recordEventsMiningDataProviderInitializer.getCaseAttributesMiningDataFieldInfos(dataSourceUuid, companionDataSourceUuid,
        miningUserSelectedFields, analystCustomFieldDtos);
  }

  @Override
  public int countDataRows(String dataSourceUuid, String companionDataSourceUuid,
      List<MiningUserSelectedField> selectedFields,
      List<MiningUserSelectedField> selectedCompanionFields,
      MiningProcessProviderFilters miningProcessProviderFilters,
      MiningProcessProviderFilters companionRecordProviderFilters,
      List<AnalystCustomFieldDto> analystCustomFields,
      List<AnalystCustomFieldDto> companionAnalystCustomFields) throws MiningDataProviderException {

    // Unlike getDataProviderForUuid, the filters come before the custom fields here, matching the
    // order of the initializer's countDataRows.
    return recordEventsMiningDataProviderInitializer.countDataRows(dataSourceUuid, companionDataSourceUuid, selectedFields, selectedCompanionFields,
        miningProcessProviderFilters, companionRecordProviderFilters, analystCustomFields, companionAnalystCustomFields);
  }
}
