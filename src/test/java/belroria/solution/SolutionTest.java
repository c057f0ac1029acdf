/*
 * Tests solution rendering: a Velocity tutor page built from SOLUTIONS, SOLUTION_STEP, BOOK_INFO
 * and TUTOR_HELP rows, the main method that renders every solution of one book, the failure for an
 * unknown problem, and the image made from a solution. setUp inserts two TSOL problems. The first
 * has two steps stored out of order and a figure. The second has one image step and nulls in its
 * last two columns. TUTOR_HELP gets a default row and a row for the second problem.
 */
package belroria.solution;

import static org.junit.Assert.*;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.TestDb;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;
import belroria.solution2image.Solution2Image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

public class SolutionTest {

    @Before
    public void setUp() throws Exception {
        TestDb.exec("delete from SOLUTIONS where booktitle = 'TSOL'", "delete from SOLUTION_STEP where problemindex like 'TSOL%'",
                "delete from BOOK_INFO where textcode = 'TSOL'", "delete from TUTOR_HELP",
                "insert into SOLUTIONS values ('TSOL_2_1_A_5_42','TSOL','2','1','A','5','42','Solve 2x+3=7','Solve for x','fig.gif'),"
                        + "('TSOL_2_1_A_6_7','TSOL','2','1','A','6','7','Simplify',null,null)",
                "insert into SOLUTION_STEP values ('TSOL_2_1_A_5_42',2,'Divide: x = 2'),('TSOL_2_1_A_5_42',1,'Subtract: 2x = 4'),"
                        + "('TSOL_2_1_A_6_7',1,'<img src=\"a.gif\">')",
                "insert into BOOK_INFO values ('TSOL','Algebra 1')",
                "insert into TUTOR_HELP values ('default','default help'),('TSOL_2_1_A_6_7','own help')");
    }

    @Test
    public void tutorPageHasStepsHelpAndIndexLink() throws Exception {
        SolutionHTMLCreatorIimplVelocity creator = new SolutionHTMLCreatorIimplVelocity("template_tutor4",
                "/web/tutor/solution_fragment.html");
        TutorProperties props = new TutorProperties();
        props.setProblemStatement("statement from props");
        SolutionParts parts = creator.getSolutionHTML(props, "TSOL_2_1_A_5_42");
        // Runs of whitespace are collapsed so the checks do not depend on the template's line
        // breaks.
        String html = parts.getMainHtml().replaceAll("\\s+", " ");
        assertTrue(html, html.contains("<title>Math Tutor: Solve 2x+3=7</title>"));
        assertTrue(html, html.contains("Solve for x"));
        // Steps must appear in step-number order, not insert order, with ids from step_0. The
        // first step is followed by more-steps and the second by last-step.
        assertTrue(html, html.contains("<div class=\"step\" id=\"step_0\">Subtract: 2x = 4</div> <div class=\"more-steps\">"));
        assertTrue(html, html.contains("<div class=\"step\" id=\"step_1\">Divide: x = 2</div> <div class=\"last-step\">"));
        assertTrue(html, html.contains("default help"));
        // The index link uses the lower-cased book code and page 42 padded to five digits, 00042.
        assertTrue(html, html.contains("<a href=\"/static/book_indexes/tsol/page_00042.html\">Algebra 1"));
        // No tutor data was set on props, so there must be no data part.
        assertNull(parts.getData());

        // Once tutor data names a second template, the next page must have a data part. The second
        // problem's page is expected to show the statement from props and its own help row.
        props.setTutorData("/web/tutor/solution_image.html");
        parts = creator.getSolutionHTML(props, "TSOL_2_1_A_6_7");
        assertTrue(parts.getMainHtml().contains("statement from props") && parts.getMainHtml().contains("own help"));
        assertFalse("figure of the previous solution", parts.getMainHtml().contains("fig.gif"));
        assertTrue(parts.getData(), parts.getData().contains("<p><b>Simplify</b></p>"));
    }

    @Test
    public void mainRendersEveryBrown97Solution() throws Exception {
        // replace into sets the BROWN97 book row whether or not it already existed. main must
        // render its two page-3 solutions, with a null title, without printing anything to
        // System.err.
        TestDb.exec("delete from SOLUTIONS where booktitle = 'BROWN97'", "replace into BOOK_INFO values ('BROWN97',null)",
                "insert into SOLUTIONS(problemindex,booktitle,page,label) values ('BROWN97_1_1_A_1_3','BROWN97','3','One'),"
                        + "('BROWN97_1_1_A_2_3','BROWN97','3','Two')");
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            SolutionHTMLCreatorIimplVelocity.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        // Any output on standard error, such as a stack trace, fails the test.
        assertEquals("", buf.toString());
    }

    @Test(expected = BelroRiaException.class)
    public void unknownSolutionFails() throws Exception {
        // No TSOL_9_9_A_9_9 row exists, so a BelroRiaException is expected.
        new SolutionHTMLCreatorIimplVelocity("template_tutor4", null).getSolutionHTML(new TutorProperties(), "TSOL_9_9_A_9_9");
    }

    @Test
    public void solutionImageIsWrittenUnderTheWebBase() throws Exception {
        String path = new Solution2Image("TSOL_2_1_A_5_42").getImagePath();
        // The image must sit under /static/lwl/solution2image/ with a name made of two digit
        // groups joined by an underscore.
        assertTrue(path, path.matches("/static/lwl/solution2image/\\d+_\\d+\\.gif"));
        File gif = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), path);
        BufferedImage img = ImageIO.read(gif);
        // The file is deleted before the size check, so a failed check leaves no image behind. If
        // the file is not a readable image, ImageIO.read returns null and the next line throws.
        gif.delete();
        assertTrue(img.getWidth() > 50 && img.getHeight() > 50);
    }
}
