package tno.geoenergy.projection;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;

import com.jhlabs.map.proj.Projection;

/**
 * Projects points between longitude/latitude degrees and a map projection, through proj4j.
 */
public class TnoProjectionFactory {

	/**
	 * Returns {xs, ys}: inverse false takes lon/lat degrees to the projection, true goes back.
	 * The projection is one from ProjectionConverter.getProjection (named "EPSG:code") or else
	 * one described by its PROJ.4 parameters.
	 */
	public static double[][] convert(Projection projection, double[] x, double[] y, boolean inverse) {
		CRSFactory factory = new CRSFactory();
		String name = projection.getName();
		CoordinateReferenceSystem crs = name != null && name.startsWith("EPSG:") ? factory.createFromName(name)
				: factory.createFromParameters(null, projection.getPROJ4Description());
		CoordinateReferenceSystem ll = crs.createGeographic();
		CoordinateTransformFactory tf = new CoordinateTransformFactory();
		CoordinateTransform t = inverse ? tf.createTransform(crs, ll) : tf.createTransform(ll, crs);
		double[][] result = new double[2][x.length];
		for (int i = 0; i < x.length; i++) {
			double[] xy = ProjectionConverter.transform(t, x[i], y[i]);
			result[0][i] = xy[0];
			result[1][i] = xy[1];
		}
		return result;
	}
}
