package unnamed;

/**
 * A message digest: bytes go in through update, the hash comes out of doFinal.
 */
public interface Digest {

	/**
	 * Returns the name of the digest algorithm.
	 */
	public String getAlgorithmName();
	
	/**
	 * Returns the number of bytes that doFinal writes.
	 */
	public int getDigestLength();

	/**
	 * Adds the given number of bytes from the array to the message.
	 */
	public void update(final byte[] bytes, final int offset, final int length);

	/**
	 * Writes the hash into the given buffer at the offset and resets the digest.
	 */
	public int doFinal(final byte[] buffer, final int offset);
	
	/**
	 * Resets the digest for a new message.
	 */
	public void reset();
}
