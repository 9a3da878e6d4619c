/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.feature.simple;

import java.util.Map;

/**
 * One record: its attribute values by column name, the geometry among them.
 */
public class SimpleFeature {

	private final String id;
	private final Map<String, Object> values;
	private final String geometryName;

	public SimpleFeature(String id, Map<String, Object> values, String geometryName) {
		this.id = id;
		this.values = values;
		this.geometryName = geometryName;
	}

	public Object getDefaultGeometry() {
		return values.get(geometryName);
	}

	/**
	 * The value of a column, null when there is no such column.
	 */
	public Object getAttribute(String name) {
		return values.get(name);
	}

	@Override
	public String toString() {
		return id;
	}
}
