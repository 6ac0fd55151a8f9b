package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Job 19 (and job 1's start of a device the server has reset): the start shows the re-activation
 * form; a short phone number is refused; the code and cell number activate the device again, and
 * a new PIN opens the accounts.
 */
public class ReactivationEmulatorTest {

    private static Hashtable form(String code, String cell) {
        Hashtable form = new Hashtable();
        form.put(new Integer(3002), code);
        form.put(new Integer(3017), cell);
        return form;
    }

    @Test
    public void reactivateAfterReset() throws Exception {
        standin.BankServer bank = Emulator.startWithBank();
        Emulator.signUp("12345678", "5551230001", "135790");
        standin.Bank.Device old = bank.bank().devices.values().iterator().next();
        // With reset set, the next start shows the re-activation form.
        old.reset = true; // as admin/reset?device=ID

        Emulator.restart();
        Emulator.waitForTitle(Messages.get(264), 15000);
        // The cell number is one digit short of the 10-digit number used at sign-up, so it is
        // refused.
        Emulator.submit(1127, 2, form("12345678", "555123000"));
        Emulator.waitForText(Messages.get(197), 10000);
        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForTitle(Messages.get(264), 10000);
        Emulator.submit(1127, 2, form("12345678", "5551230001"));
        Emulator.waitForText(Messages.getFormatted(266, new Object[] {"Harbor Savings Bank"}), 15000);
        // Re-activation ends the old device and registers a new one beside it.
        assertTrue(old.terminated);
        assertEquals(2, bank.bank().devices.size());

        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForTitle(Messages.get(77), 10000);
        // The new PIN is entered twice, in two fields.
        Hashtable pin = new Hashtable();
        pin.put(new Integer(3003), "246801");
        pin.put(new Integer(3004), "246801");
        Emulator.submit(1021, 2, pin);
        Emulator.waitForText("2450.75", 20000);
        // The new device is looked up at the id after the old one.
        standin.Bank.Device device = bank.bank().devices.get(new Long(old.id + 1));
        assertFalse(device.terminated);
        // A request id above 0 shows that the new device has made requests since its PIN was set.
        assertTrue(device.lastRequestId > 0);
    }
}
