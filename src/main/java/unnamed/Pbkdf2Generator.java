package unnamed;

/**
 * PBKDF2 (RFC 8018) with HMAC-SHA1: password, salt and iteration count as set by init.
 */
public final class Pbkdf2Generator extends PBEParametersGenerator {
    private Hmac mac = new Hmac(new Sha1Digest());

    /** Returns a KeyParameter of keyBits / 8 derived bytes. */
    public CipherParameters generateDerivedParameters(int keyBits) {
        // Key bits are cut to whole bytes, whole blocks are derived, and the result is truncated.
        // For example, 192 bits gives 24 bytes, two 20-byte SHA-1 blocks and 40 derived bytes.
        int keyLength = keyBits / 8;
        int hLen = mac.macSize;
        int blocks = (keyLength + hLen - 1) / hLen;
        byte[] derived = new byte[blocks * hLen];
        byte[] index = new byte[4];
        byte[] u = new byte[hLen];

        // The key is set once. Hmac.doFinal feeds the inner pad again, so every block and
        // iteration is a fresh MAC under the password.
        mac.init(new KeyParameter(password));
        for (int i = 1; i <= blocks; i++) {
            // T_i = U_1 xor ... xor U_c, with U_1 = PRF(P, S || INT(i)) and U_j = PRF(P, U_j-1).
            index[0] = (byte)(i >>> 24);
            index[1] = (byte)(i >>> 16);
            index[2] = (byte)(i >>> 8);
            index[3] = (byte)i;
            mac.update(salt, 0, salt.length);
            mac.update(index, 0, index.length);
            mac.doFinal(u, 0);
            int off = (i - 1) * hLen;
            System.arraycopy(u, 0, derived, off, hLen);
            // An iteration count of 1 or less leaves T_i as U_1.
            for (int j = 1; j < iterationCount; j++) {
                mac.update(u, 0, hLen);
                mac.doFinal(u, 0);
                for (int k = 0; k < hLen; k++) {
                    derived[off + k] ^= u[k];
                }
            }
        }
        return new KeyParameter(derived, 0, keyLength);
    }
}
