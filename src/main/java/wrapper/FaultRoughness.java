package wrapper;

import java.util.Random;

import javax.vecmath.Vector3d;

import selrabex.DC3D0;

import tno.geoenergy.data.Grid;
import tno.geoenergy.util.AsciiOut;

/**
* This code adds fault roughness to a "faultplane"
* The roughness is either generated (diamond-square) or read from an input file
* We will assume the center grid getGcenter() represents the real fault plane
* The tiles getGtile() are bounded convex plane elements
* note getGfault contains one additional row and column, since it represents corners
* IMODE=1 (IDR): ROUGHNESS IS FIT AS RECHTENBERG-MANDELBROT SPECTRUM
* IMODE=2 (IF): ROUGHNESS IS CALCULATED AS INTERFACE
* IMODE=3/4: THE ROUGHNESS GRIDS ARE READ FROM FILE
* NX and NY, Hodograph size for rupture
*/
public class FaultRoughness {
	int nx,ny;
	double dx,dy; //gridsize of this hodograph in m. The observation points are in the center of the tiles
	
	AzimDip azimdip= new AzimDip(0,0);
	Vector3d originglobal=new Vector3d(0,0,0);
	CoordinateTransformation transform=new CoordinateTransformation(azimdip,originglobal);
	Grid gfault=null; //depth, shift etc of the fault (unchanged if rupture moves along this)
	Grid gcenter=null; //center of each plane element
	Grid gtile=null; //geometry of the independent slip-tiles
	AzimDip [][] adcenter=null;

	double r,beta;
	
    public AzimDip[][] getAdcenter() {
		return adcenter;
	}

	/** IMODE 1 = Mandelbrot- Rechtenberg roughness */
    int imode=1;
    public final static int IDR=1; 
    public final static int IF=2; //interface with x,y,diff
	public final static int IREADIDR = 3;
	public final static int IREADIF=4;

	public Grid getGcenter() {
		return gcenter;
	}

	public CoordinateTransformation getTransform() {
		return transform;
	}
	
	public FaultRoughness(int nx, int ny, double dx, double dy, String dirbasename,double r,double beta,int IMODE) {
		this.nx=nx;
		this.ny=ny;
		this.dx=dx;
		this.dy=dy;
		int n=1;
		//find the smallest power of two (starting at 2^1) that is equal or larger than nx and ny
		while (Math.pow(2,n)<nx || Math.pow(2,n)<ny){
			n++;
		}
		// Tile side in cells is the smallest power of two, at least 2, that covers both nx and ny,
		// because diamond-square needs 2^n+1 nodes per side. Example: nx=160 and ny=40 give n=8,
		// nxny=256 and a 257 by 257 tile.
		int nxny=(int)Math.pow(2,n);
		// Modes 3 and 4 load gfault and gtile from files whose names carry r and beta. The other
		// modes create blank grids here and fill them in fillTile.
		if (IMODE>=IREADIDR){
			AsciiOut asciiFmt= new AsciiOut("0.00",4);
			AsciiOut asciiFmtIF= new AsciiOut("00.000",5);
			String add=null;
			if (IMODE==IREADIDR){
				add="_r"+asciiFmt.format(r).trim()+"_b_READ"+asciiFmt.format(beta).trim();
			}
			if (IMODE==IREADIF){
				add="_r"+asciiFmt.format(r).trim()+"_b(km)_READ"+asciiFmt.format(beta*0.001).trim();
			}
			add=add+".grd";
			try {
				gfault= new Grid(dirbasename+"gfault"+add);
				gtile= new Grid(dirbasename+"gtile"+add);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("FAILED TO READ THE ROUGHNESS GRID, REVERTING TO GENERATE THE FAULT");
				IMODE=IMODE-IREADIDR+IDR;
				gfault=DC3D0.getGrid(0, 0, dx, dy, nx+1,ny+1, dirbasename+"gfault");
				gfault.unknown=-9999;
				gtile=DC3D0.getGrid(0,0,dx,dy,nxny+1,nxny+1,dirbasename+"gtile");
				gtile.unknown=-9999;			}
			
		} else {		
			// gfault holds corners, so it has one more node than cells in each direction. gtile is
			// at least as large, so fillTile can copy its lower corner.
			gfault=DC3D0.getGrid(0, 0, dx, dy, nx+1,ny+1, dirbasename+"gfault");
			gfault.unknown=-9999;
			gtile=DC3D0.getGrid(0,0,dx,dy,nxny+1,nxny+1,dirbasename+"gtile");
			gtile.unknown=-9999;			
		}
		this.r=r;
		this.beta=beta;
		imode=IMODE;
		// Centers are offset half a cell from the corner grid, so node (i,j) lies in the middle of
		// cell (i,j) of gfault.
		gcenter=DC3D0.getGrid(.5*dx, .5*dy, dx, dy, nx, ny, dirbasename+"gcenter");
		gcenter.unknown=-9999;
		//note that the center grid is not used for calculations, it is ugly for particular geometry
		//the AZIMDIP grid should be referred to!
	}
	
