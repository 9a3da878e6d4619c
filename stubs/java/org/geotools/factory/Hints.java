/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.factory;

import java.util.HashMap;

public class Hints extends HashMap<Hints.Key, Object> {

	private static final long serialVersionUID = 1L;

	public static class Key {
		private final String name;

		public Key(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static final Key FORCE_LONGITUDE_FIRST_AXIS_ORDER = new Key("FORCE_LONGITUDE_FIRST_AXIS_ORDER");

	public Hints() {
	}

	public Hints(Key key, Object value) {
		put(key, value);
	}
}
