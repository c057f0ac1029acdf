package belroria.solution;

import java.util.regex.Matcher;

public class SolutionPostProcess {

    /**
     * Makes the relative img sources of the HTML absolute under imageDir (and its subDir, when not
     * null).
     */
    public String processHTML_SolutionImagesAbsolute(String html, String imageDir, String subDir) {
        String base = imageDir + (subDir == null ? "" : subDir + "/");
        return html.replaceAll("(?i)(<img\\s[^>]*src=[\"'])(?![a-z]+:|/)", "$1" + Matcher.quoteReplacement(base));
    }
}
