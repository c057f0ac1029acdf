package belroria.servlet;

/**
 * Sends the browser back to the page it came from.
 */
@SuppressWarnings("serial")
public class BelroRiaExceptionReturnToReferrer extends Exception {

    public BelroRiaExceptionReturnToReferrer(String message) {
        super(message);
    }
}
