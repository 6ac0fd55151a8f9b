package unnamed;

/**
 * Unchecked: a buffer too short or a block incomplete for the cipher.
 */
public class DataLengthException extends RuntimeException {
    /**
     * PaddedBufferedBlockCipher throws it for a short output buffer or an incomplete last
     * decryption block.
     */
    public DataLengthException(String message) {
        super(message);
    }
}
