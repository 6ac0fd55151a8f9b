/*
 * Starts a bank server and signs up with PIN 135790, then changes the PIN through the settings
 * form. It tries a wrong current PIN first and then the right one. After Emulator.restart, the
 * login form must refuse the old PIN and accept the new one, showing the account balance.
 */
package unnamed;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Job 16: change the PIN from the settings; a wrong current PIN is refused; after a new start the
 * old PIN no longer opens the client and the new one does.
 */
public class ChangePinEmulatorTest {

    /**
     * Pairs keys[i] with values[i]; values must be at least as long as keys.
     */
    private static Hashtable form(int[] keys, String[] values) {
        Hashtable form = new Hashtable();
        for (int i = 0; i < keys.length; i++) {
            form.put(new Integer(keys[i]), values[i]);
        }
        return form;
    }

    @Test
    public void changePin() throws Exception {
        Emulator.startWithBank();
        Emulator.signUp("12345678", "5551230001", "135790");
        Emulator.run(Emulator.command(Messages.get(98)));
        Emulator.waitForTitle(Messages.get(98), 10000);
        Emulator.run(Emulator.command(Messages.get(80)));
        Emulator.waitForText(Messages.get(81), 10000);

        int[] fields = {3005, 3006, 3007};
        // The first field holds the current PIN, so 991234 is refused with Messages.get(57).
        Emulator.submit(1041, 2, form(fields, new String[] {"991234", "246801", "246801"}));
        Emulator.waitForText(Messages.get(57), 15000);
        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForText(Messages.get(81), 10000);
        Emulator.submit(1041, 2, form(fields, new String[] {"135790", "246801", "246801"}));
        Emulator.waitForText(Messages.get(55), 15000);

        Emulator.restart();
        Emulator.waitForTitle(Messages.get(92), 15000);
        Emulator.submit(1002, 2, form(new int[] {3000}, new String[] {"135790"}));
        Emulator.waitForText(Messages.get(57), 15000);
        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForTitle(Messages.get(92), 10000);
        // The balance text 2450.75 shows only once the new PIN 246801 is accepted.
        Emulator.submit(1002, 2, form(new int[] {3000}, new String[] {"246801"}));
        Emulator.waitForText("2450.75", 15000);
    }
}
