package tno.geoenergy.hexgrid;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.LineSegment;

// a polyline is a collection of hexnodes, with some special features..
public class PolyLine extends ArrayList<HexNode> {

	// types
	public static int NOTDEFINED = 0;
	public static int FAULT = 1;
	public static int GRIDLINE = 2;
	public static int SNAPPEDGRID = 3;

	// the id will refer to the fault id (in case of fault) or to the column/row id (in case of hexgrid)
	int id = 0;
	
	// type
	int itype = NOTDEFINED;
	
	// a pillar was processed or not?
	boolean pillarprocessed = false;
	
	public PolyLine() {}	

	public PolyLine(int itype, int id) {
		this.itype = itype;
		this.id = id;
	}


	/**
	 * Shares the HexNode objects rather than copying them; with revert, a size of 3 maps i=0 to 2
	 * and i=2 to 0.
	 */
	public PolyLine(PolyLine pl, boolean revert) {
		for (int i=0;i<pl.size();i++) {
			int ires = i;
			if (revert) {
				ires = pl.size() - (ires+1);
			}
			add(pl.get(ires));				
		}
		itype = pl.itype;
		id = pl.id;
	}

	public boolean isFault() {
		return (itype == FAULT);
	}

	public boolean isGridLine() {
		return (itype == GRIDLINE);
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public Vector3d[] getLineSegmentVectors(int j) {
		LineSegment ls = getLineSegment(j);
		return ls.getVectors();
	}
	
	// return one of the line segments of the polyline
	// j is the line segment number
	public LineSegment getLineSegment(int j) {
		// j runs from 0 to size()-2.
		LineSegment ls = new LineSegment(get(j).x, get(j+1).x);
		return ls;
	}
	
	/**
	 * The reversed copy is needed because reading and overwriting the same list would lose nodes.
	 */
	public void revertNodes() {
		PolyLine copy = new PolyLine(this, true);
		this.clear();
		for (int i=0;i<copy.size();i++)
			add(copy.get(i));
	}
	
	// marks the polyline as pillar processed and returns an empty list of fault nodes
	public PolyLine pillarProcess() {
		PolyLine faultNodes = new PolyLine();
		
		pillarprocessed = true;
		
		return faultNodes;
	}
	
	/**
	 * Matches by position within 1E-10, whereas indexOf matches the node object.
	 */
	public int index(Vector3d v) {
		for (int i=0;i<size();i++)
			if (get(i).equal(v)) return i;		
		return -1;
	}
	
	public boolean isExtremity(HexNode h) {
		return isStart(h) ||  isEnd(h);
	}
	
	public boolean isStart(HexNode h) {
		// indexOf finds the first occurrence, so on a line that starts and ends on the same node
		// isEnd is false for that node.
		return indexOf(h)==0;
	}

	public boolean isEnd(HexNode h) {
		return indexOf(h)==size()-1;		
	}

	public HexNode getStart() {
		return get(0);
	}

	public HexNode getEnd() {
		return get(size()-1);
	}

}
