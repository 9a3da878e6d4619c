/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.coverage.grid;

/**
 * A range of pixel indices; the high corner is inclusive.
 */
public class GridEnvelope {

	private final GridCoordinates high;

	public GridEnvelope(GridCoordinates high) {
		this.high = high;
	}

	public GridCoordinates getHigh() {
		return high;
	}
}
