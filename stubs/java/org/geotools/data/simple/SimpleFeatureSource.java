/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.data.simple;

import java.io.IOException;

public class SimpleFeatureSource {

	private final SimpleFeatureCollection features;

	public SimpleFeatureSource(SimpleFeatureCollection features) {
		this.features = features;
	}

	public SimpleFeatureCollection getFeatures() throws IOException {
		return features;
	}
}
