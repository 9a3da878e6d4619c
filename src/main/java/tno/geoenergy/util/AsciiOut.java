package tno.geoenergy.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Fixed-width number formatting: a DecimalFormat pattern with US symbols, right-aligned in a
 * field of the given width (longer numbers are not cut).
 */
public class AsciiOut {

	private final DecimalFormat format;
	private final int width;

	public AsciiOut(String pattern, int width) {
		this.format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		this.width = width;
	}

	public String format(double value) {
		String s = format.format(value);
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++)
			sb.append(' ');
		return sb.append(s).toString();
	}
}
