package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * With two institutions (code 23456789): job 5, sync after login and on demand with the overview
 * and an account list; job 15, the institution and account order and the time zone. Name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InstitutionsEmulatorTest {
    /**
     * Shared by every test here. job05 stops it and always restarts it.
     */
    private static standin.BankServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.startWithBank();
        // The accounts come only with the sync that follows the new PIN.
        String text = Emulator.text(Emulator.signUp("23456789", "5551230002", "135792"));
        // Both balances on the first screen show that both institutions' accounts arrived with
        // that sync.
        assertTrue(text, text.startsWith(Messages.get(99)) && text.indexOf("2450.75") > 0 && text.indexOf("815.20") > 0);
    }

    /**
     * The amount is in cents: 90000 is shown as "900.00".
     */
    private static void setBalance(long account, long cents) {
        server.bank().accounts.get(account).balance = cents;
    }

    @Test
    public void job05SyncAfterLoginAndOnDemand() throws Exception {
        // Login: the overview is shown at once, then again with the background sync's balances.
        Emulator.submit(1057, 0, null);
        Emulator.waitForTitle(Messages.get(92), 5000);
        // Changed after the overview is already shown, so "900.00" can only come from the sync
        // that follows the PIN.
        setBalance(201, 90000);
        Hashtable pin = new Hashtable();
        pin.put(new Integer(3000), "135792");
        Emulator.submit(1002, 2, pin);
        Emulator.waitForText("900.00", 15000);
        // Refresh on demand, from the overview's menu.
        setBalance(201, 95000);
        Emulator.run(Emulator.command(Messages.get(248)));
        Emulator.waitForText("950.00", 15000);
        // The first institution's account list with all its balances.
        Emulator.run(Emulator.command(Messages.get(102)));
        String text = Emulator.text(Emulator.waitForText("Travel Card", 5000));
        assertTrue(text, text.indexOf("2450.75") > 0 && text.indexOf("-312.40") > 0);
        // With the server down: the last update time, then every balance marked as not current.
        server.stop();
        try {
            Emulator.run(Emulator.command(Messages.get(20)));
            // Waits up to 30 s for the request to fail and the last update time to appear.
            Emulator.waitForTitle(Messages.get(267), 30000);
            Emulator.run(Emulator.command(Labels.ok));
            text = Emulator.text(Emulator.waitForText("Travel Card", 5000));
            // A trailing "*" marks a balance that is not current.
            assertTrue(text, text.indexOf("10200.00*") > 0 && text.indexOf("-312.40*") > 0);
        } finally {
            // Restarts in finally, so the tests that run later in name order still have a server
            // even if an assertion above fails.
            server.start(443, null);
        }
    }

    @Test
    public void job15OrderAndTimeZone() throws Exception {
        BankingClient client = ClientMidlet.getSession(Emulator.app());
        Emulator.submit(1125, 1, null);
        Emulator.waitForTitle(Messages.get(103), 5000);
        // The first institution moves down, and the order is stored (read back from the record
        // store, past the in-memory copy); moving up the one now first changes nothing.
        Emulator.run(Emulator.command(Messages.get(106)));
        Emulator.waitForTitle(Messages.get(103), 5000);
        // Reads the stored order through reflection, so the in-memory list cannot satisfy the
        // check.
        java.lang.reflect.Method stored = StorageManager.class.getDeclaredMethod("readIdList");
        stored.setAccessible(true);
        assertEquals(2L, ((long[]) stored.invoke(Emulator.field(BankingClient.class, client, "cache")))[0]);
        Hashtable first = new Hashtable();
        first.put("backingObject", client.getInstitutionsList()[0]);
        // Mode 6 on the institution that is now first. The order must stay unchanged, with Maple
        // still above Harbor.
        Emulator.submit(1031, 6, first);
        String text = Emulator.text(Emulator.waitForTitle(Messages.get(103), 5000));
        assertTrue(text, text.indexOf("Maple") < text.indexOf("Harbor"));
        // Harbor's accounts: the first moves down.
        Hashtable harbor = new Hashtable();
        // After the move, Harbor sits at index 1.
        harbor.put("backingObject", client.getInstitutionsList()[1]);
        Emulator.submit(1126, 2, harbor);
        Emulator.waitForTitle(Messages.get(104), 5000);
        Emulator.run(Emulator.command(Messages.get(106)));
        Emulator.waitForTitle(Messages.get(104), 5000);
        Emulator.submit(1104, 0, null);
        text = Emulator.text(Emulator.waitForText("Holiday Club", 5000));
        assertTrue(text, text.indexOf("Maple") < text.indexOf("Harbor")
            && text.indexOf("Rainy Day Savings") < text.indexOf("Everyday Checking"));

        // The time zone: Pacific, then the history's update time is given in it.
        Emulator.submit(1056, 1, null);
        Emulator.waitForTitle(Messages.get(84), 5000);
        Hashtable zone = new Hashtable();
        zone.put(new Integer(3008), "Pacific");
        Emulator.submit(1054, 2, zone);
        Emulator.waitForText("Holiday Club", 5000);
        assertEquals(3, client.getTimeZone());
        Hashtable account = new Hashtable();
        account.put("backingObject", client.getAccountsByIds(2)[0]);
        Emulator.submit(5005, 1, account);
        // The " PST" suffix shows the history's update time given in the chosen zone.
        Emulator.waitForText(" PST", 15000);
    }

    @Test
    public void syncResponseWithoutInstitutionListKeepsTheStoredOne() throws Exception {
        BankingClient client = ClientMidlet.getSession(Emulator.app());
        java.lang.reflect.Method apply = BankingClient.class.getDeclaredMethod("applyInstitutionResponse",
            ServerResponse.class);
        apply.setAccessible(true);
        // An empty response carries no institution list. Both stored institutions must remain.
        apply.invoke(client, new ServerResponse());
        assertEquals(2, client.getInstitutionsList().length);
    }
}
