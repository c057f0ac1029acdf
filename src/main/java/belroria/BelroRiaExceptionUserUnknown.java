/*
 * Subtype of BelroRiaException that findSubscriber throws when no account has the given id.
 */
package belroria;

@SuppressWarnings("serial")
public class BelroRiaExceptionUserUnknown extends BelroRiaException {

    public BelroRiaExceptionUserUnknown(String message) {
        super(message);
    }
}
