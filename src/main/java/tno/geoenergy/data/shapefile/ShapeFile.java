/*
 * Loads a polygon shapefile through GeoTools and computes how its features overlap points, other
 * shapefiles or grid-cell polygons. initialize must run before the query methods, because it fills
 * the feature collection they all iterate. overlapPolygon is the core: it names each feature by
 * one attribute column, filters features by a comma-separated second column, and collects the
 * covered area per feature name in a ShapeFileOverlap. The gridCellOverlap methods and
 * gridCellOverlapFraction build a cell polygon and delegate to it. A static helper copies a
 * shapefile together with its sibling files.
 */
package tno.geoenergy.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import javax.vecmath.Vector3d;

import org.apache.commons.io.FileUtils;
import org.geotools.data.DataUtilities;
import org.geotools.data.FileDataStore;
import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.TopologyException;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;

import tno.geoenergy.gui.ProgressTracker;

/**
 * Read a ShapeFile and content
 */
public class ShapeFile {

    private String filePath;
    private FilterFactory2 filterFactory;
    private SimpleFeatureCollection features;
    private boolean consoleOutput = false;
    /**
     * Attribute column whose value names each feature in overlaps and console output; when null,
     * every feature is named NOTSPECIFIED.
     */
    private String nameAttributeCol;
    /**
     * Attribute column holding a comma-separated list that overlapPolygon matches against its
     * featureFilter; when null, every feature passes.
     */
    private String secondaryAttributeCol;
    private String outputName;
    public static final String NOTSPECIFIED = "not specified";
	private static final String ALL_AQUIFERS = "ALL_AQUIFERS";
    private static final double BUFFERSIZE = 0.01;     // buffer size used to extend feature geometries a tiny amount

    /**
     * Sibling file extensions that copy looks for next to a .shp file, including .shp itself.
     */
    public static final List<String> EXTENSIONS_LIST =
            Arrays.asList( new String[]{".shp", ".shx", ".dbf", ".prj", ".sbn", ".sbx", ".fbn", ".fbx", ".ain", ".aih", ".ixs", ".mxs", ".atx", ".cpg", ".qix"} );

    public ShapeFile(String filePath) {
        this(filePath,null);
    }

    public ShapeFile(String filePath, String nameAttributeCol) {
        this(filePath,nameAttributeCol,null);
    }

    public ShapeFile(String filePath, String nameAttributeCol, String outputName) {
        this(filePath,nameAttributeCol,outputName,null);
    }
    
    public ShapeFile(String filePath, String nameAttributeCol, String outputName, String secondaryAttributeCol) {
        this.filePath=filePath;
        this.nameAttributeCol = nameAttributeCol;
        this.secondaryAttributeCol = secondaryAttributeCol;
        // Without an explicit output name, the file path is used.
        this.outputName = outputName==null ? filePath : outputName;
        // The filter factory builds the spatial intersects filter in overlapShapefile.
        this.filterFactory = CommonFactoryFinder.getFilterFactory2( GeoTools.getDefaultHints() );
    }

    public void initialize() throws Exception {
        initialize(null);
    }

    public void initialize(ProgressTracker progresTracker) throws Exception {
        try {
            // The collection read here is kept in features and reused by every query; the store is
            // disposed in the finally block below.
            FileDataStore store = FileDataStoreFinder.getDataStore(new File(filePath));
            features = store.getFeatureSource().getFeatures();
            SimpleFeatureIterator it = features.features();
            try {
                // Only the first feature's geometry is checked for being a Polygon or
                // MultiPolygon. An empty file makes next() throw NoSuchElementException, which is
                // reported as an IOException.
                Object geometry = it.next().getDefaultGeometry();
                if (!((geometry instanceof MultiPolygon) || (geometry instanceof Polygon))) {
                    // Without a tracker a non-polygon file raises an IOException; with one, the
                    // error is only logged and initialize returns normally.
                    if (progresTracker==null) throw new IOException("Shapefile does not have 'Polygon' geometry: \n"
                            + filePath
                            +"\nIn QGIS a shapefile can be converted by: \n"
                            +"'Processing', 'Toolbox', 'Vector geometry', 'Polygonize'");
                    else progresTracker.setLogError("Shapefile does not have 'Polygon' geometry: " + filePath
                            + "\nIn QGIS a shapefile can be converted by: "
                            + "'Processing', 'Toolbox', 'Vector geometry', 'Polygonize'");
                }
            } catch (NoSuchElementException e) {
                e.printStackTrace();
                throw new IOException("Shapefile is empty: " + filePath, e);
            } finally {
                it.close();
                store.dispose();
            }
        } catch (TopologyException e) {
            e.printStackTrace();
            throw new IOException("Error reading shapefile: " + filePath, e);
        }
    }

