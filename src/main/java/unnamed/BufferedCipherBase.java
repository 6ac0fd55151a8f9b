package unnamed;

/**
 * Holds one block of input for a ByteTransform until it can be processed.
 */
public abstract class BufferedCipherBase {
    protected byte[] buf;
    protected int bufOff;
    protected boolean forEncryption;
    protected ByteTransform cipher;

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    /** Clears the buffered block and resets the transform. */
    public void reset() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
        bufOff = 0;
        cipher.reset();
    }

    public abstract void init(boolean forEncryption, InitParams params)
        throws IllegalArgumentException;

    public abstract int getOutputSize(int length);

    public abstract int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
        throws CipherDataException, IllegalStateException;

    public abstract int doFinal(byte[] out, int outOff)
        throws CipherDataException, IllegalStateException, CorruptPaddingException;
}
