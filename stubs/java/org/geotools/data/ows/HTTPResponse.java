/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.data.ows;

/**
 * The answer to an HTTP request; the project's HTTPClient_2 only names the type.
 */
public interface HTTPResponse {
}
