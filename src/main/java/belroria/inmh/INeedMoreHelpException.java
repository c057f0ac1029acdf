/*
 * Checked exception that wraps another exception as its cause.
 */
package belroria.inmh;

@SuppressWarnings("serial")
public class INeedMoreHelpException extends Exception {

    public INeedMoreHelpException(Exception e) {
        super(e);
    }
}
