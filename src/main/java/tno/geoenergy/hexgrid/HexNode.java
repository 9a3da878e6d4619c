package tno.geoenergy.hexgrid;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

// a hexnode is part of a polyline and part of a hexgrid2d grid (or it is not, makes no difference really)
public class HexNode {

	Vector3d x = null;
	ArrayList<PolyLine> connectedPolyLine = null;
	int jnode = 0;
	
	// in case the node lays on the boundary of a grid cell..
	boolean snapped = false;
	
	/**
	 * connectedPolyLine stays null until addConnectedPolyLine is called.
	 */
	public HexNode(Vector3d x) {
		this.x = x;
	}
	
	public HexNode(Vector3d x, PolyLine l, int jnode) {
		addConnectedPolyLine(l);
		this.x = x;
		this.jnode = jnode;
	}
	
	public void addConnectedPolyLine(PolyLine l) {
		if (connectedPolyLine == null) connectedPolyLine = new ArrayList<PolyLine>(); 
		connectedPolyLine.add(l);
	}
	
	/**
	 * Matches any point within 1E-10 in 3D, not only an exact copy.
	 */
	public boolean equal(Vector3d v) {
		// if distance is zero there are duplicate nodes!
		Vector3d xdif = new Vector3d();
		xdif.sub(x, v);
		return (xdif.length() < 1E-10);
	}
	
	public ArrayList<PolyLine> getConnectedPolyLine() {
		return connectedPolyLine;
	}

	public boolean isSnapped() {
		return snapped;
	}

	public void setSnapped(boolean snapped) {
		this.snapped = snapped;
	}
	
	/**
	 * Only the first connected polyline counts; null when it is not a grid line.
	 */
	public int[] getIjpair() {
		if ((getConnectedPolyLine().get(0)).isGridLine()) {
			int ijpair[] = new int[2];
			ijpair[0] = getConnectedPolyLine().get(0).getId();
			ijpair[1] = jnode;
			return ijpair;
		} else return null;
	}
}
