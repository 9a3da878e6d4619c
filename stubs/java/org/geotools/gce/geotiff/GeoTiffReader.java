/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.gce.geotiff;

import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;

import org.geotools.coverage.grid.GridCoordinates2D;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.factory.Hints;
import org.opengis.coverage.grid.GridEnvelope;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.Envelope;

/**
 * Reads the first image of a GeoTIFF with the JDK's TIFF reader. The map position comes from the
 * ModelTiepoint (33922) and ModelPixelScale (33550) tags; the envelope is that of the pixel edges.
 */
public class GeoTiffReader {

	private static final int MODEL_PIXEL_SCALE = 33550;
	private static final int MODEL_TIEPOINT = 33922;

	private final Raster raster;
	private final Envelope envelope;

	public GeoTiffReader(Object input, Hints hints) throws IOException {
		File file = input instanceof File ? (File) input : new File(input.toString());
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
		if (!readers.hasNext())
			throw new IOException("no TIFF reader");
		ImageReader reader = readers.next();
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			if (in == null)
				throw new IOException("cannot open " + file);
			reader.setInput(in);
			raster = reader.canReadRaster() ? reader.readRaster(0, null) : reader.read(0).getRaster();
			TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
			TIFFField scale = dir.getTIFFField(MODEL_PIXEL_SCALE);
			TIFFField tie = dir.getTIFFField(MODEL_TIEPOINT);
			if (scale == null || tie == null)
				throw new IOException("no GeoTIFF tie point and pixel scale in " + file);
			double[] s = scale.getAsDoubles();
			double[] t = tie.getAsDoubles();
			double xlow = t[3] - t[0] * s[0];
			double yhigh = t[4] + t[1] * s[1];
			envelope = new Envelope(new DirectPosition(xlow, yhigh - raster.getHeight() * s[1]),
					new DirectPosition(xlow + raster.getWidth() * s[0], yhigh));
		} finally {
			reader.dispose();
		}
	}

	public GridEnvelope getOriginalGridRange() {
		return new GridEnvelope(new GridCoordinates2D(raster.getWidth() - 1, raster.getHeight() - 1));
	}

	public Envelope getOriginalEnvelope() {
		return envelope;
	}

	public int getGridCoverageCount() {
		return 1;
	}

	public GridCoverage2D read(Object[] parameters) throws IOException {
		return new GridCoverage2D(raster);
	}

	/** Nothing to release: the file is closed once it is read. */
	public void dispose() {
	}
}
