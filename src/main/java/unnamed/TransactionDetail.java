/*
 * Holds one transaction's fields and converts them to and from a Hessian map. encodeTo writes each
 * field under its name after a type header, and read and fromHashtable rebuild an instance from a
 * decoded Hashtable using the same key names. compareTo orders details newest first by
 * createdDate, and sortedCopy applies that order through ArrayUtils.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class TransactionDetail extends BaseModel {

    /** Confirmation number of the transaction. */
    public String confirmationNumber;

    /** Short text description of the transaction. */
    public String description;    

    public String transactionType;

    /** The payee name for a billpay transaction. */
    public String billPayPayeeName;


    /** The "from" account nickname. */
    public String fromAccountNickname;

    /** The "to" account nickname. */
    public String toAccountNickname;

    /** The amount value for the transaction. */
    public String amount;    

    /** The date the transaction occured. */
    public long createdDate;

    /** A flag to control showing or hiding the postMessage */
    public boolean overrideMessage = true;

    /** A generic message to be shown to the end user. */
    public String postMessage;

    /**
     * An IOException from encoding is rethrown unchecked inside NestedRuntimeException, so callers
     * need no throws clause.
     */
    public final void writeTo(OutputStream stream) {
        HessianOutput out = new HessianOutput(stream);

        try {
            encodeTo(out);
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }


    public static TransactionDetail read(InputStream in) {
        ObjectReader reader = new ObjectReader(in);
        Hashtable table;

        try {
            // The stream must decode to a Hashtable; any other object throws ClassCastException,
            // and a null result makes fromHashtable throw on its first get.
            table = (Hashtable)reader.readObject();
        } catch (IOException  e) {
            throw new NestedRuntimeException(e);
        }

        return fromHashtable(table);
    }


    public final void encodeTo(HessianOutput out) throws IOException {
        // Every field is written, null strings included, as its name followed by its value, and
        // endMap closes the map these pairs belong to.
        out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.ClientTransactionDetail");

        out.writeStringValue("financialInstitutionId");
        out.writeLong(financialInstitutionId);

        out.writeStringValue("confirmationNumber");
        out.writeStringValue(confirmationNumber);

        out.writeStringValue("description");
        out.writeStringValue(description);

        out.writeStringValue("transactionType");
        out.writeStringValue(transactionType);

        out.writeStringValue("billPayPayeeName");
        out.writeStringValue(billPayPayeeName);

        out.writeStringValue("fromAccountNickname");
        out.writeStringValue(fromAccountNickname);

        out.writeStringValue("toAccountNickname");
        out.writeStringValue(toAccountNickname);

        out.writeStringValue("amount");
        out.writeStringValue(amount);

        out.writeStringValue("createdDate");
        out.writeLong(createdDate);

        out.writeStringValue("overrideMessage");
        out.writeBoolean(overrideMessage);

        out.writeStringValue("postMessage");
        out.writeStringValue(postMessage);

        out.endMap();
    }


    public static TransactionDetail fromHashtable(Hashtable table) {
        TransactionDetail detail = new TransactionDetail();

        detail.financialInstitutionId = (Long)table.get("financialInstitutionId");
        detail.confirmationNumber = (String)table.get("confirmationNumber");
        detail.description = (String)table.get("description");
        detail.transactionType = (String)table.get("transactionType");
        detail.billPayPayeeName = (String)table.get("billPayPayeeName");
        detail.toAccountNickname = (String)table.get("toAccountNickname");
        detail.fromAccountNickname = (String)table.get("fromAccountNickname");
        detail.amount = (String)table.get("amount");
        // If createdDate is missing, unboxing the null Long into the long field throws
        // NullPointerException.
        detail.createdDate = (Long)table.get("createdDate");
        Boolean overrideMessage = (Boolean)table.get("overrideMessage");

        // A missing flag defaults to true, the same value as the field initializer.
        if (overrideMessage != null) detail.overrideMessage = overrideMessage;
        else detail.overrideMessage = true;

        detail.postMessage = (String)table.get("postMessage");

        return detail;
    }


    public final int compareTo(Object o) {
        // sort in reverse date order
        TransactionDetail other = (TransactionDetail) o;

        // For example, comparing a detail created at 200 with one created at 100 returns -1, so
        // the later one sorts first; an argument of another type throws ClassCastException at the
        // cast.
        if (other.createdDate > createdDate) return 1;
        if (other.createdDate < createdDate) return -1;
        return 0;
    }

    public static TransactionDetail[] sortedCopy(TransactionDetail[] details) {
        // The result is cast back to TransactionDetail[], so ArrayUtils.sort must return an array
        // of that runtime type.
        return (TransactionDetail[]) ArrayUtils.sort(ArrayUtils.copyOf(details));
    }

    public final String toString() {
        StringBuffer b = new StringBuffer();
        b.append("ClientTransactionDetail[");
        b.append("conf=" + confirmationNumber);
        b.append(",desc=" + description);
        b.append(",type=" + transactionType);
        b.append(",bppayee=" + billPayPayeeName);
        b.append(",fromAcct=" + fromAccountNickname);
        b.append(",toAcct=" + toAccountNickname);
        b.append(",amount=" + amount);
        b.append(",created=" + createdDate);
        b.append(",overrideMessage=" + overrideMessage);
        b.append(",postMessage=" + postMessage);
        return b.toString();
    }
}
