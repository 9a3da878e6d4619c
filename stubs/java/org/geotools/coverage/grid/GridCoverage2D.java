/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.coverage.grid;

import java.awt.image.Raster;

public class GridCoverage2D {

	private final Raster raster;

	public GridCoverage2D(Raster raster) {
		this.raster = raster;
	}

	/**
	 * The band values of a pixel, as many as dest holds.
	 */
	public double[] evaluate(GridCoordinates2D pixel, double[] dest) {
		int n = Math.min(dest.length, raster.getNumBands());
		for (int band = 0; band < n; band++)
			dest[band] = raster.getSampleDouble(raster.getMinX() + pixel.x, raster.getMinY() + pixel.y, band);
		return dest;
	}
}
