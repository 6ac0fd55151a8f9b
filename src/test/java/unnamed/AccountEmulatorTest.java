/*
 * The tests run in name order against one app and one bank server, both started and signed up once
 * before the tests, so each later test sees the state the earlier ones left. Each test drives the
 * app by submitting an action id with parameters or by running a command by its label. It then
 * waits, with a timeout, for a screen by title or text, and checks that screen's text or the
 * server's records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * With one institution (code 12345678), from its account list: job 6, balance details, history
 * pages and an entry; job 10, recent transactions after a transfer; job 11, rewards and offers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountEmulatorTest {
    private static final String HISTORY = Messages.get(37), RECENT = Messages.get(221);
    /**
     * Kept so the tests can read and change the server's bank records directly.
     */
    private static standin.BankServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.startWithBank();
        // Signs up with activation code, cell number and PIN; every test below relies on this
        // sign-up.
        Emulator.signUp("12345678", "5551230001", "135792");
    }

    private static Hashtable account(int index) {
        Hashtable params = new Hashtable();
        // Puts the account at that index of getAccountsByIds(1) under the "backingObject" key of
        // the parameters.
        params.put("backingObject", ClientMidlet.getSession(Emulator.app()).getAccountsByIds(1)[index]);
        return params;
    }

    @Test
    public void job06BalanceAndHistory() throws Exception {
        Emulator.submit(5026, 1, account(0));
        String text = Emulator.text(Emulator.waitForTitle(Messages.get(38), 15000));
        // indexOf > 0 asks for the amount somewhere after the first character of the screen text.
        assertTrue(text, text.indexOf("$2450.75") > 0);
        Emulator.run(Emulator.command(Messages.get(33)));
        text = Emulator.text(Emulator.waitForTitle(HISTORY, 15000));
        assertTrue(text, text.indexOf("Corner Grocery") > 0 && text.indexOf("Book Nook") > 0);
        Emulator.run(Emulator.command(Messages.get(43) + " 5..."));
        text = Emulator.text(Emulator.waitForText("Pizza Place", 15000));
        // The next page replaces the first: its entries show and the first page's are gone.
        assertTrue(text, text.indexOf("Rent") > 0 && text.indexOf("Corner Grocery") < 0);
        Emulator.run(Emulator.command(""));
        text = Emulator.text(Emulator.waitForText("3/7/2025", 5000));
        assertTrue(text, text.indexOf("Pizza Place") > 0 && text.indexOf("-18.50") > 0);
        Emulator.run(Emulator.command(Labels.backLabel));
        // Back returns to the page that was open, the one listing "Rent".
        Emulator.waitForText("Rent", 5000);

        // Exactly five entries: the page after them is empty, and OK shows the first again.
        standin.Bank.Account savings = server.bank().accounts.get(102L);
        // Adds three copies of existing entries to the history of account 102 on the server,
        // before that account is loaded again.
        savings.history.addAll(savings.history.subList(0, 2));
        savings.history.add(savings.history.get(0));
        Emulator.submit(5005, 1, account(1));
        Emulator.waitForText("Interest", 15000);
        Emulator.run(Emulator.command(Messages.get(43) + " 5..."));
        Emulator.waitForText(Messages.get(42), 15000);
        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForText("Interest", 15000);

        // With history turned off for the bank, the next page has none: the refresh screen shows.
        ModuleConfig card = ((StorageManager) Emulator.field(BankingClient.class,
            ClientMidlet.getSession(Emulator.app()), "cache")).findModuleConfig(1);
        card.accountHistoryOn = false;
        Emulator.run(Emulator.command(Messages.get(43) + " 5..."));
        Emulator.waitForText(Messages.get(42), 15000);
        // Turned back on because the later tests share this app.
        card.accountHistoryOn = true;
    }

    @Test
    public void job10RecentTransactions() throws Exception {
        Emulator.submit(1051, 1, null);
        // Before any transfer, this action shows the Messages.get(149) text.
        Emulator.waitForText(Messages.get(149), 5000);
        // A transfer from the account list, through the transfer form's command and its confirmation.
        Emulator.submit(1099, 0, null);
        Emulator.waitForTitle("Harbor Savings Bank", 5000);
        Emulator.run(Emulator.command(Messages.get(155)));
        Emulator.waitForTitle(Messages.get(13), 5000);
        Hashtable form = new Hashtable();
        form.put(new Integer(3010), "Everyday Checking");
        form.put(new Integer(3011), "Travel Card");
        // Amount fields take digits as cents, so "2500" is $25.00, the amount the detail shows
        // below.
        form.put(new Integer(3015), "2500");
        Emulator.submit(5001, 2, form);
        Emulator.waitForText("Travel Card", 5000);
        Emulator.run(Emulator.command(Messages.get(224)));
        Emulator.waitForText(Messages.get(148), 15000);
        // The server keeps balances in cents, so this is -$287.40 after the transfer.
        assertEquals(-28740L, server.bank().accounts.get(103L).balance);

        Emulator.submit(1051, 1, null);
        Emulator.waitForTitle(RECENT, 5000);
        Emulator.run(Emulator.command(""));
        String text = Emulator.text(Emulator.waitForTitle(Messages.get(71), 5000));
        assertTrue(text, text.indexOf("$25.00") > 0 && text.indexOf("Everyday Checking") > 0
            && text.indexOf("C4") > 0);
        // Seeing the detail leaves the list as it was: one entry.
        Emulator.run(Emulator.command(Labels.backLabel));
        text = Emulator.text(Emulator.waitForTitle(RECENT, 5000));
        // Equal first and last positions mean the transfer's target shows at most once, so opening
        // the detail added no entry.
        assertEquals(text, text.indexOf("Travel Card"), text.lastIndexOf("Travel Card"));
    }

    @Test
    public void job11RewardsAndOffers() throws Exception {
        Emulator.submit(1099, 0, null);
        Emulator.waitForTitle("Harbor Savings Bank", 5000);
        Emulator.run(Emulator.command(Messages.get(219)));
        String text = Emulator.text(Emulator.waitForTitle(Messages.get(219), 15000));
        assertTrue(text, text.indexOf("Harbor Points") > 0 && text.indexOf("1250") > 0);
        Emulator.run(Emulator.command(Labels.backLabel));
        Emulator.waitForTitle("Harbor Savings Bank", 5000);
        Emulator.run(Emulator.command(Messages.get(220)));
        Screen offers = Emulator.waitForTitle(Messages.get(220), 15000);
        text = Emulator.text(offers);
        // Each offer attribute appears as a "label: value" line, one after another.
        assertTrue(text, text.indexOf("Offer: Cash back at Corner Grocery\nSave: 5% on groceries") > 0
            && text.indexOf("Offer: No-fee travel card") > 0);
        // The offers' text is wrapped within the screen, so none of it is cut off or drawn over.
        FormItem item = item(offers.pane, "Cash back");
        // The item's left and right edges must both lie within the pane's width.
        assertTrue(item.posX >= 0 && item.posX + item.width <= offers.pane.width);
    }

    private static FormItem item(ScrollPanel pane, String text) {
        for (java.util.Enumeration e = pane.children(); e.hasMoreElements();) {
            FormItem item = (FormItem) e.nextElement();
            // String.valueOf lets items whose private "text" field is null be skipped without an
            // exception.
            if (String.valueOf(Emulator.field(item.getClass(), item, "text")).indexOf(text) >= 0) {
                return item;
            }
        }
        // When no child matches, the test fails with the text it searched for.
        throw new AssertionError("no item " + text);
    }
}
