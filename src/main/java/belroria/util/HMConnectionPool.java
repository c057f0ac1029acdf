/*
 * Gives out connections from the data source held by the project properties singleton; callers
 * must close them.
 */
package belroria.util;

import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.SQLException;

public class HMConnectionPool {

    public static Connection getConnection() throws SQLException {
        return BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
    }
}
