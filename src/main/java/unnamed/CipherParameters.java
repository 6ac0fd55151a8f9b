package unnamed;

/**
 * Marker for the parameters a BlockCipher, a BufferedBlockCipher or an Hmac is initialised with.
 */
public interface CipherParameters {
}
