/*
 * A cipher failure, as a FailureException, with or without a message.
 */
package unnamed;

public class CryptoException extends FailureException {
    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }
}
