package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the whole stream into an object.  Makes the *assumption* that you're getting
 * back only basic objects, maps, vectors, strings, etc.
 */
public final class ObjectReader extends BaseReader {
    /**
     * Base constructor.
     *
     * @param forStream to read.
     */
    public ObjectReader(InputStream forStream) {
        super(forStream);
    }

    /**
     * Reads in whole objects.  Use template getXXXX methods to get the correct
     * data type out of it.
     *
     * @return Resulting object.
     *
     * @throws IOException for a read error or an unknown type code.
     */
    public Object readObject() throws IOException {
        // One tag byte selects the type. read returns -1 at end of stream, which matches no case
        // and ends in the IOException.
        int tag = in.read();
        switch (tag) {
        case 'T':
            return new Boolean(true);
        case 'F':
            return new Boolean(false);
        case 'I':
            return readInt();
        case 'L':
            return readLong();
        case 'S':
        case 'X':
            return readString();
        case 'd':
            return readDate();
        case 'B':
            return readBytes();
        case 'V':
            return readVector();
        case 'M':
            return readMap();
        // 'N' and 'z' both give null. So a null key also ends a map, and a null value drops its
        // entry.
        case 'N':
            return null;
        case 'z': // end marker; a null key ends map reading
            return null;
        default:
            throw new IOException("unknown code:" + (char)tag);
        }
    }

    private Object readVector() throws IOException {
        in.read(); // type marker
        // Lengths are big-endian: 16 bits for type names, strings and byte arrays, and 32 bits for
        // vector sizes.
        int len = (in.read() << 8) + in.read(); // the length of the type name
        // Skip the type name
        readChars(len);

        in.read(); // length marker
        len = (in.read() << 24) + (in.read() << 16) + (in.read() << 8) + in.read(); // the length of the vector

        return readVectorElements(len); // Read the vector elements
    }

    private Object readMap() throws IOException {
        in.read(); // type marker
        int len = (in.read() << 8) + in.read(); // the length of the type name
        // Skip the type name
        readChars(len);

        return readHashtable(); // Read the Hashtable of name/value pairs
    }

    private Object readBytes() throws IOException {
        // Each byte is checked for -1, so a short array throws EOFException instead of padding.
        int len = (in.read() << 8) + in.read();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        for (int i = 0; i < len; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException("byte array ends early");
            }
            bout.write(b);
        }
        return bout.toByteArray();
    }

    private Object readString() throws IOException {
        int len = (in.read() << 8) + in.read();
        return readChars(len);
    }

    private Object readDate() throws IOException {
        // Eight big-endian bytes read as milliseconds since the epoch, in the same layout as
        // readLong.
        long b1 = in.read();
        long b2 = in.read();
        long b3 = in.read();
        long b4 = in.read();
        long b5 = in.read();
        long b6 = in.read();
        long b7 = in.read();
        long b8 = in.read();
        long time = (b1 << 56) + (b2 << 48) + (b3 << 40) + (b4 << 32) + (b5 << 24) + (b6 << 16) + (b7 << 8) + b8;
        return new Date(time);
    }

    private Object readLong() throws IOException {
        long b1 = in.read();
        long b2 = in.read();
        long b3 = in.read();
        long b4 = in.read();
        long b5 = in.read();
        long b6 = in.read();
        long b7 = in.read();
        long b8 = in.read();
        long val = (b1 << 56) + (b2 << 48) + (b3 << 40) + (b4 << 32) + (b5 << 24) + (b6 << 16) + (b7 << 8) + b8;
        return new Long(val);
    }

    private Object readInt() throws IOException {
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        int b4 = in.read();
        int val = (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
        return new Integer(val);
    }

    private Object readHashtable() throws IOException {
        Hashtable results = new Hashtable(); // Setup the hashtable for holding
                                             // the results
        Object tag = readObject(); // Read the key

        while (tag != null) {
            Object value = readObject(); // Read the value
            // Hashtable rejects null values, so null entries are left out instead of stored.
            if (value != null) {
                results.put(tag, value);
            }
            tag = readObject(); // Read the next key
        }
        return results;
    }

    private Object readVectorElements(int length) throws IOException {
        Vector results = new Vector(); // Initialize the results
        for (int x = 0; x < length; x++) {
            results.addElement(readObject());
        }
        // Consumes the byte after the last element, so the next read starts at the following
        // value.
        in.read(); // trailing end marker
        return results;
    }
}
