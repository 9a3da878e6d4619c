/*
 * A straight pillar from a top point p1 to a bottom point p2. It gives the point on the pillar at
 * a given depth by linear interpolation, using the fraction (z - p1.z) / (p2.z - p1.z) along
 * p1→p2. It also collects the four pillars around a cell column, writes the two endpoints to a
 * text file with z negated, and compares two lines within a tolerance.
 */
package tno.geoenergy.data.eclipsegrid;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public class CoordLine implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Point3d p1 = null;
	public Point3d getP1() {
		return p1;
	}

	public Point3d getP2() {
		return p2;
	}

	public Point3d p2 = null;
	
	public CoordLine(double x1,double y1,double z1,  double x2, double y2, double z2){
		p1 = new Point3d(x1,y1,z1);  // top
		p2 = new Point3d(x2,y2,z2);  // bottom
		
	}
	
	/**
	 * Returns p1 + p*(p2 - p1) as a new float point. Example: p1.z=1000, p2.z=2000, z=1500 gives
	 * p=0.5, the midpoint.
	 */
	public Point3f getCoordLineIntersection(double z){
		// assume z2 < z1
		Point3f p0 = new Point3f(p1);
       
		Point3f r = new Point3f(p2);
		r.sub(p0);
		float p = (float) ((z-p1.z)/(p2.z-p1.z));
		r.scaleAdd(p, p0);

		return r;
	}
	
	/**
	 * Fills the caller's r and returns it, so r must not be null. Lines whose end depths differ by
	 * no more than 0.001 count as collapsed and yield p1 itself.
	 */
	public Point3d getCoordLineIntersection(double z,Point3d r){
		// assume z2 < z1 or z1==z2
		
		if (Math.abs(p1.z-p2.z)>0.001){
		
		Point3d p0 = p1;
       
		// Resetting r and then setting it to p2 - p1 means the scaleAdd below yields p1 +
		// p*(p2-p1). The fraction p is narrowed to float.
		r.set(0,0,0);
		r.add(p2);
		r.sub(p0);
		float p = (float) ((z-p1.z)/(p2.z-p1.z));
		r.scaleAdd(p, p0);
		

		}
		else{
			
			// zc lines are collapsed to z,  ie. a undefined cell with z1(top),z2(bottom) on top of each other
			r.set(p1.x,p1.y,p1.z);
			// checks p1,p2 and z corresponds
			if (Math.abs(z-p1.z)>0.001){
			System.out.println(" serious error CoordLine.getCoordLineIntersection() collapsed line not corresponding to z (p1,p2, z) "+p1+p2+z);
			}
		}

		return r;
	}
	
	/**
	 * Orders the column's pillars round the cell: 0=(i,j), 1=(i+1,j), 2=(i+1,j+1), 3=(i,j+1). The
	 * passed array is refilled if it is non-null, otherwise a new one is made. coordLine needs
	 * index i+1 and j+1.
	 */
	public static CoordLine[] getCellCoordLines(int i,int j,CoordLine[][] coordLine,CoordLine resultinput[]){

		/*
		 * p4  p1
		 * p3  p2
		 */

        CoordLine result[] = resultinput;
        if (result==null) result = new CoordLine[4];
        result[0] = coordLine[i][j]; 
        result[1] = coordLine[i+1][j]; 
        result[3] = coordLine[i][j+1]; 
        result[2] = coordLine[i+1][j+1]; 
		return result;
	}
	
	
	/**
	 * write zmap like dat file
	 * @param fname
	 * @param inverse_y
	 */
	public void writeZmap(String fname, boolean inverse_y){
		PrintStream ps = null;

		int pillarcount =0; 
		try {
			ps = new PrintStream( new BufferedOutputStream(new FileOutputStream(fname+".dat")));
			if (inverse_y) {
				ps.println(p1.x+" "+-p1.y+" "+pillarcount+" "+-1.0*p1.z);
				ps.println(p2.x+" "+-p2.y+" "+pillarcount+" "+-1.0*p2.z);
			}
			else {
				ps.println(p1.x+" "+p1.y+" "+pillarcount+" "+-1.0*p1.z);
				ps.println(p2.x+" "+p2.y+" "+pillarcount+" "+-1.0*p2.z);
			}
			  
			ps.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("cannot open output file "+fname+".dat", e);
		}
	}
	
	
	/**
	 * Same output without the y option; eg is not read, and a failure to open the file is only
	 * printed.
	 */
	public void writeZmap(String fname, EclipseGrid eg){
		PrintStream ps = null;

		int pillarcount =0; 
		try {
			ps = new PrintStream( new BufferedOutputStream(new FileOutputStream(fname+".dat")));
			
				ps.println(p1.x+" "+p1.y+" "+pillarcount+" "+-1.0*p1.z);
				ps.println(p2.x+" "+p2.y+" "+pillarcount+" "+-1.0*p2.z);
			
			  
			ps.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Endpoints are compared pairwise (p1 with p1, p2 with p2), so a reversed copy of a line does
	 * not match.
	 */
	public boolean equalsLine(CoordLine cl2){
		double tiny=0.00001;
		return p1.distance(cl2.p1)<tiny
			&&p2.distance(cl2.p2)<tiny;		
		
	}


}
