package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The PIN store as activation, PIN set-up, a restart and PIN logins use it. */
public class PinSecurityStoreTest {
    private final Random random = new Random(5);

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private final byte[] authKey = bytes(24);
    private final byte[] encKey = bytes(24);
    private final byte[] salt = bytes(16);

    /** Activation, then the first PIN, as BankingClient does them; returns the saved record. */
    private byte[] activatedRecord() {
        PinSecurityStore store = new PinSecurityStore();
        store.initialize(authKey, encKey, salt);
        store.setPin("123456".toCharArray());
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

        assertFalse(store.authenticate("654321".toCharArray(), true));
        assertEquals(1, store.getTotalAttempts());
        store = restarted(store.buildSecurityData().clone());
        assertEquals(1, store.getTotalAttempts());

        assertTrue(store.authenticate("123456".toCharArray(), true));
        byte[] body = "request body".getBytes();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(authKey, "HmacSHA1"));
        assertArrayEquals(mac.doFinal(body), store.computeMac(body));
        byte[] data = bytes(10);
        assertArrayEquals(data, store.decryptWithKey(new CryptoEngine().encrypt(encKey, data)));
    }

    @Test
    public void serverRefusalBeforePinLoginIsCounted() {
        // A 603 answer: completeLogin(false), then the record is saved.
        PinSecurityStore store = restarted(activatedRecord());
        store.completeLogin(false);
        assertEquals(1, restarted(store.buildSecurityData().clone()).getTotalAttempts());
    }
}
