/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.factory;

public class GeoTools {

	public static Hints getDefaultHints() {
		return new Hints();
	}
}
