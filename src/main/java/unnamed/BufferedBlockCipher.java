package unnamed;

/**
 * Holds one block of input for a BlockCipher until it can be processed.
 */
public abstract class BufferedBlockCipher {
    protected byte[] buf;
    /**
     * Number of bytes held in buf; reset returns it to 0.
     */
    protected int bufOff;
    protected boolean forEncryption;
    protected BlockCipher cipher;

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    /** Clears the buffered block and resets the cipher. */
    public void reset() {
        // Zeroes the held input so no earlier bytes remain after reset.
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
        bufOff = 0;
        // The cipher is reset too, so a chained cipher restarts at its IV.
        cipher.reset();
    }

    public abstract void init(boolean forEncryption, CipherParameters params)
        throws IllegalArgumentException;

    public abstract int getOutputSize(int length);

    public abstract int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
        throws DataLengthException, IllegalStateException;

    public abstract int doFinal(byte[] out, int outOff)
        throws DataLengthException, IllegalStateException, InvalidCipherTextException;
}
