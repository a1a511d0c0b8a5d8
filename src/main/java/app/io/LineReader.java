package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines from a stream through its own byte buffer. readLine and close both lock on the
 * stream, and a null buffer marks the reader as closed.
 */
class LineReader implements Closeable
{
	private final InputStream stream;

	private final Charset charset;

	private byte[] buf;

	private int pos;

	private int end;

	/**
	 * Constructs a new {@code LineReader} with the specified capacity.
	 * 
	 * @param in
	 *            the {@code InputStream} from where to read data.
	 * @param capacity
	 *            the capacity of the buffer.
	 * @param charset
	 *            the charset of the data; only the supported charset is accepted.
	 * @throws NullPointerException
	 *             if {@code in} or {@code charset} is {@code null}.
	 * @throws IllegalArgumentException
	 *             if {@code capacity < 0} or if the {@code Charset} is not supported.
	 */
	public LineReader(InputStream in, int capacity, Charset charset)
	{
		if (in == null || charset == null)
			throw new NullPointerException();
		if (capacity < 0)
			throw new IllegalArgumentException("capacity <= 0");
		// Only IoUtils.CHARSET is accepted, so every charset.name() lookup below names an encoding
		// already known to work.
		if (!charset.equals(IoUtils.CHARSET))
			throw new IllegalArgumentException("Unsupported encoding");
		stream = in;
		this.charset = charset;
		buf = new byte[capacity];
	}

	/**
	 * Constructs a new LineReader with a default capacity of 8KB.
	 * 
	 * @param in
	 *            the {@code InputStream} from where to read the data.
	 * @param charset
	 *            the charset of the data; only the supported charset is accepted.
	 * @throws NullPointerException
	 *             if {@code in} or {@code charset} is {@code null}.
	 * @throws IllegalArgumentException
	 *             if the {@code Charset} is not supported.
	 */
	public LineReader(InputStream in, Charset charset)
	{
		this(in, 8192, charset);
	}

	/**
	 * Throws EOFException at end of stream instead of returning, so callers never see end == -1
	 * from a read.
	 */
	private void fill() throws IOException
	{
		int result = stream.read(buf, 0, buf.length);
		if (result == -1)
			throw new EOFException();
		pos = 0;
		end = result;
	}

	public boolean isEof()
	{
		// end is set to -1 only just before a refill while building a line longer than the buffer,
		// so this is true only when that refill hit end of stream.
		return end == -1;
	}

	/**
	 * Closes the underlying stream and releases the buffer.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	@Override
	public void close() throws IOException
	{
		synchronized (stream)
		{
			if (buf != null)
			{
				buf = null;
				stream.close();
			}
		}
	}

	/**
	 * Reads the next line; a trailing {@code "\n"} or {@code "\r\n"} is stripped.
	 * 
	 * @return the next line.
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public String readLine() throws IOException
	{
		synchronized (stream)
		{
			if (buf == null)
				throw new IOException("LineReader is closed");

			if (pos >= end)
				fill();

			for (int i = pos; i != end; ++i)
			{
				if (buf[i] == '\n')
				{
					String result;
					// The i != pos check keeps buf[i - 1] inside the current line. For example,
					// "ab\r\n" at pos 0 gives i = 3 and a length of 2.
					if (i != pos && buf[i - 1] == '\r')
						result = new String(buf, pos, i - 1 - pos, charset.name());
					else
						result = new String(buf, pos, i - pos, charset.name());
					pos = i + 1;
					return result;
				}
			}

			// The line continues past the buffered bytes. The initial size is the leftover bytes
			// plus 80 bytes of room.
			ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80)
			{
				@Override
				public String toString()
				{
					// Here buf and count are the ByteArrayOutputStream's own fields. A '\r'
					// stripped here may come from an earlier chunk when "\r\n" straddles a refill.
					int length = count;
					if (length > 0 && buf[length - 1] == '\r')
						length--;
					try
					{
						return new String(buf, 0, length, charset.name());
					}
					catch (UnsupportedEncodingException e)
					{
						throw new AssertionError(e);
					}
				}
			};
			
			for (;;)
			{
				out.write(buf, pos, end - pos);

				// If fill throws, the partial line in out is dropped and isEof reports true. A
				// last line with no '\n' is never returned.
				end = -1;
				fill();

				for (int i = pos; i != end; ++i)
				{
					if (buf[i] == '\n')
					{
						// Skips an empty write when '\n' is the first byte of the new chunk.
						if (i != pos)
							out.write(buf, pos, i - pos);
						pos = i + 1;
						return out.toString();
					}
				}
			}
		}
	}
}
