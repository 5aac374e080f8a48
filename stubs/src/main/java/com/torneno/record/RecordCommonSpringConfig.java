// Stand-in for the host platform's record configuration: the record type service and the design object services.
package com.torneno.record;

import com.torneno.ix.analysis.index.DesignObjectSearchService;
import com.torneno.object.AppianObjectService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.recordevents.persistence.RecordEventsCfgStorage;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordCommonSpringConfig {
    @Bean
    public RecordTypeDefinitionService recordTypeDefinitionService(RecordEventsCfgStorage<?> recordEventsCfgStorage) {
        return new RecordTypeDefinitionService(recordEventsCfgStorage);
    }

    @Bean
    public DesignObjectSearchService designObjectSearchService() {
        return new DesignObjectSearchService();
    }

    @Bean
    public AppianObjectService appianObjectService() {
        return new AppianObjectService();
    }
}