	/**
	 * Derives each center element's orientation from the local slope of gfault. Tangents are
	 * sampled 0.1 cell along x and along y, and their cross product is the plane-system normal. It
	 * is rotated to global before conversion. This also fills gcenter with the interpolated fault
	 * depth.
	 */
	private AzimDip[][] getCoordinatesAzimDip(AzimDip adplane) {
		
		Vector3d vcenter=new Vector3d(0,0,0);
		Vector3d v1=new Vector3d();
		Vector3d v2=new Vector3d();
		AzimDip[][]ads=new AzimDip[nx][ny];
		for (int i=0;i<nx;i++){
			for (int j=0;j<ny;j++){
				//calc center coordinates
				float x=gcenter.originx+i*gfault.dx;
				float y=gcenter.originy+j*gfault.dy;
				gcenter.values[i][j]=gfault.getValueAtxy(x, y);
				vcenter.x=x;
				vcenter.y=y;
				vcenter.z=gcenter.values[i][j];

				//here we should use the "actual" orientation of the tile, not just azimdip
				v1.x=x+0.1*gfault.dx;
				v1.y=y;
				v1.z=gfault.getValueAtxy((float)v1.x, (float)v1.y);
				v1.sub(vcenter);
				v2.x=x;
				v2.y=y+0.1*gfault.dy;
				v2.z=gfault.getValueAtxy((float)v2.x, (float)v2.y);				
				v2.sub(vcenter);
				// x-tangent cross y-tangent fixes the side of the normal; swapping the operands
				// flips it.
				v1.cross(v1, v2);
				v1.normalize();//this is in the NDS system
				
				// Uses the transform current at call time, so setAzimdip and setOriginglobal must
				// run before fillTile.
				getTransform().transformNormal(true,v1);
				ads[i][j]=new AzimDip(0,0);
				
				AzimDip.vector2AzimDip(v1, ads[i][j]);
				ads[i][j].convertNormal2AzimDip();
			}
		}
		return ads;
	}
	
