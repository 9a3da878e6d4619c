/*
 * Turns a regular SmartGrid into a mesh of quadrilateral cells whose corners are shared pillar
 * points, so corners can be moved onto a line segment and the deformed mesh exported to VTK with
 * the grid values. The constructor builds the pillar lattice, the working cells qa on the pillar
 * objects themselves, undeformed copies in qaorig, the property array and the snapped flags on the
 * outer pillars. testLine finds the cells a segment crosses by a neighbour flood fill from a start
 * cell, clipping the segment to each original cell rectangle. snapcellpillars then moves unsnapped
 * pillars onto the clip points. writeVTK writes whatever geometry qa holds when it is called.
 */
package tno.geoenergy.data;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Vector3d;

import tno.geoenergy.util.GeometryVector3d;
import tno.geoenergy.util.ProcessException;

public class QuadrangleGrid
{

	/**
	 * Source grid; getAsGrid() supplies the counts, spacing, cell coordinates, index lookup and
	 * values.
	 */
	SmartGrid	g		=	null;

	Quadrangle[][]	qa		=	null;
	/**
	 * Undeformed cells built from fresh vector copies; p[0] and p[2] serve as the min and max
	 * corners for clipping, and findCell tests against them.
	 */
	Quadrangle[][]	qaorig	=	null;

	double[][]		prop	=	null;

	/**
	 * One more pillar than cells in each direction; pillar [i][j] is corner 0 of cell [i][j].
	 */
	Vector3d[][] pillars=null;
	/**
	 * True where snapping may no longer move a pillar.
	 */
	boolean[][] pillars_snapped=null;

	int				nx;
	int				ny;
	double			dx;
	double			dy;

	
	public QuadrangleGrid(SmartGrid ginput)
	{
		g=ginput;
		
		nx=g.getAsGrid().nx;
		ny=g.getAsGrid().ny;
		dx=g.getAsGrid().dx;
		dy=g.getAsGrid().dy;

		qa = new Quadrangle[nx][ny];
		qaorig = new Quadrangle[nx][ny];
		prop = new double[nx][ny];
		
		pillars = new Vector3d[nx+1][ny+1];
		pillars_snapped = new boolean[nx + 1][ny + 1];

		// Each cell sets the pillar at getx(i), gety(j); the last column and row also set the
		// pillars one spacing further. Example with nx=ny=2: cell (1,1) sets [1][1], [2][1],
		// [1][2] and [2][2].
		for (int i=0; i<nx; i++) 
		{			
			for (int j=0; j<ny; j++) 
			{				
				double x0 = g.getAsGrid().getx(i);
				double y0 = g.getAsGrid().gety(j);
				pillars[i][j]	= new Vector3d(x0, y0,0);
				
				boolean imax = (i==nx-1);
				boolean jmax = (j==ny-1);
				if (imax)
				{
					pillars[i+1][j]	= new Vector3d(x0+dx, y0,0);			
				}
				if (jmax)
				{
					pillars[i][j+1]	= new Vector3d(x0, y0+dy,0);
				}
				if (imax && jmax)
				{
					pillars[i+1][j+1] =	new Vector3d(x0+dx, y0+dy,0);					
				}
			}	
		}
		// Corners go in the order (i,j), (i+1,j), (i+1,j+1), (i,j+1); getIpillar and getJpillar
		// map corner numbers 0 to 3 by this order.
		for (int i=0; i<nx; i++) 
		{
			for (int j=0; j<ny; j++) 
			{
				// cell geometry sharing the pillar vectors
				qa[i][j] = new Quadrangle (pillars[i][j],pillars[i+1][j],pillars[i+1][j+1],pillars[i][j+1]);
				// original copy immutuable
				qaorig[i][j] = new Quadrangle (new Vector3d(pillars[i][j]),new Vector3d(pillars[i+1][j]),new Vector3d(pillars[i+1][j+1]),new Vector3d(pillars[i][j+1]));

				prop[i][j] = g.getAsGrid().values[i][j];
				
				// Marks pillar columns 0 and nx for each j below ny, and rows 0 and ny for each i
				// below nx, so snapping leaves the outer frame in place.
				if (i==0) 
				{
					pillars_snapped[i][j] = true;
					pillars_snapped[nx][j] = true;					
				}
				if (j==0) 
				{
					pillars_snapped[i][j] = true;
					pillars_snapped[i][ny] = true;					
				}
			}
		}	
	}
	
