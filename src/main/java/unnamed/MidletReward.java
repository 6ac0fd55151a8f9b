package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public final class MidletReward extends BaseModel {

    public String title;
    public Balance attributes;

    /**
     * Equality and hashCode both compare toString output, so two rewards are equal when
     * financialInstitutionId, title and attributes print the same.
     */
    public final boolean equals(Object obj) {
        boolean eq = false;
        if (obj instanceof MidletReward) {
            MidletReward o = (MidletReward) obj;
            eq = toString().equals(o.toString());
        }
        return eq;
    }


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


    public final void writeTo(OutputStream aout) {
        HessianOutput hout = new HessianOutput(aout);

        try {
            encodeTo(hout);
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }


    public final void encodeTo(HessianOutput hout) throws IOException {
        hout.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletReward");

        hout.writeStringValue("financialInstitutionId");
        hout.writeLong(financialInstitutionId);

        hout.writeStringValue("title");
        hout.writeStringValue(title);

        hout.writeStringValue("attributes");
        // Null when fromHashtable found no attributes in the map.
        if (attributes == null) {
            hout.writeNull();
        } else {
            attributes.encodeTo(hout);
        }

        hout.endMap();
    }


    public static MidletReward fromHashtable(Hashtable aHashtable) {
        MidletReward vo = new MidletReward();
        // A missing id gives null; auto-unboxing then throws if the field is a primitive long.
        vo.financialInstitutionId = (Long)aHashtable.get("financialInstitutionId");
        vo.title = (String)aHashtable.get("title");
        Hashtable attributeMap = (Hashtable)aHashtable.get("attributes");
        if (attributeMap != null) {
            vo.attributes = Balance.fromHashtable(attributeMap);
        }
        return vo;
    }


    public final int compareTo(Object o) {
        // Every reward compares equal, so sorting leaves the order unchanged.
        return 0;
    }
}
