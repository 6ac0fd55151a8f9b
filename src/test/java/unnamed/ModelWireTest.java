/*
 * Round-trips each model class from a Hashtable shaped like a server reply. It goes over the wire
 * (Hessian-encoded, then read back by ObjectReader as a map) and through the bytes writeTo
 * produces for the store, read back by the class's own reader. Small builders make the input maps:
 * pairs become a Hashtable, arrays become Vectors, and amount and balance give the nested shapes
 * that money and attribute tables use. Most checks use equals. Some compare toString, hashCode,
 * arrays or single fields instead.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** Each model family read from a server map, written back to the wire and to the store. */
public class ModelWireTest {

    /**
     * Takes alternating keys and values: an odd length throws on the last key, a repeated key
     * keeps its later value, and a null value makes Hashtable.put throw.
     */
    private static Hashtable map(Object[] pairs) {
        Hashtable h = new Hashtable();
        for (int i = 0; i < pairs.length; i += 2) {
            h.put(pairs[i], pairs[i + 1]);
        }
        return h;
    }

    private static Vector list(Object[] items) {
        return MoneyUtil.toVector(items);
    }

    /**
     * Money is nested as a map with one "value" string, the same shape that a payment's amount
     * takes on the wire below.
     */
    private static Hashtable amount(String value) {
        return map(new Object[] {"value", value});
    }

    /**
     * Labels and values run in parallel by index: "Points" goes with "1200" and "Rate" with
     * "2.5%".
     */
    private static Hashtable balance() {
        return map(new Object[] {"labels", list(new Object[] {"Points", "Rate"}),
            "values", list(new Object[] {"1200", "2.5%"})});
    }

