/*
 * Tests the help index in three ways: loading an inmh document into inmh_map, the servlet that
 * lists help items for one problem, and the union of items over several problems. setUp reinserts
 * three TEST1 problems and a video link row for the lines topic. It also creates that topic's file
 * under the web base, so only the nowhere topic is missing on disk. The document's single range is
 * expected to match the two chapter-2 problems and not the chapter-3 one.
 */
package belroria.inmh;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.TestDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class INeedMoreHelpTest {

    static final String INMH = "<inmh textcode='TEST1'>"
            + "<help-reference range='TEST1,2,1-2'><key-words>lines</key-words><help-items>"
            + "<help-item file='topics/test1_lines.html' title='Lines'/>"
            + "<help-item file='topics/test1_nowhere.html' title='Nowhere'/>"
            + "</help-items></help-reference></inmh>";

    @Before
    public void setUp() throws Exception {
        TestDb.exec("delete from SOLUTIONS where booktitle = 'TEST1'",
                "delete from inmh_map where guid like 'TEST1%'",
                "delete from inmh_link where file like 'topics/test1%'",
                "insert into SOLUTIONS(problemindex,booktitle,chapter,section,probset,probnum,page) values"
                        + "('TEST1_2_1_A_1_10','TEST1','2','1','A','1','10'),"
                        + "('TEST1_2_2_A_3_12','TEST1','2','2','A','3','12'),"
                        + "('TEST1_3_1_A_1_20','TEST1','3','1','A','1','20')",
                "insert into inmh_link values ('topics/test1_lines.html','Lines video','video','12')");
        // Only test1_lines.html exists on disk, which lets the loader report test1_nowhere.html as
        // missing. deleteOnExit removes the file when the JVM ends normally.
        File help = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "belroria_help/topics/test1_lines.html");
        help.getParentFile().mkdirs();
        help.createNewFile();
        help.deleteOnExit();
    }

    @Test
    public void loadsIndexIntoTablesAndReportsMissingFiles() throws Exception {
        // This test loads the index from a file, while the other tests pass the document text
        // straight to the constructor.
        File f = File.createTempFile("test", ".inmh");
        Files.writeString(f.toPath(), INMH);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so the loader's report can be read. It is restored in
        // finally even if process throws.
        System.setOut(new PrintStream(buf, true));
        try {
            new INeedMoreHelpIndex(f).process();
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().contains("HELP ITEMS NOT FOUND: topics/test1_nowhere.html"));
        assertFalse(buf.toString().contains("NOT FOUND: topics/test1_lines.html"));
        try (Connection c = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
                ResultSet rs = c.createStatement().executeQuery(
                        "select guid, file from inmh_map where `range` = 'TEST1,2,1-2' order by guid, file")) {
            StringBuilder rows = new StringBuilder();
            while (rs.next())
                rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(';');
            // chapter 3 lies outside the range
            assertEquals("TEST1_2_1_A_1_10 topics/test1_lines.html;TEST1_2_1_A_1_10 topics/test1_nowhere.html;"
                    + "TEST1_2_2_A_3_12 topics/test1_lines.html;TEST1_2_2_A_3_12 topics/test1_nowhere.html;", rows.toString());
        }
    }

    @Test
    public void servletShowsItemsWithDefaults() throws Exception {
        // The count is taken before the call so the later count shows whether the servlet left
        // connections open. TestDb.connections waits until the count stops falling.
        int connections = TestDb.connections();
        new INeedMoreHelpIndex(INMH).process();
        HttpServletRequest req = mock(HttpServletRequest.class);
        HttpServletResponse resp = mock(HttpServletResponse.class);
        RequestDispatcher disp = mock(RequestDispatcher.class);
        // The servlet must read the problem from the index parameter and forward to
        // inmh_index.jsp. Any other dispatcher path returns null from the mock.
        when(req.getParameter("index")).thenReturn("TEST1_2_1_A_1_10");
        when(req.getRequestDispatcher("inmh_index.jsp")).thenReturn(disp);
        when(resp.getWriter()).thenReturn(new PrintWriter(new StringWriter()));

        new INeedMoreHelpServlet().doGet(req, resp);
        assertEquals("connections left open", connections, TestDb.connections());

        ArgumentCaptor<Object> items = ArgumentCaptor.forClass(Object.class);
        verify(req).setAttribute(eq("items"), items.capture());
        verify(disp).forward(req, resp);
        StringBuilder s = new StringBuilder();
        for (INeedMoreHelpItem i : (INeedMoreHelpItem[]) items.getValue())
            s.append(i.getType()).append(':').append(i.getFile()).append(';');
        // Expected order: the two review items from the index, then the video link whose file is
        // its value 12, then one default per remaining type, several with an empty file.
        assertEquals("review:topics/test1_lines.html;review:topics/test1_nowhere.html;video:12;"
                + "activity:/learning_resources/;workbook:;cmextra:;flashcard:;", s.toString());
        // The third item must be the video subtype, not a plain item.
        assertTrue(((INeedMoreHelpItem[]) items.getValue())[2] instanceof INeedMoreHelpItemVideo);
    }

    @Test(expected = ServletException.class)
    public void servletWithoutIndexFails() throws Exception {
        // A bare mock request returns null for every parameter, so the index is missing and a
        // ServletException is expected.
        new INeedMoreHelpServlet().doPost(mock(HttpServletRequest.class), mock(HttpServletResponse.class));
    }

    @Test
    public void unionDropsRepeatsAndGroupsMainTypes() throws Exception {
        new INeedMoreHelpIndex(INMH).process();
        // Three problems are asked for three types. Each shared review item must appear once, and
        // video is expected to come before review in the result.
        List<INeedMoreHelpResourceType> types = INeedMoreHelpManager.getInstance().getHelpItemsUnion(
                Arrays.asList(new ProblemID("TEST1_2_1_A_1_10"), new ProblemID("TEST1_2_2_A_3_12"),
                        new ProblemID("TEST1_3_1_A_1_20")),
                new String[] { "review", "video", "workbook" });
        StringBuilder s = new StringBuilder();
        for (INeedMoreHelpResourceType t : types) {
            s.append(t.getTypeDef().getType()).append('=');
            for (INeedMoreHelpItem i : t.getResources())
                s.append(i.getFile()).append(',');
            s.append(';');
        }
        // the third problem has no items: its video and review defaults join; workbook is not main
        assertEquals("video=12,/help/videos/,;review=topics/test1_lines.html,topics/test1_nowhere.html,"
                + "/belroria_help/topics/index_belroria_review_full.html,;", s.toString());
    }
}
