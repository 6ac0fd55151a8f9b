package unnamed;

/**
 * PKCS#7 padding: every pad byte holds the number of pad bytes, 1 up to a whole block.
 */
public final class BlockPadding {

    /** Fills the block from inOff to its end and returns the number of pad bytes. */
    public int addPadding(byte[] in, int inOff) {
        // The pad length is the gap to the block end; a 16-byte block with inOff 13 gets three
        // bytes of value 3.
        byte code = (byte)(in.length - inOff);
        while (inOff < in.length) {
            in[inOff++] = code;
        }
        return code;
    }

    /** Returns the number of pad bytes at the end of the decrypted block. */
    public int padCount(byte[] in) throws InvalidCipherTextException {
        // Masked so that pad values above 127 read as positive counts.
        int count = in[in.length - 1] & 0xff;
        if (count < 1 || count > in.length) {
            throw new InvalidCipherTextException("pad block corrupted");
        }
        // Every pad byte must equal the count.
        for (int i = in.length - count; i < in.length; i++) {
            if ((in[i] & 0xff) != count) {
                throw new InvalidCipherTextException("pad block corrupted");
            }
        }
        return count;
    }
}
