/*
 * Holds one content provider's id, name, fiid, display ordinal and logo bytes, and turns them into
 * three forms. encodeTo writes them as a typed map of named entries, fromHashtable rebuilds an
 * instance from such a map, and writeTo writes a fixed binary layout. compareTo orders instances
 * by ordinal alone. equals and hashCode use id, name, fiid, ordinal and logoData, but never
 * metadata.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * This bean provides summary information about content provider.
 */
public final class ContentProviderDetail implements Serializer
{
	/**
	 * The ID of the content provider.
	 */
	private long id;
	
    public String name;
    /**
     * The client FIID that content provider belongs to.
     */
    public String fiid;
    /**
     * The display order on the client.
     */
    private int ordinal;
    /**
     * The data of the provider logo graphics.
     */
    private byte[] logoData;

    public MidletContentProviderDetail metadata;

    /**
     * fromHashtable uses this constructor and then fills every field except metadata.
     */
    public ContentProviderDetail() {
    }

    /**
     * The logo array is stored as the same reference, so later changes the caller makes to it show
     * up in this instance.
     */
    public ContentProviderDetail(final long id, final String name, final String fiid,
            final int ordinal, final byte[] logoData) {
        this.id = id;
        this.name = name;
        this.fiid = fiid;
        this.ordinal = ordinal;
        this.logoData = logoData;
    }

    /**
     * Compare ordinal value in this content provider detail with that in
     * another instance.
     * 
     * @param obj
     *            the other content provider detail to compare to.
     * @return -1 if ordinal value in this instance is less than that in another
     *         instance. 0 if the instances have the same value of ordinal. 1
     *         otherwise.
     */
    public final int compareTo(final Object obj) {
        // Any argument that is not a ContentProviderDetail fails here with ClassCastException.
        final ContentProviderDetail cp = (ContentProviderDetail)obj;
        if (this.ordinal == cp.ordinal) {
            return 0;
        }
        else {
            // Comparing the two values, rather than subtracting them, keeps the result at exactly
            // -1 or 1 and cannot overflow; ordinals 3 and 7 give -1.
            return (this.ordinal > cp.ordinal) ? 1 : -1;
        }
    }

    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves; for example, id
        // 2^32+1 has 1 in both halves and contributes 0.
        result = prime * result + (int)(id ^ (id >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((fiid == null) ? 0 : fiid.hashCode());
        result = prime * result + ordinal;
        result = prime * result + hashBytes(logoData);
        return result;
    }

    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ContentProviderDetail other = (ContentProviderDetail) obj;
        if (id != other.id) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        }
        else if (!name.equals(other.name)) {
            return false;
        }
        if (fiid == null) {
            if (other.fiid != null) {
                return false;
            }
        }
        else if (!fiid.equals(other.fiid)) {
            return false;
        }
        if (ordinal != other.ordinal) {
            return false;
        }
        // The logo arrays are compared through ArrayUtils rather than by reference.
        if (!ArrayUtils.areEqual(logoData, other.logoData)) {
            return false;
        }
        return true;
    }
    
    public final void encodeTo(final HessianOutput stream) throws IOException {
        stream.writeTypeHeader("biz.firethorn.ftap.shared.web.mobileclient.MidletContentProviderInfo");
        stream.writeStringValue("id");
        stream.writeLong(id);
        stream.writeStringValue("name");
        stream.writeStringValue(name);
        stream.writeStringValue("fiid");
        stream.writeStringValue(fiid);
        stream.writeStringValue("ordinal");
        stream.writeInt(ordinal);
        stream.writeStringValue("logoData");
        stream.writeBytes(logoData);
        stream.endMap();
    }
    
    /**
     * Creates an instance from its Hessian map representation.
     * 
     * @return the instance built from the map.
     */
    public final static ContentProviderDetail fromHashtable(final Hashtable table) {
        final ContentProviderDetail detail = new ContentProviderDetail();
        // Each key matches a name written by encodeTo. A missing id or ordinal entry makes the
        // unboxing throw NullPointerException, and ordinal must be stored as an Integer, not a
        // Long.
        detail.id = ((Long)table.get("id")).longValue();
        detail.name = (String)table.get("name");
        detail.fiid = (String)table.get("fiid");
        detail.ordinal = ((Integer)table.get("ordinal")).intValue();
        detail.logoData = (byte[])table.get("logoData");
        return detail;
    }
    
    public final void writeTo(final OutputStream os) {
        try {
            final DataOutputStream out = new DataOutputStream(os);
            // The order is id, name, ordinal, logo length, logo bytes, then fiid, which is not the
            // field order, so a reader must consume them in exactly this sequence. name, fiid and
            // logoData must be non-null, or writeUTF or the length read throws
            // NullPointerException.
            out.writeLong(id);
            out.writeUTF(name);
            out.writeInt(ordinal);
            out.writeInt(logoData.length);
            out.write(logoData);
            out.writeUTF(fiid);
            out.flush();
        }
        catch (final IOException ioe) {
            throw new NestedRuntimeException(ioe);
        }
    }

    private static int hashBytes(final byte[] array) {
        if (array == null) {
            return 0;
        }
        
        final int prime = 31;
        int result = 1;
        for (int i = 0; i < array.length; ++i) {
            // Bytes are signed, so values from -128 to 127 enter the sum as they are; {1, 2} gives
            // 31*(31*1+1)+2 = 994, an empty array gives 1 and null gives 0.
            result = prime * result + array[i];
        }
        return result;
    }

    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("MidletContentProviderDetail[");
        sb.append("id=" + id);
        sb.append(",name=" + name);
        sb.append(",fiid=" + fiid);
        sb.append(",ordinal=" + ordinal);
        // Appending the array prints its reference text, not its bytes.
        sb.append(",logoData=" + logoData);
        sb.append("]");
        return sb.toString();
    }
}
