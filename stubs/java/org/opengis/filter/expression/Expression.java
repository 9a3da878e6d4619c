/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.opengis.filter.expression;

public interface Expression {

	Object evaluate(Object object);
}
