package unnamed;

/**
 * Contract for any object that can store and provide bytes like a stream.
 *  
 */
public interface ByteStream {

	/**
	 * Returns the name of the stream.
	 */
	public String getName();
	
	/**
	 * Returns the number of bytes that can be immediately read from the stream.
	 */
	public int available();

	/**
	 * Writes the provided number of bytes from the given array to the stream.
	 */
	public void write(final byte[] bytes, final int offset, final int length);

	/**
	 * Reads bytes from the stream into the given buffer.
	 */
	public int read(final byte[] buffer, final int length);
	
	/**
	 * Closes the stream and releases resources.
	 */
	public void close();
}
