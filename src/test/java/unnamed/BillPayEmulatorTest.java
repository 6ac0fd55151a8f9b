/*
 * Starts its own bank server and signs up, then pays a bill from the bill list and pays a payee.
 * Forms are given as field id and value pairs. Each submit returns the text of whatever screen
 * appears next, so one helper covers refusals, confirmations and results. Payments are checked
 * against the server's bill flags and account balances, which are in cents.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Job 8: paying a presented bill from the bill list (5011, 5007, 1110) and paying a payee (1016,
 * 5010, 1109), as their forms send them; the paid bill leaves the list.
 */
public class BillPayEmulatorTest {
    /**
     * Holds for every screen, so waitFor does not filter by title or text.
     */
    private static final Emulator.Until NEXT = new Emulator.Until() {
        public boolean holds(Screen screen) {
            return true;
        }
    };

    private static String submit(int id, String[] fields) throws Exception {
        Hashtable form = new Hashtable();
        // The array must hold id and value pairs: each even entry is a field id, read by
        // Integer.valueOf, and the entry after it is that field's value.
        for (int i = 0; i < fields.length; i += 2) {
            form.put(Integer.valueOf(fields[i]), fields[i + 1]);
        }
        Emulator.submit(id, 2, form);
        return Emulator.text(Emulator.waitFor(NEXT, 10000));
    }

    @Test
    public void payABillAndAPayee() throws Exception {
        standin.Bank bank = Emulator.startWithBank().bank();
        Emulator.signUp("12345678", "5551230001", "482916");
        Emulator.run(Emulator.command(Messages.getFormatted(223, new Object[] {"2"})));
        Emulator.waitForTitle(Messages.get(161), 10000);
        Emulator.run(Emulator.command("Power Company"));
        Emulator.waitForTitle(Messages.get(227), 10000);

        // No amount: the form's check refuses it before anything is sent.
        String text = submit(5007, new String[] {"3015", "0", "3010", "Everyday Checking"});
        assertTrue(text, text.startsWith(Messages.get(285)));
        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForTitle(Messages.get(227), 10000);
        // "8420" is read as cents, so the confirmation must show 84.20.
        text = submit(5007, new String[] {"3015", "8420", "3010", "Everyday Checking"});
        assertTrue(text, text.startsWith(Messages.get(213)) && text.indexOf("84.20") > 0);
        Emulator.run(Emulator.command(Messages.get(224)));
        text = Emulator.text(Emulator.waitForTitle(Messages.get(40), 15000));
        assertTrue(text, text.indexOf(Labels.dateLabel + "\n") > 0 && text.indexOf(Messages.get(148)) > 0);
        assertTrue(bank.bills.get(801L).paid);
        // 245075 - 8420 = 236655 cents, account 101's balance after the $84.20 payment.
        assertEquals(245075 - 8420, bank.accounts.get(101L).balance);

        // Back on the bill list, the paid bill is gone and the other stays.
        Emulator.run(Emulator.command(Labels.okLabel));
        text = Emulator.text(Emulator.waitForTitle(Messages.get(161), 10000));
        // indexOf >= 0 here means the paid bill must not appear anywhere on the list.
        assertFalse(text, text.indexOf("Power Company") >= 0);
        assertTrue(text, text.indexOf("Water Works") > 0);

        Emulator.run(Emulator.command(Messages.get(49)));
        Emulator.waitForTitle(Messages.get(227), 10000);
        text = submit(5010, new String[] {"3014", "Phone Company", "3015", "1999", "3010", "Rainy Day Savings"});
        assertTrue(text, text.startsWith(Messages.get(213)) && text.indexOf("19.99") > 0);
        Emulator.run(Emulator.command(Messages.get(224)));
        text = Emulator.text(Emulator.waitForTitle(Messages.get(40), 15000));
        assertTrue(text, text.indexOf("Phone Company") > 0);
        // Paying the payee takes 1999 cents from account 102, and bill 802 stays unpaid.
        assertEquals(1020000 - 1999, bank.accounts.get(102L).balance);
        assertFalse(bank.bills.get(802L).paid);
    }
}
