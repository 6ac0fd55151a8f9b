/*
 * Starts MicroEmulator with the stand-ins for the phone: registers SmsConnector for the "sms" scheme
 * and PushRegistryStub as the push registry through org.microemu.microedition.ImplFactory, writes the
 * descriptor (JAD) for this run into a work directory, then runs org.microemu.app.Main (the window)
 * or, with --headless, org.microemu.app.Headless, with RMS in memory (every run starts unactivated,
 * as the bank server forgets its devices when it stops). The JAD sets the certificate-pinning
 * property that FeatureFlags.isHccEnabled reads to "no", since the stand-in bank's certificate comes
 * from keytool; the property's name is read from the compiled FeatureFlags class (its string ending
 * in "-HCC").
 *
 *   java -cp <MicroEmulator jars>:<stand-in classes> standin.Launcher <MIDlet jar> <work dir>
 *        [--headless] [more MicroEmulator arguments]
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.PushRegistryDelegate;

public class Launcher {
    public static final String MIDLET_CLASS = "unnamed.BankingMidlet";

    /** Registers the SMS connection and the push registry; call before MicroEmulator starts. */
    public static void registerStandIns() {
        ImplFactory.registerGCF("sms", new SmsConnector());
        ImplFactory.register(PushRegistryDelegate.class, new PushRegistryStub(MIDLET_CLASS));
    }

    /** Writes <dir>/banking.jad for the jar and returns its path. */
    public static Path writeJad(Path jar, Path dir) throws IOException {
        String version = "1.0.0";
        String hccKey = null;
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            ZipEntry flags = zip.getEntry("unnamed/FeatureFlags.class");
            if (flags == null) {
                throw new IOException(jar + " has no unnamed/FeatureFlags.class");
            }
            try (InputStream in = zip.getInputStream(flags)) {
                hccKey = hccKey(in);
            }
            ZipEntry pom = zip.getEntry("META-INF/maven/unnamed/banking-client/pom.properties");
            if (pom != null) {
                Properties p = new Properties();
                try (InputStream in = zip.getInputStream(pom)) {
                    p.load(in);
                }
                version = p.getProperty("version", version);
            }
        }
        if (hccKey == null) {
            throw new IOException("FeatureFlags names no property ending in -HCC");
        }
        String jad = "MIDlet-1: Banking, , " + MIDLET_CLASS + "\n"
                + "MIDlet-Name: Banking client\n"
                + "MIDlet-Vendor: Stand-in run\n"
                + "MIDlet-Version: " + version + "\n"
                + "MIDlet-Jar-URL: " + jar.toAbsolutePath().toUri() + "\n"
                + "MIDlet-Jar-Size: " + Files.size(jar) + "\n"
                + "MicroEdition-Profile: MIDP-2.0\n"
                + "MicroEdition-Configuration: CLDC-1.1\n"
                + hccKey + ": no\n"
                + hccKey.substring(0, hccKey.length() - 3) + "CTC: true\n"; // click-to-call on
        Files.createDirectories(dir);
        Path file = dir.resolve("banking.jad");
        Files.write(file, jad.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The JAD key FeatureFlags.isHccEnabled reads: its class's string constant ending in "-HCC". */
    public static String hccKey(InputStream featureFlagsClass) throws IOException {
        String key = null;
        for (String s : classStrings(featureFlagsClass)) {
            if (s.endsWith("-HCC")) {
                key = s;
            }
        }
        return key;
    }

    /** The CONSTANT_Utf8 entries of a class file's constant pool. */
    static List<String> classStrings(InputStream classFile) throws IOException {
        DataInputStream in = new DataInputStream(classFile);
        in.readInt(); // magic
        in.readInt(); // minor and major version
        int count = in.readUnsignedShort();
        List<String> strings = new ArrayList<>();
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
            case 1: strings.add(in.readUTF()); break;
            case 5: case 6: in.skipBytes(8); i++; break;
            case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.skipBytes(4); break;
            case 15: in.skipBytes(3); break;
            default: in.skipBytes(2); // 7, 8, 16, 19, 20
            }
        }
        return strings;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Launcher <MIDlet jar> <work dir> [--headless] [MicroEmulator arguments]");
            System.exit(2);
        }
        Path jad = writeJad(Paths.get(args[0]), Paths.get(args[1]));
        boolean headless = false;
        List<String> emulatorArgs = new ArrayList<>();
        emulatorArgs.add("--rms");
        emulatorArgs.add("memory");
        // the MIDlet's own library (Bouncy Castle) comes from this JVM's class path, as a phone would
        // have it inside the MIDlet jar
        emulatorArgs.add("--appclassloader");
        emulatorArgs.add("delegating");
        for (int i = 2; i < args.length; i++) {
            if (args[i].equals("--headless")) {
                headless = true;
            } else {
                emulatorArgs.add(args[i]);
            }
        }
        // started at once, as a phone starts a suite's only MIDlet, with the JAD's properties
        emulatorArgs.add("--appclasspath");
        emulatorArgs.add(args[0]);
        emulatorArgs.add("--propertiesjad");
        emulatorArgs.add(jad.toString());
        emulatorArgs.add("unnamed.BankingMidlet");
        registerStandIns();
        String[] a = emulatorArgs.toArray(new String[0]);
        if (headless) {
            org.microemu.app.Headless.main(a);
        } else {
            org.microemu.app.Main.main(a);
        }
    }
}
