package unnamed;

/**
 * Immutable-size copy of a byte array tagged with the params it was made from.
 */
public final class ParametersWithIV implements CipherParameters {
    public byte[] data;
    public CipherParameters source;

    public ParametersWithIV(CipherParameters source, byte[] data) {
        this(source, data, 0, data.length);
    }

    /**
     * Copies the bytes, so later writes to the caller's array do not change this block.
     */
    private ParametersWithIV(CipherParameters source, byte[] data, int offset, int length) {
        this.data = new byte[length];
        this.source = source;
        System.arraycopy(data, offset, this.data, 0, length);
    }
}
