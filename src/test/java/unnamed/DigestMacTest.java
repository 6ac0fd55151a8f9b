/*
 * Checks Sha1Digest, Hmac and Pbkdf2Generator byte for byte against the JDK's MessageDigest, Mac
 * and SecretKeyFactory on the same inputs. One Random with a fixed seed supplies every key, salt
 * and message, so a run in the same test order draws the same bytes each time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** SHA-1, HMAC-SHA1 and PBKDF2 against the JDK's own. */
public class DigestMacTest {
    private final Random random = new Random(7);

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    @Test
    public void sha1MatchesJdkForSplitInputs() throws Exception {
        Sha1Digest digest = new Sha1Digest();
        // Lengths 0 to 130 cross the 64-byte SHA-1 block size at 64 and 128, and the random split
        // makes the digest carry partial blocks between two update calls.
        for (int n = 0; n <= 130; n++) {
            byte[] data = bytes(n);
            // nextInt(0) throws, so an empty input takes split 0 and both updates get zero bytes.
            int split = n == 0 ? 0 : random.nextInt(n);
            digest.update(data, 0, split);
            digest.update(data, split, n - split);
            byte[] out = new byte[20];
            // The same digest serves every length, so each later match shows that doFinal left it
            // ready for fresh input.
            digest.doFinal(out, 0);
            assertArrayEquals("length " + n, MessageDigest.getInstance("SHA-1").digest(data), out);
        }
    }

    @Test
    public void hmacMatchesJdkAndIsReusable() throws Exception {
        // Under, at and over the 64-byte block size; HMAC hashes a key longer than the block
        // before using it, so 100 takes that branch.
        int[] keyLengths = {20, 64, 100};
        for (int i = 0; i < keyLengths.length; i++) {
            byte[] key = bytes(keyLengths[i]);
            Hmac hmac = new Hmac(new Sha1Digest());
            hmac.init(new KeyParameter(key));
            Mac jdk = Mac.getInstance("HmacSHA1");
            jdk.init(new SecretKeySpec(key, "HmacSHA1"));
            // Two messages on one init: the second matches only if doFinal returns the Hmac to its
            // keyed state, as the JDK Mac does after doFinal.
            for (int m = 0; m < 2; m++) {
                byte[] message = bytes(30 + 50 * m);
                hmac.update(message, 0, message.length);
                byte[] out = new byte[hmac.macSize];
                hmac.doFinal(out, 0);
                assertArrayEquals("key " + keyLengths[i], jdk.doFinal(message), out);
            }
        }
    }

    @Test
    public void pbkdf2MatchesJdk() throws Exception {
        char[] password = "48".toCharArray();
        byte[] salt = bytes(16);
        int[] iterations = {1, 3};
        for (int i = 0; i < iterations.length; i++) {
            PBEParametersGenerator generator = new Pbkdf2Generator();
            generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt, iterations[i]);
            // 192 bits is 24 bytes, more than one 20-byte SHA-1 output, so PBKDF2 computes a
            // second block and keeps 4 bytes of it; PBEKeySpec also takes its length in bits.
            byte[] key = ((KeyParameter)generator.generateDerivedParameters(192)).key;
            byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password, salt, iterations[i], 192)).getEncoded();
            assertArrayEquals("iterations " + iterations[i], expected, key);
        }
    }
}
