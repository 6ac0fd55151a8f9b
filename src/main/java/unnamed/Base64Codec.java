package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility class for Base64 encoding and decoding.
 */
public final class Base64Codec {

  /** The Base64 alphabet. */
  public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
      .toCharArray();

  private Base64Codec() {
  }

  /** Base64 encodes into a String. */
  public static String encode(byte in[]) {
    return encodeTo(in, 0, in.length, null).toString();
  }

  /** Base64 encodes into a StringBuffer. */
  private static StringBuffer encodeTo(byte in[], int iOff, int iLen,
      StringBuffer sb) {
    // output length if buffer not passed
    if (sb == null) {
      // This is only the initial capacity, and the buffer grows as needed.
      sb = new StringBuffer(in.length * 3 / 2);
    }

    int outBuff = 0; // packed 24-bit group

    int i = iOff;

    // Each pass packs 3 bytes into 24 bits and emits four 6-bit characters. For example, 0x4D 0x61
    // 0x6E gives indices 19, 22, 5 and 46.
    while (i < iLen - 2) {
      outBuff = ((in[i++] & 0xff) << 16) | ((in[i++] & 0xff) << 8)
          | (in[i++] & 0xff);

      sb.append(ALPHABET[(outBuff >> 18) & 0x3f]);
      sb.append(ALPHABET[(outBuff >> 12) & 0x3f]);
      sb.append(ALPHABET[(outBuff >> 6) & 0x3f]);
      sb.append(ALPHABET[outBuff & 0x3f]);
    }

    // process the tail
    if (i == iOff + iLen - 2) {
      // the case where there are two bytes remaining
      outBuff = ((in[i++] & 0xff) << 16) | ((in[i++] & 0xff) << 8);

      sb.append(ALPHABET[(outBuff >> 18) & 0x3f]);
      sb.append(ALPHABET[(outBuff >> 12) & 0x3f]);
      sb.append(ALPHABET[(outBuff >> 6) & 0x3f]);
      sb.append("=");
    } else if (i == iOff + iLen - 1) {
      // the case where there is one byte remaining
      outBuff = ((in[i++] & 0xff) << 16);

      sb.append(ALPHABET[(outBuff >> 18) & 0x3f]);
      sb.append(ALPHABET[(outBuff >> 12) & 0x3f]);
      sb.append("==");
    }

    return sb;
  }

  // decode a single base64 character
  private static int decodeChar(char c) {
    int x;

    if (c >= 'A' && c <= 'Z') {
      x = c - 65;
    } else if (c >= 'a' && c <= 'z') {
      x = c - 97 + 26;
    } else if (c >= '0' && c <= '9') {
      x = c - 48 + 26 + 26;
    } else {
      switch (c) {
        case '+':
          x = 62;
          break;
        case '/':
          x = 63;
          break;
        case '=':
          x = 0;
          break;
        default:
          throw new RuntimeException("unexpected code: " + c);
      }
    }

    return x;
  }

  /** Decodes a BASE-64 encoded stream to recover the original data. White space
      before and after will be trimmed off.
      @param encoded The encoded String. */
  public static byte[] decode(String encoded) {
    ByteArrayOutputStream ds = new ByteArrayOutputStream();
    try {
      decodeTo(encoded, ds);
    } catch (IOException e) {
      // The checked IOException is rethrown unchecked so decode declares none.
      throw new RuntimeException();
    }

    return ds.toByteArray();
  }

  /** Decodes the encoded string into the given stream. */
  private static void decodeTo(String s, OutputStream out) throws IOException {
    int i = 0;
    int len = s.length();

    while (true) {
      // Characters up to ' ' are skipped only between 4-character groups, not inside one.
      while (i < len && s.charAt(i) <= ' ') {
        i++;
      }

      if (i == len) {
        break;
      }

      // Four characters must remain from i, or charAt throws StringIndexOutOfBoundsException.
      int c = (decodeChar(s.charAt(i)) << 18)
          + (decodeChar(s.charAt(i + 1)) << 12)
          + (decodeChar(s.charAt(i + 2)) << 6)
          + (decodeChar(s.charAt(i + 3)));

      out.write((c >> 16) & 0xff);

      // '=' in the third place means a one-byte group, and in the fourth place a two-byte group.
      // Decoding stops at the first padded group.
      if (s.charAt(i + 2) == '=') {
        break;
      }
      
      out.write((c >> 8) & 0xff);

      if (s.charAt(i + 3) == '=') {
        break;
      }

      out.write(c & 0xff);

      i += 4;
    }
  }
}
