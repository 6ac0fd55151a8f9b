package unnamed;

/**
 * The padding of a decrypted last block is not valid.
 */
public class CorruptPaddingException extends AppException {
    public CorruptPaddingException(String message) {
        super(message);
    }
}