	public void output2file(){
		AsciiOut asciiFmt= new AsciiOut("0.00",4);
		AsciiOut asciiFmtIF= new AsciiOut("00.000",5);
		String add=null;
		if (imode==1){
			add="_r"+asciiFmt.format(r).trim()+"_b_"+asciiFmt.format(beta).trim();
		}
		if (imode==2){
			add="_r"+asciiFmt.format(r).trim()+"_b(km)_"+asciiFmt.format(beta*0.001).trim();
		}
		if (imode==IREADIDR){
			add="_r"+asciiFmt.format(r).trim()+"_b_READ"+asciiFmt.format(beta).trim();
		}
		if (imode==IREADIF){
			add="_r"+asciiFmt.format(r).trim()+"_b(km)_READ"+asciiFmt.format(beta*0.001).trim();
		}
		add=add+".grd";
		String fname;
		// The suffix is added only for the write and the base name is restored afterwards, so
		// repeated calls do not stack suffixes. A failed write only prints a stack trace.
		fname=gtile.getFileName();
		gtile.setFileName(fname+add);
		try {
			gtile.write();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		gtile.setFileName(fname);

		fname=gfault.getFileName();
		gfault.setFileName(fname+add);
		try {
			gfault.write();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		gfault.setFileName(fname);	}

	/** The most basic step to create a roughness field
	 * for IMODE below IREADIDR the tile is generated with diamond-square and copied to the fault grid,
	 * in all modes the orientation of every center element is determined
	 */
	public void fillTile() {
		// Only the generated modes overwrite the grids; modes 3 and 4 keep what was read. The copy
		// takes the lower-left (nx+1) by (ny+1) corner of the tile, which fits because nxny >= nx
		// and ny.
		if (imode<3){
			diamondsquare(gtile.values);		
			for(int i=0;i<nx+1;i++){
				for(int j=0;j<ny+1;j++){
					gfault.values[i][j]=gtile.values[i][j];
				}
			}
		}
		adcenter=getCoordinatesAzimDip(azimdip);
	}
	public static Random ran=null;
	public float findrandom(int d){
		//d is multiple of base unit, d=1; actuallength is dx.
		float val=0;
		// One Random is shared by all instances and created on first use. Assigning a seeded
		// Random to ran beforehand makes runs repeatable.
		if (ran==null){ran=new Random();}
		float actuallength=d*gtile.dx;
		
		//determine the power of two of the number of cells per step d
		double actualpower=(Math.log((gtile.nx-1)/d))/(Math.log(2));
		if (imode==IF){
			//method of Rechtenbergs
			double range_sd=beta*Math.pow(2, -actualpower*r);
			val = (float) ((ran.nextDouble()-0.5)*2.0*range_sd); //uniform sample between -range_sd and range_sd
		} else if (imode==IDR){
			//standard Rechtenbergs
			double range_sd=beta*Math.pow(actuallength,r);
			val =  (float) (ran.nextGaussian()*range_sd); //gaussian sample with standard deviation range_sd
		}
		// Any other mode adds no noise.
		return val;
	}
	
	/**
	 * Square step: the center of a 2d-wide cell gets the mean of its diagonal corners plus noise
	 * scaled for step d.
	 */
	private void square(float[][] map,int size,int x,int y, int d) {
		float sum = 0;
		int num = 0;
		if (x-d>=0){
			if (y-d>=0){
				num++;
				sum+=map[x-d][y-d];
			}
			if (y+d<=size){
				num++;
				sum+=map[x-d][y+d];
			}
		}
		if (x+d>=0){
			if (y-d>=0){
				num++;
				sum+=map[x+d][y-d];
			}
			if (y+d<=size){
				num++;
				sum+=map[x+d][y+d];
			}
		}
		map[x][y]=sum/num+findrandom(d);
	}
	
	/**
	 * Diamond step: the mean of the axis neighbours at distance d plus noise. On an edge only
	 * three exist and num divides by that count, never by zero since d <= size/2.
	 */
	private void diamond(float[][] map,int size,int x,int y, int d) {
		float sum=0;
		int num=0;
		if (x-d >= 0){
	    	num++;
	    	sum += map[x-d][y];
	    }
		if (x+d <= size){
			num++;
			sum += map[x+d][y];
		}
	    if (y-d >= 0) {
			num++;
			sum += map[x][y-d];
	    }
	    if (y+d <= size) {
			num++;
	    	sum += map[x][y+d];
	    }
		map[x][y]=sum/num+findrandom(d);
	}
	
	/**
	 * map must be square with side 2^n+1, and size is its last index. The four corners are pinned
	 * to zero.
	 */
	private void diamondsquare(float[][] map){
	
		int size=map.length-1;
	    
		int d=size;
		//start the four corners, note that the do not have offset 
		// which has to be added. However, we can set them to zero since they are probably outside our grid...should be taken
		//into account in the assignment of the values to the wp planes
	       map[0][0]=0;
	       map[0][d]=0;
	       map[d][0]=0;
	       map[d][d]=0;

		//note that in the program below the coordinates remain x and y
		// even if we interpolate in the other direction at the next iteration
		//sofarr, restricted to nx=ny
		d=d/2;
		while(d>=1){
	        // The square pass must finish first, because each diamond point averages centers set
	        // here. Example: size=256, d=128 sets (128,128), then the diamonds set (128,0),
	        // (128,256), (0,128) and (256,128).
	        for (int x=d;x<=size-1;x+=2*d) {
	            for (int y=d;y<=size-1;y+=2*d) {
		        	square(map,size,x,y,d);
	            }
	        }
	        
	        // Edge midpoints take two passes, odd x with even y and then even x with odd y.
	        // Together they cover every node on the d grid not yet set.
	        for (int x=d;x<=size-1;x+=2*d) {
	            for (int y=0;y<=size;y+=2*d) {
		        	diamond(map,size,x,y,d);
	            }
	        }

	        for (int x=0;x<=size;x+=2*d) {
	            for (int y=d;y<=size-1;y+=2*d) {
		        	diamond(map,size,x,y,d);
	            }
	        }
			d=d/2;
		}	
	}

	
	public double getR() {
		return r;
	}

	public void setR(double r) {
		this.r = r;
	}

	public double getBeta() {
		return beta;
	}

	public void setBeta(double beta) {
		this.beta = beta;
	}

	public int getImode() {
		return imode;
	}

	public void setImode(int imode) {
		this.imode = imode;
	}

	public AzimDip getAzimdip() {
		return azimdip;
	}

	public void setAzimdip(AzimDip azimdip) {
		this.azimdip = azimdip;
		// transform is built from azimdip and originglobal, so it is rebuilt whenever either
		// changes.
		transform=new CoordinateTransformation(azimdip, originglobal);
	}

	public Vector3d getOriginglobal() {
		return originglobal;
	}

	public void setOriginglobal(Vector3d originglobal) {
		this.originglobal = originglobal;
		transform=new CoordinateTransformation(azimdip, originglobal);
	}

	public int getNx() {
		return nx;
	}

	public int getNy() {
		return ny;
	}

	public double getDx() {
		return dx;
	}

	public double getDy() {
		return dy;
	}

	public Grid getGfault() {
		return gfault;
	}

	public Grid getGtile() {
		return gtile;
	}

	public static void main(String[] args) {
    	int dx=50;
    	int dy=50;
    	double length=2000; //in along-strike direction
    	double width=8000; //in along dip direction 
    	// The int division 8000/50 gives nx=160 and ny=2000/50=40.
    	int nx=(int) width/dx;
    	int ny=(int) length/dy;
		String basename="C:/Users/Public/wees/data/tests/selrabex/dynamicrupture_groningen/";

    	double r=1;
    	double beta_IF=800;
    	double beta_IDR=0.03;
    	
    	// Built with beta_IF, then mode and beta are replaced before filling. The output file
    	// names use the values current at output2file.
    	FaultRoughness fr=new FaultRoughness(nx,ny,dx,dy,basename,r,beta_IF,1);
    	
    	fr.setImode(IDR);
    	fr.setBeta(beta_IDR);
    	//set azimdip the plane
    	AzimDip ad=new AzimDip(270.00,63.500);
    	fr.setAzimdip(ad);
    	
    	
		System.out.println();
		
    	fr.fillTile();
    	fr.output2file();
	}

	/** Shift a given point along the normal of the roughened fault
	 * The local fault is calculated, all transformations are performed automatically.
	 * Iterations are performed if needed.
	 * @param xref The reference point, presented in GLOBAL coordinates
	 * @return the shifted point in GLOBAL coordinates
	 */
	public Vector3d getGlobalShift(Vector3d xref,Vector3d move){
		// Works in the plane system and treats move as a direction. Each step goes along move by
		// move·(0,0,dz), so a unit move along z lands in one step and a tilted one approaches over
		// several.
		final double TINY=0.001;
		Vector3d xplane= new Vector3d(xref);
		Vector3d moveplane= new Vector3d(move);
		
		transform.transformVector(false, xplane);
		transform.transformNormal(false, moveplane);
		Grid g=getGfault();

		Vector3d moveproposed= new Vector3d();
		Vector3d oldmoveplane= new Vector3d(moveplane);
		// Starts one unit below the point so the loop body runs at least once.
		float zproj=(float)(xplane.z-1);

		// Compares against the surface height sampled before the last step. The loop ends once the
		// point is no more than TINY above or below it.
		while (Math.abs(xplane.z-zproj)>TINY) {
			zproj=g.getValueAtxy((float)xplane.x, (float)xplane.y);
			if (g.defined(zproj)){
				moveproposed.z=zproj-xplane.z;
				double movescale=moveplane.dot(moveproposed);
				moveplane.scale(movescale);
				xplane.add(moveplane);
				moveplane.set(oldmoveplane);
			}
			else {
				//outside the fault grid, give up
				System.out.println("serious error in "+"FaultRoughness.getGlobalShift");
				break;
			}
		}
	    Vector3d xglobal=new Vector3d(xplane);
		transform.transformVector(true, xglobal);
		return xglobal;
	}
}
