package unnamed;

/**
 * A block cipher: it transforms blocks of a fixed size.
 */
public interface BlockCipher {

  /**
   * Initialise the cipher.
   *
   * @param forEncryption true for encryption, false for decryption.
   * @param parameters the parameters to use.
   * @exception IllegalArgumentException thrown for inappropriate parameters.
   */
  void init(boolean forEncryption, CipherParameters parameters) throws IllegalArgumentException;

  /**
   * Return the expected block size.
   *
   * @return the blockSize for the algorithem.
   */
  int getBlockSize();

  /**
   * Process a block.
   *
   * @param in the input array.
   * @param inOff the offset in input array to start reading the block.
   * @param out the output array.
   * @param outOff the offset in output array to start writing the bloc at.
   * @return the number of bytes processed and produced.
   */
  int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException;

  /** Reset the state of the cipher. */
  void reset();

}