    /** Encodes as the client writes a Serializer and reads it back as a map, which must end the stream. */
    private static Hashtable wire(Serializer model) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        new HessianOutput(buffer).writeObject(model);
        ByteArrayInputStream in = new ByteArrayInputStream(buffer.toByteArray());
        Hashtable map = (Hashtable) new ObjectReader(in).readObject();
        // available() on a ByteArrayInputStream counts exactly the unread bytes, so any byte left
        // after the first object fails the test.
        assertEquals(0, in.available());
        return map;
    }

    /**
     * Each call makes a fresh stream positioned at zero, so one read that consumes it cannot
     * disturb the next.
     */
    private static ByteArrayInputStream stored(Serializer model) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        model.writeTo(buffer);
        return new ByteArrayInputStream(buffer.toByteArray());
    }

    @Test
    public void accountsAndPayees() throws Exception {
        // Holds one key for each field family: a nested amount, two Booleans, an Integer state, a
        // Vector of Integer ids and a Long.
        Hashtable server = map(new Object[] {"id", new Long(7), "accountName", "Savings",
            "balance", amount("1204.07"), "detailRetrievalFailure", Boolean.TRUE,
            "financialInstitutionId", new Long(3), "canTransferTo", Boolean.FALSE,
            "billPayFundingState", new Integer(2),
            "transferFromAccounts", list(new Object[] {new Integer(4), new Integer(9)}),
            "lastSuccessfulDetailRetrievalData", new Long(99)});
        MidletAccount account = MidletAccount.fromHashtable(server);
        assertEquals(account, MidletAccount.fromHashtable(wire(account)));
        assertEquals(account, MidletAccount.readFrom(stored(account)));
        // The key ends in "Data" but the field does not; the value 99 must come back through the
        // store as well.
        assertEquals(99, MidletAccount.readFrom(stored(account)).lastSuccessfulDetailRetrieval);
        // A missing balance must also survive the wire, decoding back to null so that equals still
        // holds.
        account.balance = null;
        assertEquals(account, MidletAccount.fromHashtable(wire(account)));

        MidletBillPayPayee payee = MidletBillPayPayee.fromHashtable(map(new Object[] {"id", new Long(5),
            "nickname", "Power Co", "financialInstitutionId", new Long(3)}));
        assertEquals(payee, MidletBillPayPayee.fromHashtable(wire(payee)));
        // After the store, only the institution id is checked for the payee.
        assertEquals(3, MidletBillPayPayee.readFrom(stored(payee)).financialInstitutionId);
    }

    @Test
    public void institutionsLogosAndModuleConfigs() throws Exception {
        // The support number arrives as a nested map with a "number" key, and "displayName" fills
        // the field name.
        FinancialInstitution fi = FinancialInstitution.fromHashtable(map(new Object[] {
            "financialInstitutionId", new Long(3), "displayName", "First Bank",
            "supportNumber", map(new Object[] {"number", "8005551234"}),
            "isPrimaryFinancialInstitution", Boolean.TRUE}));
        // The institution is compared by toString after the wire.
        assertEquals(fi.toString(), FinancialInstitution.fromHashtable(wire(fi)).toString());
        assertEquals("8005551234", fi.supportNumber.number);
        FinancialInstitution read = FinancialInstitution.readBinary(stored(fi));
        assertEquals(3, read.financialInstitutionId);
        assertEquals("First Bank", read.name);

        MidletLogo logo = MidletLogo.fromHashtable(map(new Object[] {"id", new Long(11),
            "financialInstitutionId", new Long(3), "type", new Integer(2),
            "imageData", new byte[] {1, 2, 3}}));
        assertEquals(logo, MidletLogo.fromHashtable(wire(logo)));
        assertEquals(logo, MidletLogo.readFrom(stored(logo)));
        // The logo holds a byte array, so a matching hashCode after the store is checked as well
        // as equals.
        assertEquals(logo.hashCode(), MidletLogo.readFrom(stored(logo)).hashCode());

        Hashtable server = map(new Object[] {"financialInstitutionId", new Long(3),
            "transferMinimum", amount("1.00"), "transferMaximum", amount("2500.00")});
        // With i % 3 == 0, flags 0, 3, 6 and 9 (balancesOn, payBillOn, billPayFundingAccountOn,
        // rewardsOn) are true and the other six false, so swapping any two fields in an encoder or
        // reader would break equality.
        String[] flags = {"balancesOn", "transfersOn", "payBillPayPayeeOn", "payBillOn", "payP2pPayeeOn",
            "accountHistoryOn", "billPayFundingAccountOn", "flexibleInfoOn", "offersOn", "rewardsOn"};
        for (int i = 0; i < flags.length; i++) {
            server.put(flags[i], new Boolean(i % 3 == 0));
        }
        ModuleConfig config = ModuleConfig.fromHashtable(server);
        assertEquals(config, ModuleConfig.fromHashtable(wire(config)));
        assertEquals(config, ModuleConfig.readFrom(stored(config)));
        // compareTo must also give 0 against the stored copy, not only equals.
        assertEquals(0, config.compareTo(ModuleConfig.readFrom(stored(config))));
    }

    @Test
    public void billsTransfersAndPayments() throws Exception {
        Bill bill = Bill.fromHashtable(map(new Object[] {"id", new Long(21), "billerId", new Long(5),
            "billerName", "Power Co", "amount", amount("80.50"), "dueDate", "3/14/2025",
            "financialInstitutionId", new Long(3)}));
        assertEquals(bill, Bill.fromHashtable(wire(bill)));
        assertEquals(bill, Bill.readFrom(stored(bill)));

        // Built by hand, as a request the client sends. The wire check reads two fields back by
        // their keys, and the int id comes back as a Long.
        Transfer transfer = new Transfer();
        transfer.financialInstitutionId = 3;
        transfer.fromAccountId = 7;
        transfer.toAccountId = 8;
        transfer.amount = new Amount("25.00");
        transfer.receiptMessageNeeded = true;
        transfer.clientTransactionId = 42;
        Hashtable sent = wire(transfer);
        assertEquals(new Long(42), sent.get("clientTransactionId"));
        assertEquals(Boolean.TRUE, sent.get("receiptMessageNeeded"));
        assertEquals(transfer, Transfer.readFrom(stored(transfer)));

        // The second argument comes back on the wire as billId 21. The amount is sent as a nested
        // map whose value is "80.50".
        MidletBillPayment payment = new MidletBillPayment(3, 21, 5, new Amount("80.50"));
        payment.clientTransactionId = 43;
        payment.fromAccountId = 7;
        sent = wire(payment);
        assertEquals(new Long(43), sent.get("clientTransactionId"));
        assertEquals(new Long(21), sent.get("billId"));
        assertEquals("80.50", ((Hashtable) sent.get("amount")).get("value"));
        assertEquals(payment, MidletBillPayment.readFrom(stored(payment)));
    }

    @Test
    public void balancesOffersRewardsAndHistory() throws Exception {
        BalanceInfo info = BalanceInfo.fromHashtable(map(new Object[] {"financialInstitutionId", new Long(3),
            "accountId", new Long(7), "attributes", balance()}));
        // Only the attribute table is checked: both arrays must keep their order over the wire.
        Balance back = BalanceInfo.fromHashtable(wire(info)).attributes;
        assertArrayEquals(new Object[] {"Points", "Rate"}, back.labels);
        assertArrayEquals(new Object[] {"1200", "2.5%"}, back.values);

        MidletOffer offer = MidletOffer.fromHashtable(map(new Object[] {"financialInstitutionId", new Long(3),
            "attributes", balance()}));
        assertArrayEquals(offer.attributes.values, MidletOffer.fromHashtable(wire(offer)).attributes.values);
        MidletReward reward = MidletReward.fromHashtable(map(new Object[] {"financialInstitutionId", new Long(3),
            "title", "Cash back", "attributes", balance()}));
        // The reward's stored bytes are read by ObjectReader as a map, so the store form must be
        // one encoded object that fromHashtable accepts.
        MidletReward rewardBack = MidletReward.fromHashtable(
            (Hashtable) new ObjectReader(stored(reward)).readObject());
        assertEquals("Cash back", rewardBack.title);
        assertArrayEquals(reward.attributes.labels, rewardBack.attributes.labels);

        // The same item map fills both entries, so item 0 and the wire copy of item 1 must print
        // the same.
        Hashtable item = map(new Object[] {"date", "3/1/2025", "amount", amount("-4.99"), "description", "Coffee"});
        HistoryPage page = HistoryPage.fromHashtable(map(new Object[] {"status", "ok",
            "items", list(new Object[] {item, item}), "date", new Long(1700000000000L),
            "title", "Checking", "balance", amount("310.00")}));
        assertEquals(2, page.items.length);
        // The nested amount "310.00" must print as its value.
        assertEquals("310.00", page.balance.toString());
        assertEquals(page.items[0].toString(), AccountHistoryItem.fromHashtable(wire(page.items[1])).toString());
    }

    @Test
    public void transactionDetailsAndContentProviders() throws Exception {
        // Here the amount is a plain "$25.00" string and the date a Long, unlike the nested
        // amounts above. The detail is compared by toString after read.
        TransactionDetail detail = TransactionDetail.fromHashtable(map(new Object[] {
            "financialInstitutionId", new Long(3), "confirmationNumber", "C-1", "transactionType", "Transfer",
            "amount", "$25.00", "createdDate", new Long(1700000000000L), "overrideMessage", Boolean.FALSE}));
        assertEquals(detail.toString(), TransactionDetail.read(stored(detail)).toString());

        Hashtable provider = map(new Object[] {"id", new Long(1), "name", "Gas", "fiid", "12",
            "ordinal", new Integer(0), "logoData", new byte[] {7}});
        // There is one title for one sub-list, and that sub-list holds a single provider. The
        // titles and sub-lists are matched by index.
        ContentProviderInfoList providers = ContentProviderInfoList.fromHashtable(map(new Object[] {
            "subListTitles", list(new Object[] {"Utilities"}),
            "providerSubLists", list(new Object[] {list(new Object[] {provider})})}));
        ContentProviderInfoList back = ContentProviderInfoList.fromHashtable(wire(providers));
        assertEquals("Utilities", back.subListTitles[0]);
        // Provider equality after the wire covers its logo bytes too.
        assertEquals(providers.providerSubLists[0][0], back.providerSubLists[0][0]);

        MidletContentProviderDetail info = MidletContentProviderDetail.fromHashtable(map(new Object[] {
            "financialInstitutionId", new Long(3), "informationText", "Call us",
            "informationPhoneNumber", map(new Object[] {"number", "8005550000"}), "logoData", new byte[] {5}}));
        MidletContentProviderDetail infoBack = MidletContentProviderDetail.fromHashtable(wire(info));
        // Checking hashCode alongside equals keeps the two consistent after decoding.
        assertTrue(info.equals(infoBack));
        assertEquals(info.hashCode(), infoBack.hashCode());
    }
}
