/*
 * Closes a result set, statement and connection in that order. Each close has its own try, so a
 * failure in one still lets the rest close.
 */
package belroria.util.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class SqlUtilities {

    /** close whatever is not null, ignoring failures */
    public static void releaseResources(ResultSet rs, Statement st, Connection conn) {
        try {
            if (rs != null) rs.close();
        } catch (Exception e) {
        }
        try {
            if (st != null) st.close();
        } catch (Exception e) {
        }
        try {
            if (conn != null) conn.close();
        } catch (Exception e) {
        }
    }
}
