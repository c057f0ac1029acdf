/* Stand-in for the outside sb utility library's exception, which no registry serves. */
package sb.util;

@SuppressWarnings("serial")
public class SbException extends Exception {

    public SbException(Exception e) {
        super(e);
    }
}
