/*
 * Encodes values into a tag-prefixed binary stream. Each value starts with one ASCII tag byte
 * followed by its payload. writeObject picks an encoder by runtime type and recurses into Vector
 * elements and Hashtable keys and values. Lists and maps are opened with writeListBegin or
 * writeTypeHeader and must be closed with endVector or endMap, which both write 'z'. Counts and
 * numbers are written big-endian.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ObjectWriter {

    public OutputStream out;

    public ObjectWriter(OutputStream out) {
        this.out = out;
    }

    /**
     * Leaves out null, so the public field must be assigned before any write method is called.
     */
    public ObjectWriter() {
    }

    public final void startCall(String str) throws IOException {

        // call header
        out.write('c');
        out.write(0);
        out.write(1);

        out.write('m');
        int length = str.length();
        // The name's length is its char count in two bytes, not the number of bytes writeChars
        // produces for non-ASCII characters.
        out.write(length >> 8);
        out.write(length);

        writeChars(str, 0, length);
    }

    public final void endList() throws IOException {
        out.write('z');
    }

    public final void writeBoolean(boolean v) throws IOException {
        if (v) {
            out.write('T');
        } else {
            out.write('F');
        }
    }

    public final void writeInt(int i) throws IOException {
        out.write('I');
        // OutputStream.write keeps only the low 8 bits, so each shift emits one byte without
        // masking; 258 becomes 'I', 0, 0, 1, 2.
        out.write(i >> 24);
        out.write(i >> 16);
        out.write(i >> 8);
        out.write(i);
    }

    public final void writeLong(long l) throws IOException {
        out.write('L');
        // The casts to byte keep the same low 8 bits that write(int) would keep, giving eight
        // big-endian bytes after the tag.
        out.write((byte) (l >> 56));
        out.write((byte) (l >> 48));
        out.write((byte) (l >> 40));
        out.write((byte) (l >> 32));
        out.write((byte) (l >> 24));
        out.write((byte) (l >> 16));
        out.write((byte) (l >> 8));
        out.write((byte) (l));
    }

    public final void writeDate(long time) throws IOException {
        // Same layout as writeLong under tag 'd'; the value is milliseconds since the epoch, as
        // returned by Date.getTime.
        out.write('d');
        out.write((byte) (time >> 56));
        out.write((byte) (time >> 48));
        out.write((byte) (time >> 40));
        out.write((byte) (time >> 32));
        out.write((byte) (time >> 24));
        out.write((byte) (time >> 16));
        out.write((byte) (time >> 8));
        out.write((byte) (time));
    }

    public final void writeNull() throws IOException {
        out.write('N');
    }

    public final void writeStringValue(String value) throws IOException {
        if (value == null) {
            out.write('N');
        } else {
            int length = value.length();
            out.write('S');
            // The two-byte length counts chars, so it covers strings up to 65535 chars, and
            // readers must decode chars rather than count bytes.
            out.write(length >> 8);
            out.write(length);
            writeRawString(value);
        }
    }

    public final void writeBytes(byte[] buffer, int offset, int length)
            throws IOException {
        // A null array becomes the null tag, as with strings, so readers see no distinction
        // between null bytes and null values.
        if (buffer == null) {
            out.write('N');
        } else {
            out.write('B');
            out.write(length >> 8);
            out.write(length);

            out.write(buffer, offset, length);
        }
    }

    public final void writeObject(Object value) throws IOException {
        if (value == null) {
            writeNull();
            return;
        } else if (value instanceof String) {
            writeStringValue((String) value);
            return;
        } else if (value instanceof Boolean) {
            writeBoolean(((Boolean) value).booleanValue());
            return;
        } else if (value instanceof Integer) {
            writeInt(((Integer) value).intValue());
            return;
        } else if (value instanceof Long) {
            writeLong(((Long) value).longValue());
            return;
        } else if (value instanceof Date) {
            writeDate(((Date) value).getTime());
            return;
        } else if (value instanceof byte[]) {
            byte[] unwrapped = (byte[]) value;
            writeBytes(unwrapped, 0, unwrapped.length);
            return;
        } else if (value instanceof Vector) {
            Vector vec = (Vector) value;
            int size = vec.size();
            // The element count is written up front and the list is then closed with 'z', so
            // readers get both a count and an end marker.
            writeListBegin(size, null);
            for (int i = 0; i < size; i++) {
                writeObject(vec.elementAt(i));
            }
            endVector();
            return;
        } else if (value instanceof Hashtable) {
            Hashtable table = (Hashtable) value;
            // Entries follow Hashtable enumeration order, which is not the insertion order.
            writeTypeHeader(null);
            Enumeration keys = table.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object val = table.get(key);
                writeObject(key);
                writeObject(val);
            }
            endMap();
            return;
        } else {
            // Any other type ends up here; the method is public and not final, so a subclass can
            // override it to encode more types instead of throwing IOException.
            writeUnsupported(value);
            return;
        }
    }

    public void writeUnsupported(Object value) throws IOException {
        throw new IOException("unexpected object: " + value);
    }

    public final void writeListBegin(int length, String type) throws IOException {
        out.write('V');
        out.write('t');
        // A null type name becomes two zero bytes, that is, an empty length.
        writeUtfString(type);
        out.write('l');
        out.write(length >> 24);
        out.write(length >> 16);
        out.write(length >> 8);
        out.write(length);
    }

    public final void endVector() throws IOException {
        out.write('z');
    }

    public final void writeTypeHeader(String type) throws IOException {
        out.write('M');
        out.write('t');
        writeUtfString(type);
    }

    public final void endMap() throws IOException {
        out.write('z');
    }

    public final void writeUtfString(String str) throws IOException {
        if (str == null) {
            out.write(0);
            out.write(0);
            return;
        } else {
            int length = str.length();

            out.write(length >> 8);
            out.write(length);

            writeChars(str, 0, length);
        }
    }

    public final void writeRawString(String str) throws IOException {
        int length = str.length();
        writeChars(str, 0, length);
    }

    public final void writeChars(String str, int offset, int length)
            throws IOException {
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(offset + i);
            // Each char becomes one, two or three bytes by its range, as in UTF-8; 'é' (0xE9)
            // becomes 0xC3 0xA9. Surrogate halves are each encoded separately as three bytes.
            if (ch < 0x80) {
                out.write(ch);
            } else if (ch < 0x800) {
                out.write(0xc0 + ((ch >> 6) & 0x1f));
                out.write(0x80 + (ch & 0x3f));
            } else {
                out.write(0xe0 + ((ch >> 12) & 0xf));
                out.write(0x80 + ((ch >> 6) & 0x3f));
                out.write(0x80 + (ch & 0x3f));
            }
        }
    }
}
