/*
 * Runs the pending-transaction flow in the emulated client. After sign-up the bank server is
 * stopped, and a transfer and a bill payment are queued. One is edited and the other deleted, then
 * with the server restarted, Send All posts what is left and the bank's balances and bill are
 * checked. press and submit each wait for the next screen and return its text, so each assertion
 * reads the screen reached by the step before it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Job 9: pending transactions saved while the server is down; the list (1030), an entry's view
 * (5014), edit (5017), delete (1114, 1115) and Send All (1044) once the server is back.
 */
public class PendingEmulatorTest {
    /**
     * Holds for any screen.
     */
    private static final Emulator.Until NEXT = new Emulator.Until() {
        public boolean holds(Screen screen) {
            return true;
        }
    };

    private static String press(String label) throws Exception {
        Emulator.run(Emulator.command(label));
        return Emulator.text(Emulator.waitFor(NEXT, 15000));
    }

    /**
     * Fields 3010 and 3011 take the account names and 3015 takes the amount as digits read as
     * cents: "3105" shows as 31.05 and "3000" as 30.00.
     */
    private static String submit(int id, String digits) throws Exception {
        Hashtable form = new Hashtable();
        form.put(new Integer(3010), "Everyday Checking");
        form.put(new Integer(3011), "Rainy Day Savings");
        form.put(new Integer(3015), digits);
        Emulator.submit(id, 2, form);
        // Waits for the confirmation title, then presses message 224 to go on; the returned text
        // is the screen that follows.
        Emulator.waitForTitle(Messages.get(213), 10000);
        return press(Messages.get(224));
    }

    private static int pending() {
        return ClientMidlet.getSession(Emulator.app()).getPendingTransactions().length;
    }

    @Test
    public void listViewEditDeleteSend() throws Exception {
        standin.BankServer server = Emulator.startWithBank();
        standin.Bank bank = server.bank();
        Emulator.synced(Emulator.signUp("12345678", "5551230001", "482916"));
        // The server goes down before anything is queued, so both submissions are saved as
        // pending.
        server.stop();
        press(Messages.get(155));
        assertTrue(submit(5001, "10000").startsWith(Messages.get(228)));
        press(Labels.okLabel);
        // This entry is formatted with 2 here and with 1 at the end, once the paid bill has left
        // the list.
        press(Messages.getFormatted(223, new Object[] {"2"}));
        press("Water Works");
        assertTrue(submit(5007, "3105").startsWith(Messages.get(228)));
        String text = press(Messages.get(229));
        assertTrue(text, text.startsWith(Messages.get(159)) && text.indexOf("Rainy Day Savings") > 0
            && text.indexOf("Water Works") > 0);

        text = press("Water Works");
        assertTrue(text, text.startsWith(Messages.get(71)) && text.indexOf("31.05") > 0);
        press(Actions.editText);
        // Edited while the server is still down: the same entry stays pending with the new amount.
        assertTrue(submit(5007, "3000").startsWith(Messages.get(228)));
        // Still 2: the edit replaced the entry instead of adding one.
        assertEquals(2, pending());
        press(Messages.get(229));
        text = press("Water Works");
        assertTrue(text, text.indexOf("30.00") > 0);
        press(Labels.backLabel);

        press("Rainy Day Savings");
        text = press(Actions.deleteText);
        assertTrue(text, text.startsWith(Messages.get(232)));
        text = press(Actions.confirmDeleteText);
        assertFalse(text, text.indexOf("Rainy Day Savings") >= 0);
        assertEquals(1, pending());

        server.start(443, null);
        text = press("Send All");
        assertTrue(text, text.startsWith(Messages.get(213)) && text.indexOf("30.00") > 0);
        assertTrue(press(Messages.get(224)).startsWith(Messages.get(40)));
        assertEquals(0, pending());
        assertTrue(bank.bills.get(802L).paid);
        // Account 101 starts at 245075 cents (2450.75) and loses only the edited 3000-cent
        // payment. Account 102 stays at 1020000, so the deleted 100.00 transfer was never posted.
        assertEquals(245075 - 3000, bank.accounts.get(101L).balance);
        assertEquals(1020000, bank.accounts.get(102L).balance);
        // The paid bill has left the list.
        Emulator.submit(1099, 0, null);
        Emulator.waitForText(Messages.getFormatted(223, new Object[] {"1"}), 10000);
    }
}
