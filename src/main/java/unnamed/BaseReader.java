package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the reply envelope and the raw parts of the Hessian stream that ObjectWriter writes.
 */
public class BaseReader {

    protected InputStream in;

    public BaseReader(InputStream in) {
        this.in = in;
    }

    /**
     * Skips the reply header: 'r' and the two version bytes.
     */
    public final void startReply() throws IOException {
        in.read();
        in.read();
        in.read();
    }

    /**
     * Skips the 'z' that closes the reply.
     */
    public final void completeReply() throws IOException {
        in.read();
    }

    /**
     * Reads a count written by writeInt: the 'I' tag and four big-endian bytes.
     */
    public final int readCount() throws IOException {
        // The tag byte is skipped unread. The reads run left to right, so bytes 00 00 01 02 give
        // 258.
        in.read();
        return (in.read() << 24) + (in.read() << 16) + (in.read() << 8) + in.read();
    }

    /**
     * Reads n chars, each encoded on its own as 1 to 3 UTF-8 bytes (the inverse of writeChars).
     */
    public final String readChars(int n) throws IOException {
        StringBuffer sb = new StringBuffer(n);
        for (int i = 0; i < n; i++) {
            int ch = in.read();
            // Lead bytes from 0xe0 take three bytes, from 0xc0 two; any lower byte is one char.
            if (ch >= 0xe0) {
                ch = ((ch & 0x0f) << 12) + ((in.read() & 0x3f) << 6) + (in.read() & 0x3f);
            } else if (ch >= 0xc0) {
                ch = ((ch & 0x1f) << 6) + (in.read() & 0x3f);
            }
            sb.append((char) ch);
        }
        return sb.toString();
    }
}
