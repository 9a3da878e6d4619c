package tno.geoenergy.data;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

import tno.geoenergy.data.rosim.RosimData;

/**
 * 
 * a SmartGrid contains geometry
 * SmartGrid wraps Grid so it can be given a name
 * 
 *
 */

public class SmartGrid
{
  public Grid m_Grid;
  /**
   * values refers to the same array as m_Grid.values, so edits to values change the wrapped grid.
   * nx, ny, unknown, the origin and the spacing are copies taken at construction.
   */
  public float[][] values;
  public int nx, ny;
  public float unknown;
  public float originx,originy;
  public float dx,dy;
  
  String m_file=null;
  String m_name=null;
	
	/**
	 * creates a smartgrid around a default Grid
	 * 
	 */
	public SmartGrid(){
    m_Grid = new Grid();
		values = m_Grid.values;
    nx = m_Grid.nx;
    ny = m_Grid.ny;
		unknown = m_Grid.unknown;
    originx = m_Grid.originx;
    originy = m_Grid.originy;
    dx     = m_Grid.dx;
    dy     = m_Grid.dy;
	}
	
	/**
	 * @param g the grid to wrap
	 */
	public SmartGrid(Grid g){
    m_Grid = g;
		values = m_Grid.values;
    nx = m_Grid.nx;
    ny = m_Grid.ny;
		unknown = m_Grid.unknown;
    originx = m_Grid.originx;
    originy = m_Grid.originy;
    dx     = m_Grid.dx;
    dy     = m_Grid.dy;
	}
	
	/**
	 * reads the grid in a format chosen by the file extension (ZMAP otherwise)
	 * 
	 * @param filename file to read
	 * @param gridname name of the grid
	 * @param throwException not used
	 * @throws Exception
	 */
	public SmartGrid(String filename, String gridname, boolean throwException) throws Exception {
		
		if (RosimData.consoleOutput) System.out.println(" reading : "+filename);
		m_file = new String(filename);
		m_name = new String(gridname);
			
		m_Grid=null;
		
		// Only the tif/tiff test ignores case; the other formats accept all-lower or all-upper
		// suffixes, so a name such as x.Asc falls through to ZMAP. The tests look at trailing
		// letters, not at a dotted extension.
		if(filename.toLowerCase().endsWith("tif")||filename.toLowerCase().endsWith("tiff")){
			if (RosimData.consoleOutput) System.out.println("reading geotiff");
			m_Grid = new Grid(1.0f,1.0f,1.0f,"GEOTIFF",filename);	
		}
		if(filename.endsWith("asc")||filename.endsWith("ASC")||filename.endsWith("arc")||filename.endsWith("ARC")){
			if (RosimData.consoleOutput) System.out.println("reading ARC");
			m_Grid = new Grid(1.0f,1.0f,1.0f,"ARC",filename);		
		}
		if(filename.endsWith("nc")||filename.endsWith("NC")){
			if (RosimData.consoleOutput) System.out.println("reading NETCDF");
			m_Grid = new Grid(filename);		
		}
		if(filename.endsWith("grd")||filename.endsWith("GRD")){
			if (RosimData.consoleOutput) System.out.println("reading SURFER");
			m_Grid = new Grid(1.0f,1.0f,1.0f,"SURFER",filename);		
		}
		// Any name not matched above is read as ZMAP.
		if(m_Grid ==null){
			if (RosimData.consoleOutput) System.out.println("reading ZMAP");
			m_Grid = new Grid(1.0f,1.0f,1.0f,"ZYCOR",filename);		
		}
		values = m_Grid.values;
    nx = m_Grid.nx;
    ny = m_Grid.ny;
		unknown = m_Grid.unknown;
    originx = m_Grid.originx;
    originy = m_Grid.originy;
    dx     = m_Grid.dx;
    dy     = m_Grid.dy;
	}
	
	/**
	 * @param filename file to read
	 * @param gridname name of the grid
	 */
	public SmartGrid(String filename, String gridname) {
		
		if (RosimData.consoleOutput) System.out.println(" reading : "+filename);
		m_file = new String(filename);
		m_name = new String(gridname);
			
		m_Grid = new Grid(filename);

		values = m_Grid.values;
    nx = m_Grid.nx;
    ny = m_Grid.ny;
		unknown = m_Grid.unknown;
    originx = m_Grid.originx;
    originy = m_Grid.originy;
    dx     = m_Grid.dx;
    dy     = m_Grid.dy;
	}
	
	/**
	 * @return the name
	 */
	public String getName(){return m_name;}
	/**
	 * @return the path of the file
	 */
	public String getPath(){return m_file;}
	
