/*
 * Stand-in for the phone's push registry: MicroEmulator's own PushRegistry keeps nothing, so Launcher
 * registers this delegate through org.microemu.microedition.ImplFactory. It keeps, for this emulator
 * run, the inbound connections a MIDlet registers, as MIDP 2.0's PushRegistry describes them: only
 * "sms://:port" URLs, only for the suite's own MIDlet class, each URL once. It does not start the
 * MIDlet when a message comes.
 */
package standin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PushRegistryStub implements PushRegistryDelegate, Implementation {
    private final String midletClass;
    /** URL -> {MIDlet class, filter}. */
    private final Map<String, String[]> connections = new LinkedHashMap<>();
    private final Map<String, Long> alarms = new LinkedHashMap<>();

    /** midletClass: the class the suite's MIDlet-1 record names. */
    public PushRegistryStub(String midletClass) {
        this.midletClass = midletClass;
    }

    /**
     * The filter is only checked for null and kept; a phone's push registry uses it to choose
     * which senders may start the MIDlet, and nothing here applies it.
     */
    public synchronized void registerConnection(String url, String midlet, String filter)
            throws ClassNotFoundException, IOException {
        if (url == null || filter == null) {
            throw new IllegalArgumentException("connection and filter are required");
        }
        checkMidlet(midlet);
        if (!url.startsWith("sms://")) {
            throw new ConnectionNotFoundException("no push for " + url);
        }
        if (!url.startsWith("sms://:") || SmsConnector.port(url) == 0) {
            throw new IllegalArgumentException("not an inbound sms connection: " + url);
        }
        if (connections.containsKey(url)) {
            throw new IOException(url + " is already registered");
        }
        connections.put(url, new String[] {midlet, filter});
    }

    public synchronized boolean unregisterConnection(String url) {
        return connections.remove(url) != null;
    }

    /** available: only connections with messages waiting to be received. */
    public synchronized String[] listConnections(boolean available) {
        java.util.List<String> urls = new java.util.ArrayList<>();
        for (String url : connections.keySet()) {
            SmsConnector.SmsConnection c = SmsConnector.LISTENING.get(SmsConnector.port(url));
            if (!available || (c != null && c.hasWaitingMessages())) {
                urls.add(url);
            }
        }
        return urls.toArray(new String[0]);
    }

    public synchronized String getMIDlet(String url) {
        String[] entry = connections.get(url);
        return entry == null ? null : entry[0];
    }

    public synchronized String getFilter(String url) {
        String[] entry = connections.get(url);
        return entry == null ? null : entry[1];
    }

    /** Kept, never fired; returns the time of the alarm it replaces, or 0. */
    public synchronized long registerAlarm(String midlet, long time) throws ClassNotFoundException {
        checkMidlet(midlet);
        Long previous = time == 0 ? alarms.remove(midlet) : alarms.put(midlet, time);
        return previous == null ? 0 : previous.longValue();
    }

    private void checkMidlet(String midlet) throws ClassNotFoundException {
        if (midlet == null || !midlet.equals(midletClass)) {
            throw new ClassNotFoundException(midlet + " is not a MIDlet of this suite");
        }
    }
}
