package tno.geoenergy.util;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Big-endian binary reading and writing over a file channel. Writers put values and call
 * flipwrite() to hand the buffered bytes to the channel (a full buffer is handed on by itself);
 * readers call clearread() once, after which the get methods refill as needed.
 * Strings are an int byte count followed by UTF-8 bytes.
 */
public class ByteBufferHelper {

	private static final int SIZE = 1 << 16;

	private final FileChannel channel;
	private final ByteBuffer buffer = ByteBuffer.allocate(SIZE);
	private long offset = 0;

	public ByteBufferHelper(FileChannel channel) {
		this.channel = channel;
	}

	public void clearread() throws IOException {
		buffer.clear();
		channel.read(buffer);
		buffer.flip();
	}

	public void flipwrite() throws IOException {
		buffer.flip();
		while (buffer.hasRemaining())
			channel.write(buffer);
		buffer.clear();
	}

	private void room(int n) throws IOException {
		if (buffer.remaining() < n)
			flipwrite();
	}

	private void need(int n) throws IOException {
		if (buffer.remaining() >= n)
			return;
		buffer.compact();
		while (buffer.position() < n && channel.read(buffer) >= 0)
			;
		buffer.flip();
		if (buffer.remaining() < n)
			throw new EOFException("end of file at byte " + offset);
	}

	public long getOffset() {
		return offset;
	}

	public void putInt(int v) throws IOException {
		room(4);
		buffer.putInt(v);
	}

	public void putFloat(float v) throws IOException {
		room(4);
		buffer.putFloat(v);
	}

	public void putDouble(double v) throws IOException {
		room(8);
		buffer.putDouble(v);
	}

	public void putBytes(byte[] b) throws IOException {
		room(b.length);
		if (b.length > buffer.capacity()) {
			ByteBuffer big = ByteBuffer.wrap(b);
			while (big.hasRemaining())
				channel.write(big);
		} else {
			buffer.put(b);
		}
	}

	public void putString(String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		putInt(b.length);
		putBytes(b);
	}

	public int getInt() throws IOException {
		need(4);
		offset += 4;
		return buffer.getInt();
	}

	public float getFloat() throws IOException {
		need(4);
		offset += 4;
		return buffer.getFloat();
	}

	public double getDouble() throws IOException {
		need(8);
		offset += 8;
		return buffer.getDouble();
	}

	public byte getByte() throws IOException {
		need(1);
		offset++;
		return buffer.get();
	}

	private byte[] getBytes(int n) throws IOException {
		byte[] b = new byte[n];
		int done = 0;
		while (done < n) {
			int part = Math.min(n - done, buffer.capacity());
			need(part);
			buffer.get(b, done, part);
			done += part;
		}
		offset += n;
		return b;
	}

	public String getString() throws IOException {
		return new String(getBytes(getInt()), StandardCharsets.UTF_8);
	}

	/**
	 * n raw bytes as text, e.g. the 8-character keywords of Eclipse binary files.
	 */
	public String getStringBytes(int n) throws IOException {
		return new String(getBytes(n), StandardCharsets.ISO_8859_1);
	}

	public void skipInt(int n) throws IOException {
		skip(4L * n);
	}

	public void skipFloat(int n) throws IOException {
		skip(4L * n);
	}

	private void skip(long bytes) throws IOException {
		offset += bytes;
		if (bytes <= buffer.remaining()) {
			buffer.position(buffer.position() + (int) bytes);
			return;
		}
		channel.position(channel.position() + bytes - buffer.remaining());
		buffer.clear();
		channel.read(buffer);
		buffer.flip();
	}
}
