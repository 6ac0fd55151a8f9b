/*
 * Stand-in for the phone's SMS (WMA) messaging: MicroEmulator's own "sms" connection does nothing,
 * so Launcher registers this one for the sms scheme through org.microemu.microedition.ImplFactory.
 * A server connection "sms://:port" listens on UDP 127.0.0.1:port: every datagram sent there (UTF-8
 * text, e.g. by BankServer.sendTerminate) is one text message, handed to receive() and announced to
 * the MessageListener. A client connection "sms://+number:port" sends its text messages to
 * 127.0.0.1:port the same way.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectorDelegate;

public class SmsConnector implements ConnectorDelegate {

    /** Open server connections by port, so the push registry can tell which have messages waiting. */
    static final Map<Integer, SmsConnection> LISTENING = new ConcurrentHashMap<>();

    public Connection open(String name) throws IOException {
        return new SmsConnection(name);
    }

    public Connection open(String name, int mode) throws IOException {
        return new SmsConnection(name);
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name);
    }

    public DataInputStream openDataInputStream(String name) {
        throw new IllegalArgumentException("an sms connection has no streams");
    }

    public DataOutputStream openDataOutputStream(String name) {
        throw new IllegalArgumentException("an sms connection has no streams");
    }

    public InputStream openInputStream(String name) {
        throw new IllegalArgumentException("an sms connection has no streams");
    }

    public OutputStream openOutputStream(String name) {
        throw new IllegalArgumentException("an sms connection has no streams");
    }

    /** The port of "sms://:port" or "sms://+number:port"; 0 when there is none. */
    static int port(String url) {
        if (!url.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms URL: " + url);
        }
        int colon = url.indexOf(':', "sms://".length());
        try {
            return colon < 0 ? 0 : Integer.parseInt(url.substring(colon + 1));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad sms port: " + url);
        }
    }

    public static class SmsConnection implements MessageConnection {
        private final String url;
        private final int port;
        private final boolean server;
        private final DatagramSocket socket;
        private final LinkedBlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
        private volatile MessageListener listener;
        private volatile boolean closed;
        private Thread reader;

        SmsConnection(String url) throws IOException {
            this.url = url;
            this.port = port(url);
            this.server = url.startsWith("sms://:");
            if (server) {
                // a port another connection holds cannot be opened twice, as on a phone
                socket = new DatagramSocket(null);
                socket.setReuseAddress(false);
                try {
                    socket.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubs.host", "127.0.0.1")), port));
                } catch (IOException e) {
                    socket.close();
                    throw new IOException("sms port " + port + " is in use");
                }
                LISTENING.put(port, this);
                reader = new Thread(this::readLoop, "sms-" + port);
                reader.setDaemon(true);
                reader.start();
            } else {
                socket = new DatagramSocket();
            }
        }

        private void readLoop() {
            byte[] buffer = new byte[2048];
            while (!closed) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    break;
                }
                // The sender's address is the loopback host and the datagram's source port, not a
                // phone number as on a phone, so a reply sent to this address goes back to that
                // UDP port.
                SmsTextMessage m = new SmsTextMessage("sms://127.0.0.1:" + packet.getPort());
                m.setPayloadText(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                inbox.add(m);
                MessageListener l = listener;
                if (l != null) {
                    l.notifyIncomingMessage(this);
                }
            }
            inbox.add(this); // wakes a receive() waiting when the connection closes
        }

        boolean hasWaitingMessages() {
            return inbox.peek() instanceof Message;
        }

        public Message newMessage(String type) {
            return newMessage(type, server ? null : url);
        }

        public Message newMessage(String type, String address) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("only text messages are supported");
            }
            return new SmsTextMessage(address);
        }

        public int numberOfSegments(Message message) {
            // Always 1 here, even for long text, whereas WMA on a phone counts the several SMS
            // segments a long message needs.
            return 1; // one datagram carries the whole text
        }

        public Message receive() throws IOException {
            if (!server) {
                throw new IOException("a client sms connection cannot receive");
            }
            if (closed) {
                throw new IOException("connection closed");
            }
            Object next;
            try {
                next = inbox.take();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            if (!(next instanceof Message)) {
                inbox.add(next);
                throw new InterruptedIOException("connection closed");
            }
            return (Message) next;
        }

        public void send(Message message) throws IOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            String address = message.getAddress() != null ? message.getAddress() : url;
            int to = port(address);
            if (to == 0) {
                throw new IllegalArgumentException("no port in " + address);
            }
            String text = ((TextMessage) message).getPayloadText();
            byte[] b = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(b, b.length, InetAddress.getByName(System.getProperty("stubs.host", "127.0.0.1")), to));
        }

        public void setMessageListener(MessageListener l) throws IOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            if (!server) {
                throw new IOException("a client sms connection cannot listen");
            }
            listener = l;
            if (l != null) {
                for (Object m : inbox) {
                    if (m instanceof Message) {
                        l.notifyIncomingMessage(this);
                    }
                }
            }
        }

        public void close() {
            if (!closed) {
                closed = true;
                if (server) {
                    LISTENING.remove(port, this);
                }
                socket.close();
                // the port is free only once the reader has left receive(), so it can be opened again
                if (reader != null && reader != Thread.currentThread()) {
                    try {
                        reader.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    public static class SmsTextMessage implements TextMessage {
        private String address, text;
        private final Date timestamp = new Date();

        SmsTextMessage(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * Every message here reports the time it was created, even one the MIDlet builds itself,
         * whereas WMA returns null for a message whose timestamp has not been set.
         */
        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
