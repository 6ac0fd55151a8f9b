/*
 * Holds a signed money value as whole cents and converts it to and from the "D.CC" text.
 * readFrom/writeTo carry that text as a UTF string, and fromHashtable/encodeTo carry it as the
 * "value" entry of an "Amount" map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A money value held in cents; its text form is "D.CC", e.g. "720.54" or "-3.05".
 */
public final class Amount {
    private long cents;

    public Amount(String value) {
        int dot = value.indexOf('.');
        // For "-3.05", the digits between the sign and the dot give 3 * 100 and the digits after
        // the dot add 5, so 305, which is negated below to -305.
        long whole = Long.parseLong(value.substring(value.startsWith("-") ? 1 : 0, dot)) * 100
                + Integer.parseInt(value.substring(dot + 1));
        cents = value.startsWith("-") ? -whole : whole;
    }

    /**
     * The sign and the whole dollars, e.g. "720" for 720.54.
     */
    public final String getDollars() {
        // The sign comes from cents, not from the quotient, so -50 cents gives 0 dollars and still
        // shows as "-0".
        return (cents < 0 ? "-" : "") + Math.abs(cents / 100);
    }

    /**
     * Always two digits, e.g. "05" for 3.05.
     */
    public final String getCents() {
        // -305 % 100 is -5, and abs gives 5, padded to "05".
        long c = Math.abs(cents % 100);
        return (c < 10 ? "0" : "") + c;
    }

    public final int compareTo(Amount other) {
        return (cents < other.cents) ? -1 : ((cents == other.cents) ? 0 : 1);
    }

    /**
     * The text form with an optional dollar sign and optional thousands separators, e.g.
     * "$1,234.50".
     */
    public final String format(boolean dollarSign, boolean grouping) {
        StringBuffer digits = new StringBuffer(String.valueOf(Math.abs(cents / 100)));
        // Commas go in from the right so that earlier indexes stay valid: "1234567" gets one at 4,
        // then at 1, giving "1,234,567".
        for (int i = digits.length() - 3; grouping && i > 0; i -= 3) {
            digits.insert(i, ',');
        }
        return (cents < 0 ? "-" : "") + (dollarSign ? "$" : "") + digits + "." + getCents();
    }

    public final String toString() {
        return getDollars() + "." + getCents();
    }

    public static Amount readFrom(InputStream in) throws IOException {
        return new Amount(new DataInputStream(in).readUTF());
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(toString());
    }

    public static Amount fromHashtable(Hashtable table) {
        return new Amount((String) table.get("value"));
    }

    public final void encodeTo(HessianOutput out) throws IOException {
        out.writeTypeHeader("Amount");
        out.writeStringValue("value");
        out.writeStringValue(toString());
        out.endMap();
    }
}
