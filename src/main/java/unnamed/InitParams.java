package unnamed;

/**
 * Marker for the parameters a ByteTransform, a BufferedCipherBase or an Hmac is initialised with.
 */
public interface InitParams {
}