    public void setAttributeName(String attributeName) {
        this.nameAttributeCol = attributeName;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setConsoleOutput(boolean consoleOutput) {
        this.consoleOutput = consoleOutput;
    }

    /**
     * Is the coord inside the shapefile
     * @param x x coordinate
     * @param y y coordinate
     * @return true if x,y is inside the shapefile
     * @throws Exception
     */
    public boolean containsPoint(double x, double y) throws Exception {
        // Wraps the point in a coordinate and delegates to the coordinate overload.
        return containsPoint(new Coordinate(x, y));
    }

    /**
     * Is the coord inside the shapefile
     * @param coord x,y coordinate
     * @return true if coord is inside the shapefile
     * @throws Exception
     */
    public boolean containsPoint(Coordinate coord) throws Exception {
        // Returns true as soon as one feature covers the point, which includes points on its
        // boundary; with no features the result is false.
        SimpleFeatureIterator it = features.features();
        try {
            while (it.hasNext()) {
                SimpleFeature feature = it.next();
                Geometry shapeGeom = (Geometry) feature.getDefaultGeometry();
                Geometry pointGeom = new GeometryFactory().createPoint(coord);
                if (shapeGeom.covers(pointGeom)) {
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            it.close();
        }
        return false;
    }

    public SimpleFeatureCollection getFeatures() {
        return features;
    }

    /**
     * Sums overlap areas between this file's features and the other file's intersecting features.
     * Each intersecting feature adds only its intersection area.
     */
    public double overlapShapefile(ShapeFile otherShapeFile) throws Exception {
        SimpleFeatureCollection otherFeatures = otherShapeFile.getFeatures();
        double sumOverlap = 0;
        SimpleFeatureIterator it = features.features();
        try {
            while (it.hasNext()) {
                SimpleFeature feature = it.next();
                Geometry outerGeom = (Geometry) feature.getDefaultGeometry();
                // The intersects filter targets the other file's geometry attribute by its local
                // name, so the two files may name that attribute differently.
                String geomName = otherFeatures.getSchema().getGeometryDescriptor().getLocalName();
                Filter filter = filterFactory.intersects(filterFactory.property(geomName), filterFactory.literal(outerGeom));
                SimpleFeatureCollection subOtherFeatures = otherFeatures.subCollection(filter);
                double area = outerGeom.getArea();
                SimpleFeatureIterator innerIt = subOtherFeatures.features();
                try {
                    // With several intersecting features each one's intersection area is added. In
                    // console mode each prints its share of this feature's area: an overlap of 50
                    // on an area of 200 prints 25.00%.
                    if (subOtherFeatures.size() > 1) {
                        while (innerIt.hasNext()) {
                            SimpleFeature feature2 = innerIt.next();
                            Geometry geom = (Geometry) feature2.getDefaultGeometry();
                            Geometry overlap = outerGeom.intersection(geom);
                            sumOverlap += overlap.getArea();
                            if (consoleOutput) {
                                double perc = overlap.getArea() / area * 100.0;
                                System.out.format("%6.2f%% of %s is in %s%n",
                                        perc, feature.getAttribute(nameAttributeCol), feature2.getAttribute(nameAttributeCol));
                            }
                        }
                    } else {
                        // Zero or one intersecting feature lands here; DataUtilities.first gives
                        // null for an empty sub-collection.
                        SimpleFeature f2 = DataUtilities.first(subOtherFeatures);
                        // no intersecting feature: nothing to add
                        if (f2 != null) {
                            sumOverlap += outerGeom.intersection((Geometry) f2.getDefaultGeometry()).getArea();
                            if (consoleOutput)System.out.println("100.00% of "+feature.getAttribute(nameAttributeCol)+ " is in "+f2.getAttribute(nameAttributeCol));
                        }
                    }
                } finally {
                    innerIt.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            it.close();
        }
        return sumOverlap;
    }

    public ShapeFileOverlap overlapPolygon(org.locationtech.jts.geom.Polygon polygon, String featureFilter) throws TopologyException, Exception {
        final ShapeFileOverlap overlap = new ShapeFileOverlap();
        SimpleFeatureIterator it = features.features();
        try {
            // Kept outside the loop so that error messages in the catch blocks can name the last
            // feature read.
            String featureName = "not initialized";
            while (it.hasNext()) {
                try {
                    SimpleFeature feature = it.next();
                    Geometry featureGeom = (Geometry) feature.getDefaultGeometry();
                    if(nameAttributeCol == null) {
                        featureName = NOTSPECIFIED;
                    } else  {
                        Object featureNameObject = feature.getAttribute(nameAttributeCol);
                        // A null attribute value is treated as a missing column and raised as an
                        // IOException, which the catch below rethrows unchanged.
                        if (featureNameObject == null) {
                            String errorMessage = "Error in shapefile: " +filePath+ "\n   Attribute column does not exist: " + nameAttributeCol;
                            IOException ioE = new IOException(errorMessage);
                            ioE.printStackTrace();
                            throw ioE;
                        }
                        featureName = featureNameObject.toString();
                    }
                    String featureAttribute;
                    if(secondaryAttributeCol == null) {
                        featureAttribute = NOTSPECIFIED;
                    } else  {
                        Object featureAttributeObject = feature.getAttribute(secondaryAttributeCol);
                        if (featureAttributeObject == null) {
                            String errorMessage = "Error in shapefile: " +filePath+ "\n   in feature: " + featureName + "\n      Attribute column does not exist: " + secondaryAttributeCol;
                            IOException ioE = new IOException(errorMessage);
                            ioE.printStackTrace();
                            throw ioE;
						}
						featureAttribute = featureAttributeObject.toString();
					}
					// Spaces are removed and the text uppercased before splitting, so "a, b"
					// becomes [A, B]; featureFilter is compared as given, so it must be uppercase
					// to match.
					List<String> featureList = Arrays.asList(featureAttribute.replaceAll(" ", "").toUpperCase().split(","));
					// A feature takes part when it has no secondary value, when no filter is
					// requested, when its list contains the filter, or when its list contains
					// ALL_AQUIFERS.
					if (featureAttribute.contentEquals(NOTSPECIFIED)
							|| featureFilter.contentEquals(NOTSPECIFIED) 
							|| featureList.contains(featureFilter)
							|| featureList.contains(ALL_AQUIFERS) ){
						// A feature covering the whole polygon is credited with the polygon
						// itself. Partial overlaps use the feature grown by BUFFERSIZE and
						// intersected with the polygon.
						if (featureGeom.covers(polygon)){
							overlap.addOverlap(featureName, polygon, featureAttribute);
						} else if (featureGeom.contains(polygon) || featureGeom.overlaps(polygon.getGeometryN(0)) || polygon.covers(featureGeom)) {
							overlap.addOverlap(featureName, featureGeom.buffer(BUFFERSIZE).intersection(polygon), featureAttribute);
						}
					}
					// Prints the area now stored under this feature name, or 0 when the feature
					// added nothing.
					if (consoleOutput) {
						double overlapM2 = 0;
						if (overlap.getOverlaps().containsKey(featureName)) overlapM2 = overlap.getOverlaps().get(featureName);
						System.out.format("%.0f m2 of polygon is in '%s'%n", overlapM2, featureName);
					}
                } catch(IOException ioe) {
                    throw ioe;
                } catch(TopologyException te) {
                    // The rethrown exception carries the file and feature name; the original
                    // exception is printed but not attached as its cause.
                    String errorMessage = "Error in shapefile: " +filePath+ "\n   Error in feature: " + featureName;
                    te.printStackTrace();
                    throw new TopologyException(errorMessage);
                } catch(Exception e) {
                    // Any other failure is wrapped in a plain Exception with the same file and
                    // feature context.
                    String errorMessage = "Error in shapefile: " +filePath+  "\n   Error in feature: " + featureName;
                    e.printStackTrace();
                    throw new Exception(errorMessage);
                }
            }
        } finally {
            it.close();
        }
        return overlap;
    }

    public ShapeFileOverlap gridCellOverlap(final double x, final double y, final double dx, final double dy) throws TopologyException, Exception {
        // Uses NOTSPECIFIED as the filter, so every feature is a candidate regardless of its
        // secondary attribute.
        return overlapPolygon(ShapeFileOverlap.createGridCellPolygon(x, y, dx, dy), NOTSPECIFIED);
	}

	public ShapeFileOverlap gridCellOverlap(final double x, final double y, final double dx, final double dy, final String featureFilter) throws TopologyException, Exception {
        return overlapPolygon(ShapeFileOverlap.createGridCellPolygon(x, y, dx, dy), featureFilter);
	}

	/**
	 * Returns the covered fraction of the cell: a total overlap of 250000 in a 1000 by 1000 cell
	 * gives 0.25.
	 */
	public double gridCellOverlapFraction(final Vector3d[] vectors) throws TopologyException, Exception {
        Polygon cellPolygon = ShapeFileOverlap.createGridCellPolygon(vectors);
        ShapeFileOverlap overlap = overlapPolygon(cellPolygon, NOTSPECIFIED);
		return overlap.getTotalOverlap()/cellPolygon.getArea();
	}

	public static void copy (final String filePathString, final String destFilePathString) throws Exception {
		// Only the source .shp must exist; missing sibling files are skipped.
		if (!new File(filePathString).exists()) throw new IOException("File not found:\n" + filePathString);
		for (String ext : EXTENSIONS_LIST) {
			// String.replace changes every ".shp" in the path, not only the extension, in both
			// source and destination.
			File file = new File(filePathString.replace(".shp", ext));
			if (file.exists()) {
				File destFile = new File(destFilePathString.replace(".shp", ext));
				FileUtils.copyFile(file, destFile);
			}
		}
	}

// test functions **************************************************************

    public static void main(String args[]) {
        System.out.println("start");
        Long start = System.currentTimeMillis();
        
        String dirString = "C:\\Users\\sampleuser\\Documents\\Projects\\InputData\\";
        String fileNameString = "natura2000.shp";
        // The test queries three 1000 by 1000 grid cells at fixed coordinates.
        int x = 165000;
        int y = 405000;
        int dxdy = 1000;
        
        System.out.println("create shape file: "+new File(dirString+fileNameString).getName());
        
        ShapeFile shapeFile = new ShapeFile(dirString+fileNameString, null, "output_filename");
        try {
            shapeFile.initialize();
            shapeFile.setConsoleOutput(true);
        
			System.out.println( "get overlap1" );
		    ShapeFileOverlap shapeOverlap = shapeFile.gridCellOverlap(x, y, dxdy, dxdy);
            System.out.println( "get total overlap" );
            // Dividing by dxdy twice turns the overlap area into a fraction of the cell area.
            double overlap = shapeOverlap.getTotalOverlap()/dxdy/dxdy;
            System.out.println("overlap: "+overlap);
            
            x = 183000;
            y = 449000;
			System.out.println( "get overlap2" );
		    ShapeFileOverlap shapeOverlap2 = shapeFile.gridCellOverlap(x, y, dxdy, dxdy);
            System.out.println( "get total overlap" );
            double overlap2 = shapeOverlap2.getTotalOverlap()/dxdy/dxdy;
            System.out.println("overlap: "+overlap2);
            
            x = 143000;
            y = 506000;
			System.out.println( "get overlap3" );
		    ShapeFileOverlap shapeOverlap3 = shapeFile.gridCellOverlap(x, y, dxdy, dxdy);
            System.out.println( "get total overlap" );
            double overlap3 = shapeOverlap3.getTotalOverlap()/dxdy/dxdy;
            System.out.println("overlap: "+overlap3);
            
        } catch (TopologyException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Long elapsed = System.currentTimeMillis() - start;
        // Hours are whole hours, minutes and seconds wrap at 60: 3725000 ms prints 1h : 02m : 05s.
        System.out.println("FINISHED - " + String.format("calculation time:  %dh : %02dm : %02ds",
                (int) (elapsed / (3600 * 1000)),
                (int) (elapsed / (60 * 1000) % 60),
                (int) (elapsed / 1000) % 60));
    }
}
