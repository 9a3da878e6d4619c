/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.data.simple;

import java.util.Iterator;

import org.opengis.feature.simple.SimpleFeature;

public class SimpleFeatureIterator {

	private final Iterator<SimpleFeature> iterator;

	SimpleFeatureIterator(Iterator<SimpleFeature> iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	/**
	 * Throws NoSuchElementException when no feature is left.
	 */
	public SimpleFeature next() {
		return iterator.next();
	}

	public void close() {
	}
}
