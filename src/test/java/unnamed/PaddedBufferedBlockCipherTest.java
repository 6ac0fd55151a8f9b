/*
 * Checks the padded CBC Triple-DES cipher against the JDK. For every plaintext length from 0 to
 * 25, the output must match DESede/CBC/PKCS5Padding byte for byte and decrypt back. A ciphertext
 * whose padding is broken must be refused.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** Padded Triple-DES CBC against the JDK's DESede/CBC/PKCS5Padding. */
public class PaddedBufferedBlockCipherTest {
    /**
     * The fixed seed draws the key and IV first in the constructor, so both tests see the same key
     * and IV, and the plaintexts are drawn after them.
     */
    private final Random random = new Random(11);
    private final byte[] key = new byte[24];
    private final byte[] iv = new byte[8];

    public PaddedBufferedBlockCipherTest() {
        random.nextBytes(key);
        random.nextBytes(iv);
    }

    private byte[] run(boolean encrypt, byte[] input) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CbcBlockCipher(new DESedeEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize gives an upper bound. doFinal writes at offset n after processBytes, and
        // the copy trims the buffer to the n bytes actually produced, which on decryption is fewer
        // than the bound.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int n = cipher.processBytes(input, 0, input.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    private Cipher jdk(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        return cipher;
    }

    @Test
    public void matchesJdkBothWays() throws Exception {
        // The lengths cover the empty input, the exact multiples 8, 16 and 24, which gain a whole
        // padding block, and every partial length in between.
        for (int n = 0; n <= 25; n++) {
            byte[] plain = new byte[n];
            random.nextBytes(plain);
            byte[] encrypted = run(true, plain);
            assertArrayEquals("length " + n, jdk(Cipher.ENCRYPT_MODE).doFinal(plain), encrypted);
            assertArrayEquals("length " + n, plain, run(false, encrypted));
        }
    }

    @Test
    public void corruptedLastBlockIsRefused() throws Exception {
        // Sixteen zero bytes encrypt to three blocks, 24 bytes. The third block decrypts to eight
        // bytes of 8, and each of those is XORed with the matching byte of the second ciphertext
        // block.
        byte[] encrypted = jdk(Cipher.ENCRYPT_MODE).doFinal(new byte[16]);
        // The last block is all padding (8); flipping the chained byte makes its last byte 0.
        encrypted[15] ^= 8;
        try {
            run(false, encrypted);
            fail("corrupt padding accepted");
        } catch (InvalidCipherTextException expected) {
        }
    }
}
