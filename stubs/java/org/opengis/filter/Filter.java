/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.filter;

public interface Filter {

	boolean evaluate(Object object);
}
