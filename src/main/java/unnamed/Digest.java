package unnamed;

/**
 * Contract for any object that can store and provide bytes like a stream.
 *  
 */
public interface Digest {

	/**
	 * Returns the name of the stream.
	 */
	public String getAlgorithmName();
	
	/**
	 * Returns the number of bytes that doFinal writes.
	 */
	public int getDigestLength();

	/**
	 * Writes the provided number of bytes from the given array to the stream.
	 */
	public void update(final byte[] bytes, final int offset, final int length);

	/**
	 * Writes the result into the given buffer at the offset and resets the stream.
	 */
	public int doFinal(final byte[] buffer, final int offset);
	
	/**
	 * Resets the stream for new input.
	 */
	public void reset();
}
