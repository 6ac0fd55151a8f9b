package unnamed;

public final class KeyParameter implements CipherParameters {
    public byte[] data;

    public KeyParameter(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Copies length bytes starting at startByte into a new array, so later changes to the source
     * array do not show here; bad bounds throw from System.arraycopy.
     */
    public KeyParameter(byte[] data, int startByte, int length) {
        this.data = new byte[length];
        System.arraycopy(data, startByte, this.data, 0, this.data.length);
    }

}
