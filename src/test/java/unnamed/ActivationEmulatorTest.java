package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2 and 3, in order: first-run activation (an empty field refused, a wrong code answered with
 * the server's message, then code and cell number typed into the form), then the new PIN (a
 * mismatch and the sequences the Validator forbids refused, then six good digits).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationEmulatorTest {
    /**
     * Name order runs job2 before job3, which starts on the screen job2 leaves; both share one app
     * and one server.
     */
    private static standin.BankServer bank;

    @BeforeClass
    public static void start() throws Exception {
        bank = Emulator.startWithBank();
        // Leaves the app on the activation form, where job2 begins.
        Emulator.waitForText(Messages.get(202), 15000);
        Emulator.run(Emulator.command(Messages.get(202)));
        Emulator.waitForText(Messages.get(122), 15000);
    }

    private static Hashtable form(int key1, String value1, int key2, String value2) {
        Hashtable form = new Hashtable();
        form.put(new Integer(key1), value1);
        form.put(new Integer(key2), value2);
        return form;
    }

    // Submits the form as its command does, waits for the refusal, and goes back to the form.
    private static void refused(int id, Hashtable form, String text, String formTitle) throws Exception {
        // Mode 2, as the form's own command sends it.
        Emulator.submit(id, 2, form);
        Emulator.waitForText(text, 15000);
        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForTitle(formTitle, 10000);
    }

    @Test
    public void job2Activation() throws Exception {
        refused(1020, form(3001, "", 3017, "5551230001"), Messages.get(244), Messages.get(202));
        refused(1020, form(3001, "87654321", 3017, "5551230001"),
            "The activation code or the cell number is not right.", Messages.get(202));
        // Neither refusal registers a device with the server.
        assertTrue(bank.bank().devices.isEmpty());

        // Typed as a user does: the code's eighth digit moves on to the phone field.
        Emulator.type("12345678");
        Emulator.type("5551230001");
        Emulator.run(Emulator.command(Messages.get(202)));
        // The success text names the institution from the server's data.
        Emulator.waitForText(Messages.getFormatted(243, new Object[] {"Harbor Savings Bank"}), 15000);
        assertEquals(1, bank.bank().devices.size());
        standin.Bank.Device device = bank.bank().devices.values().iterator().next();
        assertEquals("12345678", device.code);
        assertFalse(device.terminated);
    }

    @Test
    public void job3CreatePin() throws Exception {
        // OK on that notice leads to the create-PIN form.
        Emulator.run(Emulator.command(Labels.OK));
        String title = Messages.get(77);
        Emulator.waitForTitle(title, 10000);
        // The two fields differ, so the PIN is refused however good each one is.
        refused(1021, form(3003, "135790", 3004, "135791"), Messages.get(194), title);
        // 234567 rises by one at each digit and 987654 falls by one; both get the same refusal.
        refused(1021, form(3003, "234567", 3004, "234567"), Messages.get(193), title);
        refused(1021, form(3003, "987654", 3004, "987654"), Messages.get(193), title);

        // The same digits as the mismatch, now equal and in no steady run.
        Emulator.submit(1021, 2, form(3003, "135790", 3004, "135790"));
        // 20 s, because the first sync runs after the PIN is set.
        Emulator.waitForText("2450.75", 20000);
        // The sync after the PIN is signed with the device's keys and accepted.
        assertTrue(bank.bank().devices.values().iterator().next().lastRequestId > 0);
    }
}
