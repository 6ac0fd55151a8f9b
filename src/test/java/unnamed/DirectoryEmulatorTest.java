package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 12-14 in one session, with click-to-call on: the institution directory and a call (before
 * activation), then help, contacts and the forgot-PIN notice, then adding an institution.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DirectoryEmulatorTest {
    private static standin.BankServer server;
    /** The URLs the MIDlet asked the phone to handle (platformRequest). */
    private static final Vector requested = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        server = new standin.BankServer(java.nio.file.Paths.get("stubs/bank-data.txt"));
        server.start(443, null);
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", standin.BankServer.STORE_PASSWORD);
        standin.Launcher.registerStandIns();
        String hcc = standin.Launcher.hccKey(Emulator.class.getResourceAsStream("/unnamed/FeatureFlags.class"));
        // The first key is set to no, as in Emulator.startWithBank; the second key is the first
        // with its last three characters swapped for CTC, set to true.
        Emulator.start(new String[] {hcc, "no", hcc.substring(0, hcc.length() - 3) + "CTC", "true"});
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                // Keeps what follows the first ": ", so a message ending ": tel:8005550101" stores
                // "tel:8005550101"; a text without ": " gives indexOf -1 and loses only its first
                // character.
                requested.addElement(text.substring(text.indexOf(": ") + 2));
            }
        });
    }

    /**
     * Emulator.waitFor looks past the screen shown when the command began, so the fragment must
     * appear on a new screen within 15 s.
     */
    private static Screen choose(String label, String fragment) throws Exception {
        Emulator.run(Emulator.command(label));
        return Emulator.waitForText(fragment, 15000);
    }

    private static void call(String number) throws Exception {
        Screen screen = AppState.getCurrentScreen();
        Emulator.run(Emulator.command(Actions.call));
        // Polls at most 100 times at 50 ms, about 5 s, for the tel: URL.
        for (int i = 0; i < 100 && !requested.contains("tel:" + number); i++) {
            Thread.sleep(50);
        }
        assertTrue(requested.contains("tel:" + number));
        // The pause lets any screen change the call might cause show up before the checks below.
        Thread.sleep(500);
        // MicroEmulator places the call beside the app, which stays on its screen.
        assertFalse(Emulator.exited());
        // Titles are compared through toString, so a rebuilt screen with the same title also
        // passes.
        assertEquals(screen.toString(), AppState.getCurrentScreen().toString());
    }

    @Test
    public void aDirectoryAndCall() throws Exception {
        Emulator.waitForText(Messages.get(202), 15000);
        choose(Messages.get(245), Messages.get(257));
        // With the server down the list cannot come: a notice, and back to the tiles.
        server.stop();
        choose(Messages.get(258), Messages.get(250));
        choose(Labels.ok, Messages.get(257));
        // Restarted on the same port, so the detail fetch after the key presses reaches the server
        // again.
        server.start(443, null);
        // The featured tiles: View all, then the file's banks; the detail comes from the server.
        Emulator.keys(new int[] {Emulator.DOWN, Emulator.SELECT});
        // The expected text is read from the server's own data for its first provider.
        Emulator.waitForText(server.bank().providers.get(0).info, 15000);
        call("8005550101");
        choose(Actions.leftSoftKeyLabel, Messages.get(257));
        choose(Messages.get(258), "Utilities");
        choose("Utilities", "Power Company");
        choose("Power Company", "Pay your power bill");
        choose(Messages.get(210), Messages.get(245));
    }

    @Test
    public void bHelpContactsAndForgotPin() throws Exception {
        // Activates the only device on the server and sets the PIN; cAddInstitution relies on that
        // device and its one institution.
        Emulator.signUp("12345678", "5551230001", "246810");
        choose(Labels.helpLabel, Messages.get(291));
        choose(Messages.get(150), Messages.get(153));
        choose(Actions.leftSoftKeyLabel, Messages.get(167));
        choose(Messages.get(167), Messages.get(155));
        choose(Messages.get(155), Messages.get(156));
        choose(Actions.leftSoftKeyLabel, Messages.get(157));
        choose(Actions.leftSoftKeyLabel, Messages.get(291));
        choose(Messages.get(291), "8005550101");
        call("8005550101");
        // The forgot-PIN notice, from the PIN screen and back to it.
        Emulator.submit(1057, 0, null);
        Emulator.waitForText(Messages.get(259), 5000);
        choose(Messages.get(259), Messages.get(260));
        choose(Labels.ok, Messages.get(93));
        Hashtable form = new Hashtable();
        // Field key 3000 carries the PIN for request 1002, and the balance 2450.75 from the stub
        // data shows only after it is accepted.
        form.put(new Integer(3000), "246810");
        Emulator.submit(1002, 2, form);
        Emulator.waitForText("2450.75", 15000);
    }

    @Test
    public void cAddInstitution() throws Exception {
        // The balance screen bHelpContactsAndForgotPin ended on.
        Emulator.waitForText("2450.75", 15000);
        choose(Messages.get(98), Messages.get(97));
        choose(Messages.get(97), Messages.get(247));
        // An activated device's form asks only for the code.
        String form = Emulator.text(choose(Messages.get(202), Messages.get(123)));
        assertTrue(form, form.indexOf(Messages.get(89)) < 0);
        // The server's live list for its only device, so each size check below sees what the
        // submits before it changed.
        java.util.List institutions = server.bank().devices.values().iterator().next().institutions;
        Hashtable code = new Hashtable();
        // An empty code gets the notice within 5 s and the same form stays open for the next try.
        code.put(new Integer(3001), "");
        Emulator.submit(1020, 2, code);
        Emulator.waitForText(Messages.get(244), 5000);
        code.put(new Integer(3001), "7001");
        Emulator.submit(1020, 2, code);
        Emulator.waitForText("This content code is not known.", 15000);
        // The unknown code 7001 added nothing: still the one institution from activation.
        assertEquals(1, institutions.size());
        code.put(new Integer(3001), "7000");
        Emulator.submit(1020, 2, code);
        Emulator.waitForTitle(Messages.get(293), 15000);
        // Code 7000 adds the second institution, whose accounts the OK below opens.
        assertEquals(2, institutions.size());
        choose(Labels.ok, "Maple Valley");
        assertTrue(Emulator.text(AppState.getCurrentScreen()).indexOf("815.20") > 0);
    }
}
