/*
 * Drives StorageManager through a whole save, restart, read and wipe cycle on the emulator's
 * record store. A PinSecurityStore is built from a fixed key and salt, given a PIN, and its
 * security data is written as the primary record; one StorageManager then saves each kind of data.
 * A second PinSecurityStore loads that primary record, and reads through it throw
 * IllegalStateException until authenticate accepts the PIN. After that, a new StorageManager reads
 * everything back, removes pending items, purges logos and wipes. The primary record has to be
 * written before the restart, and wipe comes last because it also removes that record.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.junit.Test;

/**
 * StorageManager in MicroEmulator's record store: what one session saves, the next reads back
 * after a restart through the PIN store unlocked by the PIN; then wipe.
 */
public class StorageEmulatorTest {

    /**
     * Builds a Hashtable from alternating keys and values, so an odd-length array throws
     * ArrayIndexOutOfBoundsException on its last key.
     */
    private static Hashtable map(Object[] pairs) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < pairs.length; i += 2) {
            h.put(pairs[i], pairs[i + 1]);
        }
        return h;
    }

    /**
     * Builds the account the way a server reply carries it: the balance is a nested map holding
     * "value", and the institution is 3.
     */
    private static MidletAccount account(long id, String name) {
        return MidletAccount.fromHashtable(map(new Object[] {"id", new Long(id), "accountName", name,
            "balance", map(new Object[] {"value", "10.00"}), "financialInstitutionId", new Long(3),
            "detailRetrievalFailure", Boolean.FALSE, "billPayFundingState", new Integer(0), "canTransferTo", Boolean.TRUE}));
    }

    /**
     * Type 2 is the kind that readLogoImage(fi, 2) asks for further down; no logo of type 1 is
     * ever saved.
     */
    private static MidletLogo logo(long id, long fi, byte[] png) {
        return MidletLogo.fromHashtable(map(new Object[] {"id", new Long(id), "financialInstitutionId", new Long(fi),
            "type", new Integer(2), "imageData", png}));
    }

    /**
     * Equal timestamps give transfers with equal fields, so a fresh transfer(41) passed to
     * removePendingTransaction names the one saved earlier.
     */
    private static Transfer transfer(long timestamp) {
        Transfer transfer = new Transfer();
        transfer.financialInstitutionId = 3;
        transfer.fromAccountId = 7;
        transfer.toAccountId = 8;
        transfer.amount = new Amount("25.00");
        transfer.clientTransactionId = timestamp;
        return transfer;
    }

    /**
     * The confirmation number and createdDate both come from n, so toString tells entries apart
     * and shows their order.
     */
    private static TransactionDetail recent(int n) {
        return TransactionDetail.fromHashtable(map(new Object[] {"financialInstitutionId", new Long(3),
            "confirmationNumber", "C-" + n, "transactionType", "Transfer", "amount", "$1.00",
            "createdDate", new Long(n), "overrideMessage", Boolean.FALSE}));
    }

    private static ModuleConfig config(long fi, boolean transfersOn) {
        Hashtable server = map(new Object[] {"financialInstitutionId", new Long(fi),
            "transferMinimum", map(new Object[] {"value", "1.00"}),
            "transferMaximum", map(new Object[] {"value", "500.00"})});
        // The flags are set by position: index 1 (transfersOn) takes the argument, and index 3
        // (payBillOn) is true only when transfersOn is false. So config(3, true) turns on
        // transfers only and config(4, false) turns on bill pay only.
        String[] flags = {"balancesOn", "transfersOn", "payBillPayPayeeOn", "payBillOn", "payP2pPayeeOn",
            "accountHistoryOn", "billPayFundingAccountOn", "flexibleInfoOn", "offersOn", "rewardsOn"};
        for (int i = 0; i < flags.length; i++) {
            server.put(flags[i], new Boolean(i == 1 ? transfersOn : i == 3 && !transfersOn));
        }
        return ModuleConfig.fromHashtable(server);
    }

    /**
     * getResourceAsStream returns null when the image is not on the classpath, and read would then
     * throw NullPointerException.
     */
    private static byte[] png() throws Exception {
        InputStream in = StorageEmulatorTest.class.getResourceAsStream("/dropdown_arrow.png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void savedDataSurvivesARestartAndWipeRemovesIt() throws Exception {
        // The app is started first so the storage calls run inside the running emulator.
        Emulator.start(null);
        Emulator.waitForText(Messages.get(120), 5000);
        byte[] key = new byte[24];
        byte[] salt = new byte[16];
        // Salt entries 0 to 7 are written twice; for example salt[0] becomes 0 and then 16.
        // Entries 8 to 15 keep their index.
        for (int i = 0; i < 24; i++) {
            key[i] = (byte) (i * 7);
            salt[i % 16] = (byte) i;
        }
        PinSecurityStore pins = new PinSecurityStore();
        pins.initialize(key, key, salt);
        pins.setPin("123456".toCharArray());
        StorageManager first = new StorageManager(pins);
        // This primary record is the only thing the restart reads back before the PIN is known.
        first.writePrimaryRecord(pins.buildSecurityData());

        MidletAccount[] accounts = {account(7, "Savings"), account(8, "Checking")};
        first.saveAccounts(accounts);
        MidletBillPayPayee payee = MidletBillPayPayee.fromHashtable(map(new Object[] {"id", new Long(5),
            "nickname", "Power Co", "financialInstitutionId", new Long(3)}));
        first.saveBillPayPayees(new MidletBillPayPayee[] {payee});
        Bill bill = Bill.fromHashtable(map(new Object[] {"id", new Long(21), "billerId", new Long(5),
            "billerName", "Power Co", "amount", map(new Object[] {"value", "80.50"}), "dueDate", "3/14/2025",
            "financialInstitutionId", new Long(3)}));
        first.savePresentedBills(new Bill[] {bill});
        byte[] png = png();
        // The second call leaves institution 3's type-2 logo readable as the png (7 wide) rather
        // than the one-byte array.
        first.saveLogos(new MidletLogo[] {logo(11, 3, new byte[] {1}), logo(12, 4, png)});
        first.saveLogos(new MidletLogo[] {logo(13, 3, png)});
        Transfer pending = transfer(42);
        // Two pending transfers are saved: 41 first, then 42, which is kept as pending for the
        // checks.
        first.savePendingTransfer(transfer(41));
        first.savePendingTransfer(pending);
        MidletBillPayment payment = new MidletBillPayment(3, 21, 5, new Amount("80.50"));
        payment.clientTransactionId = 43;
        first.savePendingBillPayment(payment);
        // Six entries go in, but only five come back, newest first, so recent(1) is dropped.
        for (int n = 1; n <= 6; n++) {
            first.addRecentEntry(recent(n));
        }
        first.saveModuleConfigs(new ModuleConfig[] {config(3, true), config(4, false)});

        // A restart: the PIN record is read back, and only the PIN unlocks the saved data.
        PinSecurityStore restarted = new PinSecurityStore();
        // The manager is built with no PIN store, since the record it reads is what the PIN store
        // loads from.
        restarted.loadSecurityData(new StorageManager(null).readPrimaryRecord());
        try {
            new StorageManager(restarted).loadAccounts(false);
            fail("read without the PIN");
        } catch (IllegalStateException expected) {
            // the data stays locked
        }
        assertTrue(restarted.authenticate("123456".toCharArray(), true));
        StorageManager store = new StorageManager(restarted);

        // The accounts come back in the opposite order to the one they were saved in: 8 (Checking)
        // before 7 (Savings).
        assertArrayEquals(new MidletAccount[] {accounts[1], accounts[0]}, store.loadAccounts(false));
        // When the argument is true, the loaded account at index 1 comes back marked
        // detailRetrievalFailed.
        assertTrue(store.loadAccounts(true)[1].detailRetrievalFailed);
        assertArrayEquals(new MidletBillPayPayee[] {payee}, store.loadBillPayPayees());
        assertArrayEquals(new Bill[] {bill}, store.getPresentedBills());
        assertEquals(7, store.readLogoImage(3, 2).getWidth());
        assertEquals(4, store.readLogoImage(4, 2).getHeight());
        assertNull(store.readLogoImage(3, 1));
        // No institution is stored, so the purge finds the logos of institutions 3 and 4 orphaned.
        store.purgeOrphanLogos();
        // The check uses a new StorageManager rather than the one that purged.
        assertNull(new StorageManager(restarted).readLogoImage(4, 2));

        assertEquals(2, store.getPendingTransfers().length);
        // Removing 41 leaves one pending transfer, and it equals the one saved as 42.
        store.removePendingTransaction(transfer(41));
        assertEquals(1, store.getPendingTransfers().length);
        assertEquals(pending, store.getPendingTransfers()[0]);
        assertArrayEquals(new MidletBillPayment[] {payment}, store.getPendingBillPayments());
        store.removePendingTransaction(payment);
        assertEquals(0, store.getPendingBillPayments().length);

        TransactionDetail[] entries = store.getRecentEntries();
        // 6 added, 5 kept: entries[0] is the newest (6) and entries[4] is recent(2).
        assertEquals(5, entries.length);
        assertEquals(recent(6).toString(), entries[0].toString());
        assertEquals(recent(2).toString(), entries[4].toString());

        // The config is found by its institution id and equals a freshly built config(4, false).
        assertEquals(config(4, false), store.findModuleConfig(4));
        ModuleConfig bundle = store.getMergedModuleConfig();
        // Neither stored config has both flags on, but the merged one does: transfersOn comes from
        // institution 3 and payBillOn from 4.
        assertTrue(bundle.transfersOn && bundle.payBillOn);

        store.wipe();
        // A new manager after wipe finds no primary record, empty arrays and no module config.
        StorageManager wiped = new StorageManager(restarted);
        assertNull(wiped.readPrimaryRecord());
        assertEquals(0, wiped.loadAccounts(false).length);
        assertEquals(0, wiped.getPendingTransfers().length);
        assertEquals(0, wiped.getRecentEntries().length);
        assertNull(wiped.findModuleConfig(3));
    }
}
