package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Account snapshot with a versioned binary form (writeTo/readFrom), an older trailing-list form
 * (readFromLegacy), a JSON form (writeJson) and a map form (fromHashtable).
 */
public final class MidletAccount extends BaseModel {
    public long accountId;
    public String accountName;
    public Amount balance;
    public boolean detailRetrievalFailed;
    /**
     * -1 means no successful detail retrieval recorded; fromHashtable keeps it when the key is
     * absent.
     */
    public long lastSuccessfulDetailRetrieval = -1;
    public boolean canTransferTo = true;
    /**
     * Starts as an empty array so toString and writeTo can take its length without a null check.
     */
    public int[] transferFromAccounts = new int[0];
    public int billPayFundingState = 0;

    /**
     * Equality compares the full toString text, so every field listed there takes part, and only
     * those.
     */
    public final boolean equals(Object obj) {
        boolean equal = false;
        if(obj instanceof MidletAccount) {
            equal = toString().equals(obj.toString());
        }
        return equal;
    }

    /**
     * Field order here feeds equals and hashCode; adding or dropping a field changes which
     * accounts compare equal.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("MidletAccount[");
        sb.append("id="+accountId);
        sb.append(",financialInstitutionId="+financialInstitutionId);
        sb.append(",accountName="+accountName);
        sb.append(",balance="+balance);
        sb.append(",detailRetrievalFailure="+detailRetrievalFailed);
        sb.append(",canTransferTo="+canTransferTo);
        sb.append(",transferFromAccounts=[");
        for(int i = 0; i < transferFromAccounts.length; i++) {
            sb.append(transferFromAccounts[i]);
            if (i < (transferFromAccounts.length-1)) {
                sb.append(",");
            }
        }
        sb.append("]");
        sb.append(",billPayFundingState="+billPayFundingState);
        sb.append("]");
        return sb.toString();
    }

    public final int hashCode() {
        return toString().hashCode();
    }

    /**
     * Field order must match readFrom exactly. The balance is preceded by a flag that is true when
     * it is absent.
     */
    public final void writeTo(OutputStream outputstream) {
        try {
            DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
            dataoutputstream.writeLong(accountId);
            // writeUTF fails on a null name, and the IOException-free NullPointerException is not
            // wrapped.
            dataoutputstream.writeUTF(accountName);
            dataoutputstream.writeBoolean(detailRetrievalFailed);

            if(balance == null) {
                dataoutputstream.writeBoolean(true);
            }
            else {
                dataoutputstream.writeBoolean(false);
                balance.writeTo(dataoutputstream);
            }

            dataoutputstream.writeLong(financialInstitutionId);
            dataoutputstream.writeBoolean(canTransferTo);
            dataoutputstream.writeInt(billPayFundingState);
            // The count is written before the ids so readFrom can size its array, e.g. [4,9]
            // writes 2, 4, 9.
            dataoutputstream.writeInt(transferFromAccounts.length);

            for(int i=0; i < transferFromAccounts.length; i++) {
                dataoutputstream.writeInt(transferFromAccounts[i]);
            }

            // Written last; readFromLegacy has no such field and instead consumes everything after
            // the funding state as ids.
            dataoutputstream.writeLong(lastSuccessfulDetailRetrieval);
            dataoutputstream.flush();
        }
        catch (IOException _ex) {
            // Stream failures leave as the unchecked DataStreamException, so callers need no
            // throws clause.
            throw new NestedRuntimeException(_ex);
        }
    }

    public static MidletAccount readFrom(InputStream inputstream) {
        try {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            MidletAccount midletaccount = new MidletAccount();
            midletaccount.accountId = datainputstream.readLong();
            midletaccount.accountName = datainputstream.readUTF();
            midletaccount.detailRetrievalFailed = datainputstream.readBoolean();

            if(!datainputstream.readBoolean()) {
                // Money reads from the raw stream; this works because DataInputStream does not
                // buffer ahead of what it reads.
                midletaccount.balance = Amount.readFrom(inputstream);
            }
            else {
                midletaccount.balance = null;
            }

            midletaccount.financialInstitutionId = datainputstream.readLong();
            midletaccount.canTransferTo = datainputstream.readBoolean();
            midletaccount.billPayFundingState = datainputstream.readInt();
            // Leaves a valid empty array in place if reading the count or the ids fails.
            midletaccount.transferFromAccounts = new int[0];
            // The count comes from the stream; a negative value raises NegativeArraySizeException,
            // which is not wrapped.
            int[] transferFromAccounts = new int[datainputstream.readInt()];

            for(int i = 0; i < transferFromAccounts.length; i++) {
                transferFromAccounts[i] = datainputstream.readInt();
            }
            midletaccount.transferFromAccounts = transferFromAccounts;
            midletaccount.lastSuccessfulDetailRetrieval = datainputstream.readLong();

            return midletaccount;
        }
        catch (IOException _ex) {
            throw new NestedRuntimeException(_ex);
        }
    }

