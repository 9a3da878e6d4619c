/* Stand-in for the GeoTools/OpenGIS library (not served here): only the members this project calls. */
package org.geotools.data;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Reads a shapefile: the geometries of the .shp (points, polylines, polygons; Z and M values are
 * dropped) into JTS, and the attributes of the .dbf (dBASE III) when it is there.
 */
public class FileDataStore {

	public static final String GEOMETRY_NAME = "the_geom";

	private final SimpleFeatureCollection features;

	FileDataStore(File shp) throws IOException {
		List<Geometry> geometries = readShp(shp);
		File dbf = new File(shp.getPath().replaceAll("(?i)\\.shp$", ".dbf"));
		List<Map<String, Object>> attributes = dbf.exists() ? readDbf(dbf) : new ArrayList<>();
		List<SimpleFeature> list = new ArrayList<>();
		for (int i = 0; i < geometries.size(); i++) {
			Map<String, Object> values = i < attributes.size() ? attributes.get(i) : new LinkedHashMap<>();
			values.put(GEOMETRY_NAME, geometries.get(i));
			list.add(new SimpleFeature(shp.getName() + "." + (i + 1), values, GEOMETRY_NAME));
		}
		features = new SimpleFeatureCollection(list, GEOMETRY_NAME);
	}

	public SimpleFeatureSource getFeatureSource() {
		return new SimpleFeatureSource(features);
	}

	/**
	 * This does nothing here; in GeoTools dispose releases the store's resources, while this stub
	 * reads both files whole in its constructor.
	 */
	public void dispose() {
	}

	private static List<Geometry> readShp(File shp) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
		if (b.limit() < 100 || b.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994)
			throw new IOException("not a shapefile: " + shp);
		GeometryFactory gf = new GeometryFactory();
		List<Geometry> result = new ArrayList<>();
		int pos = 100;
		while (pos + 8 <= b.limit()) {
			int length = b.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
			b.order(ByteOrder.LITTLE_ENDIAN).position(pos + 8);
			result.add(readShape(b, gf));
			pos += 8 + length;
		}
		return result;
	}

	private static Geometry readShape(ByteBuffer b, GeometryFactory gf) throws IOException {
		int type = b.getInt();
		switch (type) {
		case 0:
			return null;
		case 1: case 11: case 21:
			// Only x and y are read, and the rest of the record is skipped by length; GeoTools
			// keeps the Z of PointZ records.
			return gf.createPoint(new Coordinate(b.getDouble(), b.getDouble()));
		case 3: case 13: case 23: case 5: case 15: case 25:
			b.position(b.position() + 32);
			int nparts = b.getInt();
			int npoints = b.getInt();
			int[] start = new int[nparts + 1];
			for (int i = 0; i < nparts; i++)
				start[i] = b.getInt();
			start[nparts] = npoints;
			Coordinate[][] parts = new Coordinate[nparts][];
			for (int i = 0; i < nparts; i++) {
				parts[i] = new Coordinate[start[i + 1] - start[i]];
				for (int k = 0; k < parts[i].length; k++)
					parts[i][k] = new Coordinate(b.getDouble(), b.getDouble());
			}
			return type % 10 == 3 ? lines(parts, gf) : polygons(parts, gf);
		// Multipoint records (types 8, 18, 28) end here with an IOException, where GeoTools reads
		// them.
		default:
			throw new IOException("shape type not read: " + type);
		}
	}

	private static Geometry lines(Coordinate[][] parts, GeometryFactory gf) {
		LineString[] lines = new LineString[parts.length];
		for (int i = 0; i < parts.length; i++)
			lines[i] = gf.createLineString(parts[i]);
		return gf.createMultiLineString(lines);
	}

	/**
	 * Clockwise rings are outer rings, counter-clockwise ones holes of the outer ring holding them.
	 */
	private static Geometry polygons(Coordinate[][] parts, GeometryFactory gf) {
		List<LinearRing> shells = new ArrayList<>();
		List<List<LinearRing>> holes = new ArrayList<>();
		List<LinearRing> loose = new ArrayList<>();
		for (Coordinate[] part : parts) {
			LinearRing ring = gf.createLinearRing(part);
			if (Orientation.isCCW(part)) {
				loose.add(ring);
			} else {
				shells.add(ring);
				holes.add(new ArrayList<>());
			}
		}
		for (LinearRing hole : loose) {
			int k = 0;
			while (k < shells.size() && !gf.createPolygon(shells.get(k)).contains(hole))
				k++;
			if (k < shells.size()) {
				holes.get(k).add(hole);
			} else {
				shells.add(hole);
				holes.add(new ArrayList<>());
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int i = 0; i < polygons.length; i++)
			polygons[i] = gf.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
		return gf.createMultiPolygon(polygons);
	}

	private static List<Map<String, Object>> readDbf(File dbf) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int nrecords = b.getInt(4);
		int headerLength = b.getShort(8) & 0xffff;
		int recordLength = b.getShort(10) & 0xffff;
		List<String> names = new ArrayList<>();
		List<Character> types = new ArrayList<>();
		List<Integer> lengths = new ArrayList<>();
		List<Integer> decimals = new ArrayList<>();
		for (int p = 32; p + 32 <= headerLength && b.get(p) != 0x0D; p += 32) {
			int n = 0;
			while (n < 11 && b.get(p + n) != 0)
				n++;
			names.add(new String(b.array(), p, n, StandardCharsets.ISO_8859_1).trim());
			types.add((char) b.get(p + 11));
			lengths.add(b.get(p + 16) & 0xff);
			decimals.add(b.get(p + 17) & 0xff);
		}
		List<Map<String, Object>> records = new ArrayList<>();
		for (int r = 0; r < nrecords; r++) {
			int p = headerLength + r * recordLength + 1;
			Map<String, Object> values = new LinkedHashMap<>();
			for (int f = 0; f < names.size(); f++) {
				String s = new String(b.array(), p, lengths.get(f), StandardCharsets.ISO_8859_1).trim();
				values.put(names.get(f), value(s, types.get(f), decimals.get(f)));
				p += lengths.get(f);
			}
			records.add(values);
		}
		return records;
	}

	private static Object value(String s, char type, int decimals) {
		if (type == 'N' || type == 'F') {
			if (s.isEmpty() || s.startsWith("*"))
				return null;
			return decimals == 0 && !s.contains(".") ? (Object) Long.valueOf(s) : (Object) Double.valueOf(s);
		}
		if (type == 'L')
			return s.isEmpty() || s.equals("?") ? null : "TtYy".indexOf(s.charAt(0)) >= 0;
		// Date fields ('D') stay strings here, whereas GeoTools gives them as dates.
		return s;
	}
}
