package tno.geoenergy.util;

/**
 * Array helpers.
 */
public class ArrayUtil {

	/**
	 * a followed by b; either may be null.
	 */
	public static double[] concatDoubles(double[] a, double[] b) {
		if (a == null)
			return b == null ? null : b.clone();
		if (b == null)
			return a.clone();
		double[] r = new double[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
