/*
 * Holds one financial account's module on/off flags and transfer limits, and moves them through
 * two formats: a positional binary stream (writeTo and readFrom, which must keep the same field
 * order) and a named-field map (encodeTo out, fromHashtable in, using the same key names).
 * Equality and hashing both come from toString, so any field added to toString changes what counts
 * as equal. mergeAll combines several configs into one by OR-ing their flags. compareTo orders
 * configs by financialInstitutionId alone.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 *
 * Represents the current state of the modules for this financial account, including the tx limits.
 *
 */
public final class ModuleConfig extends BaseModel {
    /**
     * Private, unlike most flags, but still read and written directly by the static merge and
     * parse methods of this class.
     */
    private boolean balancesOn;

    public boolean transfersOn;

    public boolean payBillPayPayeeOn;

    public boolean payBillOn;

    private boolean payP2pPayeeOn;

    public boolean accountHistoryOn;

    public boolean billPayFundingAccountOn;

    public boolean flexibleInfoOn;

    public boolean offersOn;

    public boolean rewardsOn;

    /**
     * Unlike toString, writeTo and encodeTo call methods on both limits without a null check, so
     * both must be set before serialising.
     */
    public Amount transferMinimum;

    public Amount transferMaximum;

    /**
     * Two configs are equal exactly when their toString texts match, which covers
     * financialInstitutionId, every flag and any non-null limit; this keeps equals consistent with
     * hashCode.
     */
    public boolean equals(Object obj) {
        // return false for obj == null.
        return ((obj instanceof ModuleConfig) && toString().equals(obj.toString()));
    }

