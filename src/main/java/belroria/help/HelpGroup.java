package belroria.help;

/**
 * A group of help: its HTML.
 */
public class HelpGroup {
    String html;

    public HelpGroup(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }
}
