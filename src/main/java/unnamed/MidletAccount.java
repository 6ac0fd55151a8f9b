/*
 * Holds one account's state and moves it between four representations. writeTo and readFrom share
 * one field order, and a length prefix comes before the transfer ids. readFromLegacy reads the
 * same prefix but takes transfer ids until the stream ends. encodeTo emits keyed Hessian pairs,
 * and fromHashtable reads back those same keys. Identity, hashing and sorting all come from
 * toString and accountName.
 */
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
 * (readFromLegacy), a Hessian form (encodeTo) and a map form (fromHashtable).
 */
public final class MidletAccount extends BaseModel {
    public long accountId;
    public String accountName;
    public Amount balance;
    public boolean detailRetrievalFailed;
    /**
     * -1 stays in place when readFromLegacy is used, or when the map has no
     * lastSuccessfulDetailRetrievalData key.
     */
    public long lastSuccessfulDetailRetrieval = -1;
    public boolean canTransferTo = true;
    /**
     * An empty array is the default. readFromLegacy with no trailing ids, and fromHashtable with
     * no list, both leave the field empty.
     */
    public int[] transferFromAccounts = new int[0];
    public int billPayFundingState = 0;

    /**
     * Equality compares the toString text, which leaves out lastSuccessfulDetailRetrieval. Two
     * accounts that differ only in that field therefore compare equal, and hashCode stays
     * consistent with this.
     */
    public final boolean equals(Object obj) {
        boolean equal = false;
        if(obj instanceof MidletAccount) {
            equal = toString().equals(obj.toString());
        }
        return equal;
    }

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
     * The field order here must match readFrom exactly: id, name, failure flag, optional balance,
     * institution, canTransferTo, funding state, counted ids, last retrieval time.
     */
    public final void writeTo(OutputStream stream) {
        try {
            DataOutputStream out = new DataOutputStream(stream);
            out.writeLong(accountId);
            // accountName must not be null. writeUTF then throws NullPointerException, which is
            // not an IOException and is not wrapped.
            out.writeUTF(accountName);
            out.writeBoolean(detailRetrievalFailed);

            // The marker is inverted: true means no balance follows, and false means balance bytes
            // come next.
            if(balance == null) {
                out.writeBoolean(true);
            }
            else {
                out.writeBoolean(false);
                balance.writeTo(out);
            }

            out.writeLong(financialInstitutionId);
            out.writeBoolean(canTransferTo);
            out.writeInt(billPayFundingState);
            // The count lets readFrom size the array before reading the ids. The legacy form has
            // no count.
            out.writeInt(transferFromAccounts.length);

            for(int i=0; i < transferFromAccounts.length; i++) {
                out.writeInt(transferFromAccounts[i]);
            }

            out.writeLong(lastSuccessfulDetailRetrieval);
            out.flush();
        }
        catch (IOException e) {
            // Stream failures leave as the unchecked NestedRuntimeException, so callers need no
            // throws clause.
            throw new NestedRuntimeException(e);
        }
    }

