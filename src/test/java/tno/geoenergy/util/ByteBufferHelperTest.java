/*
 * Writes ints, 40000 floats, a string, a double and raw bytes through ByteBufferHelper, then
 * checks that Java's own big-endian reader agrees and that the helper reads the values back across
 * buffer refills and skips.
 */
package tno.geoenergy.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ByteBufferHelperTest {

	@TempDir
	Path dir;

	@Test
	void bigEndianRoundTripAcrossBufferRefillsAndSkips() throws Exception {
		String f = dir.resolve("b.bin").toString();
		int n = 40000; // more floats than one buffer holds
		try (FileOutputStream out = new FileOutputStream(f)) {
			ByteBufferHelper b = new ByteBufferHelper(out.getChannel());
			b.putInt(n);
			for (int i = 0; i < n; i++)
				b.putFloat(i * 0.5f);
			b.putString("laag één");
			b.putDouble(Math.PI);
			b.putBytes("INTE".getBytes());
			// Writes the bytes still in the buffer before the stream closes.
			b.flipwrite();
		}
		try (RandomAccessFile raw = new RandomAccessFile(f, "r")) {
			assertEquals(n, raw.readInt()); // Java's own big-endian layout
			// readLong covers floats 0 and 1, so its low 32 bits are the second float, 0.5.
			assertEquals(0.5f, Float.intBitsToFloat((int) (raw.readLong() & 0xffffffffL)));
		}
		try (FileInputStream in = new FileInputStream(f)) {
			FileChannel c = in.getChannel();
			ByteBufferHelper b = new ByteBufferHelper(c);
			b.clearread();
			assertEquals(n, b.getInt());
			// After skipping floats 0 to 29999, the next one is index 30000, or 15000.
			b.skipFloat(30000);
			assertEquals(15000f, b.getFloat());
			// Reading index 30000 left the position at 30001, and skipping n - 30002 more reaches
			// index n - 1 = 39999, or 19999.5.
			b.skipFloat(n - 30002);
			assertEquals((n - 1) * 0.5f, b.getFloat());
			assertEquals("laag één", b.getString());
			assertEquals(Math.PI, b.getDouble());
			assertEquals("INTE", b.getStringBytes(4));
			// Every byte in the file has been used, so one more int gives EOFException.
			assertEquals(c.size(), b.getOffset());
			assertThrows(EOFException.class, b::getInt);
		}
	}
}
