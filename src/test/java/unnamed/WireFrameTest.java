/*
 * Checks both directions of HttpTransport's Hessian 1 framing against bytes built by hand. The
 * helpers write Hessian tags into server through d. The first test compares the call header and
 * the first map entry that HessianOutput writes with hand-made bytes, then parses the rest with
 * ObjectReader. The second test hand-builds a whole reply and reads it through startReply,
 * readObject and completeReply into a ServerResponse. The first test resets server between its two
 * uses.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** A request framed and a reply read the way HttpTransport does it. */
public class WireFrameTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream server = new ByteArrayOutputStream();
    private final DataOutputStream d = new DataOutputStream(server);

    // A Hessian 1 writer as the server side writes it: lengths count chars, lists carry t and l.
    private void tag(String s) throws IOException {
        d.writeShort(s.length());
        d.write(s.getBytes("UTF-8"));
    }

    private void str(String s) throws IOException {
        d.writeByte('S');
        tag(s);
    }

    private void map(String type) throws IOException {
        d.writeByte('M');
        d.writeByte('t');
        tag(type);
    }

    /**
     * Lists carry an empty type and a 32-bit element count, and a 'z' closes them.
     */
    private void list(int n) throws IOException {
        d.writeByte('V');
        d.writeByte('t');
        tag("");
        d.writeByte('l');
        d.writeInt(n);
    }

    /**
     * 'I' is followed by 4 big-endian bytes, and 'L' below by 8.
     */
    private void integer(int v) throws IOException {
        d.writeByte('I');
        d.writeInt(v);
    }

    private void lng(long v) throws IOException {
        d.writeByte('L');
        d.writeLong(v);
    }

    @Test
    public void requestIsOneHessianCall() throws Exception {
        RemoteModelRequest request = new RemoteModelRequest(201);
        Transfer transfer = new Transfer();
        transfer.financialInstitutionId = 3;
        transfer.fromAccountId = 7;
        transfer.toAccountId = 8;
        transfer.amount = new Amount("25.00");
        transfer.clientTransactionId = 42;
        request.putParameter("transfer", transfer);
        // 1L << 40 does not fit in an int, so it must come back as a Long.
        request.putParameter("mobileClientId", new Long(1L << 40));
        request.putParameter("salt", new byte[] {1, -2});
        Hashtable viewed = new Hashtable();
        viewed.put(new Long(5), new Integer(2));
        request.putParameter("viewedOfferDetails", viewed);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        HessianOutput out = new HessianOutput(buffer);
        out.startCall("handleRequest");
        out.writeObject(request);
        out.endMap();
        byte[] data = buffer.toByteArray();

        // The expected header is 'c', two version bytes, then 'm' and the tagged method name,
        // written into server so it can be compared as a prefix of data.
        d.write(new byte[] {'c', 0, 1, 'm'});
        tag("handleRequest");
        byte[] header = server.toByteArray();
        assertArrayEquals(header, Arrays.copyOf(data, header.length));
        // Then one typed map ('M' 't' and the class tag) whose first entry is requestType as 'I'.
        server.reset();
        str("requestType");
        integer(201);
        byte[] first = server.toByteArray();
        assertEquals('M', data[header.length]);
        // Skips the map's 'M' and 't', the 2-byte tag length and the tag itself. With a 5-char
        // class tag, for example, the entry starts at header.length + 9.
        int at = header.length + 4 + ((data[header.length + 2] & 0xff) << 8) + (data[header.length + 3] & 0xff);
        assertArrayEquals(first, Arrays.copyOfRange(data, at, at + first.length));

        // The reader starts just past the header, so its first object is the request map.
        ByteArrayInputStream in = new ByteArrayInputStream(data, header.length, data.length - header.length);
        ObjectReader reader = new ObjectReader(in);
        Hashtable call = (Hashtable) reader.readObject();
        assertEquals(new Integer(201), call.get("requestType"));
        Hashtable params = (Hashtable) call.get("parameters");
        assertEquals(new Long(1L << 40), params.get("mobileClientId"));
        assertArrayEquals(new byte[] {1, -2}, (byte[]) params.get("salt"));
        assertEquals(new Integer(2), ((Hashtable) params.get("viewedOfferDetails")).get(new Long(5)));
        Hashtable sent = (Hashtable) params.get("transfer");
        assertEquals(new Long(3), sent.get("financialInstitutionId"));
        assertEquals(new Long(42), sent.get("clientTransactionId"));
        // receiptMessageNeeded is sent as FALSE even though the test never sets it on the
        // transfer.
        assertEquals(Boolean.FALSE, sent.get("receiptMessageNeeded"));
        assertEquals("25.00", ((Hashtable) sent.get("amount")).get("value"));
        // After the closing 'z' nothing is left, so the call is exactly header, one map and 'z'.
        assertNull(reader.readObject()); // the call's closing 'z'
        assertEquals(-1, in.read());
    }

    @Test
    public void replyIsReadIntoAServerResponse() throws Exception {
        // The reply header: 'r' and two version bytes, which startReply consumes.
        d.write(new byte[] {'r', 1, 0});
        map("");
        str("responseCode");
        integer(600);
        str("parameters");
        map("");
        str("timestamp");
        lng(1234567890123L);
        str("salt");
        // 'B' is a byte array with a 16-bit length; it comes back as the same three bytes.
        d.writeByte('B');
        d.writeShort(3);
        d.write(new byte[] {9, 0, -1});
        str("errorMessage");
        // 'N' writes a null, which response.get returns as null.
        d.writeByte('N');
        str("accountList");
        list(1);
        map("MidletAccount");
        str("id");
        lng(7);
        str("accountName");
        str("Ch\u00e8que \u20ac");
        str("balance");
        map("Amount");
        str("value");
        str("-12.05");
        d.writeByte('z');
        str("detailRetrievalFailure");
        d.writeByte('F');
        str("financialInstitutionId");
        lng(3);
        str("canTransferTo");
        d.writeByte('T');
        str("billPayFundingState");
        integer(2);
        str("transferFromAccounts");
        list(2);
        integer(4);
        integer(9);
        // The six closing 'z' bytes end, in order, transferFromAccounts, the account map,
        // accountList, parameters, the outer map and the reply. The Amount map was closed earlier.
        d.writeByte('z');
        d.writeByte('z');
        d.writeByte('z');
        d.writeByte('z');
        d.writeByte('z');
        d.writeByte('z');

        ByteArrayInputStream bytes = new ByteArrayInputStream(server.toByteArray());
        ObjectReader reader = new ObjectReader(bytes);
        reader.startReply();
        Hashtable rsp = (Hashtable) reader.readObject();
        // completeReply reads the reply's final 'z', so the stream must then be empty.
        reader.completeReply();
        assertEquals(-1, bytes.read());

        ServerResponse response = ServerResponse.fromHashtable(rsp);
        // The hand-built reply has no authenticated entry, so one is added before isSuccess is
        // asked.
        response.put("authenticated", new Boolean(true));
        assertTrue(response.isSuccess());
        // Entries of the nested parameters map are reached directly through response.get.
        assertEquals(new Long(1234567890123L), response.get("timestamp"));
        assertArrayEquals(new byte[] {9, 0, -1}, (byte[]) response.get("salt"));
        assertNull(response.get("errorMessage"));
        Vector accounts = (Vector) response.get("accountList");
        MidletAccount account = MidletAccount.fromHashtable((Hashtable) accounts.elementAt(0));
        assertEquals(7, account.accountId);
        assertEquals("Ch\u00e8que \u20ac", account.accountName);
        assertEquals("-12.05", account.balance.toString());
        assertFalse(account.detailRetrievalFailed);
        assertEquals(2, account.billPayFundingState);
        // The list of two 'I' values becomes the int array {4, 9}.
        assertArrayEquals(new int[] {4, 9}, account.transferFromAccounts);
    }
}
