package unnamed;

/**
 * Holds two byte arrays and a length set together through setData.
 */
public abstract class PBEParametersGenerator {
    public byte[] primary;
    public byte[] secondary;
    public int length;

    public final void setData(byte[] primary, byte[] secondary, int length) {
        this.primary = primary;
        this.secondary = secondary;
        this.length = length;
    }

    public abstract CipherParameters getBlock(int index);

    /**
     * Output length always equals input length.
     */
    public static byte[] toBytes(char[] chars) {
        byte[] bytes = new byte[chars.length];

        for(int index = 0; index != bytes.length; ++index) {
            // The cast keeps only the low 8 bits of each char, so chars above 0xFF lose their high
            // byte.
            bytes[index] = (byte)chars[index];
        }

        return bytes;
    }
}
