// Stand-in for the host platform's record DAO configuration: supplies the record events configuration storage.
package com.torneno.record;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordDaoSpringConfig {
    @Bean
    public InMemoryRecordEventsCfgStorage recordEventsCfgStorage() {
        return new InMemoryRecordEventsCfgStorage();
    }
}
