/*
 * Wraps a BlockCipher and collects input in a buffer of one block, so that only whole blocks reach
 * the cipher. init sets the direction, resets the buffer and passes parameters on to the inner
 * cipher. processBytes sends full blocks through but always holds the last one back. doFinal then
 * either pads and encrypts that held block, or decrypts it and strips the padding counted by
 * BlockPadding. init must come first, because forEncryption decides what doFinal does.
 */
package unnamed;

/**
 * Buffers input into whole blocks for a BlockCipher and pads the last
 * block.
 */
public final class PaddedBufferedBlockCipher extends BufferedBlockCipher {
  /**
   * Pads the last block when encrypting and strips the padding when
   * decrypting.
   */
  public BlockPadding padding;

  private PaddedBufferedBlockCipher(BlockCipher cipher, BlockPadding padding) {
    this.cipher = cipher;
    this.padding = padding;
    
    // The buffer is sized to one cipher block, and bufOff counts the bytes it holds.
    buf = new byte[cipher.getBlockSize()];
    bufOff = 0;
  }

  /**
   * Create a padded block cipher over the given cipher.
   * 
   * @param cipher
   */
  public PaddedBufferedBlockCipher(BlockCipher cipher) {
    this(cipher, new BlockPadding());
  }

  public final void init(boolean forEncryption, CipherParameters params)
      throws IllegalArgumentException {
    this.forEncryption = forEncryption;
    reset();
    // For a wrapper, its CryptoRandom is created first and the inner cipher gets the wrapped parameters.
    if (params instanceof ParametersWithRandom) {
      ParametersWithRandom pw = (ParametersWithRandom) params;
      pw.getRandom();
      cipher.init(forEncryption, pw.parameters);
    } else {
      cipher.init(forEncryption, params);
    }  
  }

  public final int getOutputSize(int length) {
    final int total = length + bufOff;
    // With block 16 and bufOff 5, a length of 27 gives total 32 and leftOver 0. That yields 48
    // when encrypting, since a whole padding block is added, or 32 when decrypting. A length of 20
    // gives total 25, leftOver 9, and a result of 32.
    final int leftOver = total % buf.length;

    if (leftOver == 0) {
      if (forEncryption) {
        return total + buf.length;
      }

      return total;
    }

    return total - leftOver + buf.length;
  }

  public final int getUpdateOutputSize(int length) {
    int total = length + bufOff;
    int leftOver = total % buf.length;

    if (leftOver == 0) {
      // An exact multiple keeps the last block back for doFinal. For example, total 32 with block
      // 16 yields 16 now.
      return total - buf.length;
    }

    return total - leftOver;
  }

  public final int processBytes(byte[] in, int inOff, int len, byte[] out,
      int outOff) throws DataLengthException, IllegalStateException {
    if (len < 0) {
      throw new IllegalArgumentException(
          "Can't have a negative input length!");
    }

    int blockSize = getBlockSize();

    int length = getUpdateOutputSize(len);

    if (length > 0) {
      if ((outOff + length) > out.length) {
        throw new DataLengthException("output buffer too short");
      }
    }

    int resultLen = 0;
    int gapLen = buf.length - bufOff;

    // A block is processed only when the input overflows the gap. With bufOff 10, block 16 and len
    // 6, the buffer fills to 16 with no output, leaving a full block for doFinal.
    if (len > gapLen) {
      System.arraycopy(in, inOff, buf, bufOff, gapLen);

      resultLen += cipher.processBlock(buf, 0, out, outOff);

      bufOff = 0;
      len -= gapLen;
      inOff += gapLen;

      // The strict comparison keeps the final full block in buf instead of sending it through.
      while (len > buf.length) {
        resultLen += cipher.processBlock(in, inOff, out, outOff + resultLen);

        len -= blockSize;
        inOff += blockSize;
      }
    }

    System.arraycopy(in, inOff, buf, bufOff, len);

    bufOff += len;

    return resultLen;
  }

  public final int doFinal(byte[] out, int outOff) throws DataLengthException,
      IllegalStateException, InvalidCipherTextException {
    int blockSize = cipher.getBlockSize();
    int length = 0;

    if (forEncryption) {
      // A full buffer is emitted as one block and the padding goes into a fresh block, so the
      // output must have room for two blocks.
      if (bufOff == blockSize) {
        if ((outOff + (2 * blockSize)) > out.length) {
          reset();
          throw new DataLengthException("output buffer too short");
        }

        length = cipher.processBlock(buf, 0, out, outOff);
        bufOff = 0;
      }

      padding.addPadding(buf, bufOff);

      length += cipher.processBlock(buf, 0, out, outOff + length);

      reset();
    } else {
      // Decryption must end on the full block that processBytes held back.
      if (bufOff != blockSize) {
        reset();
        throw new DataLengthException("last block incomplete in decryption");
      }

      // Decrypts in place so that the padding can be counted before anything is copied out.
      length = cipher.processBlock(buf, 0, buf, 0);

      bufOff = 0;

      // reset runs whether or not padCount or the copy throws.
      try {
        length -= padding.padCount(buf);
        System.arraycopy(buf, 0, out, outOff, length);
      } finally {
        reset();
      }
    }

    return length;
  }

}
