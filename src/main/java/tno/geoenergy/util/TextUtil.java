package tno.geoenergy.util;

/**
 * Text helpers for log messages.
 */
public class TextUtil {

	/**
	 * Breaks text at blanks into lines of at most maxLineLength characters (a longer word keeps
	 * its own line); every following line starts with continuationPrefix. Existing line ends stay.
	 */
	public static String wrap(String text, int maxLineLength, String continuationPrefix) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder();
		String[] lines = text.split("\n", -1);
		for (int l = 0; l < lines.length; l++) {
			if (l > 0)
				sb.append('\n');
			int lineLength = 0;
			for (String word : lines[l].split(" ")) {
				if (lineLength > 0 && lineLength + 1 + word.length() > maxLineLength) {
					sb.append('\n').append(continuationPrefix);
					lineLength = continuationPrefix.length();
				} else if (lineLength > 0) {
					sb.append(' ');
					lineLength++;
				}
				sb.append(word);
				lineLength += word.length();
			}
		}
		return sb.toString();
	}
}
