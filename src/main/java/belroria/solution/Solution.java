/*
 * Holds one solution's row values and its ordered step HTML, and offers static helpers for writing
 * it. The image folder is derived from the static dir setting and the book part of the GUID.
 * Template fragments are read from a properties resource in this class's package. getProcessedHTML
 * builds a TutorProperties and hands it, with the GUID, to the Velocity-based writer, returning
 * only the main HTML.
 */
package belroria.solution;

import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A solution, a row of SOLUTIONS, with its steps (SOLUTION_STEP) in order.
 */
public class Solution {
    String guid;
    String label;
    String statement;
    String statementFigure;
    /**
     * SolutionManager fills this list through getSteps, one row per step in step order.
     */
    List<String> steps = new ArrayList<String>();

    public Solution(String guid, String label, String statement, String statementFigure) {
        this.guid = guid;
        this.label = label;
        this.statement = statement;
        this.statementFigure = statementFigure;
    }

    public String getGUID() {
        return guid;
    }

    public ProblemID getID() {
        return new ProblemID(guid);
    }

    public String getLabel() {
        return label;
    }

    public String getStatement() {
        return statement;
    }

    public String getStatementFigure() {
        return statementFigure;
    }

    public List<String> getSteps() {
        // Returns the live list; SolutionManager appends step rows to it directly.
        return steps;
    }

    /** the web folder of the solution's images */
    public String getSolutionImagesURI() {
        // For example, static dir /static and GUID BROWN97_2_1_A_5_42 give
        // /static/solution_images/brown97/.
        return BelroRiaProperties.getInstance().getStaticDir() + "/solution_images/" + getID().getBook().toLowerCase() + "/";
    }

    public static String getSolutionHeadEscapedHTML(String template) throws Exception {
        return getTemplateFragment(template, "head");
    }

    public static String getSolutionFootEscapedHTML_withMoreSteps(String template) throws Exception {
        return getTemplateFragment(template, "foot_more_steps");
    }

    public static String getSolutionFootEscapedHTML_lastStep(String template) throws Exception {
        return getTemplateFragment(template, "foot_last_step");
    }

    public static String getEndOfSolutionEscapedHTML(String template) throws Exception {
        return getTemplateFragment(template, "end");
    }

    /** a fragment of the named solution template, from belroria/solution/TEMPLATE.properties */
    private static String getTemplateFragment(String template, String fragment) throws Exception {
        Properties p = new Properties();
        // The name resolves relative to this class's package, so template_tutor4 reads
        // belroria/solution/template_tutor4.properties. A missing resource gives a null stream and
        // load throws. Each call reloads the file; nothing is cached.
        try (InputStream in = Solution.class.getResourceAsStream(template + ".properties")) {
            p.load(in);
        }
        // A fragment key missing from the file yields null.
        return p.getProperty(fragment);
    }

    /** the solution's HTML written with the solution template and the tutor template */
    public static String getProcessedHTML(String pid, String template, String tutor, String statement,
            boolean useHttpBase) throws Exception {
        TutorProperties props = new TutorProperties();
        props.setTemplate(template);
        props.setTutor(tutor);
        props.setProblemStatement(statement);
        props.setUseHttpBase(useHttpBase);
        // The template and tutor go both into the properties and into the writer's constructor,
        // and pid is the GUID that is written.
        return new SolutionHTMLCreatorIimplVelocity(template, tutor).getSolutionHTML(props, pid).getMainHtml();
    }
}