	public void writeVTK()
	{
		// One float list keyed by m_name gets a value per cell, in the same i-then-j order as the
		// polygons, so the two lists line up.
		HashMap<String,List<Float>> iprop = new HashMap<>();
		List<Float> ip = new ArrayList<>();
		iprop.put(g.m_name, ip);
		
		String filename=g.m_file;
		System.out.println("saving pillarsVTK to "+filename);

		List<Vector3d[]> n = new ArrayList<>();
		for (int i=0; i<nx; i++) 
		{
			for (int j=0; j<ny; j++) 
			{
				// Uses the current, possibly snapped, corners rather than qaorig.
				Vector3d[] v = qa[i][j].getVectors();
				n.add(v);
			
				ip.add((float)prop[i][j]);
			}
		}
		
		VTKwriter.saveFloatProp(filename, n, iprop);	
		
	}
	
	/**
	 * Returns the cells of a Bresenham raster line between the cells holding the two points, as
	 * {i,j} pairs in i-then-j order rather than along the line.
	 */
	public ArrayList<int[]> getCellsLine(double x1,double y1, double x2, double y2)
	{
		int idfill = 1;
		
		ArrayList<int[]> cells = new ArrayList<>();
		int idValues[][] = new int[nx][ny];
		
		int ix1 = g.getAsGrid().getI(x1);
		int iy1 = g.getAsGrid().getJ(y1);
		int ix2 = g.getAsGrid().getI(x2);
		int iy2 = g.getAsGrid().getJ(y2);
		// These local index differences hide the spacing fields of the same names.
		int dx = ix2-ix1;
		int dy = iy2-iy1;
		int t;

		// Steps along the axis with the larger index span and swaps ends so that axis runs upward.
		// Example: (5,2) to (1,4) gives dx=-4, dy=2, so the ends swap and yinc becomes -1.
		if (Math.abs(dx)>Math.abs(dy))
		{
			if (dx<0)
			{
				
				t =ix1; 
				ix1 = ix2;
				ix2 = t; 
				t =iy1;
				iy1 = iy2;
				iy2 = t;
			}

			int yinc=1;
			if (iy2<=iy1)
			{
				yinc=-1;
			}
			Bresenham.bresX(ix1, iy1, ix2, iy2, yinc, idfill , idValues);
		}
		else
		{
			if (dy<0)
			{
				t =ix1; 
				ix1 = ix2;
				ix2 = t; 
				t =iy1;
				iy1 = iy2;
				iy2 = t;
			}

			int xinc=1;
			if (ix2<=ix1)
			{
				xinc=-1;
			}
			Bresenham.bresY(ix1, iy1, ix2, iy2, xinc, idfill , idValues);
		}
		
		// only take filled idValues
		for (int i=0; i<nx; i++)
		{ 
			for (int j=0; j<ny; j++)
			{ 
				// Bresenham marks visited cells with idfill (1); untouched cells stay 0.
				if (idValues[i][j]>0)
				{
					int[] icells = new int[2];
					icells[0]=i;
					icells[1]=j;
					cells.add(icells);
				}
			}
		}

		return cells;		
	}

	/**
	 * Clips the segment to each original cell rectangle chosen by getCellsLine and prints the
	 * parts inside.
	 */
	private void testLineBresenHamObsolete()
	{
		LineSegment ls = new LineSegment(2000,2000,2500,3000);
	
		// loop through all cells around the line
		ArrayList<int[]> cells = getCellsLine(ls.getX1(), ls.getY1(), ls.getX2(), ls.getY2());

		// loop through all cells 
		for (int[] cell : cells) 
		{
			int i = cell[0];
			int j = cell[1];

			LineSegment lclipped = new LineSegment(ls);
			Vector3d winmin = qaorig[i][j].p[0];
			Vector3d winmax = qaorig[i][j].p[2];
			CohenSutherland clipping = new CohenSutherland(winmin.x,winmin.y, winmax.x,winmax.y);
			boolean clipped = clipping.clip(lclipped);
			if (clipped)
			{
				System.out.println("cell "+i+","+j+" clipped line "+lclipped.toString());
			}
		}

	}
	
