// Stand-in for the host platform's business datasources: each datasource uuid is a database reached through a URL pattern setting.
package com.torneno.datasources;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DataSourceConnector {
    /** The system property holding the URL pattern; %s is replaced by the datasource uuid. */
    public static final String URL_PATTERN_PROPERTY = "datasources.urlPattern";
    private static final String DEFAULT_URL_PATTERN = "jdbc:h2:mem:%s;DB_CLOSE_DELAY=-1";

    public Connection getConnection(String datasourceUuid) throws SQLException {
        return DriverManager.getConnection(String.format(System.getProperty(URL_PATTERN_PROPERTY, DEFAULT_URL_PATTERN), datasourceUuid));
    }
}
