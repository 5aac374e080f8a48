// Stand-in for the host platform's record data configuration: the synced-records query service and the data steward check.
package com.torneno.record.data;

import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.service.RecordTypeDefinitionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordDataAccessSpringConfig {
    @Bean
    public QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor(RecordTypeDefinitionService recordTypeDefinitionService) {
        return new QueryRecordTypeFunctionExecutor(recordTypeDefinitionService);
    }

    /** The host acts as a system administrator, so every record type it knows may be read. */
    @Bean
    public DataStewardAccessValidator<SupportsReadOnlyReplicatedRecordType> dataStewardAccessValidator(
            RecordTypeDefinitionService recordTypeDefinitionService) {
        return recordTypeDefinitionService::getByUuid_readOnly;
    }
}
