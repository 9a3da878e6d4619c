/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.geometry;

public class DirectPosition {

	private final double[] coordinate;

	public DirectPosition(double... coordinate) {
		this.coordinate = coordinate;
	}

	public double[] getCoordinate() {
		return coordinate.clone();
	}
}
