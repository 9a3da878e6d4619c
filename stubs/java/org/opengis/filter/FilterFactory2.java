/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.filter;

import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.expression.Expression;

public class FilterFactory2 {

	/**
	 * The value of a feature's attribute.
	 */
	public Expression property(String name) {
		return object -> ((SimpleFeature) object).getAttribute(name);
	}

	public Expression literal(Object value) {
		return object -> value;
	}

	/**
	 * Accepts a feature when both geometries are there and intersect.
	 */
	public Filter intersects(Expression geometry1, Expression geometry2) {
		return object -> {
			Object g1 = geometry1.evaluate(object);
			Object g2 = geometry2.evaluate(object);
			return g1 instanceof Geometry && g2 instanceof Geometry && ((Geometry) g1).intersects((Geometry) g2);
		};
	}
}
