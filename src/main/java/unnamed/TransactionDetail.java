package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Transaction record that is written field by field and read back from a map.
 */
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

    public final void writeTo(OutputStream aout) {
        HessianOutput hout = new HessianOutput(aout);

        try {
            encodeTo(hout);
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }


    public static TransactionDetail read(InputStream in) {
        ObjectReader ain = new ObjectReader(in);
        Hashtable aMap;

        try {
            // A result that is not a Hashtable throws ClassCastException, since no check is made.
            aMap = (Hashtable)ain.readObject();
        } catch (IOException  e) {
            throw new NestedRuntimeException(e);
        }

        return fromHashtable(aMap);
    }


    public final void encodeTo(HessianOutput hout) throws IOException {
        hout.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.ClientTransactionDetail");

        hout.writeStringValue("financialInstitutionId");
        hout.writeLong(financialInstitutionId);

        hout.writeStringValue("confirmationNumber");
        hout.writeStringValue(confirmationNumber);

        hout.writeStringValue("description");
        hout.writeStringValue(description);

        hout.writeStringValue("transactionType");
        hout.writeStringValue(transactionType);

        hout.writeStringValue("billPayPayeeName");
        hout.writeStringValue(billPayPayeeName);

        hout.writeStringValue("fromAccountNickname");
        hout.writeStringValue(fromAccountNickname);

        hout.writeStringValue("toAccountNickname");
        hout.writeStringValue(toAccountNickname);

        hout.writeStringValue("amount");
        hout.writeStringValue(amount);

        hout.writeStringValue("createdDate");
        hout.writeLong(createdDate);

        hout.writeStringValue("overrideMessage");
        hout.writeBoolean(overrideMessage);

        hout.writeStringValue("postMessage");
        hout.writeStringValue(postMessage);

        hout.endMap();
    }


    public static TransactionDetail fromHashtable(Hashtable aHashtable) {
        TransactionDetail vo = new TransactionDetail();

        // Missing entries give null for strings; a missing createdDate or id throws when unboxed
        // into a primitive.
        vo.financialInstitutionId = (Long)aHashtable.get("financialInstitutionId");
        vo.confirmationNumber = (String)aHashtable.get("confirmationNumber");
        vo.description = (String)aHashtable.get("description");
        vo.transactionType = (String)aHashtable.get("transactionType");
        vo.billPayPayeeName = (String)aHashtable.get("billPayPayeeName");
        vo.toAccountNickname = (String)aHashtable.get("toAccountNickname");
        vo.fromAccountNickname = (String)aHashtable.get("fromAccountNickname");
        vo.amount = (String)aHashtable.get("amount");
        vo.createdDate = (Long)aHashtable.get("createdDate");
        Boolean printPostMessage = (Boolean)aHashtable.get("overrideMessage");

        // A missing flag defaults to true, the same as the field initializer.
        if (printPostMessage != null) vo.overrideMessage = printPostMessage;
        else vo.overrideMessage = true;

        vo.postMessage = (String)aHashtable.get("postMessage");

        return vo;
    }


    /**
     * Newer transactions sort first: a later createdDate returns -1.
     */
    public final int compareTo(Object o) {
        // sort in reverse date order
        TransactionDetail other = (TransactionDetail) o;

        // Values are compared directly rather than subtracted, so the long difference cannot
        // overflow.
        if (other.createdDate > createdDate) return 1;
        if (other.createdDate < createdDate) return -1;
        return 0;
    }

    public static TransactionDetail[] copyArray(TransactionDetail[] some) {
        return (TransactionDetail[]) ArrayUtils.sort(ArrayUtils.copyOf(some));
    }

    /**
     * The bracket is never closed, unlike MidletReward.toString.
     */
    public final String toString() {
        StringBuffer b = new StringBuffer();
        b.append("ClientTransactionDetail[");
        b.append(new StringBuffer().append("conf=").append(confirmationNumber).toString());
        b.append(new StringBuffer().append(",desc=").append(description).toString());
        b.append(new StringBuffer().append(",type=").append(transactionType).toString());
        b.append(new StringBuffer().append(",bppayee=").append(billPayPayeeName).toString());
        b.append(new StringBuffer().append(",fromAcct=").append(fromAccountNickname).toString());
        b.append(new StringBuffer().append(",toAcct=").append(toAccountNickname).toString());
        b.append(new StringBuffer().append(",amount=").append(amount).toString());
        b.append(new StringBuffer().append(",created=").append(createdDate).toString());
        b.append(new StringBuffer().append(",overrideMessage=").append(overrideMessage).toString());
        b.append(new StringBuffer().append(",postMessage=").append(postMessage).toString());
        return b.toString();
    }
}
