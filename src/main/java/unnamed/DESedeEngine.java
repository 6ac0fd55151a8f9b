package unnamed;

/**
 * Triple-DES (EDE, 8-byte block) with the key of a KeyParameter; the cipher core is Bouncy Castle's.
 */
public final class DESedeEngine implements BlockCipher {
    /**
     * The wrapped Bouncy Castle engine does the work; this class only unwraps the key and passes
     * every call through.
     */
    private org.bouncycastle.crypto.engines.DESedeEngine engine = new org.bouncycastle.crypto.engines.DESedeEngine();

    public void init(boolean forEncryption, CipherParameters parameters) throws IllegalArgumentException {
        // The parameters must be a KeyParameter, or the cast throws ClassCastException; only its
        // key bytes reach the engine.
        engine.init(forEncryption, new org.bouncycastle.crypto.params.KeyParameter(((KeyParameter)parameters).key));
    }

    public int getBlockSize() {
        return engine.getBlockSize();
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
        throws DataLengthException, IllegalStateException {
        return engine.processBlock(in, inOff, out, outOff);
    }

    public void reset() {
        engine.reset();
    }
}
