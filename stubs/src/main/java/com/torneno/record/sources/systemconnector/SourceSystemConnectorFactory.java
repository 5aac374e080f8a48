// Stand-in for the host platform's factory of source system connectors.
package com.torneno.record.sources.systemconnector;

import com.torneno.datasources.DataSourceConnector;
import com.torneno.record.sources.RecordSourceType;

/** S and F name the source and field types of the systems it connects to. */
public class SourceSystemConnectorFactory<S, F> {
    private final DataSourceConnector dataSourceConnector;

    public SourceSystemConnectorFactory(DataSourceConnector dataSourceConnector) {
        this.dataSourceConnector = dataSourceConnector;
    }

    public SourceSystemConnector<S, F> get(RecordSourceType sourceType, String datasourceUuid) {
        if (sourceType != RecordSourceType.RDBMS_TABLE) {
            throw new IllegalArgumentException("No connector for " + sourceType);
        }
        return new SourceSystemConnector<>(dataSourceConnector, datasourceUuid);
    }
}
