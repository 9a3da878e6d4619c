package tno.geoenergy.hexgrid;

import java.util.ArrayList;
import java.util.Collections;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.LineSegment;
import tno.geoenergy.data.Triangle;

/**
 * A cell spans grid nodes (icel,jcel) to (icel+1,jcel+1); corners 0..3 go round the quad as (i,j),
 * (i+1,j), (i+1,j+1), (i,j+1).
 */
public class HexGrid2dCell {
	// ij cell
	public int icel,
			   jcel;

	// corners of grid cell..
	HexNode h[] = null;
	
	// this is a more simple reflection of h[], the coordinates of p0, p1, p2 and p3 
	public Vector3d p[] = null;
	
	
	// center of cell (simple but approximate calculation)
	Vector3d c = null;

	// we get the triangles belonging to the cell..
	Triangle t0,
			 t1;
	
	// boolean which determines dedicated diagonal in cell ..
	boolean dividenormal = true;
	
	// empty constructor..
	public HexGrid2dCell() {}

	// simple constructor..
	public HexGrid2dCell(int icel,
						 int jcel,
						 HexGrid2d g) {
		this.icel = icel;
		this.jcel = jcel;
		h = new HexNode[4];
		p = new Vector3d[4];
		initVertices(g);
	}
	
	// the center of the grid cell is approximated by averaging the corners
	public Vector3d getCenter() {
		return c;
	}

	// change the dimension of the cell..
	public void initVertices(HexGrid2d g) {
		// icel+1 and jcel+1 must be valid indices into g.grid2d, so the last row and column of
		// nodes cannot start a cell.
		h[0] = g.grid2d.get(icel).get(jcel);
		h[1] = g.grid2d.get(icel+1).get(jcel);
		h[2] = g.grid2d.get(icel+1).get(jcel+1);
		h[3] = g.grid2d.get(icel).get(jcel+1);

		// see if the plane has altered..
		boolean changed = false;
		for (int i=0;i<4;i++) {
			// On the first call p[i] is still null and compares unequal, so a new cell always
			// builds its triangles and center.
			if (!h[i].x.equals(p[i])) changed = true;
		}
		
		// recalculate the triangle and the center..
		if (changed) {
			for (int i=0;i<4;i++) {
				// The positions are copied, so a later move of a node shows up as a difference on
				// the next call.
				p[i] = new Vector3d(h[i].x);
			}
			// Must run after p is filled, since the triangles are built from p.
			getTriangles();
			
			// simple average center for now..
			c = new Vector3d();
			for (int i=0;i<4;i++) c.add(p[i]);
			c.scale(0.25);
		}
	}

	public boolean inside(Vector3d p) {
		// inside 2d only for now..
		return inside2D(p);
	}
	
	public boolean inside2D(Vector3d p) {
		return t0.inside2D_Old(p) || t1.inside2D_Old(p);
	}
	
	// the minimum xy distance between a point and the edges of the cell..
	public double minDistanceFromVertex(double x, double y) {
		
		double mindist = -1;
		Vector3d point = new Vector3d(x, y, 0d);
		
		// loop over the four boundaries of the cell
		for (int i=3;i>=0;i--) {
			if (i==3) {				
				mindist = xyDistance(point, p[i], p[0]);
			} else {
				double dist = xyDistance(point, p[i], p[i+1]);
				// see if we have a new minimum..
				double minDist = dist < mindist ? dist : mindist;
				mindist = minDist;					
			}
		}
		return mindist;
	}
	
	// return the distance between vector p and segment p1-p2
	private double xyDistance(Vector3d p, Vector3d p1, Vector3d p2) {
		double A = p.x - p1.x;
		double B = p.y - p1.y;
		double C = p2.x - p1.x;
		double D = p2.y - p1.y;
		
		double dot = A * C + B * D;
		double len_sq = C * C + D * D;
		// A zero-length segment keeps param at -1 and so measures the distance to p1.
		double param = -1;
		if (len_sq != 0) //in case of 0 length line
		    param = dot / len_sq;
		
		double xx, yy;
		
		// Clamping to the segment ends: for p=(5,6) and segment (0,0)-(1,1), dot=11, len_sq=2,
		// param=5.5, so p2 is nearest and the distance is sqrt(41), about 6.40.
		if (param < 0) {
		  xx = p1.x;
		  yy = p1.y;
		}
		else if (param > 1) {
		  xx = p2.x;
		  yy = p2.y;
		}
		else {
		  xx = p1.x + param * C;
		  yy = p1.y + param * D;
		}
		
		double dx = p.x - xx;
		double dy = p.y - yy;
		return Math.sqrt(dx * dx + dy * dy);
	}
	