	// get cell i,j in cells, return null if outside grid
	public int[] findCell(double x,double y)
	{
		Vector3d p = new Vector3d(x,y,0);
		for (int i=0; i<nx; i++) 
		{
			for (int j=0; j<ny; j++) 
			{
				if (qaorig[i][j].inside2D(p))
				{
					int[] ij = new int[2];
					ij[0] = i;
					ij[1] = j;
					return ij;
				}	
			}			
		}
		return null;
	}

	
	/**
	 * Recursive flood fill from (i,j); each cell the line clips into goes to cells and its clipped
	 * piece to lines at the same index.
	 */
	private void iteratecells(LineSegment line, int i, int j, boolean[][] traversed, ArrayList<int[]> cells, ArrayList<LineSegment> lines)
	{
		boolean ok =  (i>=0&&i<nx)&&(j>=0&&j<ny)&&(traversed[i][j]==false);

		if (!ok)
		{
			return;
		}


		// Set before clipping, so each cell is clipped at most once, including cells the line
		// misses.
		traversed[i][j]=true;
		
		LineSegment lclipped = new LineSegment(line);

		Vector3d winmin = qaorig[i][j].p[0];
		Vector3d winmax = qaorig[i][j].p[2];

		CohenSutherland clipping = new CohenSutherland(winmin.x,winmin.y, winmax.x,winmax.y);
		boolean clipped = clipping.clip(lclipped);
		// Only a cell holding part of the line spreads to its eight neighbours, diagonals
		// included.
		if (clipped)
		{
			int[] ij = new int[2];
			ij[0] = i;
			ij[1] = j;
			cells.add(ij);
			lines.add(lclipped);
						
			iteratecells(line,i+1,j,traversed,cells,lines);
			iteratecells(line,i,j+1,traversed,cells,lines);
			iteratecells(line,i,j-1,traversed,cells,lines);
			iteratecells(line,i-1,j,traversed,cells,lines);

			iteratecells(line,i+1,j+1,traversed,cells,lines);
			iteratecells(line,i+1,j-1,traversed,cells,lines);
			iteratecells(line,i-1,j+1,traversed,cells,lines);
			iteratecells(line,i-1,j-1,traversed,cells,lines);

		}
	}
	
	private void testLine()
	{
		LineSegment ls = new LineSegment(2000,2000,4000,3000);
		boolean[][] traversed = new boolean[nx][ny];
		ArrayList<int [] > cells = new ArrayList<>();
		ArrayList<LineSegment > clippedlines = new ArrayList<>();
		// Starts from the cell holding the segment's point p[1]; a point outside the grid ends the
		// test.
		int[] ijstart =findCell(ls.p[1].x,ls.p[1].y);
		if (ijstart==null)
		{
			System.out.println("SERIOUS ERROR LINE START IS OUTSIDE CELLS");
			return;
		}
		iteratecells(ls, ijstart[0],ijstart[1], traversed,cells,clippedlines);
		for (int icell=0; icell<cells.size(); icell++)
		{
			int[] cell = cells.get(icell);
			LineSegment lclipped = clippedlines.get(icell);
			int i = cell[0];
			int j = cell[1];

			System.out.println("cell, "+i+","+j+", clipped line, "+lclipped.toString());			
		}
		
		// adjust the snapped points according to line
		snapcellpillars(cells,clippedlines);
	
		
	}
	
