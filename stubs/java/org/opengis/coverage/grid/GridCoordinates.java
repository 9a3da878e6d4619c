/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.coverage.grid;

public interface GridCoordinates {

	int getCoordinateValue(int dimension);
}
