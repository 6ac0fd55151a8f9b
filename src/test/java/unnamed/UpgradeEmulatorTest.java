package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 21: a newer version offered (601) can be put off; a required one (607) leaves only download
 * or exit, and download asks the phone to open the server's URL and ends the app.
 */
public class UpgradeEmulatorTest {

    @Test
    public void optionalThenMandatoryUpgrade() throws Exception {
        standin.BankServer server = Emulator.startWithBank();
        final java.util.Vector requested = new java.util.Vector();
        // The platform request for the download URL is expected to show up as one of these
        // messages.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requested.addElement(text);
            }
        });
        Emulator.signUp("12345678", "5551230001", "246810");
        // A newer latest version only offers the upgrade, and the second command puts it off.
        server.bank().latestVersion = "1.1";
        Emulator.run(Emulator.command(Messages.get(20)));
        Emulator.waitForText(Messages.get(185), 15000);
        Emulator.run(Emulator.command(Messages.get(22)));
        Emulator.waitForText("2450.75", 15000);

        // Raising the minimum version above the client's makes the upgrade required.
        server.bank().minimumVersion = "1.1";
        Emulator.run(Emulator.command(Messages.get(20)));
        Emulator.waitForText(Messages.get(182), 15000);
        Emulator.command(Labels.exit);
        Emulator.run(Emulator.command(Messages.get(180)));
        for (int i = 0; i < 100 && !Emulator.exited(); i++) {
            Thread.sleep(50);
        }
        assertTrue(Emulator.exited());
        // Gives the platform request time to arrive after the app has exited.
        Thread.sleep(500);
        // indexOf must be above 0, so the URL may not start the text.
        assertTrue(requested.toString(), requested.toString().indexOf(server.bank().downloadUrl) > 0);
    }
}
