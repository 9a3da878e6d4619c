/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.GeometryFactory;

public class JTSFactoryFinder {

	public static GeometryFactory getGeometryFactory() {
		return new GeometryFactory();
	}
}
