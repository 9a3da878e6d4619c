/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.geometry;

/**
 * The outer edges of a raster in map coordinates.
 */
public class Envelope {

	private final DirectPosition lower;
	private final DirectPosition upper;

	public Envelope(DirectPosition lower, DirectPosition upper) {
		this.lower = lower;
		this.upper = upper;
	}

	public DirectPosition getLowerCorner() {
		return lower;
	}

	public DirectPosition getUpperCorner() {
		return upper;
	}
}
