package unnamed;

/** Base for bulk digest. The internal buffer holds a partial block for writes
    of less than blocksize. */
public abstract class GeneralDigest implements Digest {

  /** The partial block buffer. */
  private byte[] buffer = new byte[4]; /* the partial block. */

  private int bufferOffset = 0; /* curr offset in the partial block. */

  private long byteCount; /* number of bytes in the sequence. */

  /**
   * A word goes to processWord as soon as it is full, so bufferOffset stays between 0 and 3
   * between calls.
   */
  public final void update(byte in) {
    buffer[bufferOffset++] = in;
    if (bufferOffset == buffer.length) {
      processWord(buffer, 0);
      bufferOffset = 0;
    }
    byteCount++;
  }

  public final void update(byte input[], int in, int len) {
    /* Fill the current word */
    while ((bufferOffset != 0) && (len > 0)) {
      update(input[in]);
      in++;
      len--;
    }

    /* Now process the input data in whole blocks. */
    while (len > buffer.length) {
      // update is bypassed here, so byteCount is advanced directly.
      processWord(input, in);
      in += buffer.length;
      len -= buffer.length;
      byteCount += buffer.length;
    }

    /* Copy any remaining bytes into the buffer */
    while (len > 0) {
      // At most 4 bytes remain here. Because the loop above uses a strict >, an exact 4 completes
      // a word inside update.
      update(input[in]);
      in++;
      len--;
    }
  }

  /**
   * Padding is one 0x80 byte, then zeros to a word boundary. The subclass then takes the length
   * and the final block. finish does not reset.
   */
  public final void finish() {
    // The length is taken before padding, so the 0x80 and zero bytes are not counted. For example,
    // 5 bytes gives 40 bits.
    long bitLength = byteCount << 3;

    update((byte) 128);

    // Zero-fill up to the next 4-byte boundary so processLength starts on a fresh block.
    while (bufferOffset != 0) {
      update((byte) 0);
    }

    processLength(bitLength);

    processBlock();
  }

  /**
   * Clears only the count and the partial word; subclass state is not touched here.
   */
  public void reset() {
    byteCount = 0;

    bufferOffset = 0;

    /* Zeroise buffered data */
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = 0;
    }
  }

  public abstract void processWord(byte input[], int inOff);

  public abstract void processLength(long bitLength);

  public abstract void processBlock();

}
