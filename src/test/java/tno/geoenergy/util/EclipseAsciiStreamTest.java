/*
 * Reads a PORO keyword that has a trailing comment, a 2*0.25 repeat, a comment line and a final
 * comment with no newline, under a timeout so that a loop at the end of the input fails the test
 * instead of hanging.
 */
package tno.geoenergy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class EclipseAsciiStreamTest {

	@Test
	void repeatsSkipsCommentsAndEndsAtAFinalCommentWithoutNewline() {
		// Five seconds turns an endless read at the final comment into a failure.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			String text = "PORO -- two values\n 2*0.25\n-- between\n 0.3 /\n-- the end";
			EclipseAsciiStream ast = new EclipseAsciiStream(new ByteArrayInputStream(text.getBytes()), 4098);
			ast.setCommentType("--");
			assertEquals("PORO", ast.readString());
			assertEquals(0.25f, ast.readFloat());
			assertEquals(0.25f, ast.readFloat());
			assertEquals(0.3f, ast.readFloat());
			assertEquals("/", ast.readString());
			// The final comment runs to the end of the input without a newline, and the reader
			// must still end there with null.
			assertNull(ast.readString());
		});
	}
}
