/*
 * Holds its own copy of a byte range from the caller's key, taken with System.arraycopy, so later
 * writes to the source array do not reach it.
 */
package unnamed;

public final class KeyParameter implements CipherParameters {
    public byte[] key;

    public KeyParameter(byte[] key) {
        this(key, 0, key.length);
    }

    public KeyParameter(byte[] key, int startByte, int length) {
        this.key = new byte[length];
        System.arraycopy(key, startByte, this.key, 0, this.key.length);
    }

}
