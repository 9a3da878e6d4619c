/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.feature.type;

public class GeometryDescriptor {

	private final String localName;

	public GeometryDescriptor(String localName) {
		this.localName = localName;
	}

	public String getLocalName() {
		return localName;
	}
}
