package belroria.solution.writer;

/**
 * How a solution is written: the solution template, the tutor template (and its data template),
 * the problem statement to show when the solution has none, and whether image links are absolute.
 */
public class TutorProperties {
    String template = "template_tutor4";
    String tutor = "/web/tutor/solution_fragment.html";
    String tutorData;
    String problemStatement;
    boolean useHttpBase;
    String tutorSideFrame;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTutor() {
        return tutor;
    }

    public void setTutor(String tutor) {
        this.tutor = tutor;
    }

    public String getTutorData() {
        return tutorData;
    }

    public void setTutorData(String tutorData) {
        this.tutorData = tutorData;
    }

    public String getProblemStatement() {
        return problemStatement;
    }

    public void setProblemStatement(String problemStatement) {
        this.problemStatement = problemStatement;
    }

    public boolean isUseHttpBase() {
        return useHttpBase;
    }

    public void setUseHttpBase(boolean useHttpBase) {
        this.useHttpBase = useHttpBase;
    }

    public String getTutorSideFrame() {
        return tutorSideFrame;
    }

    public void setTutorSideFrame(String tutorSideFrame) {
        this.tutorSideFrame = tutorSideFrame;
    }
}
