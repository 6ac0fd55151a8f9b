package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * An offer of a financial institution with its attributes.
 */
public final class MidletOffer extends BaseModel {

    public Balance attributes;

    /**
     * Equal when the other object is an offer with the same text form.
     */
    public final boolean equals(Object val) {
        return val instanceof MidletOffer && toString().equals(val.toString());
    }

    /**
     * Debug routine for object display
     */
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("MidletOffer[");

        buf.append("financialInstitutionId=").append(financialInstitutionId);

        buf.append(",attributes=").append(attributes);
        buf.append("]");
        return buf.toString();
    }

    /**
     * Return a hashcode.
     */
    public final int hashCode() {
        return toString().hashCode();
    }

    /**
     * Write this object to the given stream.
     * @param stream the stream to write to.
     */
    public final void writeTo(OutputStream stream) {
        HessianOutput out = new HessianOutput(stream);
        try {
            encodeTo(out);
        } catch (IOException exception) {
            // The checked failure is rethrown unchecked so writeTo declares no exception.
            throw new NestedRuntimeException(exception);
        }
    }

    /**
     * Write this offer as a typed map.
     */
    public final void encodeTo(HessianOutput out) throws IOException {
        // Keys are written as string values, each followed by its value; the map ends with endMap.
        out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletOffer");
        out.writeStringValue("financialInstitutionId");
        out.writeLong(financialInstitutionId);

        out.writeStringValue("attributes");
        // fromHashtable leaves the attributes null when the map has none; they are written as null.
        if (attributes == null) {
            out.writeNull();
        } else {
            attributes.encodeTo(out);
        }
        out.endMap();
    }

    /**
     * Create an offer from its map form.
     */
    public static MidletOffer fromHashtable(Hashtable table) {
        MidletOffer offer = new MidletOffer();
        // The map must hold a Long under this key or null, else the cast fails.
        offer.financialInstitutionId = (Long) table.get("financialInstitutionId");
        Hashtable attributeMap = (Hashtable) table.get("attributes");
        if (attributeMap != null) {
            offer.attributes = Balance.fromHashtable(attributeMap);
        }
        return offer;
    }

    /**
     * Always 0.
     */
    public final int compareTo(Object id) {
        // All offers share the key, so sorting leaves their order unchanged relative to each
        // other.
        return 0;
    }
}
