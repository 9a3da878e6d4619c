/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.data;

import java.io.File;
import java.io.IOException;

public class FileDataStoreFinder {

	/**
	 * A store for an ESRI shapefile (.shp with the .dbf beside it).
	 */
	public static FileDataStore getDataStore(File file) throws IOException {
		return new FileDataStore(file);
	}
}
