package unnamed;

/**
 * HMAC (RFC 2104): H(K xor opad, H(K xor ipad, text)) over a 64-byte-block digest such as SHA-1.
 * After doFinal it is ready for a new message under the same key.
 */
public final class Hmac {
    /**
     * The pads are fixed at this length, so the digest must use a 64-byte block, as SHA-1 does.
     */
    private static final int BLOCK_LENGTH = 64;

    private Digest digest;
    private byte[] inputPad = new byte[BLOCK_LENGTH];
    private byte[] outputPad = new byte[BLOCK_LENGTH];

    /** The length of the MAC in bytes. */
    public int macSize;

    public Hmac(Digest digest) {
        this.digest = digest;
        this.macSize = digest.getDigestLength();
    }

    /** Takes the key as a KeyParameter; a key longer than a block is hashed first. */
    public void init(CipherParameters params) {
        byte[] key = ((KeyParameter)params).key;
        digest.reset();
        if (key.length > BLOCK_LENGTH) {
            digest.update(key, 0, key.length);
            // The hashed key is macSize bytes long. It is then zero-padded to the block like any
            // short key.
            key = new byte[macSize];
            digest.doFinal(key, 0);
        }
        for (int i = 0; i < BLOCK_LENGTH; i++) {
            byte k = i < key.length ? key[i] : 0;
            inputPad[i] = (byte)(k ^ 0x36);
            outputPad[i] = (byte)(k ^ 0x5c);
        }
        // The inner pad is fed now, so update writes straight into the inner hash. init must come
        // before update.
        digest.update(inputPad, 0, BLOCK_LENGTH);
    }

    public void update(byte[] in, int inOff, int len) {
        digest.update(in, inOff, len);
    }

    public int doFinal(byte[] out, int outOff) {
        byte[] inner = new byte[macSize];
        digest.doFinal(inner, 0);
        digest.update(outputPad, 0, BLOCK_LENGTH);
        digest.update(inner, 0, macSize);
        int length = digest.doFinal(out, outOff);
        // doFinal resets the digest, so the inner pad is fed again here and the next message needs
        // no new init.
        digest.update(inputPad, 0, BLOCK_LENGTH);
        return length;
    }
}
