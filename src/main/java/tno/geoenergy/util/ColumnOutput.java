package tno.geoenergy.util;

import java.util.Locale;

/**
 * Left-aligned text columns of a fixed width for plain-text tables.
 */
public class ColumnOutput {

	public static final int WIDTH = 30;

	public static String toColumn(String s) {
		return String.format("%-" + WIDTH + "s", s);
	}

	public static String toColumn(int i) {
		return toColumn(Integer.toString(i));
	}

	public static String toColumn(double d, int decimals) {
		return toColumn(String.format(Locale.US, "%." + decimals + "f", d));
	}
}