    /**
     * Same layout as readFrom up to the funding state, but the ids have no count and no timestamp
     * follows.
     */
    public static MidletAccount readFromLegacy(InputStream inputstream) {
        try {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            MidletAccount midletaccount = new MidletAccount();
            midletaccount.accountId = datainputstream.readLong();
            midletaccount.accountName = datainputstream.readUTF();
            midletaccount.detailRetrievalFailed = datainputstream.readBoolean();

            if(!datainputstream.readBoolean()) {
                midletaccount.balance = Amount.readFrom(inputstream);
            }
            else {
                midletaccount.balance = null;
            }

            midletaccount.financialInstitutionId = datainputstream.readLong();
            midletaccount.canTransferTo = datainputstream.readBoolean();
            midletaccount.billPayFundingState = datainputstream.readInt();
            midletaccount.transferFromAccounts = new int[0];

            // Ids are collected until any read fails, typically end of stream, then copied into
            // the array.
            Vector vector1 = new Vector();

            try {
                // Read ints until the stream runs out
                while(true) {
                    vector1.addElement(new Integer(datainputstream.readInt()));
                }
            }
            catch(Exception ex) {
                int[] avalue1;
                midletaccount.transferFromAccounts = avalue1 = new int[vector1.size()];

                for(int k1 = 0; k1 < avalue1.length; k1++) {
                    avalue1[k1] = ((Integer)vector1.elementAt(k1)).intValue();
                }

            }

            return midletaccount;
        }
        catch (IOException _ex) {
            throw new NestedRuntimeException(_ex);
        }
    }

    /**
     * A null balance, which writeTo and fromHashtable allow, is written as null.
     */
    public final void encodeTo(HessianOutput jsonoutputstream) throws IOException {
        jsonoutputstream.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletAccount");
        jsonoutputstream.writeStringValue("id");
        jsonoutputstream.writeLong(accountId);
        jsonoutputstream.writeStringValue("accountName");
        jsonoutputstream.writeStringValue(accountName);
        jsonoutputstream.writeStringValue("balance");
        if(balance == null) {
            jsonoutputstream.writeNull();
        }
        else {
            balance.encodeTo(jsonoutputstream);
        }
        jsonoutputstream.writeStringValue("detailRetrievalFailure");
        jsonoutputstream.writeBoolean(detailRetrievalFailed);
        jsonoutputstream.writeStringValue("financialInstitutionId");
        jsonoutputstream.writeLong(financialInstitutionId);
        jsonoutputstream.writeStringValue("canTransferTo");
        jsonoutputstream.writeBoolean(canTransferTo);
        jsonoutputstream.writeStringValue("billPayFundingState");
        jsonoutputstream.writeInt(billPayFundingState);

        // The list is skipped when null; readers then keep the field's default.
        if(transferFromAccounts != null) {
            jsonoutputstream.writeStringValue("transferFromAccounts");
            jsonoutputstream.writeListBegin(transferFromAccounts.length, "[MidletAccountHistoryItem");
            for(int i=0; i < transferFromAccounts.length; i++) {
                jsonoutputstream.writeInt(transferFromAccounts[i]);
            }
            jsonoutputstream.endList();
        }
        // The key ends in "Data", unlike the field name; fromHashtable reads this same key.
        jsonoutputstream.writeStringValue("lastSuccessfulDetailRetrievalData");
        jsonoutputstream.writeLong(lastSuccessfulDetailRetrieval);
        jsonoutputstream.endMap();
    }

    /**
     * Expects boxed Long, Boolean and Integer values under the keys writeJson emits. A missing
     * required key or a wrong type fails with an unwrapped runtime exception.
     */
    public static MidletAccount fromHashtable(Hashtable hashtable) {
        MidletAccount midletaccount = new MidletAccount();
        midletaccount.accountId = ((Long)hashtable.get("id")).longValue();
        midletaccount.accountName = (String)hashtable.get("accountName");
        midletaccount.detailRetrievalFailed = ((Boolean)hashtable.get("detailRetrievalFailure")).booleanValue();
        midletaccount.billPayFundingState = ((Integer)hashtable.get("billPayFundingState")).intValue();

        Hashtable hashtable1;
        // The balance stays null when the key is absent.
        if((hashtable1 = (Hashtable)hashtable.get("balance")) != null) {
            midletaccount.balance = Amount.fromHashtable(hashtable1);
        }
        midletaccount.financialInstitutionId = ((Long)hashtable.get("financialInstitutionId")).longValue();
        midletaccount.canTransferTo = ((Boolean)hashtable.get("canTransferTo")).booleanValue();

        Vector vector;
        if((vector = (Vector)hashtable.get("transferFromAccounts")) != null) {
            int[] avalue;
            midletaccount.transferFromAccounts = avalue = new int[vector.size()];

            for(int i = 0; i < avalue.length; i++) {
                avalue[i] = ((Integer)vector.elementAt(i)).intValue();
            }

        }
        Long long1;
        if((long1 = (Long)hashtable.get("lastSuccessfulDetailRetrievalData")) != null) {
            midletaccount.lastSuccessfulDetailRetrieval = long1.longValue();
        }
        return midletaccount;
    }

    /**
     * Orders by account name only; both names must be non-null.
     */
    public final int compareTo(Object obj) {
        MidletAccount midletaccount = (MidletAccount)obj;
        return accountName.compareTo(midletaccount.accountName);
    }

    /**
     * ArrayUtils.sort returns an Object array, which is cast back to this type.
     */
    public static MidletAccount[] sortAccounts(MidletAccount[] amidletaccount) {
        return (MidletAccount[])(MidletAccount[])ArrayUtils.sort(amidletaccount);
    }
}
