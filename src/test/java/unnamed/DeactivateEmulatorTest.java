package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: deactivate the device from Settings; a wrong PIN is refused, the right one wipes and ends. */
public class DeactivateEmulatorTest {

    @Test
    public void deactivateWipesAndTheServerForgets() throws Exception {
        standin.BankServer server = Emulator.startWithBank();
        Emulator.signUp("12345678", "5551230001", "246810");
        standin.Bank.Device device = server.bank().devices.values().iterator().next();
        Emulator.run(Emulator.command(Messages.get(98)));
        Emulator.waitForText(Messages.get(165), 5000);
        Emulator.run(Emulator.command(Messages.get(165)));
        Emulator.waitForText(Messages.get(216), 5000);
        Emulator.run(Emulator.command(Messages.get(215)));
        Emulator.waitForText(Messages.get(217), 5000);
        // The PIN is typed into the form and sent by its own command.
        Emulator.type("111111");
        Emulator.run(Emulator.command(Messages.get(218)));
        Emulator.waitForText(Messages.get(57), 10000);
        // A wrong PIN leaves the device active on the server.
        assertFalse(device.terminated);
        Emulator.run(Emulator.command(Labels.ok));
        Emulator.waitForText(Messages.get(217), 5000);
        Emulator.type("246810");
        Emulator.run(Emulator.command(Messages.get(218)));
        // Waits up to 200 x 50 ms = 10 s for the app to end.
        for (int i = 0; i < 200 && !Emulator.exited(); i++) {
            Thread.sleep(50);
        }
        assertTrue(Emulator.exited());
        assertTrue(device.terminated);
        // A new StorageManager reads the record store again; null means the primary record is
        // gone.
        assertNull(new StorageManager(null).readPrimaryRecord());
    }
}
