/*
 * Encrypts and decrypts with DESedeEngine in CBC mode, and offers a digest, an HMAC and random
 * tokens built on Sha1Digest and a shared generator. Two cipher objects are kept: a padded one for
 * raw-key encrypt and decrypt, and an unpadded one for keys derived from a PIN. Each encrypt call
 * draws a fresh IV from the shared generator and writes it before the ciphertext. Each matching
 * decrypt call splits that IV off again, so ciphertexts only round-trip through this class's own
 * layout. The cipher objects are re-initialised on every call and hold state until output is
 * produced, so the cipher methods synchronize on the instance.
 */
package unnamed;

/** Symmetric encryption, hashing and random helpers. */
public final class CryptoEngine {
    /** PBKDF2 iterations for keys derived from a PIN; security data written before used 1. */
    public static final int PIN_ITERATIONS = 10000;

    /**
     * Shared by fillRandom, and so by every IV and token; it is seeded once in the constructor.
     */
    private CryptoRandom random = new CryptoRandom();
    private BufferedBlockCipher bufferedCipher;
    private BlockCipher blockCipher;

    public CryptoEngine() {
        this.random.setSeed(System.currentTimeMillis());
        // Two independent CBC chains over separate engines, so a padded call and an unpadded call
        // never share chaining state.
        this.bufferedCipher = new PaddedBufferedBlockCipher(new CbcBlockCipher(new DESedeEngine()));
        this.blockCipher = new CbcBlockCipher(new DESedeEngine());
    }

    /**
     * Synchronized because IV and token generation both draw from the one shared generator.
     */
    private synchronized void fillRandom(byte[] buf) {
        this.random.fillBytes(buf);
    }

    /** Returns 24 bytes from a PRNG seeded with the given bytes. */
    public final byte[] deriveKey(byte[] seed) {
        // A fresh generator per call, so the shared random field is neither used nor advanced
        // here.
        CryptoRandom generator = new CryptoRandom(seed);
        byte[] key = new byte[24];
        generator.fillBytes(key);
        return key;
    }

    private byte[] newIv() {
        // The IV is one cipher block long; that same length is what extractIv and stripIv later
        // split off.
        byte[] iv = new byte[this.blockSize()];
        this.fillRandom(iv);
        return iv;
    }

    private int blockSize() {
        // Both ciphers wrap DESedeEngine in CBC, so the padded cipher's block size also serves the
        // unpadded one.
        return bufferedCipher.getBlockSize();
    }

