package belroria.util.visitor;

/**
 * Makes the absolute (/-rooted) href and src links of an HTML text relative for a file that lies
 * depth folders below the web root.
 */
public class HtmlAbsoluteToRelative implements HmFileVisitor {

    @Override
    public String processString(String rawIn, int depth) {
        return rawIn.replaceAll("(href|src)=([\"'])/", "$1=$2" + "../".repeat(depth));
    }
}
