/*
 * Checked exception that carries a message and, optionally, the exception that caused it.
 */
package belroria;

@SuppressWarnings("serial")
public class BelroRiaException extends Exception {

    public BelroRiaException(String message) {
        super(message);
    }

    public BelroRiaException(Exception e, String message) {
        super(message, e);
    }
}
