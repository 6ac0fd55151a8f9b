/*
 * Represents a funds transfer between two account ids, with an amount, a receipt flag, a client
 * transaction id and a creation time. writeTo and readFrom store these fields in one fixed binary
 * order. readLegacyFrom reads the same layout without the trailing financialInstitutionId.
 * encodeTo writes the fields as named map entries. equals and hashCode both derive from the
 * toString text, so two transfers match only when every printed field, creationDate included, is
 * the same.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents the base state of a transfer of funds between
 * a pair of accounts.
 *  
 */
public final class Transfer extends TimedEntry implements Serializer {

	/**
	 * The account ID of the account to pull the funds from.
	 */
	public long fromAccountId = -1;
	
	/**
	 * The account ID of the account to deposit the funds into.
	 */
	public long toAccountId = -1;

	/**
	 * The amount to pay.
	 */
	public Amount amount = null;

    /**
     * The creation time of a transaction.
     */
    public long creationDate = -1;
	
	/**
	 * Sets the creation date to now.
	 */
	public Transfer() {
		// The readers overwrite this stamp with the stored value, so it lasts only for transfers
		// built in memory.
		creationDate = System.currentTimeMillis();
	}

	public final boolean equals(final Object obj) {
		// Equality rests on text, so amount takes part through its own toString output.
		return (obj instanceof Transfer) && this.toString().equals(obj.toString());
	}

	public final String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("MidletTransfer[");
		sb.append("financialInstitutionId=" + financialInstitutionId);
		sb.append(",fromAccountId=" + fromAccountId);
		sb.append(",toAccountId=" + toAccountId);
		sb.append(",amount=" + amount);
		sb.append(",receiptMessageNeeded=" + receiptMessageNeeded);
		sb.append(",clientTransactionId=" + clientTransactionId);
		sb.append(",creationDate=" + creationDate);
		sb.append("]");
		return sb.toString();
	}

	public final int hashCode() {
		return this.toString().hashCode();
	}
	
	public final void writeTo(final OutputStream os) {
		try {
			DataOutputStream out = new DataOutputStream(os);
			// The order is from, to, amount, receipt flag, client id, creation date, then
			// institution id; readFrom mirrors it exactly. A null amount throws
			// NullPointerException here.
			out.writeLong(fromAccountId);
			out.writeLong(toAccountId);
			// Amount writes into the same DataOutputStream, so its bytes sit between toAccountId
			// and the receipt flag.
			amount.writeTo(out);
			out.writeBoolean(receiptMessageNeeded);
			out.writeLong(clientTransactionId);
			out.writeLong(creationDate);
			out.writeLong(financialInstitutionId);
			out.flush();
		}
		catch (final IOException ioe) {
			throw new NestedRuntimeException(ioe);
		}
	}

	public final static Transfer readFrom(final InputStream is) {
		try {
			DataInputStream in = new DataInputStream(is);
			final Transfer transfer = new Transfer();
			transfer.fromAccountId = in.readLong();
			transfer.toAccountId = in.readLong();
			// Amount reads from the same DataInputStream, so it consumes exactly its own bytes
			// before the flag is read.
			transfer.amount = Amount.readFrom(in);
			transfer.receiptMessageNeeded = in.readBoolean();
			transfer.clientTransactionId = in.readLong();
			transfer.creationDate = in.readLong();
			transfer.financialInstitutionId = in.readLong();
			return transfer;
		}
		catch (final IOException ioe) {
			throw new NestedRuntimeException(ioe);
		}
	}
	
	/**
	 * The legacy layout ends after creationDate. financialInstitutionId is not read and keeps
	 * whatever a new Transfer holds.
	 */
	public final static Transfer readLegacyFrom(final InputStream is) {
		try {
			DataInputStream in = new DataInputStream(is);
			final Transfer transfer = new Transfer();
			transfer.fromAccountId = in.readLong();
			transfer.toAccountId = in.readLong();
			transfer.amount = Amount.readFrom(in);
			transfer.receiptMessageNeeded = in.readBoolean();
			transfer.clientTransactionId = in.readLong();
			transfer.creationDate = in.readLong();
			return transfer;
		}
		catch (final IOException ioe) {
			throw new NestedRuntimeException(ioe);
		}
	}
	
    public final void encodeTo(final HessianOutput stream) throws IOException {
        // Each field is written as a name followed by its value, and endMap closes the map opened
        // by the type header.
        stream.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletTransfer");
        stream.writeStringValue("financialInstitutionId");
        stream.writeLong(financialInstitutionId);
        stream.writeStringValue("fromAccountId");
        stream.writeLong(fromAccountId);
        stream.writeStringValue("toAccountId");
        stream.writeLong(toAccountId);
        stream.writeStringValue("amount");
        amount.encodeTo(stream);
        stream.writeStringValue("receiptMessageNeeded");
        stream.writeBoolean(receiptMessageNeeded);
        stream.writeStringValue("clientTransactionId");
        stream.writeLong(clientTransactionId);
        stream.writeStringValue("creationDate");
        stream.writeLong(creationDate);
        stream.endMap();
    }
    
    public final int compareTo(final Object obj) {
    	// Throws for every argument, so any ordering that calls compareTo on transfers fails.
    	throw new RuntimeException("not implemented");
    }
}
