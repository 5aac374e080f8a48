// Stand-in for the codeless data modeling's configuration: supplies the CodelessDataModelingManager.
package com.torneno.codelessdatamodeling;

import com.torneno.codelessdatamodeling.services.CodelessDataModelingManager;
import com.torneno.datasources.DataSourceConnector;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CodelessDataModelingSpringConfig {
    @Bean
    public CodelessDataModelingManager codelessDataModelingManager(DataSourceConnector dataSourceConnector) {
        return new CodelessDataModelingManager(dataSourceConnector);
    }
}
