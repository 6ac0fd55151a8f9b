package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Payee reference with a binary form, a JSON form and a map form.
 */
public final class MidletBillPayPayee extends BaseModel {
    public long payeeId;
    public String nickname;

    /**
     * Equality and hashCode follow the toString text, which covers only id and nickname, not
     * financialInstitutionId.
     */
    public final boolean equals(Object obj) {
        boolean equal = false;
        if(obj instanceof MidletBillPayPayee) {
            equal = toString().equals(obj.toString());
        }
        return equal;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("MidletBillPayPayee[");
        sb.append("id="+payeeId);
        sb.append(",nickname="+nickname);
        sb.append("]");
        return sb.toString();
    }

    public final int hashCode() {
        return toString().hashCode();
    }

    /**
     * Order is id, nickname, institution id; readFrom reads the same order. A null nickname fails
     * in writeUTF.
     */
    public final void writeTo(OutputStream outputstream) {
        try {
            DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
            dataoutputstream.writeLong(payeeId);
            dataoutputstream.writeUTF(nickname);
            dataoutputstream.writeLong(financialInstitutionId);
            dataoutputstream.flush();
        } catch (IOException _ex) {
            throw new NestedRuntimeException(_ex);
        }
    }

    public static MidletBillPayPayee readFrom(InputStream inputstream) {
        try {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            MidletBillPayPayee MidletBillPayPayee1 = new MidletBillPayPayee();
            MidletBillPayPayee1.payeeId = datainputstream.readLong();
            MidletBillPayPayee1.nickname = datainputstream.readUTF();
            MidletBillPayPayee1.financialInstitutionId = datainputstream.readLong();
            return MidletBillPayPayee1;
        } catch (IOException _ex) {
            throw new NestedRuntimeException(_ex);
        }
    }

    public final void encodeTo(HessianOutput jsonoutputstream) throws IOException {
        jsonoutputstream.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletBillPayPayee");
        jsonoutputstream.writeStringValue("id");
        jsonoutputstream.writeLong(payeeId);
        jsonoutputstream.writeStringValue("nickname");
        jsonoutputstream.writeStringValue(nickname);
        jsonoutputstream.writeStringValue("financialInstitutionId");
        jsonoutputstream.writeLong(financialInstitutionId);
        jsonoutputstream.endMap();
    }

    /**
     * Expects a Long "id" and a Long "financialInstitutionId". A missing key or a different type
     * throws.
     */
    public static MidletBillPayPayee fromHashtable(Hashtable hashtable) {
        MidletBillPayPayee midletbillpaypayee = new MidletBillPayPayee();
        midletbillpaypayee.payeeId = ((Long)hashtable.get("id")).longValue();
        midletbillpaypayee.nickname = (String)hashtable.get("nickname");
        midletbillpaypayee.financialInstitutionId = ((Long)hashtable.get("financialInstitutionId")).longValue();
        return midletbillpaypayee;
    }

    public static MidletBillPayPayee[] sortPayees(MidletBillPayPayee[] amidletbillpaypayeecreations) {
        return (MidletBillPayPayee[])(MidletBillPayPayee[])ArrayUtils.sort(amidletbillpaypayeecreations);
    }

    /**
     * Orders by nickname only; both must be non-null.
     */
    public final int compareTo(Object obj) {
        MidletBillPayPayee midletbillpayPayee = (MidletBillPayPayee)obj;
        return nickname.compareTo(midletbillpayPayee.nickname);
    }
}
