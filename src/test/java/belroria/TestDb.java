package belroria;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** Runs SQL on the project's database for the tests' own rows. */
public class TestDb {

    public static void exec(String... sql) throws Exception {
        try (Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
                Statement st = conn.createStatement()) {
            for (String s : sql)
                st.execute(s);
        }
    }

    /** the number of connections open to the project's database, once it has stopped falling */
    public static int connections() throws Exception {
        int n = Integer.MAX_VALUE;
        for (int i = 0; i < 20; i++, Thread.sleep(100)) {
            try (Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
                    ResultSet rs = conn.createStatement().executeQuery(
                            "select count(*) from information_schema.processlist where db = database()")) {
                rs.next();
                if (rs.getInt(1) >= n)
                    return n;
                n = rs.getInt(1);
            }
        }
        return n;
    }
}
