/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.feature.simple;

import org.opengis.feature.type.GeometryDescriptor;

public class SimpleFeatureType {

	private final String geometryName;

	public SimpleFeatureType(String geometryName) {
		this.geometryName = geometryName;
	}

	public GeometryDescriptor getGeometryDescriptor() {
		return new GeometryDescriptor(geometryName);
	}
}
