package galmedex.model;

/**
 * this is a global variable to indicate the maximum number of nods of all tables
 * three and higher dimensional
 *
 */

public class MaxNodes {
	
	
	/**
	 * Every array from getGeotar and getiGeotar gets this length, so changing it resizes all of
	 * them.
	 */
	public static int MAXNODES = 3000000;
	
}
