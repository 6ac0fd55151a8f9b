package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class HessianOutput extends ObjectWriter
{

	public HessianOutput(OutputStream os)
	{
		super(os);
	}

	/**
	 * Objects that are not Serializer are rejected, so only Serializer implementations can be
	 * written through this path.
	 */
	public final void writeUnsupported(Object obj)
	        throws IOException
	{
		if (obj instanceof Serializer)
			((Serializer)obj).encodeTo(this);
		else
			throw new IllegalArgumentException((new StringBuffer()).append("Class ").append(obj.getClass().getName()).append(" does not implement the HessianSerializable interface").toString());
	}

	public final void writeBytes(byte bytes[])
	        throws IOException
	{
		// Null is written as the single byte 'N'.
		if (bytes == null)
		{
			out.write('N');
		} else
		{
			int length = bytes.length;
			// The length takes two bytes, high byte first, so 300 bytes give 0x01 0x2C; a longer
			// array cannot be framed and fails before anything is written.
			if (length > 0xFFFF)
				throw new IOException("byte array too long: " + length);
			out.write('B');
			out.write(length >> 8);
			out.write(length);
			out.write(bytes, 0, length);
		}
	}
}