    /**
     * Creates a new ModuleConfig by merging the ModuleConfigs passed in.
     * If a module is on in one of these, then it is on in the merged version.
     * The transfer limits are not merged.
     *
     * @param toMerge configs to merge.  Won't modify the original ModuleConfigs passed in.  Can be null.
     * @return The new merged ModuleConfig.  Won't return null.
     */
    public static ModuleConfig mergeAll(ModuleConfig[] toMerge) {
        // Starts with every flag false, so an empty or null input array yields an all-off config;
        // the limits and financialInstitutionId are never copied and keep their defaults.
        ModuleConfig result = new ModuleConfig();
        if (toMerge != null) {
            for (int i = 0; i < toMerge.length; i++) {
                // Flags are OR-ed: with inputs {offersOn=true} and {offersOn=false}, the result
                // has offersOn=true, and no input can switch a flag back off.
                if (toMerge[i].balancesOn) {
                    result.balancesOn = true;
                }
                if (toMerge[i].payBillOn) {
                    result.payBillOn = true;
                }
                if (toMerge[i].payBillPayPayeeOn) {
                    result.payBillPayPayeeOn = true;
                }
                if (toMerge[i].payP2pPayeeOn) {
                    result.payP2pPayeeOn = true;
                }
                if (toMerge[i].transfersOn) {
                    result.transfersOn = true;
                }
                if (toMerge[i].accountHistoryOn) {
                    result.accountHistoryOn = true;
                }
                if (toMerge[i].billPayFundingAccountOn) {
                    result.billPayFundingAccountOn = true;
                }
                if (toMerge[i].flexibleInfoOn) {
                    result.flexibleInfoOn = true;
                }
                if (toMerge[i].offersOn) {
                    result.offersOn = true;
                }
                if (toMerge[i].rewardsOn) {
                    result.rewardsOn = true;
                }
            }
        }
        return result;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ModuleConfig[");
        buf.append("financialInstitutionId=" + financialInstitutionId);
        buf.append(",balancesOn=" + balancesOn);
        buf.append(",transfersOn=" + transfersOn);
        buf.append(",payBillPayPayeeOn=" + payBillPayPayeeOn);
        buf.append(",payBillOn=" + payBillOn);
        buf.append(",payP2pPayeeOn=" + payP2pPayeeOn);
        buf.append(",accountHistoryOn=" + accountHistoryOn);
        buf.append(",billPayFundingAccountOn=" + billPayFundingAccountOn);
        buf.append(",flexibleInfoOn=" + flexibleInfoOn);
        buf.append(",offersOn=" + offersOn);
        buf.append(",rewardsOn=" + rewardsOn);
        // Null limits are left out of the text rather than printed, so a config with no limits
        // still compares and hashes.
        if (transferMinimum != null) {
            buf.append(",transferMinimum=" + transferMinimum.toString());
        }
        if (transferMaximum != null) {
            buf.append(",transferMaximum=" + transferMaximum.toString());
        }
        buf.append("]");
        return buf.toString();
    }

    public int hashCode() {
        // Derived from the same text as equals, so equal configs always share a hash code.
        return toString().hashCode();
    }

    /**
     * Serialize this object.
     *
     * @param out Stream for the data to go into.  A NestedRuntimeException will result if there's a problem with writing to the stream.
     */
    public void writeTo(OutputStream out) {
        try {
            // The byte layout is seven booleans, the two limits, the long financialInstitutionId,
            // then three more booleans; readFrom depends on this exact order.
            DataOutputStream dout = new DataOutputStream(out);
            dout.writeBoolean(balancesOn);
            dout.writeBoolean(transfersOn);
            dout.writeBoolean(payBillPayPayeeOn);
            dout.writeBoolean(payBillOn);
            dout.writeBoolean(payP2pPayeeOn);
            dout.writeBoolean(accountHistoryOn);
            dout.writeBoolean(billPayFundingAccountOn);
            transferMinimum.writeTo(dout);
            transferMaximum.writeTo(dout);
            dout.writeLong(financialInstitutionId);
            dout.writeBoolean(flexibleInfoOn);
            dout.writeBoolean(offersOn);
            dout.writeBoolean(rewardsOn);
            // Flushed because the DataOutputStream wrapper is dropped at return, and any buffered
            // bytes must reach the caller's stream.
            dout.flush();
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    /**
     * Reads a ModuleConfig from the input stream passed in, which should be in the format written by writeTo.
     *
     * @param in Stream to read the data from.
     *
     * @return The new ModuleConfig.  A NestedRuntimeException is thrown if reading fails.
     */
    public static ModuleConfig readFrom(InputStream in) {
        try {
            DataInputStream din = new DataInputStream(in);
            ModuleConfig result = new ModuleConfig();
            // Fields are read in the order writeTo writes them; swapping two reads would silently
            // assign one flag's value to another.
            result.balancesOn = din.readBoolean();
            result.transfersOn = din.readBoolean();
            result.payBillPayPayeeOn = din.readBoolean();
            result.payBillOn = din.readBoolean();
            result.payP2pPayeeOn = din.readBoolean();

            // A stream that ends here leaves accountHistoryOn false instead of failing.
            try {
                result.accountHistoryOn = din.readBoolean();
            } catch (EOFException e) {
                result.accountHistoryOn = false;
            }

            try {
                result.billPayFundingAccountOn = din.readBoolean();
            } catch (EOFException e) {
                result.billPayFundingAccountOn = false;
            }

            result.transferMinimum = Amount.readFrom(din);
            result.transferMaximum = Amount.readFrom(din);
            result.financialInstitutionId = din.readLong();
            // Streams without these fields turn the modules off.
            try {
                result.flexibleInfoOn = din.readBoolean();
                result.offersOn = din.readBoolean();
                result.rewardsOn = din.readBoolean();
            } catch (EOFException e) {
                result.flexibleInfoOn = false;
                result.offersOn = false;
                result.rewardsOn = false;
            }

            return result;
        } catch (IOException e) {
            // Any other read failure, including one while reading a limit, is rethrown unchecked
            // wrapped in NestedRuntimeException.
            throw new NestedRuntimeException(e);
        }
    }

    public void encodeTo(HessianOutput out) throws IOException {
        // Writes a type header, then alternating name and value pairs, then an end-of-map marker;
        // the names written here are the keys fromHashtable looks up.
        out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.ModuleConfig");
        out.writeStringValue("financialInstitutionId");
        out.writeLong(financialInstitutionId);
        out.writeStringValue("balancesOn");
        out.writeBoolean(balancesOn);
        out.writeStringValue("transfersOn");
        out.writeBoolean(transfersOn);
        out.writeStringValue("payBillPayPayeeOn");
        out.writeBoolean(payBillPayPayeeOn);
        out.writeStringValue("payBillOn");
        out.writeBoolean(payBillOn);
        out.writeStringValue("payP2pPayeeOn");
        out.writeBoolean(payP2pPayeeOn);
        out.writeStringValue("accountHistoryOn");
        out.writeBoolean(accountHistoryOn);
        out.writeStringValue("billPayFundingAccountOn");
        out.writeBoolean(billPayFundingAccountOn);
        out.writeStringValue("flexibleInfoOn");
        out.writeBoolean(flexibleInfoOn);
        out.writeStringValue("offersOn");
        out.writeBoolean(offersOn);
        out.writeStringValue("rewardsOn");
        out.writeBoolean(rewardsOn);
        // Each limit is written as a nested value through its own encodeTo.
        out.writeStringValue("transferMinimum");
        transferMinimum.encodeTo(out);
        out.writeStringValue("transferMaximum");
        transferMaximum.encodeTo(out);
        out.endMap();
    }

    /**
     * Each cast value is unboxed into a primitive field, so every key must be present: a missing
     * Boolean or Long gives null, and unboxing it throws NullPointerException.
     */
    static public ModuleConfig fromHashtable(Hashtable fields) {
        ModuleConfig moduleConfig = new ModuleConfig();
        moduleConfig.financialInstitutionId = (Long)fields.get("financialInstitutionId");
        moduleConfig.balancesOn = (Boolean)fields.get("balancesOn");
        moduleConfig.transfersOn = (Boolean)fields.get("transfersOn");
        moduleConfig.payBillPayPayeeOn = (Boolean)fields.get("payBillPayPayeeOn");
        moduleConfig.payBillOn = (Boolean)fields.get("payBillOn");
        moduleConfig.payP2pPayeeOn = (Boolean)fields.get("payP2pPayeeOn");
        moduleConfig.accountHistoryOn = (Boolean)fields.get("accountHistoryOn");
        moduleConfig.billPayFundingAccountOn = (Boolean)fields.get("billPayFundingAccountOn");
        moduleConfig.flexibleInfoOn = (Boolean)fields.get("flexibleInfoOn");
        moduleConfig.offersOn = (Boolean)fields.get("offersOn");
        moduleConfig.rewardsOn = (Boolean)fields.get("rewardsOn");
        // The limits arrive as nested maps and are rebuilt by Amount.fromHashtable.
        moduleConfig.transferMinimum = Amount.fromHashtable((Hashtable)fields.get("transferMinimum"));
        moduleConfig.transferMaximum = Amount.fromHashtable((Hashtable)fields.get("transferMaximum"));
        return moduleConfig;
    }

    public int compareTo(Object obj) {
        // Only financialInstitutionId is compared: ids 5 and 9 give -1, and two configs with the
        // same id give 0 even when their flags differ and equals is false.
        long other = ((ModuleConfig) obj).financialInstitutionId;
        return (financialInstitutionId < other) ? -1 : ((financialInstitutionId == other) ? 0 : 1);
    }
}
