package unnamed;

import static org.junit.Assert.assertFalse;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Job 1's start of an activated device (the PIN screen) and job 4: a wrong PIN is refused and the
 * right one opens the accounts; three wrong PINs, each after a new start, lock the client, which
 * stays locked over the next start until the server marks it for unlock, which frees it.
 */
public class PinLoginEmulatorTest {
    private static final String PIN = "135790";

    private static void signIn(String pin, String expected) throws Exception {
        Hashtable form = new Hashtable();
        form.put(new Integer(3000), pin);
        Emulator.submit(1002, 2, form);
        Emulator.waitForText(expected, 15000);
    }

    // A wrong PIN is refused, back to the prompt; the right one opens the accounts.
    private static void wrongThenRight() throws Exception {
        signIn("111111", Messages.get(57));
        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForTitle(Messages.get(92), 10000);
        signIn(PIN, "2450.75");
    }

    @Test
    public void pinLoginLockAndUnlock() throws Exception {
        standin.BankServer bank = Emulator.startWithBank();
        Emulator.signUp("12345678", "5551230001", PIN);
        // This is the only device after one sign-up; it is kept so its flags can be set and
        // checked.
        standin.Bank.Device device = bank.bank().devices.values().iterator().next();

        // After sign-up, a restart of the activated device opens at the PIN prompt.
        Emulator.restart();
        Emulator.waitForTitle(Messages.get(92), 15000);
        wrongThenRight();

        // Each wrong PIN follows a new start, so the count must survive restarts; the third one
        // locks.
        for (int i = 0; i < 3; i++) {
            Emulator.restart();
            // the prompt warns once two tries are used
            Emulator.waitForText(Messages.get(i < 2 ? 93 : 212), 15000);
            // The PINs 246800 to 246802 all differ from PIN.
            signIn("24680" + i, Messages.get(i < 2 ? 57 : 60));
        }
        // Locked: the start asks the server to unlock (210); it has not marked the device.
        Emulator.restart();
        Emulator.waitForText(Messages.get(60), 15000);

        device.markedForUnlock = true; // as admin/unlock?device=ID
        Emulator.restart();
        Emulator.waitForTitle(Messages.get(92), 15000);
        // The start that freed the device cleared the mark, so each mark unlocks only once.
        assertFalse(device.markedForUnlock);
        // the count starts again: one slip does not lock at once
        wrongThenRight();
    }
}
