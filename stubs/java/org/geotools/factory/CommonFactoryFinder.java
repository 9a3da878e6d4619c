/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.factory;

import org.opengis.filter.FilterFactory2;

public class CommonFactoryFinder {

	public static FilterFactory2 getFilterFactory2(Hints hints) {
		return new FilterFactory2();
	}
}
