package unnamed;

/**
 * Derives key parameters from a password, a salt and an iteration count set through init.
 */
public abstract class PBEParametersGenerator {
    public byte[] password;
    public byte[] salt;
    public int iterationCount;

    /**
     * The arrays are stored, not copied, so later changes by the caller reach the next derivation.
     */
    public final void init(byte[] password, byte[] salt, int iterationCount) {
        this.password = password;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    public abstract CipherParameters generateDerivedParameters(int keyBits);

    /**
     * Output length always equals input length.
     */
    public static byte[] PKCS5PasswordToBytes(char[] chars) {
        // A null array throws NullPointerException. An empty one gives an empty result.
        byte[] bytes = new byte[chars.length];

        for(int index = 0; index != bytes.length; ++index) {
            // The cast keeps only the low 8 bits of each char, so chars above 0xFF lose their high
            // byte.
            bytes[index] = (byte)chars[index];
        }

        return bytes;
    }
}
