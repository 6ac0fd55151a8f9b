/*
 * Holds a logo image with its id, owning institution and a type number. It moves in two forms: a
 * keyed map through encodeTo and fromHashtable, and a length-prefixed binary record through
 * writeTo and readFrom, which mirror each other field for field. equals compares all four fields,
 * with the image compared by content. hashCode hashes toString, which prints the same four fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class MidletLogo extends BaseModel {
    /**
     * Private, so only fromHashtable and readFrom set it after construction.
     */
    private long id = 0;
    public int type = 0;
    public byte[] imageData = null;

    public final void encodeTo(HessianOutput out) throws IOException {
        out.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletLogo");
        out.writeStringValue("id");
        out.writeLong(id);
        out.writeStringValue("financialInstitutionId");
        out.writeLong(financialInstitutionId);
        out.writeStringValue("type");
        out.writeInt(type);
        out.writeStringValue("imageData");
        out.writeBytes(imageData);
        out.endMap();
    }

    public static MidletLogo fromHashtable(Hashtable table) {
        MidletLogo logo = new MidletLogo();
        // A missing id, institution or type key throws NullPointerException when unboxed. Only
        // imageData may be absent, and it then stays null.
        logo.id = ((Long) table.get("id")).longValue();
        logo.financialInstitutionId = ((Long) table.get("financialInstitutionId")).longValue();
        logo.type = ((Integer) table.get("type")).intValue();
        logo.imageData = (byte[]) table.get("imageData");

        return logo;
    }

    /**
     * The record is id (8 bytes), institution id (8), type (4), image length (4), then the image
     * bytes, so a 100-byte image gives a 124-byte record. imageData must not be null here.
     */
    public final void writeTo(OutputStream stream) {
        try {
            DataOutputStream out = new DataOutputStream(stream);
            out.writeLong(id);
            out.writeLong(financialInstitutionId);
            out.writeInt(type);
            out.writeInt(imageData.length);
            out.write(imageData);
            out.flush();

        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    public static MidletLogo readFrom(InputStream stream) {
        try {
            DataInputStream in = new DataInputStream(stream);
            MidletLogo logo = new MidletLogo();
            logo.id = in.readLong();
            logo.financialInstitutionId = in.readLong();
            logo.type = in.readInt();

            // The length prefix sizes the array, and readFully keeps reading until it is full. If
            // the stream ends first, readFully throws EOFException, which is wrapped like any
            // other IOException.
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            logo.imageData = bytes;

            return logo;
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("MidletLogo[");
        buffer.append("id=").append(id);
        buffer.append(",financialInstitutionId=").append(financialInstitutionId);
        buffer.append(",type=").append(type);
        // The bytes are printed, not the array reference, so logos that equals treats as equal
        // hash alike.
        buffer.append(",imageData=").append(imageData == null ? null : ArrayUtils.toHexString(imageData));
        buffer.append("]");
        return buffer.toString();
    }

    public final int hashCode() {
        return toString().hashCode();
    }

    public final boolean equals(Object o) {
        boolean result = false;

        if (o instanceof MidletLogo) {
            MidletLogo other = (MidletLogo) o;
            if (this == other)
                return true;
            
            if (id == other.id
                    && financialInstitutionId == other.financialInstitutionId
                    && type == other.type
                    && ArrayUtils.areEqual(imageData, other.imageData))
                result = true;
        }

        return result;
    }

    public final int compareTo(Object o) {
        return 0;
    }

    /**
     * Treats an institution id of 0 as unset.
     */
    public final boolean isInstitutionUnset() {
        return financialInstitutionId == 0;
    }
}
