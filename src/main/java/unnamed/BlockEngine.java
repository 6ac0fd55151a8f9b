package unnamed;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Triple-DES (EDE, 8-byte block) with the key of a ByteData; the cipher core is Bouncy Castle's.
 */
public final class BlockEngine implements ByteTransform {
    private DESedeEngine engine = new DESedeEngine();

    public void init(boolean forEncryption, InitParams parameters) throws IllegalArgumentException {
        engine.init(forEncryption, new KeyParameter(((ByteData)parameters).data));
    }

    public int getBlockSize() {
        return engine.getBlockSize();
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
        throws CipherDataException, IllegalStateException {
        return engine.processBlock(in, inOff, out, outOff);
    }

    public void reset() {
        engine.reset();
    }
}
