/*
 * Reward record with an institution id, a title and optional Balance attributes. It is written as
 * a Hessian map and rebuilt from a decoded Hashtable. Equality and hashing both go through
 * toString(), so two rewards are equal exactly when their three fields print the same.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public final class MidletReward extends BaseModel {

    public String title;
    public Balance attributes;

    public final boolean equals(Object obj) {
        boolean eq = false;
        if (obj instanceof MidletReward) {
            MidletReward o = (MidletReward) obj;
            eq = toString().equals(o.toString());
        }
        return eq;
    }


    /**
     * Every field that equals and hashCode depend on appears here, so adding a field to this
     * string changes equality.
     */
    public final String toString() {
        StringBuffer b = new StringBuffer();
        b.append("MidletReward[");
        b.append("financialInstitutionId=").append(financialInstitutionId);
        b.append(",title=").append(title);
        b.append(",attributes=").append(attributes);
        b.append("]");
        return b.toString();
    }


    public final int hashCode() {
        return toString().hashCode();
    }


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


    public final void encodeTo(HessianOutput out) throws IOException {
        out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletReward");

        out.writeStringValue("financialInstitutionId");
        out.writeLong(financialInstitutionId);

        out.writeStringValue("title");
        out.writeStringValue(title);

        out.writeStringValue("attributes");
        // Null when fromHashtable found no attributes in the map.
        if (attributes == null) {
            out.writeNull();
        } else {
            attributes.encodeTo(out);
        }

        out.endMap();
    }


    /**
     * A missing key leaves its field null; attributes is converted only when the map is present.
     */
    public static MidletReward fromHashtable(Hashtable table) {
        MidletReward reward = new MidletReward();
        reward.financialInstitutionId = (Long)table.get("financialInstitutionId");
        reward.title = (String)table.get("title");
        Hashtable attributeMap = (Hashtable)table.get("attributes");
        if (attributeMap != null) {
            reward.attributes = Balance.fromHashtable(attributeMap);
        }
        return reward;
    }


    /**
     * Returns 0 for any argument, so every pair of rewards compares as equal.
     */
    public final int compareTo(Object o) {
        return 0;
    }
}
