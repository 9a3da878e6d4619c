/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.coverage.grid;

import org.opengis.coverage.grid.GridCoordinates;

/**
 * A pixel: column x, row y (row 0 at the top).
 */
public class GridCoordinates2D implements GridCoordinates {

	public final int x;
	public final int y;

	public GridCoordinates2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public int getCoordinateValue(int dimension) {
		return dimension == 0 ? x : y;
	}
}
