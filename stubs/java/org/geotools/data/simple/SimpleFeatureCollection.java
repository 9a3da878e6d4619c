/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.data.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

public class SimpleFeatureCollection {

	private final List<SimpleFeature> features;
	private final String geometryName;

	public SimpleFeatureCollection(List<SimpleFeature> features, String geometryName) {
		this.features = features;
		this.geometryName = geometryName;
	}

	public SimpleFeatureIterator features() {
		return new SimpleFeatureIterator(features.iterator());
	}

	/**
	 * The features the filter accepts.
	 */
	public SimpleFeatureCollection subCollection(Filter filter) {
		List<SimpleFeature> selected = new ArrayList<>();
		for (SimpleFeature feature : features)
			if (filter.evaluate(feature))
				selected.add(feature);
		return new SimpleFeatureCollection(selected, geometryName);
	}

	public int size() {
		return features.size();
	}

	/**
	 * Built from the geometry attribute name alone, whereas a GeoTools schema also describes every
	 * attribute.
	 */
	public SimpleFeatureType getSchema() {
		return new SimpleFeatureType(geometryName);
	}
}
