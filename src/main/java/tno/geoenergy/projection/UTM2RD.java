/*
 * Converts single points between UTM zone 31N, RD, latitude/longitude and Web Mercator through
 * transforms built by ProjectionConverter. Each direction has its own transform.
 */
package tno.geoenergy.projection;

import org.locationtech.proj4j.CoordinateTransform;

/**
 * Point conversions between UTM zone 31N (WGS84), Dutch RD New, WGS84 latitude/longitude and
 * Web Mercator. Every method returns {x, y}.
 */
public class UTM2RD {

	/**
	 * Built once when the class loads and shared by every caller; ProjectionConverter.transform
	 * locks each one while it is in use.
	 */
	private static final CoordinateTransform UTM_RD = ProjectionConverter.createTransform(ProjectionConverter.UTM31N, ProjectionConverter.RD);
	private static final CoordinateTransform RD_UTM = ProjectionConverter.createTransform(ProjectionConverter.RD, ProjectionConverter.UTM31N);
	private static final CoordinateTransform LL_UTM = ProjectionConverter.createTransform(ProjectionConverter.LL84, ProjectionConverter.UTM31N);
	private static final CoordinateTransform UTM_WM = ProjectionConverter.createTransform(ProjectionConverter.UTM31N, ProjectionConverter.WEBMERCATOR);
	private static final CoordinateTransform WM_UTM = ProjectionConverter.createTransform(ProjectionConverter.WEBMERCATOR, ProjectionConverter.UTM31N);

	public static double[] convert2RD(double x, double y) {
		return ProjectionConverter.transform(UTM_RD, x, y);
	}

	/**
	 * utm2rd true: UTM to RD; false: RD to UTM.
	 */
	public static double[] convert2RD(double x, double y, boolean utm2rd) {
		// With false the arguments are taken as RD x and y, not UTM.
		return utm2rd ? convert2RD(x, y) : convert2UTM(x, y);
	}

	public static double[] convert2UTM(double xRD, double yRD) {
		return ProjectionConverter.transform(RD_UTM, xRD, yRD);
	}

	public static double[] convertLatLong2UTM(double lat, double lon) {
		// The arguments come as latitude then longitude, but proj4j wants longitude as x, so they
		// are passed swapped.
		return ProjectionConverter.transform(LL_UTM, lon, lat);
	}

	public static double[] convertUTM2WebMercator(double x, double y) {
		return ProjectionConverter.transform(UTM_WM, x, y);
	}

	public static double[] convertWebMercator2UTM(double x, double y) {
		return ProjectionConverter.transform(WM_UTM, x, y);
	}
}
