// Stand-in for the host platform's datasources configuration: supplies the DataSourceConnector.
package com.torneno.datasources;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppianDataSourcesSpringConfig {
    @Bean
    public DataSourceConnector dataSourceConnector() {
        return new DataSourceConnector();
    }
}
