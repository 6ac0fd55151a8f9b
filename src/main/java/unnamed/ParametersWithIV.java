package unnamed;

/**
 * An IV with the parameters (the key) of the cipher it is used with.
 */
public final class ParametersWithIV implements CipherParameters {
    public byte[] iv;
    public CipherParameters parameters;

    /**
     * A null iv throws NullPointerException when its length is read. The parameters are kept by
     * reference.
     */
    public ParametersWithIV(CipherParameters parameters, byte[] iv) {
        this(parameters, iv, 0, iv.length);
    }

    /**
     * Copies the bytes, so later writes to the caller's array do not change this block.
     */
    private ParametersWithIV(CipherParameters parameters, byte[] iv, int offset, int length) {
        this.iv = new byte[length];
        this.parameters = parameters;
        System.arraycopy(iv, offset, this.iv, 0, length);
    }
}