	/**
	 * shrink the number of defined grid values
	 * the edges will become unknown in that case
	 * 
	 * @param ntimes is the number of rows/cols to take off from the edge
	 */
  public void shrink(int ntimes)
  {
		// Each pass removes one ring of defined cells. ntimes of 0 or less leaves the grid
		// unchanged.
		while(ntimes > 0){
	    boolean[][] todelete = new boolean[nx][ny];
			for(int i=0; i<nx; i++) 
				for(int j=0; j<ny; j++)
					todelete[i][j]=false;
	      
	    // Only interior cells are examined, so the outer rows and columns are never cleared.
	    for(int i=1; i<nx-1; i++) 
				for(int j=1; j<ny-1; j++)
					if(m_Grid.defined(i,j))
					  if(!(m_Grid.defined(i+1,j) && m_Grid.defined(i-1,j) && m_Grid.defined(i,j-1) && m_Grid.defined(i,j+1))) todelete[i][j]=true;
	
	    // Clearing is a separate loop so that a cell cleared here does not make its neighbours
	    // count as edge cells until the next pass.
	    for(int i=1; i<nx-1; i++) 
				for(int j=1; j<ny-1; j++)
					if(todelete[i][j])values[i][j] = unknown;
	    
			ntimes--;
		}
  }
	
	/**
	 * fill the holes in the grids (only where the grid is not defined.)
	 * each iteration fills the undefined cells next to a defined cell
	 * with the mean of their defined neighbours
	 * 
	 * @param niter is the number of iterations to perform
	 * 
	 */
  public void fillHoles(int niter){
    if(niter > 0) {
			int icountall =0;
      boolean[][] defined = new boolean[nx][ny];
      boolean[][] allowed = new boolean[nx][ny];
			for(int i=0; i<nx; i++){ 
				for(int j=0; j<ny; j++){
					defined[i][j]=!m_Grid.defined(i,j);
				}
			}
      // Each iteration marks the undefined cells that touch a defined 4-neighbour, then fills
      // them. The filled area therefore grows about one cell per iteration.
      for(int iter=0; iter<niter; iter++) {
				boolean ok = false;
		  	for(int i=0; i<nx; i++) 
					for(int j=0; j<ny; j++){
						allowed[i][j] = !m_Grid.defined(i,j);
						if(allowed[i][j]){
							// ok is reset for each cell; otherwise it would carry over from the
							// previous cell.
							ok = false;
							if(!ok && i>0) ok = m_Grid.defined(i-1,j);
							if(!ok && i<nx-1) ok = m_Grid.defined(i+1,j);
							if(!ok && j>0) ok = m_Grid.defined(i,j-1);
							if(!ok && j<ny-1) ok = m_Grid.defined(i,j+1);
							allowed[i][j] = ok;
						}
					}
	
	      // Filling is done in place in row order, so a cell filled earlier in this pass can
	      // already count as a neighbour of a later cell. Example: defined neighbours 10 and 20
	      // give 15.
	      for(int i=0; i<nx; i++) 
					for(int j=0; j<ny; j++) {
						if(allowed[i][j]){
							int ncount=0;
							float sum =0;
							if(i<nx-1 ){if(m_Grid.defined(values[i+1][j])){sum += values[i+1][j];ncount++;}}
							if(j<ny-1 ){if(m_Grid.defined(values[i][j+1])){sum += values[i][j+1];ncount++;}}
							if(i>0    ){if(m_Grid.defined(values[i-1][j])){sum += values[i-1][j];ncount++;}}
							if(j>0    ){if(m_Grid.defined(values[i][j-1])){sum += values[i][j-1];ncount++;}}
							if(ncount>0) { 
							  values[i][j]= sum/ncount;
								icountall++;
							}
						}
					}
			}
			// Total number of cells filled over all iterations.
			System.out.println("icountall "+icountall);
    }
  }
  
	/**
	 * older variant of fillHoles: every cell that was undefined at the start
	 * gets the mean of its defined neighbours in each iteration
	 * 
	 * @param niter number of iterations
	 * 
	 */
  public void fillHolesOld(int niter){
    if(niter > 0) {
			int icountall =0;
      boolean[][] defined = new boolean[nx][ny];
			for(int i=0; i<nx; i++){ 
				for(int j=0; j<ny; j++){
					defined[i][j]=m_Grid.defined(i,j);
				}
			}
			
      // Every cell that was undefined at the start is recomputed in each iteration, including ones
      // filled earlier. The filled values therefore keep being re-averaged against their
      // neighbours.
      for(int iter=0; iter<niter; iter++) {
	      for(int i=0; i<nx; i++) 
					for(int j=0; j<ny; j++) {
						if(!defined[i][j]){
							int ncount=0;
							float sum =0;
							if(i<nx-1 ){if(m_Grid.defined(m_Grid.values[i+1][j])){sum += m_Grid.values[i+1][j];ncount++;}}
							if(j<ny-1 ){if(m_Grid.defined(m_Grid.values[i][j+1])){sum += m_Grid.values[i][j+1];ncount++;}}
							if(i>0    ){if(m_Grid.defined(m_Grid.values[i-1][j])){sum += m_Grid.values[i-1][j];ncount++;}}
							if(j>0    ){if(m_Grid.defined(m_Grid.values[i][j-1])){sum += m_Grid.values[i][j-1];ncount++;}}
							if(ncount>0) {m_Grid.values[i][j]= sum/ncount;icountall++;
							}
						}
					}
			}
      }
  }
  
