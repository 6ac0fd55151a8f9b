/*
 * Carries one bill payment in two encodings. writeTo and readFrom use a fixed binary layout, and
 * encodeTo writes a keyed map to a HessianOutput. The institution id, receipt flag and client
 * transaction id are inherited fields that this class sets and serializes directly. equals and
 * hashCode both work from toString, so two payments match only when every printed field matches,
 * and hashing stays consistent with equality.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MidletBillPayment extends TimedEntry implements Serializer {
    public long billId;
    public long billerId;
    public Amount amount;
    public long creationDate;
    /**
     * Starts at -1 rather than 0. readFromWithId never reads it, so payments read that way keep
     * -1.
     */
    public long fromAccountId = -1;

    public MidletBillPayment() {
    }

    public MidletBillPayment(long financialInstitutionId, long billId,
            long billerId, Amount amount) {
        this.financialInstitutionId = financialInstitutionId;
        this.billId = billId;
        this.billerId = billerId;
        this.amount = amount;
        // The clock sets creationDate here, so two payments built from the same arguments at
        // different moments print differently and are not equal.
        creationDate = System.currentTimeMillis();
    }

    public MidletBillPayment(long financialInstitutionId, long billerId,
            Amount amount) {
        // Delegates with billId 0, which hasBillId reports as no bill id.
        this(financialInstitutionId, 0, billerId, amount);
    }

    public final boolean hasBillId() {
        // Zero marks a missing bill id, as left by the no-argument constructor and the
        // three-argument one.
        return (billId != 0);
    }

    public final boolean equals(Object o) {
        // Compares printed forms rather than fields one by one. A null argument fails the
        // instanceof test and gives false.
        return ((o instanceof MidletBillPayment) && toString().equals(
                o.toString()));
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("MidletBillPayment[");
        buffer.append("financialInstitutionId=" + financialInstitutionId);
        buffer.append(",billId=" + billId);
        buffer.append(",billerId=" + billerId);
        buffer.append(",amount=" + amount);
        buffer.append(",receiptMessageNeeded=" + receiptMessageNeeded);
        buffer.append(",clientTransactionId=" + clientTransactionId);
        buffer.append(",creationDate=" + creationDate);
        buffer.append(",fromAccountID=" + fromAccountId);
        buffer.append("]");

        return buffer.toString();
    }

    public final int hashCode() {
        return toString().hashCode();
    }

    /**
     * Writes billId, billerId, the amount's own bytes, the receipt flag, clientTransactionId,
     * creationDate, financialInstitutionId and fromAccountId. readFrom reads in exactly this
     * order, so the two must change together. An IOException comes back wrapped in
     * NestedRuntimeException.
     */
    public final void writeTo(OutputStream stream) {
        try {
            DataOutputStream out = new DataOutputStream(stream);
            out.writeLong(billId);
            out.writeLong(billerId);
            // amount must be set, since its own writeTo is called on it.
            this.amount.writeTo(out);
            out.writeBoolean(receiptMessageNeeded);
            out.writeLong(clientTransactionId);
            out.writeLong(creationDate);
            out.writeLong(financialInstitutionId);
            out.writeLong(fromAccountId);
            out.flush();

        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    /**
     * Reads the same leading fields as readFrom. It takes financialInstitutionId only when
     * withInstitutionId is true and never reads fromAccountId, which stays -1.
     */
    public static MidletBillPayment readFromWithId(InputStream stream,
            boolean withInstitutionId) {
        try {
            DataInputStream in = new DataInputStream(stream);
            MidletBillPayment payment = new MidletBillPayment();

            payment.billId = in.readLong();
            payment.billerId = in.readLong();
            // Amount reads from the raw stream. DataInputStream keeps no buffer of its own, so the
            // next readBoolean continues right after the amount's bytes.
            payment.amount = Amount.readFrom(stream);
            payment.receiptMessageNeeded = in.readBoolean();
            payment.clientTransactionId = in.readLong();
            payment.creationDate = in.readLong();

            if (withInstitutionId)
                payment.financialInstitutionId = in.readLong();

            return payment;
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    public static MidletBillPayment readFrom(InputStream stream) {
        try {
            DataInputStream in = new DataInputStream(stream);
            MidletBillPayment payment = new MidletBillPayment();

            payment.billId = in.readLong();
            payment.billerId = in.readLong();
            payment.amount = Amount.readFrom(stream);
            payment.receiptMessageNeeded = in.readBoolean();
            payment.clientTransactionId = in.readLong();
            payment.creationDate = in.readLong();
            payment.financialInstitutionId = in.readLong();
            payment.fromAccountId = in.readLong();

            return payment;
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    /**
     * Each value follows its field name written as a string key, and the keys must match the
     * receiving type's field names. endMap closes the entry list after the last pair.
     */
    public final void encodeTo(HessianOutput out) throws IOException {
        out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletBillPayment");
        out.writeStringValue("billId");
        out.writeLong(billId);
        out.writeStringValue("billerId");
        out.writeLong(billerId);
        out.writeStringValue("amount");
        amount.encodeTo(out);
        out.writeStringValue("receiptMessageNeeded");
        out.writeBoolean(receiptMessageNeeded);
        out.writeStringValue("clientTransactionId");
        out.writeLong(clientTransactionId);
        out.writeStringValue("creationDate");
        out.writeLong(creationDate);
        out.writeStringValue("financialInstitutionId");
        out.writeLong(financialInstitutionId);
        out.writeStringValue("fromAccountId");
        out.writeLong(fromAccountId);
        out.endMap();
    }

    public final int compareTo(Object o) {
        throw new RuntimeException("not implemented");
    }
}
