package tno.geoenergy.util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered text tokenizer used by the grid, voxet, tsurf and Eclipse readers.
 * Tokens end at a blank, tab, line end or comma; that one delimiter is consumed with the token.
 * The skip type decides what is jumped over before a token: 1 (default) blanks, line ends and
 * commas; 2 everything that cannot start a number, so "ncols 10" reads as 10.
 */
public class AsciiStream extends BufferedInputStream {

	public static final int SKIP_WHITE = 1;
	public static final int SKIP_NONNUMBER = 2;

	private int skipType = SKIP_WHITE;

	public AsciiStream(InputStream in) {
		super(in);
	}

	public AsciiStream(InputStream in, int size) {
		super(in, size);
	}

	public void setSkipType(int skipType) {
		this.skipType = skipType;
	}

	/**
	 * True when buf[pos] holds a byte; refills the buffer, keeping the marked part.
	 */
	protected boolean moreAvailable() throws IOException {
		if (pos < count)
			return true;
		if (super.read() < 0)
			return false;
		pos--;
		return true;
	}

	protected boolean isSkipCharacter(int c, int skipType) {
		if (skipType == SKIP_NONNUMBER)
			return !((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.');
		return isDelimiter(c);
	}

	protected boolean isDelimiter(int c) {
		return c <= ' ' || c == ',';
	}

	/**
	 * Skips the skip characters and marks the first other one, which is returned without being
	 * consumed (pos == markpos); -1 at the end of the stream.
	 */
	protected int doReadNonSkipCharacter(int skipType) throws IOException {
		while (moreAvailable()) {
			int c = buf[pos] & 0xff;
			if (!isSkipCharacter(c, skipType)) {
				mark(buf.length);
				return c;
			}
			pos++;
		}
		return -1;
	}

	/**
	 * Is there another token?
	 */
	public boolean more() throws IOException {
		return doReadNonSkipCharacter(skipType) >= 0;
	}

	/**
	 * The next token, or null at the end of the stream.
	 */
	public String readString() throws IOException {
		if (doReadNonSkipCharacter(skipType) < 0)
			return null;
		StringBuilder sb = new StringBuilder();
		while (moreAvailable()) {
			int c = buf[pos++] & 0xff;
			if (isDelimiter(c))
				break;
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * Up to n characters, never past the end of the current line (the line end is not consumed).
	 * With skipLeading the skip characters before are jumped over first. Null at the end of the
	 * stream.
	 */
	public String readString(int n, boolean skipLeading) throws IOException {
		if (skipLeading ? doReadNonSkipCharacter(skipType) < 0 : !moreAvailable())
			return null;
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n && moreAvailable()) {
			int c = buf[pos] & 0xff;
			if (c == '\n' || c == '\r')
				break;
			sb.append((char) c);
			pos++;
		}
		return sb.toString();
	}

	public float readFloat() throws IOException {
		String s = readString();
		if (s == null)
			throw new EOFException("no number left");
		return Float.parseFloat(s);
	}

	/**
	 * Advances to just after the next occurrence of tag (or to the end of the stream).
	 */
	public void skipTag(String tag) throws IOException {
		int k = 0;
		while (k < tag.length() && moreAvailable()) {
			int c = buf[pos++] & 0xff;
			if (c == tag.charAt(k))
				k++;
			else
				k = fallback(tag, k, c);
		}
	}

	/**
	 * Length of the longest prefix of tag that ends the k matched characters followed by c.
	 */
	private static int fallback(String tag, int k, int c) {
		String seen = tag.substring(0, k) + (char) c;
		for (int j = k; j > 0; j--)
			if (seen.endsWith(tag.substring(0, j)))
				return j;
		return 0;
	}

	/**
	 * Goes to the start of the next line; stays put when the last character read ended a line.
	 */
	public void nextLine() throws IOException {
		if (pos > 0 && buf[pos - 1] == '\n')
			return;
		skipTag("\n");
	}
}
