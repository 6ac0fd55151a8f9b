package unnamed;

/**
 * Unchecked: a buffer too short or a block incomplete for the cipher.
 */
public class CipherDataException extends RuntimeException {
    public CipherDataException(String message) {
        super(message);
    }
}
