package belroria.solution;

/**
 * The written parts of a solution: its main HTML and its data part.
 */
public class SolutionParts {
    String mainHtml;
    String data;

    public String getMainHtml() {
        return mainHtml;
    }

    public void setMainHtml(String mainHtml) {
        this.mainHtml = mainHtml;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
