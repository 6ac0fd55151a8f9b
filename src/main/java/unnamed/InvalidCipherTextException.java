package unnamed;

/**
 * The padding of a decrypted last block is not valid.
 */
public class InvalidCipherTextException extends CryptoException {
    /**
     * PaddedBufferedBlockCipher.doFinal declares it for the decryption path.
     */
    public InvalidCipherTextException(String message) {
        super(message);
    }
}
