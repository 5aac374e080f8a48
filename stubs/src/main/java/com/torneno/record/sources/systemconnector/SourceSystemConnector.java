// Stand-in for the host platform's connector to a record source system; here a relational datasource.
package com.torneno.record.sources.systemconnector;

import com.torneno.datasources.DataSourceConnector;
import com.torneno.record.sources.schema.SourceRecordIdGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** S and F name the source and field types of the system; the relational connector needs neither. */
public class SourceSystemConnector<S, F> {
    private final DataSourceConnector dataSourceConnector;
    private final String datasourceUuid;

    public SourceSystemConnector(DataSourceConnector dataSourceConnector, String datasourceUuid) {
        this.dataSourceConnector = dataSourceConnector;
        this.datasourceUuid = datasourceUuid;
    }

    /** The datasource's sequences, each by its name. */
    public List<SourceRecordIdGenerator> getRecordIdGenerators() throws SQLException {
        List<SourceRecordIdGenerator> generators = new ArrayList<>();
        try (Connection connection = dataSourceConnector.getConnection(datasourceUuid);
             Statement statement = connection.createStatement();
             ResultSet sequences = statement.executeQuery("SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES")) {
            while (sequences.next()) {
                generators.add(new SourceRecordIdGenerator(sequences.getString(1)));
            }
        }
        return generators;
    }
}
