package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Activation with the certificate check on, as the app ships: the stand-in bank's certificate has
 * no trusted issuer, so the app refuses it before the activation code and cell number go out.
 */
public class CertificateEmulatorTest {

    @Test
    public void untrustedServerGetsNoRequest() throws Exception {
        standin.BankServer bank = new standin.BankServer(java.nio.file.Paths.get("stubs/bank-data.txt"));
        bank.start(443, null);
        System.setProperty("javax.net.ssl.trustStore", bank.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", standin.BankServer.STORE_PASSWORD);
        standin.Launcher.registerStandIns();
        // No JAD pairs, so the certificate check stays on; start runs once per JVM, so this holds
        // only if no earlier test in the JVM started the app.
        Emulator.start(null);
        Emulator.waitForText(Messages.get(202), 15000);
        Emulator.run(Emulator.command(Messages.get(202)));
        Emulator.waitForText(Messages.get(122), 15000);

        Hashtable form = new Hashtable();
        form.put(new Integer(3001), "12345678");
        form.put(new Integer(3017), "5551230001");
        Emulator.submit(1020, 2, form);
        Emulator.waitForText(Messages.get(205), 20000);
        // No device shows the activation request never reached the server.
        assertTrue(bank.bank().devices.isEmpty());
    }
}
