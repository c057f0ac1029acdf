package belroria;

import java.sql.Connection;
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
}
