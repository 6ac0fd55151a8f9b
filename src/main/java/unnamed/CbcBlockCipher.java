package unnamed;

/**
 * Cipher block chaining over a BlockCipher: each plaintext block is XORed with the previous
 * ciphertext block (the IV for the first) before it is encrypted.
 */
public final class CbcBlockCipher implements BlockCipher {
    private BlockCipher cipher;
    private byte[] iv;
    private byte[] chain;
    private byte[] block;
    private boolean forEncryption;

    public CbcBlockCipher(BlockCipher cipher) {
        this.cipher = cipher;
        this.iv = new byte[cipher.getBlockSize()];
        this.chain = new byte[iv.length];
        this.block = new byte[iv.length];
    }

    /** Takes a ParametersWithIV: its iv starts the chain and its parameters initialise the cipher. */
    public void init(boolean forEncryption, CipherParameters parameters) throws IllegalArgumentException {
        // Any other parameter type fails this cast with ClassCastException.
        ParametersWithIV params = (ParametersWithIV)parameters;
        this.forEncryption = forEncryption;
        // Only one block's worth of IV is copied; a shorter iv throws.
        System.arraycopy(params.iv, 0, iv, 0, iv.length);
        cipher.init(forEncryption, params.parameters);
        // Copies the new IV into the chain before the first block.
        reset();
    }

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
        throws DataLengthException, IllegalStateException {
        int size = chain.length;
        if (forEncryption) {
            for (int i = 0; i < size; i++) {
                // The chain holds the previous ciphertext block, so XOR in place yields the block
                // to encrypt.
                chain[i] ^= in[inOff + i];
            }
            cipher.processBlock(chain, 0, out, outOff);
            // This ciphertext becomes the chain for the next block.
            System.arraycopy(out, outOff, chain, 0, size);
        } else {
            // The ciphertext is kept first, since in and out may be the same array.
            System.arraycopy(in, inOff, block, 0, size);
            cipher.processBlock(block, 0, out, outOff);
            for (int i = 0; i < size; i++) {
                out[outOff + i] ^= chain[i];
            }
            // The saved ciphertext, not the plaintext, chains into the next block.
            System.arraycopy(block, 0, chain, 0, size);
        }
        // Always exactly one block; in must hold size bytes from inOff.
        return size;
    }

    /** Restarts the chain at the IV. */
    public void reset() {
        System.arraycopy(iv, 0, chain, 0, iv.length);
        cipher.reset();
    }
}
