/*
 * Holds one proj4j transform between two EPSG systems, and the x and y arrays given at
 * construction. getTransformedCoords converts every point and keeps the result, which
 * getCoordinates reuses and computes on its first call. transformCoordinates converts a single
 * point without touching that result. The static createTransform and transform are also used by
 * UTM2RD and TnoProjectionFactory.
 */
package tno.geoenergy.projection;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import com.jhlabs.map.proj.Projection;

/**
 * Converts points between two coordinate systems given by EPSG code; the maths is proj4j's.
 */
public class ProjectionConverter {

	public static final int LL84 = 4326;
	public static final int WEBMERCATOR = 3857;
	public static final int RD = 28992;
	public static final int UTM31N = 32631;

	private static final CRSFactory CRS_FACTORY = new CRSFactory();
	private static final CoordinateTransformFactory TRANSFORM_FACTORY = new CoordinateTransformFactory();

	private final CoordinateTransform transform;
	private final double[] x;
	private final double[] y;
	private double[][] transformed;

	public ProjectionConverter(int epsgSrc, int epsgDst, double[] x, double[] y) {
		this.transform = createTransform(epsgSrc, epsgDst);
		this.x = x;
		this.y = y;
	}

	static CoordinateTransform createTransform(int epsgSrc, int epsgDst) {
		// proj4j looks the systems up by name, so a code such as 28992 becomes "EPSG:28992".
		return TRANSFORM_FACTORY.createTransform(CRS_FACTORY.createFromName("EPSG:" + epsgSrc),
				CRS_FACTORY.createFromName("EPSG:" + epsgDst));
	}

	static double[] transform(CoordinateTransform t, double x, double y) {
		ProjCoordinate out = new ProjCoordinate();
		// Calls on one transform run one at a time, since UTM2RD keeps its transforms in static
		// fields that any caller shares.
		synchronized (t) {
			// proj4j takes x first; for latitude/longitude systems x is the longitude.
			t.transform(new ProjCoordinate(x, y), out);
		}
		return new double[] { out.x, out.y };
	}

	/**
	 * Transforms all points given to the constructor; element i is {x, y} of point i.
	 */
	public double[][] getTransformedCoords() {
		// Each call converts all points again and replaces the kept result.
		transformed = new double[x.length][];
		for (int i = 0; i < x.length; i++)
			transformed[i] = transform(transform, x[i], y[i]);
		return transformed;
	}

	public double[] getCoordinates(int i) {
		// The first call fills transformed; i must lie within the constructor's arrays.
		if (transformed == null)
			getTransformedCoords();
		return transformed[i];
	}

	public float[] transformCoordinates(double x, double y) {
		double[] xy = transform(transform, x, y);
		// The result is narrowed to float, so large map coordinates lose their finer digits.
		return new float[] { (float) xy[0], (float) xy[1] };
	}

	public static ProjectionConverter LL2WebMercartor(double[] x, double[] y) {
		return new ProjectionConverter(LL84, WEBMERCATOR, x, y);
	}

	public static ProjectionConverter webMercartor2LL(double[] x, double[] y) {
		return new ProjectionConverter(WEBMERCATOR, LL84, x, y);
	}

	public static ProjectionConverter utm31n2WebMercartor(double[] x, double[] y) {
		return new ProjectionConverter(UTM31N, WEBMERCATOR, x, y);
	}

	public static ProjectionConverter webMercartor2utm31n(double[] x, double[] y) {
		return new ProjectionConverter(WEBMERCATOR, UTM31N, x, y);
	}

	/**
	 * A projection named "EPSG:code", for TnoProjectionFactory.convert.
	 */
	public static Projection getProjection(int epsg) {
		// Only the name is set; TnoProjectionFactory.convert sees the "EPSG:" prefix and builds
		// the system from that name.
		Projection projection = new Projection() {
		};
		projection.setName("EPSG:" + epsg);
		return projection;
	}
}
