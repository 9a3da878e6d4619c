package tno.geoenergy.data.shapefile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

import org.geotools.geometry.jts.JTSFactoryFinder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

/**
 * Class that holds a set of overlapping geometries
 * and the accompanying overlap areas that were calculated.
 */
public class ShapeFileOverlap
{
	/**
	 * Every added geometry is kept in insertion order, including several for one feature name, so
	 * that getTotalOverlapGeometry can union them later.
	 */
	List<Geometry> overlappingGeometries;
    
    /** Holds overlapping geometry areas */
    private Map<String, Double> overlaps = new HashMap<String, Double>();
    /** Holds secondary attributes per feature */
    private Map<String, String> secondaryAttributes = new HashMap<String, String>();
    
    GeometryFactory geometryFactory;
	
	public ShapeFileOverlap()
	{
		overlappingGeometries = new ArrayList<Geometry>();
		geometryFactory = JTSFactoryFinder.getGeometryFactory();
	}

	/**
	 * Adds a geometry and it's accompanying feature name to the set of overlap areas. 
	 * @param feature A name for the found feature
	 * @param overlapGeom The overlapping geometry
	 */
	public void addOverlap(String feature, Geometry overlapGeom)
	{
		addOverlap(feature, overlapGeom, null);
	}

	/**
	 * Adds a geometry and it's accompanying feature name to the set of overlap areas.
	 * @param featureName A name for the found feature
	 * @param overlapGeom The overlapping geometry
	 * @param secondaryAttribute A secondary attribute (will be saved in a second map)
	 */
	public void addOverlap(String featureName, Geometry overlapGeom, String secondaryAttribute)
	{
		overlappingGeometries.add(overlapGeom);
		
        // Areas add up per feature name: pieces of area 3 and 4 under "A" store 7. The pieces are
        // summed rather than unioned, so any area shared between pieces of one feature counts
        // twice.
        double prevOverlap = (overlaps.containsKey(featureName)) ? overlaps.get(featureName) : 0;
        overlaps.put(featureName, prevOverlap + overlapGeom.getArea());
		
		// A null secondary attribute leaves the secondary map unchanged.
		if (secondaryAttribute!=null && !secondaryAttributes.containsKey(featureName))
			secondaryAttributes.put(featureName, secondaryAttribute);
	}
	
	/** Returns the overlap area for each feature */
	public Map<String, Double> getOverlaps()
	{
		// This returns the live map, so changes made by the caller change this object.
		return overlaps;
	}
	
	/** Returns the secondary attribute for each feature */
	public Map<String, String> getSecondaryAttributes()
	{
		return secondaryAttributes;
	}
	
	/** Returns the total overlap between all the geometries, i.e. the area
	 * of the union of all overlapping geometries, or 0 if there are none.
	 */
	public double getTotalOverlap()
	{
		Geometry allGeom = getTotalOverlapGeometry();
		return (allGeom==null) ? 0.0 : allGeom.getArea();
	}
	
	/** Returns all intersecting geometries combined into one large one.  
	 */
	public Geometry getTotalOverlapGeometry()
	{
		Geometry allGeom = null;
        for (Geometry overlappingGeom : overlappingGeometries)
        	allGeom = (allGeom == null) ? geometryFactory.createGeometry(overlappingGeom) : allGeom.union(overlappingGeom);
        return allGeom;
	}

   /**
    * Makes a grid cell rectangle based on a center point and cell size.
    * @param x center x
    * @param y center y
    * @param dx grid size
    * @param dy grid size
    * @return the cell polygon
    */
   public static Polygon createGridCellPolygon(double x, double y, double dx, double dy)
   {  
       GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
      
       // The first corner is repeated to close the ring, as a JTS LinearRing requires. For x=0,
       // y=0, dx=2, dy=4 the corners run from (-1,-2) to (1,2), giving area 8.
       Coordinate[] coords  =   new Coordinate[] {
                 new Coordinate(x-dx/2, y-dy/2), 
                 new Coordinate(x+dx/2, y-dy/2), 
                 new Coordinate(x+dx/2, y+dy/2), 
                 new Coordinate(x-dx/2, y+dy/2), 
                 new Coordinate(x-dx/2, y-dy/2)
             };

       LinearRing ring = geometryFactory.createLinearRing( coords );
       LinearRing holes[] = null; // use LinearRing[] to represent holes
       Polygon polygon = geometryFactory.createPolygon(ring, holes);
       return polygon; 
   }   
    
   /**
    * Makes a grid cell rectangle based on the corner points
    * @param vectors the four corner points
    * @return the cell polygon
    */
   public static Polygon createGridCellPolygon(Vector3d []vectors)
   {  
       GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
      
       // The four corners must be given in order around the cell, not diagonally, and at least
       // four vectors are needed. z values are dropped.
       Coordinate[] coords  =   new Coordinate[] {
                 new Coordinate(vectors[0].x, vectors[0].y), 
                 new Coordinate(vectors[1].x, vectors[1].y), 
                 new Coordinate(vectors[2].x, vectors[2].y), 
                 new Coordinate(vectors[3].x, vectors[3].y), 
                 new Coordinate(vectors[0].x, vectors[0].y)
             };

       LinearRing ring = geometryFactory.createLinearRing( coords );
       LinearRing holes[] = null; // use LinearRing[] to represent holes
       Polygon polygon = geometryFactory.createPolygon(ring, holes);
       return polygon; 
   }   
   
}