	// there are two ways to divide the cell in triangles.. lets determine which one is the best
	// we have assumed a cell to be a single plane
	private void getTriangles() {
		
		// get the diagonal p1-p3
		Vector3d n = new Vector3d();
		// The sign of a dot product with the rotated diagonal tells on which side of the line
		// p1-p3 a point lies.
		n.sub(p[3], p[1]);
		
		// rotate by 90 degrees in the xy plane to get its normal..
		double temp = n.x;
		n.x = n.y;
		n.y = -temp;
		n.z = 0;
		
		// the points on the diagonal lines..
		Vector3d p0dif = new Vector3d();
		p0dif.sub(p[0], p[1]);
		double f1 = p0dif.dot(n);
		Vector3d p2dif = new Vector3d();
		p2dif.sub(p[2], p[1]);
		double f2 = p2dif.dot(n);
		
		// if with opposite signs.. divide as is (p1-p3)
		if (f1*f2 < 0) {
			dividenormal = true;
			t0 = new Triangle(p[0], p[1], p[3]);
			t1 = new Triangle(p[1], p[2], p[3]);
		// otherwise divide over the other diagonal (p0-p2)..
		} else {
			dividenormal = false;
			t0 = new Triangle(p[0], p[1], p[2]);
			t1 = new Triangle(p[0], p[2], p[3]);	
		}
	}
	
	public double area() {
		return t0.getArea()+t1.getArea();
	}

	// use this grid cell to snap to the target node
	public HexNode SnapNode(Vector3d snapto, int iedge, HexGrid2d hexGrid2d) {
		ArrayList<CandNode> candNodes = getCandidateNodes(snapto, iedge);
		if (candNodes.size() > 0) {
			// Returns null when every node was rated QUALITYWORST.
			Collections.sort(candNodes);
			return candNodes.get(0).getHexNode();
		} 
		
		return null;
	}
	
	// just return the candidate nodes
	public ArrayList<CandNode> getCandidateNodes(Vector3d snapto, int iedge) {
		// the list of nodes which could be the new node..
		ArrayList<HexNode> nodes = getNodes(iedge);
		ArrayList<CandNode> candNodes = new ArrayList<CandNode>();
		
		for (HexNode n : nodes) {
			double quality = CandNode.getQuality(n, snapto, null);
			if (quality != CandNode.QUALITYWORST) candNodes.add(new CandNode(n, quality));
		}
		
		return candNodes;
	}
	
	public ArrayList<HexNode> getNodes(int iedge) {
		ArrayList<HexNode> nodes = new ArrayList<HexNode>();
		// iedge 0..3 gives the edge from h[iedge] to the next corner, with 3 wrapping to 0; any
		// other value gives all four corners.
		if (iedge >= 0 && iedge <= 3) {
			nodes.add(h[iedge]);
			nodes.add(h[(iedge+1)%4]);
		} else {
			for (int i=0;i<4;i++) nodes.add(h[i]);
		}			
		return nodes;
	}
	
	/**
	 * For iedge outside 0..3 this is the edge h[0]-h[1].
	 */
	public LineSegment getLineSegment(int iedge) {
		ArrayList<HexNode> verts = getNodes(iedge);
		return new LineSegment(verts.get(0).x, verts.get(1).x);		
	}
	
	// print the vertices..
	public void print() {
		System.out.println("print HexGrid2dCell ("+icel+","+jcel+")");
		for (int i=0;i<4;i++) {
			System.out.println(" "+p[i]);
		}
	}
	
	// test method
	public static void main(String[] args) {
		
		Vector3d p = new Vector3d (5,6, 0);
		Vector3d p1 = new Vector3d (0,0,0);
		Vector3d p2 = new Vector3d (1,1,0);
		
		HexGrid2dCell hexGrid2dCell = new HexGrid2dCell();
		System.out.println("dist: " + hexGrid2dCell.xyDistance(p, p1, p2));
	}
}
