package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

/**
 * Job 18: the server's terminate SMS wipes the local data and shows the cancel screen; one whose
 * signature is not made with the device's salt is ignored.
 */
public class TerminateEmulatorTest {

    @Test
    public void terminateMessageWipesAndShowsTheCancelScreen() throws Exception {
        standin.BankServer server = Emulator.startWithBank();
        Emulator.signUp("12345678", "5551230001", "246810");
        standin.Bank.Device device = server.bank().devices.values().iterator().next();
        // Polls up to 100 times at 50 ms (5 s) until the device has reported a port, so the
        // datagram is not sent to port 0.
        for (int i = 0; i < 100 && device.smsListeningPort == 0; i++) {
            Thread.sleep(50);
        }
        // A terminate message with a fixed signature field.
        byte[] forged = "terminate-AAAAAAAAAAAAAAAAAAAAAAAAAAA=".getBytes("UTF-8");
        DatagramSocket socket = new DatagramSocket();
        // The stubs.host property picks the host, with loopback as the default.
        socket.send(new DatagramPacket(forged, forged.length,
            InetAddress.getByName(System.getProperty("stubs.host", "127.0.0.1")), device.smsListeningPort));
        socket.close();
        // Nothing on screen should change, so a fixed wait gives the app time to act before the
        // unchanged screen and primary record are checked.
        Thread.sleep(2000);
        Screen accounts = AppState.getCurrentScreen();
        assertEquals("Harbor Savings Bank", accounts.toString());
        assertNotNull(new StorageManager(null).readPrimaryRecord());

        server.sendTerminate(device.id);
        Emulator.waitForText(Messages.get(58), 10000);
        assertNull(new StorageManager(null).readPrimaryRecord());
        // Its one command ends the app.
        Emulator.run(Emulator.command(Labels.exit));
        // Exit can lag behind the command, so this polls for up to 5 s.
        for (int i = 0; i < 100 && !Emulator.exited(); i++) {
            Thread.sleep(50);
        }
        assertEquals(true, Emulator.exited());
    }
}
