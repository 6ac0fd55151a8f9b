package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Job 20: the idle lock after ten minutes without activity (the recorded last activity is moved
 * back as time passing would; IdleTimer checks every 10 s), and exit: a plain prompt, or the
 * pending prompt when transactions wait.
 */
public class IdleExitEmulatorTest {

    @Test
    public void idleLockThenExitWithPending() throws Exception {
        // The sign-up arguments are code, phone and PIN, in that order. synced returns once the
        // sync after the PIN has finished.
        standin.BankServer server = Emulator.startWithBank();
        Emulator.synced(Emulator.signUp("12345678", "5551230001", "482916"));
        // 25 s leaves room for at least two 10 s idle checks.
        long end = System.currentTimeMillis() + 25000;
        while (Emulator.text(AppState.getCurrentScreen()).indexOf(Messages.get(211)) < 0) {
            assertTrue("no idle lock", System.currentTimeMillis() < end);
            // Set again on every pass, so activity recorded in the meantime cannot push the lock
            // back. 600001 ms is one millisecond past ten minutes.
            IdleTimer.setLastActivity(System.currentTimeMillis() - 600001L);
            Thread.sleep(500);
        }
        // A wrong PIN is refused; the right one opens the accounts again.
        Hashtable form = new Hashtable();
        // Field 3000 holds the PIN. Putting a new value into the same table replaces the wrong
        // PIN.
        form.put(new Integer(3000), "111111");
        Emulator.submit(1002, 2, form);
        Emulator.waitForText(Messages.get(57), 10000);
        form.put(new Integer(3000), "482916");
        ClientMidlet.getState(Emulator.app()).ready = false; // the sync after this PIN sets it again
        Emulator.submit(1002, 2, form);
        Emulator.synced(Emulator.waitForText("2450.75", 15000));

        // With no transactions waiting, exit shows the plain prompt, and Cancel returns to the
        // accounts.
        Emulator.run(Emulator.command(Messages.get(2)));
        Emulator.waitForText(Messages.get(118), 5000);
        Emulator.run(Emulator.command(Labels.CANCEL));
        Emulator.waitForText("2450.75", 5000);

        // A transfer made while the server is down waits; exit then asks first.
        server.stop();
        Emulator.run(Emulator.command(Messages.get(155)));
        Emulator.waitForTitle(Actions.transferTitle, 10000);
        form = new Hashtable();
        form.put(new Integer(3010), "Everyday Checking");
        form.put(new Integer(3011), "Rainy Day Savings");
        form.put(new Integer(3015), "10000");
        Emulator.submit(5001, 2, form);
        Emulator.waitForTitle(Messages.get(213), 10000);
        Emulator.run(Emulator.command(Messages.get(224)));
        Emulator.waitForTitle(Messages.get(228), 15000);
        Emulator.run(Emulator.command(Labels.okLabel));
        Emulator.waitForText("2450.75", 10000);
        Emulator.run(Emulator.command(Messages.get(2)));
        Emulator.waitForText(Messages.get(231), 5000);
        Emulator.run(Emulator.command(Labels.next));
        // Waits up to 100 × 50 ms = 5 s for the exit.
        for (int i = 0; i < 100 && !Emulator.exited(); i++) {
            Thread.sleep(50);
        }
        assertTrue(Emulator.exited());
    }
}