	private void snapcellpillars(ArrayList<int[]> cells, ArrayList<LineSegment> clippedlines)
	{
		for (int icell = 0; icell < cells.size(); icell++)
		{
			int[] ijcell = cells.get(icell);
			LineSegment l = clippedlines.get(icell);
			
			int i = ijcell[0];
			int j = ijcell[1];
			
			Quadrangle q = qaorig[i][j];
			
			int[][] ieip= new int[2][2]; // per line point: edge result and pillar index
			boolean startend = false; 
			int istartend = 0;
			for (int ipoint=0;ipoint<2; ipoint++)
			{
				ieip[ipoint] = q.getEdge(l.p[ipoint].x, l.p[ipoint].y); // for linesegment start and end point edgenumber and interstionpoint
				// Once either endpoint gives -1 as edge result, startend stays true and the cell
				// is left unchanged.
				if (!startend)
				{
					startend = (ieip[ipoint][0]==-1);
				}
				if (startend)
				{
					istartend=ipoint;
				}
			}

			if (!startend)
			{
				
					for (int ipoint=0;ipoint<2; ipoint++)    // just set the pillars to the edge intersection points
					{
						// A snapped pillar keeps its position, so a corner shared by several cells
						// is moved only by the first cell that reaches it.
						int ifrom = ieip[ipoint][1];
						if (!pillarSnapped(i,j,ifrom))
						{
							qa[i][j].p[ifrom].set(l.p[ipoint]);
							setPillarSnapped(i,j,ifrom);
						}
					}
					
					// snap the sharp edge to the ipillar in cell i-j (also necessary when point intersects, maybe)
					if (Math.abs(ieip[0][1]-ieip[1][1])==2) // opposite edges line completely through cell, no other points are snapped
					{
						// Example: endpoints at corners 0 and 2 give candidates 1 and 3; corner 1
						// is tested against targets 0 and 2, corner 3 against 2 and 0, and the
						// nearest pair of an unsnapped candidate wins.
						Vector3d[] qa_points  = qa[i][j].getVectors();
					
						// all sharp edges ipillars not yet snapped
						int icand = 0;
						// Above any real distance, so the first unsnapped candidate is always
						// taken.
						double distcand = 1e20;
						boolean foundbestpoint = false;
						int ibestsnapfrom = 0;
						int ibestsnapto = 0;
						for (int ipoint=0;ipoint<2; ipoint++)    // find the closest unsnapped pillar and its snap target
						{
							icand = (ieip[ipoint][1]+1)%4;
							if (!pillarSnapped(i,j,icand))
							{
								int istart = (icand+3)%4;
								for (int itry=0; itry<2; itry++)
								{
									int isnapto = (istart+itry*2)%4;
									double dist = GeometryVector3d.distance(qa_points[isnapto],qa_points[icand]);
									if (dist<distcand) 
									{
										distcand = dist;
										foundbestpoint = true;
										ibestsnapfrom = icand;
										ibestsnapto = isnapto;
									}
								}
							}
						}
						if (foundbestpoint)
						{
							qa_points[ibestsnapfrom].set(qa_points[ibestsnapto]);						
						}
					}	
				}
			}
	}
	
	/**
	 * Corners 1 and 2 lie at column i+1, corners 0 and 3 at i; any other number gives -1, which
	 * makes pillar array access throw ArrayIndexOutOfBoundsException.
	 */
	int getIpillar(int i, int iclosep)
	{
		if (iclosep==0) return i;
		if (iclosep==1) return i+1;
		if (iclosep==2) return i+1;
		if (iclosep==3) return i;
		return -1;
	}
	
	/**
	 * Corners 2 and 3 lie at row j+1, corners 0 and 1 at j.
	 */
	int getJpillar(int j, int iclosep)
	{
		if (iclosep==0) return j;
		if (iclosep==1) return j;
		if (iclosep==2) return j+1;
		if (iclosep==3) return j+1;
		return -1;		
	}
	
	private boolean pillarSnapped(int i, int j, int iclosep)
	{
		return this.pillars_snapped[getIpillar(i,iclosep)][getJpillar(j,iclosep)];
	}

	private void setPillarSnapped(int i , int j, int iclosep)
	{
		this.pillars_snapped[getIpillar(i,iclosep)][getJpillar(j,iclosep)]=true;
	}

	/**
	 * Loads a grid file, snaps pillars to the test segment and writes the mesh to the grid's
	 * m_file.
	 */
	public static void main(String[] args) throws FileNotFoundException, ProcessException
	{
		String fname="C:/data/test/temp15.grd";
		SmartGrid g = new SmartGrid(fname, "temp");

		QuadrangleGrid qa = new QuadrangleGrid(g);
		qa.testLine();
		qa.writeVTK();
	}	
}
