/*
 * Stand-in for the bank's gateway: the replacement bank server this project runs the MIDlet against
 * (not the bank's server or code). HTTPS on 127.0.0.1 with a certificate for gateway.example that
 * keytool makes at every start (in a temporary directory, with a trust store for the client), the
 * Hessian call and reply read and written with the MIDlet's own ObjectReader and HessianOutput, and
 * the HMAC-SHA1 header checked and set as HttpTransport does. Bank holds the state and the answers.
 * It also sends the SMS terminate message to a device's reported SMS port (UDP on the loopback, where
 * stubs/java/standin/SmsConnector listens for the emulated phone).
 *
 *   java -cp <MIDlet classes>:<stand-in classes> standin.BankServer [port] [data file] [work dir]
 *   in a test: BankServer s = new BankServer(Paths.get("stubs/bank-data.txt")); s.start(443, null); ... s.stop();
 *   while it runs: https://127.0.0.1/admin/state | terminate[?device=ID] | unlock?device=ID | reset?device=ID
 *                  | version?minimum=V&latest=V   (e.g. curl -k)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import unnamed.HessianOutput;
import unnamed.ObjectReader;

public class BankServer {
    public static final String HOST = "gateway.example";
    public static final String STORE_PASSWORD = "changeit";

    private final Bank bank;
    private HttpsServer server;
    private ExecutorService executor;
    private Path dir;

    public BankServer(Path data) throws IOException {
        this.bank = new Bank(data);
    }

    /** The state, for assertions and for changing rules (bank().minimumVersion = "2.0", ...). */
    public Bank bank() {
        return bank;
    }

    /** A JKS trust store (password STORE_PASSWORD) holding this start's certificate. */
    public Path trustStore() {
        return dir.resolve("truststore.jks");
    }

    /** Makes the certificate into workDir (a new temporary directory if null) and listens; after stop(), listens again with the same one. */
    public synchronized void start(int port, Path workDir) throws Exception {
        boolean again = dir != null; // a restart after stop() keeps the certificate clients trust
        dir = again ? dir : workDir != null ? Files.createDirectories(workDir) : Files.createTempDirectory("bank-server");
        Path keys = dir.resolve("gateway.p12"), cert = dir.resolve("gateway.cer");
        if (!again) {
            Files.deleteIfExists(keys);
            Files.deleteIfExists(cert);
            Files.deleteIfExists(trustStore());
            keytool("-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=" + HOST + ", O=Stand-in Bank Gateway", "-ext", "SAN=dns:" + HOST,
                    "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", STORE_PASSWORD);
            keytool("-exportcert", "-alias", "gateway", "-keystore", keys.toString(), "-storepass", STORE_PASSWORD,
                    "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", "gateway", "-file", cert.toString(), "-storetype", "JKS",
                    "-keystore", trustStore().toString(), "-storepass", STORE_PASSWORD);
        }

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys.toFile())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubs.host", "127.0.0.1")), port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::gateway);
        server.createContext("/admin/", this::admin);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * Sends "terminate-" + Base64(HMAC-SHA1(salt, "terminate")) to the SMS port the device reported,
     * and ends the device here too. Returns the text sent.
     */
    public String sendTerminate(long deviceId) throws IOException {
        Bank.Device d;
        synchronized (bank) {
            d = bank.devices.get(deviceId);
            if (d == null || d.smsListeningPort == 0) {
                throw new IllegalStateException("device " + deviceId + " has reported no SMS port");
            }
            d.terminated = true;
        }
        String text = "terminate-" + Base64.getEncoder().encodeToString(
                hmac(d.salt, "terminate".getBytes(StandardCharsets.US_ASCII)));
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(payload, payload.length, InetAddress.getByName(System.getProperty("stubs.host", "127.0.0.1")),
                    d.smsListeningPort));
        }
        log("SMS to port " + d.smsListeningPort + " (device " + deviceId + "): " + text);
        return text;
    }

    /** One call: the request body and its MAC header value in; the reply body written, its MAC returned. */
    public String call(byte[] body, String mac, ByteArrayOutputStream replyBody) throws IOException {
        InputStream in = new ByteArrayInputStream(body);
        if (in.read() != 'c') {
            throw new IOException("not a Hessian call");
        }
        in.read(); // two version bytes, not checked: the client writes 00 01
        in.read();
        if (in.read() != 'm') {
            throw new IOException("no method in the call");
        }
        int length = (in.read() << 8) + in.read();
        ObjectReader reader = new ObjectReader(in);
        String method = reader.readChars(length);
        if (!method.equals("handleRequest")) {
            throw new IOException("unknown method " + method);
        }
        Hashtable<?, ?> request = (Hashtable<?, ?>) reader.readObject();
        int type = ((Integer) request.get("requestType")).intValue();
        Hashtable<?, ?> params = (Hashtable<?, ?>) request.get("parameters");
        // the client signs every actionable type except activation (100) and unlock (210)
        boolean signed = type != 100 && type != 210 && type != 215 && type != 216 && type != 217 && type != 222;
        boolean hasDevice = type != 100 && type != 215 && type != 216 && type != 217 && type != 222;

        synchronized (bank) {
            Bank.Device d = null;
            byte[] key = null;
            Hashtable<String, Object> reply = null;
            if (hasDevice) {
                Long id = (Long) params.get("mobileClientId");
                d = id == null ? null : bank.devices.get(id);
                if (d == null || d.terminated) {
                    reply = bank.unknownDevice();
                }
            }
            if (reply == null && signed) {
                key = matchingKey(d, body, mac);
                if (key == null) {
                    reply = bank.badMac(d);
                }
            }
            if (reply == null && d != null && d.locked && type != 210) {
                reply = bank.lockedDevice(d);
            }
            if (reply == null) {
                reply = bank.handle(type, params, d);
            }
            replyBody.write('r');
            replyBody.write(1);
            replyBody.write(0);
            new HessianOutput(replyBody).writeObject(reply);
            replyBody.write('z');
            if (key == null && d != null) {
                key = d.authenticationKey;
            }
            int code = ((Integer) reply.get("responseCode")).intValue();
            log(type + (d != null ? " device " + d.id : "") + " -> " + code);
            return signed && key != null ? Base64.getEncoder().encodeToString(hmac(key, replyBody.toByteArray()))
                    : null;
        }
    }

    /** The device's authentication key if the MAC is made with it, else its salt if that matches. */
    private static byte[] matchingKey(Bank.Device d, byte[] body, String mac) {
        if (mac == null) {
            return null;
        }
        byte[] given;
        try {
            given = Base64.getDecoder().decode(mac.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (byte[] key : new byte[][] {d.authenticationKey, d.salt}) {
            if (MessageDigest.isEqual(given, hmac(key, body))) {
                return key;
            }
        }
        return null;
    }

    private void gateway(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("POST")
                    || !ex.getRequestURI().getPath().endsWith("/hessianMobileClientRemoteModel")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            // HttpTransport's MAC header is the one whose name ends in "-HMAC"; the reply uses the same name
            String macName = null;
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (h.getKey().toUpperCase().endsWith("-HMAC")) {
                    macName = h.getKey();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String replyMac;
            try {
                replyMac = call(body, macName == null ? null : ex.getRequestHeaders().getFirst(macName), out);
            } catch (IOException | RuntimeException e) {
                log("bad request: " + e);
                ex.sendResponseHeaders(500, -1);
                return;
            }
            if (replyMac != null && macName != null) {
                ex.getResponseHeaders().set(macName, replyMac);
            }
            ex.sendResponseHeaders(200, out.size());
            ex.getResponseBody().write(out.toByteArray());
        } finally {
            ex.close();
        }
    }

    private void admin(HttpExchange ex) throws IOException {
        String command = ex.getRequestURI().getPath().substring("/admin/".length());
        Map<String, String> q = new java.util.HashMap<>();
        String query = ex.getRequestURI().getQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            q.put(kv.substring(0, kv.indexOf('=') < 0 ? kv.length() : kv.indexOf('=')),
                    kv.indexOf('=') < 0 ? "" : kv.substring(kv.indexOf('=') + 1));
        }
        StringBuilder text = new StringBuilder();
        int status = 200;
        try {
            switch (command) {
            case "terminate":
                for (Bank.Device d : devicesFor(q.get("device"))) {
                    if (!d.terminated && d.smsListeningPort != 0) {
                        text.append(sendTerminate(d.id)).append('\n');
                    }
                }
                if (text.length() == 0) {
                    text.append("no active device has reported an SMS port\n");
                }
                break;
            case "unlock":
                for (Bank.Device d : devicesFor(q.get("device"))) {
                    d.markedForUnlock = true;
                    text.append("device ").append(d.id).append(" marked for unlock\n");
                }
                break;
            case "reset":
                for (Bank.Device d : devicesFor(q.get("device"))) {
                    d.reset = true;
                    text.append("device ").append(d.id).append(" reset: its next request gets 608\n");
                }
                break;
            case "version":
                synchronized (bank) {
                    if (q.containsKey("minimum")) {
                        bank.minimumVersion = q.get("minimum");
                    }
                    if (q.containsKey("latest")) {
                        bank.latestVersion = q.get("latest");
                    }
                }
                text.append("latest ").append(bank.latestVersion).append(", minimum ").append(bank.minimumVersion)
                        .append('\n');
                break;
            case "state":
                synchronized (bank) {
                    for (Bank.Device d : bank.devices.values()) {
                        text.append("device ").append(d.id).append(" code ").append(d.code).append(" institutions ")
                                .append(d.institutions).append(" smsPort ").append(d.smsListeningPort)
                                .append(d.locked ? " locked" : "").append(d.terminated ? " terminated" : "")
                                .append('\n');
                    }
                    for (Bank.Account a : bank.accounts.values()) {
                        text.append("account ").append(a.id).append(' ').append(a.name).append(' ')
                                .append(Bank.text(a.balance)).append('\n');
                    }
                }
                break;
            default:
                status = 404;
                text.append("commands: state, terminate[?device=ID], unlock?device=ID, reset?device=ID, version?minimum=V&latest=V\n");
            }
        } catch (RuntimeException e) {
            status = 400;
            text.append(e.getMessage()).append('\n');
        }
        byte[] b = text.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private List<Bank.Device> devicesFor(String id) {
        synchronized (bank) {
            if (id == null) {
                return new java.util.ArrayList<>(bank.devices.values());
            }
            Bank.Device d = bank.devices.get(Long.parseLong(id));
            if (d == null) {
                throw new IllegalArgumentException("no device " + id);
            }
            return java.util.Collections.singletonList(d);
        }
    }

    static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private void log(String line) {
        System.out.println("[bank] " + line);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/bank-data.txt");
        BankServer s = new BankServer(data);
        s.start(port, args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println("[bank] listening on https://127.0.0.1:" + port + " as " + HOST + "; trust store "
                + s.trustStore());
    }
}