  /**
   * get the minimum z value of the surface and return it
   * will only use the defined values within the given area
   * 
   * @param rect define the area where to search
   * @return the top value of a field given by rect
   */
  public double getTop(Rectangle2D.Double rect){
    // Returns 1e9 when no defined cell lies in the rectangle. Columns are floor/ceil of the
    // offsets over dx, clamped to the grid: with originx 0, dx 10, x 25 and width 30, columns 2 to
    // 5 are searched.
    double top=1000000000;
    int ixmin = (int) Math.floor((rect.x-originx)/dx);
    int ixmax = (int) Math.ceil ((rect.x+rect.width-originx)/dx);
    int iymin = (int) Math.floor((rect.y-originy)/dy);
    int iymax = (int) Math.ceil ((rect.y+rect.height-originy)/dy);
    
    if(ixmin<0)ixmin=0;
    if(iymin<0)iymin=0;
    if(ixmax>nx)ixmax=nx;
    if(iymax>ny)iymax=ny;
    
    for(int ix=ixmin;ix < ixmax;ix++)for(int iy=iymin;iy < iymax;iy++){
      if(m_Grid.defined(ix,iy)){
        if(values[ix][iy] < top)top=values[ix][iy];
      }
    }
    return top;
   }
  
  public double getBase(Rectangle2D.Double rect){
    // Highest defined value in the rectangle, or -1e9 when there is none; the cell range is
    // computed as in getTop.
    double base=-1000000000;
    int ixmin = (int) Math.floor((rect.x-originx)/dx);
    int ixmax = (int) Math.ceil ((rect.x+rect.width-originx)/dx);
    int iymin = (int) Math.floor((rect.y-originy)/dy);
    int iymax = (int) Math.ceil ((rect.y+rect.height-originy)/dy);
    
    if(ixmin<0)ixmin=0;
    if(iymin<0)iymin=0;
    if(ixmax>nx)ixmax=nx;
    if(iymax>ny)iymax=ny;
    
    for(int ix=ixmin;ix < ixmax;ix++)for(int iy=iymin;iy < iymax;iy++){
      if(m_Grid.defined(ix,iy))
        if(values[ix][iy] > base)base=values[ix][iy];
    }
    return base;
   }
  /**
   * Lowest defined value over the whole grid, or 1e9 when no cell is defined. The large upper
   * bounds are clamped to nx and ny.
   */
  public double getTop(){
    double top=1000000000;
    int ixmin = 0;
    int ixmax = 100000000;
    int iymin = 0;
    int iymax = 100000000;
    
    if(ixmin<0)ixmin=0;
    if(iymin<0)iymin=0;
    if(ixmax>nx)ixmax=nx;
    if(iymax>ny)iymax=ny;
    
    for(int ix=ixmin;ix < ixmax;ix++)for(int iy=iymin;iy < iymax;iy++){
      if(m_Grid.defined(ix,iy)){
        if(values[ix][iy] < top)top=values[ix][iy];
      }
    }
    return top;
   }
  /**
   * Highest defined value over the whole grid, or -1e9 when no cell is defined.
   */
  public double getBase(){
    double base=-1000000000;
    int ixmin = 0;
    int ixmax = 100000000;
    int iymin = 0;
    int iymax = 100000000;
    
    if(ixmin<0)ixmin=0;
    if(iymin<0)iymin=0;
    if(ixmax>nx)ixmax=nx;
    if(iymax>ny)iymax=ny;
    
    for(int ix=ixmin;ix < ixmax;ix++)for(int iy=iymin;iy < iymax;iy++){
      if(m_Grid.defined(ix,iy))
        if(values[ix][iy] > base)base=values[ix][iy];
    }
    return base;
   }
  
  /**
   * main: for testing only
   * 
   * @param args
   */
  public static void main(String[] args){
    String fname = "d:/test/n_TCamb.asc";
    			
    SmartGrid g = new SmartGrid(fname,"test");

    // Value at a fixed point before and after filling, to see the effect of fillHoles.
    float z1=g.m_Grid.getValueAtxy(531750.0f,5677850.0f);
    g.fillHoles(100);
    float z2=g.m_Grid.getValueAtxy(531750.0f,5677850.0f);
    System.out.println(" z1 "+z1+"  z2 "+z2);
 
    try {
      g.m_Grid.setFileName(g.m_Grid.getFileName()+".grd");
      g.m_Grid.writeSurfer();
    } catch (IOException e) {e.printStackTrace();}
      
    System.out.println("finished");
  }

  /**
   * @return return a pointer to the internal grid
   */
	public Grid getAsGrid() {
		// Returns the wrapped grid itself, not a copy. unknown is written back first so that a
		// value changed here reaches the grid.
		Grid g = m_Grid;
    g.unknown = unknown;
		return g;
	}
}
