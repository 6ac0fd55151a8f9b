package unnamed;

/**
 * Static helpers for arrays and strings.
 */
public final class ArrayUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ArrayUtils() {
    }

    /** True if both arrays hold the same bytes; false if either is null. */
    public static boolean areEqual(byte[] a, byte[] b) {
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /** Two lower-case hex digits per byte. */
    public static String toHexString(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits of a negative byte, so -1 gives "ff".
            sb.append(HEX[(data[i] >> 4) & 0xf]);
            sb.append(HEX[data[i] & 0xf]);
        }
        return sb.toString();
    }

    /** Overwrites the characters with zeros. */
    public static void zeroize(char[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
    }

    /** True if both entries hold the same characters. */
    public static boolean areEqual(char[] a, char[] b) {
        // Unlike the byte version, both arrays must be non-null.
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Sorts in place by Serializer.compareTo, keeping the order of equal entries; returns the array. */
    public static Object[] sort(Object[] items) {
        // Insertion sort; the strict > leaves equal entries in their order. Every entry must be a
        // Serializer.
        for (int i = 1; i < items.length; i++) {
            Object item = items[i];
            int j = i - 1;
            while (j >= 0 && ((Serializer)items[j]).compareTo(item) > 0) {
                items[j + 1] = items[j];
                j--;
            }
            items[j + 1] = item;
        }
        return items;
    }

    /** A shallow copy with the same runtime array type. */
    public static Object[] copyOf(Object[] items) {
        // The entries themselves are shared with the source array.
        return items.clone();
    }
}
