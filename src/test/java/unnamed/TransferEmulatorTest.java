package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Job 7: a transfer between accounts as its form sends it (5001), the limits checked, the
 * confirmation (1006), the result with its confirmation number and the balances at the server;
 * with the server down the transfer waits as pending.
 */
public class TransferEmulatorTest {
    /**
     * Accepts any screen, so waitFor returns the first screen shown after the submit.
     */
    private static final Emulator.Until NEXT = new Emulator.Until() {
        public boolean holds(Screen screen) {
            return true;
        }
    };

    /**
     * The amount is typed as digits in cents: "10000" is 100.00, "2500" is 25.00, and "500000" is
     * 5000.00, which is above the 2500.00 maximum.
     */
    private static String send(String digits) throws Exception {
        Hashtable form = new Hashtable();
        form.put(new Integer(3010), "Everyday Checking");
        form.put(new Integer(3011), "Rainy Day Savings");
        form.put(new Integer(3015), digits);
        Emulator.submit(5001, 2, form);
        return Emulator.text(Emulator.waitFor(NEXT, 10000));
    }

    @Test
    public void transferThenPendingWhenTheServerIsDown() throws Exception {
        standin.BankServer server = Emulator.startWithBank();
        standin.Bank bank = server.bank();
        Emulator.synced(Emulator.signUp("12345678", "5551230001", "482916"));
        Emulator.run(Emulator.command(Messages.get(155)));
        Emulator.waitForTitle(Actions.transferTitle, 10000);

        // Above the institution's maximum (2500.00): refused on the phone, nothing sent.
        String text = send("500000");
        assertTrue(text, text.startsWith(Messages.get(285)) && text.indexOf("$2500.00") > 0);
        Emulator.run(Emulator.command(Actions.dismissLabel));
        Emulator.waitForTitle(Actions.transferTitle, 10000);

        // Within the limits, the reply is the confirmation, which shows 100.00 before anything is
        // sent.
        text = send("10000");
        assertTrue(text, text.startsWith(Messages.get(213)) && text.indexOf("100.00") > 0);
        Emulator.run(Emulator.command(Messages.get(224)));
        text = Emulator.text(Emulator.waitForTitle(Messages.get(40), 15000));
        // The single device and its single transaction hold the confirmation number that the
        // result screen must show.
        standin.Bank.Device device = (standin.Bank.Device) bank.devices.values().iterator().next();
        Hashtable detail = (Hashtable) device.transactions.values().iterator().next();
        assertTrue(text, text.indexOf(Messages.get(148) + "\n" + detail.get("confirmationNumber")) > 0);
        // Balances are in cents: 245075 - 10000 = 235075 for account 101, which the accounts
        // screen shows as 2350.75.
        assertEquals(245075 - 10000, bank.accounts.get(101L).balance);
        assertEquals(1020000 + 10000, bank.accounts.get(102L).balance);
        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForText("2350.75", 10000);

        // The server down: the confirmed transfer is kept as pending, not sent.
        server.stop();
        Emulator.run(Emulator.command(Messages.get(155)));
        Emulator.waitForTitle(Actions.transferTitle, 10000);
        send("2500");
        Emulator.run(Emulator.command(Messages.get(224)));
        text = Emulator.text(Emulator.waitForTitle(Messages.get(228), 15000));
        assertTrue(text, text.indexOf(Messages.get(229)) > 0);
        // The session holds exactly one pending entry, the 25.00 transfer. Account 101 is still at
        // 235075, so nothing reached the bank.
        TimedEntry[] pending = ClientMidlet.getSession(Emulator.app()).getPendingTransactions();
        assertEquals(1, pending.length);
        assertEquals("25.00", ((Transfer) pending[0]).amount.toString());
        assertEquals(245075 - 10000, bank.accounts.get(101L).balance);
    }
}
