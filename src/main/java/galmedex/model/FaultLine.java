/*
 * Holds one straight fault segment between two physical points, with a permeability, a thickness
 * and an id that FaultLineContainer sets to its list position; it passes its endpoints and id to a
 * regular 2D grid and reports its strike.
 */
package galmedex.model;

import galmedex.model.model2d.Grid2Dregular;

public class FaultLine {

	//the position of the fault (phisycal)
	double x1, y1;
	double x2, y2;
	double permeability = 10000;
	double thickness = 1;
	int id;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public FaultLine(double x1, double y1, double x2, double y2, double permeability,
			double thickness) {
		super();
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.permeability = permeability;
		this.thickness = thickness;
		
		
	}
	
	
	
	public static void main(String args[])
	{
		
	}
	
	public void initializeFault(Grid2Dregular g)
	{
		g.initializeFault(x1,y1,x2,y2,id);
	}
	public double getPermeability() {
		return permeability;
	}
	public void setPermeability(double permeability) {
		this.permeability = permeability;
	}
	public double getThickness() {
		return thickness;
	}
	public void setThickness(double thickness) {
		this.thickness = thickness;
	}
	
	/**
	 * Direction from the first to the second point in degrees, between -180 and 180 from the x
	 * axis; e.g. (0,0) to (1,1) gives atan2(1,1) = 45, and the reverse order gives -135.
	 */
	public double getStrike()
	{
		double dx = x2 - x1;
		double dy = y2 - y1;
		double angle = Math.atan2(dy, dx);
		double angledeg = angle*180/Math.PI; 
		
		
		
		return angledeg;
	}

	
}
