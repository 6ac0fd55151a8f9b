package unnamed;

import java.util.Random;

/**
 * Random subclass whose output comes from a hash chain. Seed material is fed into the digest, and
 * each output block is the digest of a counter plus the previous block.
 */
public final class CryptoRandom extends Random {
    private long counter = 1;

    private Sha1Digest digest = new Sha1Digest();

    private byte[] block = new byte[digest.getDigestLength()];

    private byte[] intBytes = new byte[4];

    private byte[] longBytes = new byte[8];

    static {
        new CryptoRandom();
    }

    /**
     * Looks you need a high-quality random number?  Try this.
     *
     * Can't save the seed, but w/e.
     */
    public CryptoRandom() {
        super(0);
        long systemtime = java.lang.System.currentTimeMillis();
        setSeed(systemtime);
        // the clock alone is guessable: mix in the free heap and identity hashes as well
        setSeed(Runtime.getRuntime().freeMemory());
        setSeed(((long)System.identityHashCode(this) << 32) ^ System.identityHashCode(new Object()));
    }

    /**
     * Looks you need a high-quality random number?  Try this.
     *
     * Can't save the seed, but w/e.
     *
     * @param key to hash.
     */
    public CryptoRandom(byte[] key) {
        super(0);
        addSeedMaterial(key);
    }

    /**
     * Material builds up in the digest until the next fillBytes call finishes it.
     */
    private void addSeedMaterial(byte[] key) {
        digest.update(key, 0, key.length);
    }

    public void fillBytes(byte[] outBytes) {
        int offset = 0;

        // finish the current hash into the block
        digest.doFinal(block, 0);
        for (int i = 0; i != outBytes.length; i++) {
            if (offset == block.length) {
                // bump the counter
                byte[] counterBytes = longToBytes(counter++);
                digest.update(counterBytes, 0, counterBytes.length);
                digest.update(block, 0, block.length);
                digest.doFinal(block, 0);
                offset = 0;
            }
            outBytes[i] = block[offset++];
        }
        // Feeds the counter and the last block back in, so the next call starts from a different
        // state even without new seed material.
        byte[] counterBytes = longToBytes(counter++);
        digest.update(counterBytes, 0, counterBytes.length);
        digest.update(block, 0, block.length);
    }

    /**
     * Mixes the seed into the generator's hash state.  A seed of 0 is ignored.
     *
     * @param seed to mix in.
     */
    public void setSeed(long seed) {
        // Zero has to be skipped. Random's constructor calls setSeed(0) through super(0) before
        // digest is assigned, so hashing that value would hit a null digest.
        if (seed != 0) {
            addSeedMaterial(longToBytes(seed));
        }
    }

    public int nextInt() {
        fillBytes(intBytes);

        int result = 0;

        for (int i = 0; i < 4; i++) {
            result = (result << 8) + (intBytes[i] & 0xff);
        }

        return result;
    }

    public int next(int bits) {
        // Rounds up to whole bytes. For example, bits 31 reads 4 bytes and the mask keeps the low
        // 31 bits.
        int numBytes = (bits + 7) / 8;
        byte[] next = new byte[numBytes];

        fillBytes(next);

        int result = 0;

        for (int i = 0; i < numBytes; i++) {
            result = (result << 8) + (next[i] & 0xff);
        }

        // strip off unWANTED bits; a shift by 32 would wrap, so keep all bits then
        int mask = bits >= 32 ? -1 : (1 << bits) - 1;

        return result & mask;
    }

    /**
     * Writes the least significant byte first into the shared longBytes buffer, so each result
     * must be used before the next call.
     */
    private byte[] longToBytes(long seed) {
        int i = 0;

        while (i != 8) {
            longBytes[i] = (byte)seed;
            seed >>>= 8;
            i++;
        }

        return longBytes;
    }
}
