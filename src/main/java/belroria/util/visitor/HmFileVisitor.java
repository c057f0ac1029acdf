package belroria.util.visitor;

/**
 * Turns the text of a visited file into its new text.
 */
public interface HmFileVisitor {

    public String processString(String rawIn, int depth);
}
