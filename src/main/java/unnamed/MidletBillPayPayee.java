/*
 * Carries a payee's id, nickname and institution id. writeTo and readFrom share a single fixed
 * field order. encodeTo emits keyed Hessian pairs whose keys match the ones fromHashtable reads.
 * toString drives equality, hashing follows it, and ordering is by nickname.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Payee reference with a binary form, a Hessian form and a map form.
 */
public final class MidletBillPayPayee extends BaseModel {
    public long payeeId;
    public String nickname;

    /**
     * toString leaves out financialInstitutionId, so payees with the same id and nickname compare
     * equal even when their institutions differ.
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
     * The order is id, nickname, institution, and readFrom depends on it. A null nickname makes
     * writeUTF throw NullPointerException, which is not wrapped.
     */
    public final void writeTo(OutputStream stream) {
        try {
            DataOutputStream out = new DataOutputStream(stream);
            out.writeLong(payeeId);
            out.writeUTF(nickname);
            out.writeLong(financialInstitutionId);
            out.flush();
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    public static MidletBillPayPayee readFrom(InputStream stream) {
        try {
            DataInputStream in = new DataInputStream(stream);
            MidletBillPayPayee payee = new MidletBillPayPayee();
            payee.payeeId = in.readLong();
            payee.nickname = in.readUTF();
            payee.financialInstitutionId = in.readLong();
            return payee;
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    /**
     * The keys id, nickname and financialInstitutionId are the ones fromHashtable expects.
     */
    public final void encodeTo(HessianOutput out) throws IOException {
        out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletBillPayPayee");
        out.writeStringValue("id");
        out.writeLong(payeeId);
        out.writeStringValue("nickname");
        out.writeStringValue(nickname);
        out.writeStringValue("financialInstitutionId");
        out.writeLong(financialInstitutionId);
        out.endMap();
    }

    /**
     * A missing id or institution key throws NullPointerException on unboxing. A missing nickname
     * just leaves the field null.
     */
    public static MidletBillPayPayee fromHashtable(Hashtable table) {
        MidletBillPayPayee payee = new MidletBillPayPayee();
        payee.payeeId = ((Long)table.get("id")).longValue();
        payee.nickname = (String)table.get("nickname");
        payee.financialInstitutionId = ((Long)table.get("financialInstitutionId")).longValue();
        return payee;
    }

    public static MidletBillPayPayee[] sortPayees(MidletBillPayPayee[] payees) {
        return (MidletBillPayPayee[])ArrayUtils.sort(payees);
    }

    /**
     * Sorting by nickname throws NullPointerException when this payee's nickname is null.
     */
    public final int compareTo(Object obj) {
        MidletBillPayPayee other = (MidletBillPayPayee)obj;
        return nickname.compareTo(other.nickname);
    }
}
