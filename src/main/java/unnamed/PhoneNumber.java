/*
 * Holds one phone number string taken from a server Hashtable. It writes the number either through
 * HessianOutput as a "PhoneNumber" map with a single "number" entry, or as one DataOutputStream
 * UTF string. Ordering and equality both go by that string.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A phone number as the server sends it.
 */
public final class PhoneNumber {
    public String number;

    public static PhoneNumber fromHashtable(Hashtable table) {
        PhoneNumber phone = new PhoneNumber();
        // The number is null when the table has no "number" key.
        phone.number = (String) table.get("number");
        return phone;
    }

    public final void encodeTo(HessianOutput out) throws IOException {
        out.writeTypeHeader("PhoneNumber");
        out.writeStringValue("number");
        out.writeStringValue(number);
        out.endMap();
    }

    public final void writeTo(OutputStream stream) throws IOException {
        new DataOutputStream(stream).writeUTF(number);
    }

    public final int compareTo(PhoneNumber other) {
        return number.compareTo(other.number);
    }

    public final boolean equals(Object o) {
        // String.valueOf lets two unset numbers compare equal here.
        return (o instanceof PhoneNumber) && String.valueOf(number).equals(String.valueOf(((PhoneNumber) o).number));
    }

    public final String toString() {
        return number;
    }
}