    private static KeyParameter makeKey(char[] password, byte[] salt, int iterations) {
        PBEParametersGenerator generator = new Pbkdf2Generator();
        generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt, iterations);
        // 192 bits gives a 24-byte key, the same length that deriveKey returns.
        return (KeyParameter)generator.generateDerivedParameters(192);
    }

    /** Encrypts with a password-derived key; the random IV is prepended to the result. */
    public final synchronized byte[] encryptWithPin(char[] pw, byte[] salt, byte[] data) {
        byte[] iv = this.newIv();
        KeyParameter key = makeKey(pw, salt, PIN_ITERATIONS);
        this.blockCipher.init(true, new ParametersWithIV(key, iv));
        // Unpadded, so data must be a whole number of blocks or processBlocks throws
        // IllegalArgumentException; empty data yields just the IV.
        byte[] out = this.processBlocks(data);
        return concat(iv, out);
    }

    /** iterations: PIN_ITERATIONS, or 1 for data written before. */
    public final synchronized byte[] decryptWithPin(char[] pw, byte[] salt, byte[] data, int iterations) {
        byte[] iv = this.extractIv(data);
        byte[] encrypted = this.stripIv(data);
        // The iteration count must match the one used to encrypt. A wrong count or PIN gives wrong
        // bytes rather than an error, because the unpadded path has no check to fail.
        KeyParameter key = makeKey(pw, salt, iterations);
        this.blockCipher.init(false, new ParametersWithIV(key, iv));
        return this.processBlocks(encrypted);
    }

    /** Encrypts with a raw key and padding; the random IV is prepended to the result. */
    public final synchronized byte[] encrypt(byte[] key, byte[] data) {
        byte[] iv = this.newIv();
        this.bufferedCipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        // Empty data skips padding entirely, so the result is only the IV, not an IV plus one
        // padding block.
        byte[] out = this.processBuffered(data);
        return concat(iv, out);
    }

    public final synchronized byte[] decrypt(byte[] key, byte[] data) {
        byte[] iv = this.extractIv(data);
        byte[] encrypted = this.stripIv(data);
        this.bufferedCipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));
        // A wrong key usually surfaces from doFinal as a CryptoException, which processBuffered
        // turns into ProtocolError.
        return this.processBuffered(encrypted);
    }

    private static byte[] concat(byte[] iv, byte[] enc) {
        byte[] out = new byte[enc.length + iv.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return out;
    }

    private byte[] extractIv(byte[] data) {
        byte[] iv = new byte[this.blockSize()];
        // Data shorter than one block makes arraycopy throw rather than returning a short IV.
        System.arraycopy(data, 0, iv, 0, iv.length);
        return iv;
    }

    private byte[] stripIv(byte[] data) {
        // For example, 32 bytes of input with an 8-byte block leave 24 bytes of ciphertext. Input
        // shorter than one block gives a negative array size and throws.
        byte[] encrypted = new byte[data.length - this.blockSize()];
        System.arraycopy(data, this.blockSize(), encrypted, 0, encrypted.length);
        return encrypted;
    }

    public final byte[] hmac(byte[] key, byte[] message) {
        Hmac mac = new Hmac(new Sha1Digest());
        mac.init(new KeyParameter(key));
        byte[] out = new byte[mac.macSize];
        mac.update(message, 0, message.length);
        mac.doFinal(out, 0);
        return out;
    }

    private byte[] processBuffered(byte[] input) {
        if (input == null || input.length == 0) return new byte[0];

        // getOutputSize may over-estimate, mainly when decrypting, because padding is only known
        // after doFinal; the array is trimmed below.
        byte[] output = new byte[bufferedCipher.getOutputSize(input.length)];
        int offset = bufferedCipher.processBytes(input, 0, input.length, output, 0);
        int finalOffset;
        try {
            finalOffset = offset + bufferedCipher.doFinal(output, offset);
        }
        catch (CryptoException ex) {
            throw new ProtocolError(ex);
        }

        // For example, decrypting 24 bytes that carry 4 padding bytes gives finalOffset 20, so
        // only those 20 bytes are returned.
        if (finalOffset < output.length) {
            byte[] truncated = new byte[finalOffset];
            System.arraycopy(output, 0, truncated, 0, finalOffset);
            return truncated;
        }

        return output;
    }

    private byte[] processBlocks(byte[] in) {
        if (in == null || in.length == 0) return new byte[0];
        if (in.length % this.blockSize() != 0) throw new IllegalArgumentException("Byte array passed in isn't a multiple of the block size");
        // Each block is run separately through the CBC cipher, which carries the chaining value
        // from one block to the next.
        int blockCount = in.length / blockCipher.getBlockSize();
        byte[] output = new byte[in.length];
        for (int i = 0; i < blockCount; i++) {
            this.blockCipher.processBlock(in, i * this.blockSize(), output, i * this.blockSize());
        }
        return output;
    }

    public final byte[] digest(byte[] data) {
        // A new digest object per call, so this method needs no lock.
        Sha1Digest digest = new Sha1Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestLength()];
        digest.doFinal(out, 0);
        return out;
    }

    public final String newToken() {
        byte[] token = new byte[16];
        // Uses the shared generator under its lock; the token is the 16 random bytes rendered as
        // hex.
        this.fillRandom(token);
        return ArrayUtils.toHexString(token);
    }
}
