/*
 * Crypto exception that can carry a message or none.
 */
package unnamed;

public final class TextException extends CryptoException {
    public TextException() {
    }

    public TextException(String message) {
        super(message);
    }
}
