/*
 * Tests three database-backed tools: writing help links from a concordance file, filling in the
 * user program on HA_TEST rows, and the direction text of a solution context. Each test first
 * deletes and reinserts only its own rows through TestDb. The tests therefore need the project
 * database, and the first also needs fixed absolute paths.
 */
package belroria;

import static org.junit.Assert.*;

import belroria.inmh.JunkFilter;
import belroria.lwl.context.LWLContextSolution;
import belroria.util.dao.FixHaTestUserProg;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class ToolsTest {

    @Test
    public void junkFilterWritesLinksAndLeavesOutUnknownKeys() throws Exception {
        // TKEY1 maps to two problem keys and TKEY2 to one. TKEY_NONE has no rows, which sets up
        // the unknown-key case.
        TestDb.exec("delete from CONCORDANCE where concordance_key like 'TKEY%'",
                "insert into CONCORDANCE values ('TKEY1','TEST2_1_1_A_1_5'),('TKEY1','TEST2_1_1_A_2_5'),('TKEY2','TEST2_2_1_A_1_9')");
        File in = new File("/dev/local/belroria2/inmh_assessment/extra_problems.inmh_assessment");
        in.getParentFile().mkdirs();
        new File("/temp").mkdirs();
        Files.writeString(in.toPath(), "# comment\na.html\tTKEY1\nb.html\tTKEY_NONE\nc.html\tTKEY2\n");

        // The constructor alone runs the filter. The comment line and the TKEY_NONE line must
        // produce no output, which leaves two lines.
        new JunkFilter();

        String[] out = Files.readString(new File("/temp/out.inmh_link").toPath()).split("\n");
        assertEquals(2, out.length);
        assertTrue(out[0].matches("\\s*<help-reference-link file='a.html'>\\s*<linked-item key='TEST2_1_1_A_1_5'/>"
                + "\\s*<linked-item key='TEST2_1_1_A_2_5'/>\\s*</help-reference-link>"));
        assertTrue(out[1].contains("file='c.html'") && out[1].contains("key='TEST2_2_1_A_1_9'"));
    }

    @Test
    public void fixHaTestTakesNewestProgramNotAfterTheTest() throws Exception {
        // User 5's test 1 should get 101, the newest def-10 program not after the test, rather
        // than the later 102 or the def-11 program 103. Test 2's user has only a later program,
        // and test 3 already holds 99, so exactly one row changes.
        TestDb.exec("delete from HA_TEST", "delete from CM_USER_PROGRAM",
                "insert into HA_TEST values (1,10,'2026-01-10 10:00',5,null),(2,10,'2026-01-01 10:00',6,null),(3,10,'2026-01-10 10:00',7,99)",
                "insert into CM_USER_PROGRAM(id,user_id,test_def_id,create_date) values (100,5,10,'2026-01-01'),"
                        + "(101,5,10,'2026-01-09'),(102,5,10,'2026-01-11'),(103,5,11,'2026-01-09'),(104,6,10,'2026-02-01')");

        assertEquals(1, new FixHaTestUserProg().fixUserProg());

        try (Connection c = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
                ResultSet rs = c.createStatement().executeQuery("select user_prog_id from HA_TEST order by test_id")) {
            rs.next();
            assertEquals(101, rs.getInt(1));
            rs.next();
            assertNull(rs.getObject(1));
            rs.next();
            assertEquals(99, rs.getInt(1));
        }
    }

    @Test
    public void solutionContextDirection() throws Exception {
        TestDb.exec("delete from BOOK_INFO where textcode like 'TBOOK%'",
                "insert into BOOK_INFO values ('TBOOK1','Algebra 1'),('TBOOK2',null)");
        assertEquals("Please view the Algebra 1 solution before solving the problem.",
                new LWLContextSolution("solution", "/tutor?pid=TBOOK1_1_1_A_1_5").getDirection());
        // TBOOK2's title is null, so its code is expected in the text instead.
        assertEquals("Please view the TBOOK2 solution before solving the problem.",
                new LWLContextSolution("solution", "/tutor?pid=TBOOK2_1_1_A_1_5").getDirection());
        // This URL names id rather than pid, and the direction is expected to be empty.
        assertEquals("", new LWLContextSolution("solution", "/tutor?id=TBOOK1_1_1_A_1_5").getDirection());
    }
}
