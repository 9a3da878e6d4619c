/*
 * Tests how AsciiStream splits tokens at delimiters, ends of lines and ends of input, and how
 * EclipseAsciiStream skips comments and unfolds repeat counts.
 */
package tno.geoenergy.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Delimiter rules the grid, voxet, tsurf and Eclipse readers rest on; a small buffer forces refills. */
class AsciiStreamTest {

	static AsciiStream stream(String s) {
		// The 16-byte buffer is smaller than most lines here, so tokens straddle refills.
		return new AsciiStream(new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII)), 16);
	}

	@Test
	void numberConsumesItsDelimiterSoZycorHeaderSkipsLandOnTheData() throws Exception {
		AsciiStream a = stream("@G HEADER , GRID , 5\n15, -9.99999E05,  , 1 , 1\n   2,   3, 0.0, 200.0\n0.0, 0.0\n@\n            4.0            1.0\n");
		// The first skip passes "@G HEADER ," and the second passes " GRID ,", which leaves the 5
		// as the next number.
		a.skipTag(",");
		a.skipTag(",");
		assertEquals(5f, a.readFloat());
		assertEquals(15f, a.readFloat());
		// -9.99999E05 is -999999.
		assertEquals(-999999f, a.readFloat());
		// The last readFloat consumed the comma after -9.99999E05, so this skips the empty field
		// and the rest of the line.
		a.skipTag("\n");
		assertArrayEquals(new float[] { 2, 3, 0, 200 }, new float[] { a.readFloat(), a.readFloat(), a.readFloat(), a.readFloat() });
		a.skipTag("\n");
		a.skipTag("\n");
		// readString(15, false) takes a fixed width of 15 characters and keeps the leading blanks.
		assertEquals("            4.0", a.readString(15, false));
		assertEquals("            1.0", a.readString(15, false));
		// At the end of the data a fixed-width read returns an empty string, not null.
		assertEquals("", a.readString(15, false));
	}

	@Test
	void nextLineStaysAtALineStartAndReadStringEndsWithNull() throws Exception {
		AsciiStream a = stream("PVRTX 1 1 2 3\nPVRTX 2 4 5 6 7 8\nEND");
		for (int i = 0; i < 5; i++)
			a.readString();
		// The first line's five tokens are read, and nextLine moves only to the start of the next
		// line, without skipping a whole line.
		a.nextLine();
		assertEquals("PVRTX", a.readString());
		for (int i = 0; i < 4; i++)
			a.readString();
		a.nextLine();
		assertEquals("END", a.readString());
		// Once the input is used up readString returns null, while readFloat throws EOFException.
		assertNull(a.readString());
		assertThrows(java.io.EOFException.class, a::readFloat);
	}

	@Test
	void skipTypeTwoJumpsOverLabelsAndLineReadsStopAtTheLineEnd() throws Exception {
		AsciiStream a = stream("ncols 10\nNODATA_value -9999\n");
		// Skip type 2 passes over labels such as "ncols" until it reaches a number.
		a.setSkipType(2);
		assertEquals(10f, a.readFloat());
		assertEquals(-9999f, a.readFloat());

		a = stream("AXIS_N 2 3 4\n\nPROP_FILE 1 m_t@@\n");
		assertTrue(a.more());
		// A line read stops at the end of the line even with 150 allowed, and the next read, after
		// nextLine, lands past the empty line.
		assertEquals("AXIS_N 2 3 4", a.readString(150, false));
		a.nextLine();
		assertTrue(a.more());
		assertEquals("PROP_FILE 1 m_t@@", a.readString(150, false));
	}

	@Test
	void eclipseStreamSkipsCommentsAndUnfoldsRepeats() throws Exception {
		EclipseAsciiStream a = new EclipseAsciiStream(new ByteArrayInputStream(
				"-- COORD in a comment\nSPECGRID\n 2 1 1 /\nACTNUM\n-- comment line\n 3*0.25 1 /\n".getBytes(StandardCharsets.US_ASCII)), 16);
		a.setCommentType("--");
		// skipTag must find the keyword itself, not the COORD inside the comment line.
		a.skipTag("SPECGRID");
		assertEquals(2f, a.readFloat());
		a.skipTag("ACTNUM");
		// "3*0.25" unfolds into three values of 0.25, followed by the 1.
		assertArrayEquals(new float[] { 0.25f, 0.25f, 0.25f, 1f },
				new float[] { a.readFloat(), a.readFloat(), a.readFloat(), a.readFloat() });
		assertEquals("/", a.readString());
	}
}
