/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.data;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

public class DataUtilities {

	/**
	 * The first feature, or null for an empty collection.
	 */
	public static SimpleFeature first(SimpleFeatureCollection collection) {
		SimpleFeatureIterator it = collection.features();
		return it.hasNext() ? it.next() : null;
	}
}
