package viewer.display;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Streams a file channel's bytes from start up to, but not including, end. Positional reads leave
 * the channel's own position unchanged.
 */
public class ChannelInputStream extends InputStream {
	private final FileChannel channel;
	private long position;
	private final long end;
	private final ByteBuffer buffer;

	public ChannelInputStream(FileChannel channel, long start, long end) throws IOException {
		this(channel, start, end, 1024 * 4); // 4KB byte buffer
	}

	public ChannelInputStream(FileChannel channel, long start, long end, int bufferSize) throws IOException {
		// start equal to end is allowed and gives an empty stream.
		if (start > end) {
			throw new IllegalArgumentException("Cannot read file backward: index start(" + start +
					") is greater than the ending index(" + end + ")");
		}

		this.channel = channel;
		this.position = start;
		this.end = end;
		buffer = ByteBuffer.allocateDirect(bufferSize);
		fillBuffer(end - start);
	}

	private void fillBuffer(long readableBytes) throws IOException {
		// Caps the buffer so it never holds bytes at or past end.
		if (readableBytes < buffer.limit()) {
			// limit the ByteBuffer so that -1 is returned if the stream end is reached
			buffer.limit((int) readableBytes);
		}
		channel.read(buffer, position);
		buffer.flip();
	}

	@Override
	public int read() throws IOException {
		long readableBytes = end - position;
		if (readableBytes <= 0) {
			return -1; // reached the end
		}
		if (!buffer.hasRemaining()) {
			buffer.flip();
			fillBuffer(readableBytes);
		}

		try {
			position++;
			// Masked to 0-255 so that a 0xFF byte is not mistaken for -1.
			return buffer.get() & 0xFF;
		} catch (BufferUnderflowException e) {
			// reached the end of the byte buffer, return -1
			position = end; // so that avoid data lost and make future calls still valid
			return -1;
		}
	}
}
