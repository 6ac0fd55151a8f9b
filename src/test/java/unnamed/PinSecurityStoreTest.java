package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The PIN store as activation, PIN set-up, a restart and PIN logins use it. */
public class PinSecurityStoreTest {
    /**
     * The fixed seed makes the keys, salt and IVs the same on every run.
     */
    private final Random random = new Random(5);

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    /**
     * Field initializers run in textual order, so random must stay declared above these fields.
     */
    private final byte[] authKey = bytes(24);
    private final byte[] encKey = bytes(24);
    // 32 bytes put the later sections past offset 127
    private final byte[] salt = bytes(32);

    /** Activation, then the first PIN, as BankingClient does them; returns the saved record. */
    private byte[] activatedRecord() {
        PinSecurityStore store = new PinSecurityStore();
        store.initialize(authKey, encKey, salt);
        store.setPin("123456".toCharArray());
        // Cloned so the returned record stays fixed whatever later happens to the store.
        return store.buildSecurityData().clone();
    }

    private PinSecurityStore restarted(byte[] record) {
        PinSecurityStore store = new PinSecurityStore();
        store.loadSecurityData(record);
        return store;
    }

    @Test
    public void pinLoginAfterRestart() throws Exception {
        PinSecurityStore store = restarted(activatedRecord());
        assertArrayEquals(salt, store.getSalt());

        // The first two decimal digits of its SHA-1 are those of the right PIN's.
        assertFalse(store.authenticate("123444".toCharArray(), true));
        // The failed try is counted, and the count survives a save and a reload.
        assertEquals(1, store.getTotalAttempts());
        store = restarted(store.buildSecurityData().clone());
        assertEquals(1, store.getTotalAttempts());

        // The right PIN opens the keys: the MAC matches HmacSHA1 under authKey, and data sealed
        // under encKey decrypts.
        assertTrue(store.authenticate("123456".toCharArray(), true));
        byte[] body = "request body".getBytes();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(authKey, "HmacSHA1"));
        assertArrayEquals(mac.doFinal(body), store.computeMac(body));
        byte[] data = bytes(10);
        assertArrayEquals(data, store.decryptWithKey(new CryptoEngine().encrypt(encKey, data)));

        // A 603 answer ends the session: the stored data can no longer be read.
        store.completeLogin(false);
        try {
            store.decryptWithKey(new CryptoEngine().encrypt(encKey, data));
            fail("session key kept after the server refused the PIN");
        } catch (IllegalStateException expected) {
        }
    }

    /** A PIN-derived key as clients before this one made it (one PBKDF2 iteration), over DESede/CBC. */
    private byte[] sealedBefore(String secret, byte[] data) throws Exception {
        // One PBKDF2 iteration yields 192 bits, which is a 24-byte DESede key. NoPadding needs
        // whole 8-byte blocks; the 24-byte keys it seals give 8 bytes of IV plus 24, which is 32.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(new PBEKeySpec(secret.toCharArray(), salt, 1, 192)).getEncoded();
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        byte[] iv = bytes(8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[8 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 8);
        System.arraycopy(sealed, 0, out, 8, sealed.length);
        return out;
    }

    @Test
    public void securityDataOfEarlierClientsStillOpens() throws Exception {
        // The key under the PIN's high mask and the offline key under its low mask; then the key
        // under the first two decimal digits of the PIN's SHA-1 and the offline key under the PIN.
        String[][] forms = {{"000101000001", "010001101110"}, {"74", "123456"}};
        CryptoEngine crypto = new CryptoEngine();
        for (int i = 0; i < forms.length; i++) {
            // These are the record's five sections in order.
            byte[][] sections = {salt, sealedBefore(forms[i][0], encKey), crypto.encrypt(encKey, salt),
                crypto.encrypt(crypto.deriveKey(salt), new byte[1]), sealedBefore(forms[i][1], authKey)};
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Five header bytes are reserved here and overwritten below with the section offsets.
            out.write(new byte[5]);
            for (int s = 0; s < sections.length; s++) {
                out.write(sections[s]);
            }
            byte[] record = out.toByteArray();
            // The offsets of the five sections
            record[0] = 5;
            for (int s = 1; s < 5; s++) {
                // With the 32-byte salt, the offsets run 5, 37, 69 and so on. The & 0xff reads an
                // offset above 127 as unsigned before the next length is added.
                record[s] = (byte)((record[s - 1] & 0xff) + sections[s - 1].length);
            }

            // A confirming login leaves the data as it was, and it can still be saved.
            PinSecurityStore store = restarted(record);
            // Data in the earlier format opens with the PIN.
            assertTrue(store.login("123456".toCharArray()));
            // Saving after the login and reading back must still open with the PIN, twice over.
            store = restarted(store.buildSecurityData().clone());
            assertTrue(store.authenticate("123456".toCharArray(), true));
            store = restarted(store.buildSecurityData().clone());
            assertTrue(store.authenticate("123456".toCharArray(), true));
            byte[] body = "request body".getBytes();
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(authKey, "HmacSHA1"));
            assertArrayEquals(mac.doFinal(body), store.computeMac(body));
        }
    }

    @Test
    public void storesMadeInTheSameMillisecondGiveDifferentDeviceIds() {
        long now;
        PinSecurityStore first, second;
        // This repeats until both stores are made within one millisecond, so their IDs cannot
        // differ by the clock alone.
        do {
            now = System.currentTimeMillis();
            first = new PinSecurityStore();
            second = new PinSecurityStore();
        } while (System.currentTimeMillis() != now);
        assertFalse(first.getDeviceId().equals(second.getDeviceId()));
    }

    @Test
    public void serverRefusalBeforePinLoginIsCounted() {
        // A 603 answer: completeLogin(false), then the record is saved.
        PinSecurityStore store = restarted(activatedRecord());
        // The refusal counts as an attempt even though no PIN was tried, and the count is saved.
        store.completeLogin(false);
        assertEquals(1, restarted(store.buildSecurityData().clone()).getTotalAttempts());
    }
}