    public static MidletAccount readFrom(InputStream stream) {
        try {
            DataInputStream in = new DataInputStream(stream);
            MidletAccount account = new MidletAccount();
            account.accountId = in.readLong();
            account.accountName = in.readUTF();
            account.detailRetrievalFailed = in.readBoolean();

            if(!in.readBoolean()) {
                // Amount reads straight from the underlying stream. DataInputStream consumes only
                // the bytes each read needs, so both readers stay at the same position.
                account.balance = Amount.readFrom(stream);
            }
            else {
                account.balance = null;
            }

            account.financialInstitutionId = in.readLong();
            account.canTransferTo = in.readBoolean();
            account.billPayFundingState = in.readInt();
            account.transferFromAccounts = new int[0];
            // A negative count read from corrupt input throws NegativeArraySizeException, which is
            // not wrapped.
            int[] transferFromAccounts = new int[in.readInt()];

            for(int i = 0; i < transferFromAccounts.length; i++) {
                transferFromAccounts[i] = in.readInt();
            }
            account.transferFromAccounts = transferFromAccounts;
            account.lastSuccessfulDetailRetrieval = in.readLong();

            return account;
        }
        catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    /**
     * Reads the same prefix as readFrom. After it come uncounted transfer ids running to the end
     * of the stream, with no retrieval time, so lastSuccessfulDetailRetrieval stays -1.
     */
    public static MidletAccount readFromLegacy(InputStream stream) {
        try {
            DataInputStream in = new DataInputStream(stream);
            MidletAccount account = new MidletAccount();
            account.accountId = in.readLong();
            account.accountName = in.readUTF();
            account.detailRetrievalFailed = in.readBoolean();

            if(!in.readBoolean()) {
                account.balance = Amount.readFrom(stream);
            }
            else {
                account.balance = null;
            }

            account.financialInstitutionId = in.readLong();
            account.canTransferTo = in.readBoolean();
            account.billPayFundingState = in.readInt();
            account.transferFromAccounts = new int[0];

            Vector ids = new Vector();

            // Any exception ends the loop, including EOFException at the end of the stream, and
            // the ids read so far are kept. A trailing fragment of 1 to 3 bytes is dropped.
            try {
                // Read ints until the stream runs out
                while(true) {
                    ids.addElement(new Integer(in.readInt()));
                }
            }
            catch(Exception ex) {
                int[] idArray;
                account.transferFromAccounts = idArray = new int[ids.size()];

                for(int i = 0; i < idArray.length; i++) {
                    idArray[i] = ((Integer)ids.elementAt(i)).intValue();
                }

            }

            return account;
        }
        catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    /**
     * A null balance, which writeTo and fromHashtable allow, is written as null.
     */
    public final void encodeTo(HessianOutput out) throws IOException {
        // Writes key/value pairs that endMap closes. The keys must match those fromHashtable
        // reads.
        out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletAccount");
        out.writeStringValue("id");
        out.writeLong(accountId);
        out.writeStringValue("accountName");
        out.writeStringValue(accountName);
        out.writeStringValue("balance");
        if(balance == null) {
            out.writeNull();
        }
        else {
            balance.encodeTo(out);
        }
        out.writeStringValue("detailRetrievalFailure");
        out.writeBoolean(detailRetrievalFailed);
        out.writeStringValue("financialInstitutionId");
        out.writeLong(financialInstitutionId);
        out.writeStringValue("canTransferTo");
        out.writeBoolean(canTransferTo);
        out.writeStringValue("billPayFundingState");
        out.writeInt(billPayFundingState);

        // A null array leaves the key out entirely, and fromHashtable then keeps the default empty
        // array.
        if(transferFromAccounts != null) {
            out.writeStringValue("transferFromAccounts");
            out.writeListBegin(transferFromAccounts.length, "[MidletAccountHistoryItem");
            for(int i=0; i < transferFromAccounts.length; i++) {
                out.writeInt(transferFromAccounts[i]);
            }
            out.endList();
        }
        // This key name differs from the field name but matches what fromHashtable looks up.
        out.writeStringValue("lastSuccessfulDetailRetrievalData");
        out.writeLong(lastSuccessfulDetailRetrieval);
        out.endMap();
    }

    /**
     * Expects boxed Long, Boolean and Integer values under the keys encodeTo emits. A missing
     * required key or a wrong type fails with an unwrapped runtime exception.
     */
    public static MidletAccount fromHashtable(Hashtable table) {
        MidletAccount account = new MidletAccount();
        // id, detailRetrievalFailure, billPayFundingState, financialInstitutionId and
        // canTransferTo are required. If any is absent, unboxing it throws NullPointerException.
        account.accountId = ((Long)table.get("id")).longValue();
        account.accountName = (String)table.get("accountName");
        account.detailRetrievalFailed = ((Boolean)table.get("detailRetrievalFailure")).booleanValue();
        account.billPayFundingState = ((Integer)table.get("billPayFundingState")).intValue();

        Hashtable balance;
        // An absent balance leaves the field null, and readFrom and writeTo handle that through
        // the null marker.
        if((balance = (Hashtable)table.get("balance")) != null) {
            account.balance = Amount.fromHashtable(balance);
        }
        account.financialInstitutionId = ((Long)table.get("financialInstitutionId")).longValue();
        account.canTransferTo = ((Boolean)table.get("canTransferTo")).booleanValue();

        Vector ids;
        if((ids = (Vector)table.get("transferFromAccounts")) != null) {
            int[] idArray;
            account.transferFromAccounts = idArray = new int[ids.size()];

            for(int i = 0; i < idArray.length; i++) {
                idArray[i] = ((Integer)ids.elementAt(i)).intValue();
            }

        }
        Long lastRetrieval;
        // An absent key keeps the default of -1.
        if((lastRetrieval = (Long)table.get("lastSuccessfulDetailRetrievalData")) != null) {
            account.lastSuccessfulDetailRetrieval = lastRetrieval.longValue();
        }
        return account;
    }

    /**
     * Orders accounts by accountName alone. An argument of another type throws ClassCastException.
     */
    public final int compareTo(Object obj) {
        MidletAccount other = (MidletAccount)obj;
        return accountName.compareTo(other.accountName);
    }

    public static MidletAccount[] sortAccounts(MidletAccount[] accounts) {
        return (MidletAccount[])ArrayUtils.sort(accounts);
    }
}
