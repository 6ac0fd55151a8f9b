package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start with no server and no saved PIN record: the splash, then the welcome screen. */
public class StartEmulatorTest {

    @Test
    public void splashThenWelcome() throws Exception {
        Emulator.start(null);
        // The first screen without a status bar is taken as the splash; it is awaited for at most
        // 2 seconds.
        Screen splash = Emulator.waitFor(new Emulator.Until() {
            public boolean holds(Screen screen) {
                return !screen.showStatus;
            }
        }, 2000);
        // The splash: no title or command bar, and its command (1001) leads on.
        assertFalse(splash.showCommandBar);
        // Code 1001 is read from the command labelled EXIT by its field name.
        assertEquals(new Integer(1001), Emulator.field(Command.class, Emulator.command(Labels.EXIT), "code"));

        String text = Emulator.text(Emulator.waitForTitle(Messages.get(120), 5000));
        assertTrue(text, text.indexOf(Messages.get(202)) > 0);
        assertTrue(text, text.indexOf(Messages.get(245)) > 0);
        // Reaching the welcome screen does not end the app.
        assertFalse(Emulator.exited());

        // The exit command of the error screen shown when no engine could be made ends the app.
        Emulator.run(new Command(1045, new AppController(), Actions.exitLabel, false));
        assertTrue(Emulator.exited());
    }
}
