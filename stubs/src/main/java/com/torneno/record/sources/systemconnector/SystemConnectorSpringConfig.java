// Stand-in for the host platform's connector configuration: supplies the SourceSystemConnectorFactory.
package com.torneno.record.sources.systemconnector;

import com.torneno.datasources.DataSourceConnector;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SystemConnectorSpringConfig {
    @Bean
    public SourceSystemConnectorFactory<Object, Object> sourceSystemConnectorFactory(DataSourceConnector dataSourceConnector) {
        return new SourceSystemConnectorFactory<>(dataSourceConnector);
    }
}
