package unnamed;

/**
 * Immutable-size copy of a byte array tagged with the params it was made from.
 */
public final class ByteBlock implements InitParams {
    public byte[] data;
    public InitParams source;

    public ByteBlock(InitParams source, byte[] data) {
        this(source, data, 0, data.length);
    }

    /**
     * Copies the bytes, so later writes to the caller's array do not change this block.
     */
    private ByteBlock(InitParams source, byte[] data, int offset, int length) {
        this.data = new byte[length];
        this.source = source;
        System.arraycopy(data, offset, this.data, 0, length);
    }
}
