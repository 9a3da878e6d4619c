/*
 * Builds one near-vertical segment along a fault between two neighbouring grid columns of an
 * EclipseGrid, holding the hanging-wall column (ih, jh), the footwall column (ift, jft) and a
 * layer range (kt, kb). The full constructors call init to derive the neighbour column from the
 * connection type, extract top, base and mid points from the grid geometry, and then flag the
 * shared face in the grid's X or Y fault array. calcStrikeDip later turns the top-to-base line
 * plus an azimuth into the plane's orientation vectors. The aligned extraction path compares each
 * pillar's face normal with the static faultnormalreference, so a pillar built with firstpillar
 * true must be created before the others.
 */
package tno.geoenergy.data;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.data.eclipsegrid.CoordLine;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;

public class FaultPillar {
	
	public  static 	int LowerIndex = 0;
	public  static 	int UpperIndex = 1;
	/**
	 * Each call returns a new array, so callers such as checkforCoordLine can overwrite an entry
	 * without changing later results.
	 */
	public static  double[] getISOFOOT(){
        double isofoot[]={ 1.0, 1.0, 1.0};
        return isofoot;
    }
    public static  double[] getISOHWX(){
        double isofoot[]={-1.0, 1.0, 1.0};
        return isofoot;
    }
    public static  double[] getISOHWY(){
        double isofoot[]={ 1.0,-1.0, 1.0};
        return isofoot;
    }
	public  int pillarid;
	public  int ih;
	public  int jh;
	public  int ift;
	public  int jft;
	public  int kt;
	public  int kb;
	public  String connectiontype;
	/**
	 * Depth distance, 20 by default, used to move the top and base depths inward from the
	 * coordinate-line ends; extactFaultPillarFromGrid overwrites it.
	 */
	double extend_fault=20.0;
	double interpillar_radius;
	public double fault_throw;
	/**
	 * Keeps LowerIndex unless the nine-argument constructor sets it.
	 */
	public int faultfaceposition=LowerIndex;
	public  Point3d top;
	public  Point3d base;
	public  Point3d mid;
	            
	public  Vector3d dip;
	public  Vector3d strike;
	public  Vector3d strikeFulltensor;
	public  Vector3d normal;
	public  Vector3d azimuth;
	public static  int IABOVE = -1;
	public static  int IBELOW = -2;
	/**
	 * Shared by all instances: the aligned extraction stores here the face normal of the pillar
	 * built with firstpillar true, and later pillars swap their head and foot indices when their
	 * normal points the opposite way.
	 */
	public static  Vector3d faultnormalreference = new Vector3d();
	/**
	 * Copies every point and vector into new objects, so the source must already have its geometry
	 * and calcStrikeDip results, because each of those fields is read.
	 */
	public FaultPillar(FaultPillar fp){
		pillarid=fp.pillarid;
		ih=fp.ih;
		jh=fp.jh;
		ift=fp.ift;
		jft=fp.jft;
		kt=fp.kt;
		kb=fp.kb;
		connectiontype=fp.connectiontype;
		extend_fault = fp.extend_fault;
		interpillar_radius = fp.interpillar_radius;
		fault_throw = fp.fault_throw;
		top= new Point3d(fp.top);
		base= new Point3d(fp.base);
		mid= new Point3d(fp.mid);
		dip = new Vector3d(fp.dip);
		strike = new Vector3d(fp.strike);
		strikeFulltensor = new Vector3d(fp.strikeFulltensor);
		normal = new Vector3d(fp.normal);
		azimuth = new Vector3d(fp.azimuth);
		
	}
	public FaultPillar(int i, int j, int k1, int k2, String type) {
		init(i,j,k1,k2,type);
	}
	/**
	 * Same as the eight-argument constructor, but records the face position before extraction.
	 */
	public FaultPillar(int i, int j, int k1, int k2, String type, EclipseGrid eg, double faultextend, boolean firstpillar, int faceposition) {
		init(i,j,k1,k2,type);
		faultfaceposition = faceposition;
		extactFaultPillarFromGrid(eg,faultextend,firstpillar);
		if (type.equals("X+") || type.equals("X") )
			eg.getXfaults()[i][j] = true;
		else if (type.equals( "Y+") || type.equals( "Y") )
			eg.getYfaults()[i][j] = true;
		else if (type.equals( "X-") )
			eg.getXfaults()[i-1][j] = true;
		else if (type.equals( "Y-") )
			eg.getYfaults()[i][j-1] = true;
	}
	
	/**
	 * Flags eg.getXfaults or eg.getYfaults at [i][j] for plus and plain types, and at [i-1][j] or
	 * [i][j-1] for minus types, so those need i or j to be at least 1; other type strings set
	 * nothing.
	 */
	public FaultPillar(int i, int j, int k1, int k2, String type, EclipseGrid eg, double faultextend, boolean firstpillar) {
		init(i,j,k1,k2,type);
		extactFaultPillarFromGrid(eg,faultextend,firstpillar);
		if (type.equals("X+") || type.equals("X") )
			eg.getXfaults()[i][j] = true;
		else if (type.equals( "Y+") || type.equals( "Y") )
			eg.getYfaults()[i][j] = true;
		else if (type.equals( "X-") )
			eg.getXfaults()[i-1][j] = true;
		else if (type.equals( "Y-") )
			eg.getYfaults()[i][j-1] = true;
	}
	/**
	 * For each recognised type, (i, j) becomes the hanging wall and the footwall is the next
	 * column in the named direction; for example, "Y-" with i=3 and j=5 gives footwall (3, 4). An
	 * unknown type leaves every index at its int default of 0.
	 */
	private  void init(int i, int j, int k1, int k2, String type) {
		connectiontype=type;
		if (type.equals("X+") || type.equals("X") ) {
			this.ih=i;
			this.jh=j;
			this.kt=k1;
			this.ift=i+1;
			this.jft=j;
			this.kb=k2;
		}
		else if (type.equals( "Y+") || type.equals( "Y")) {
			this.ih=i;
			this.jh=j;
			this.kt=k1;
			this.ift=i;
			this.jft=j+1;
			this.kb=k2;
		}
		else if (type.equals( "X-")) {
			this.ih=i;
			this.jh=j;
			this.kt=k1;
			this.ift=i-1;
			this.jft=j;
			this.kb=k2;
		}
		else if (type.equals( "Y-")) {
			this.ih=i;
			this.jh=j;
			this.kt=k1;
			this.ift=i;
			this.jft=j-1;
			this.kb=k2;
		}
	}

	/**
	 * Undoes the one-step offset that init added to the footwall index and shifts every value to
	 * origin 1; for example, "X+" built from i=4, j=7, k1=0, k2=2 has ift=5 and returns {5, 5, 8,
	 * 8, 1, 3}. An unknown type leaves both footwall entries at -1, which gives 0.
	 */
	public int[] getoriginalindex() {
		/* returns the original cell indices with origin 1 */ 
		int n_ift=-1,n_jft=-1;
		if (connectiontype.equals("X+") || connectiontype.equals("X") ) {
			n_ift = ift-1;
			n_jft = jft;
		}
		else if (connectiontype.equals( "Y+") || connectiontype.equals( "Y")) {
			n_ift = ift;
			n_jft = jft-1;
		}
		else if (connectiontype.equals( "X-")) {
			n_ift = ift+1;
			n_jft = jft;
		}
		else if (connectiontype.equals( "Y-")) {
			n_ift = ift;
			n_jft = jft+1;
		}
		int index[]={ih+1,n_ift+1,jh+1,n_jft+1,kt+1,kb+1};
		return index;
	}


	public FaultPillar() {
	}
	/**
	 * eg.alignFaultPillarDirection picks the path; firstpillar is used only by the aligned one.
	 */
	public void extactFaultPillarFromGrid(EclipseGrid eg, double faultExtend, boolean firstpillar ) {
		
		extend_fault=faultExtend;
		if (eg.alignFaultPillarDirection) extactFaultPillarFromGridJD(eg,firstpillar);
		else extactFaultPillarFromGrid( eg);
		
	}
	
	
	/**
	 * Takes the footwall column's coordinate line as the pillar direction and uses both lines'
	 * ends to set the depth range.
	 */
	private void extactFaultPillarFromGrid( EclipseGrid eg) {
		
		CoordLine clhead	=eg.getCoordLine()[ih][jh];
		CoordLine clfoot	=eg.getCoordLine()[ift][jft];
		Point3d topinput = new Point3d(clfoot.p1);
		Point3d baseinput = new Point3d(clfoot.p2);
		// from now point will be in positive depth 
		topinput.z = -topinput.z;
		baseinput.z = -baseinput.z;
		Point3d v = new Point3d(baseinput);
		v.sub(topinput);
		checkforCoordLine(topinput,baseinput,eg);
		// zmin comes from the more negative top z of the two lines and zmax from the less negative
		// base z, each moved inward by extend_fault.
		double zmin = -Math.min(clhead.p1.z, clfoot.p1.z) + extend_fault;
		double zmax = -Math.max(clhead.p2.z, clfoot.p2.z) - extend_fault;
		// These are parameters along top-to-base where the line reaches zmax and zmin. For
		// example, take a vertical line from depth 1000 to 2000, tops at -1000 and -1100, bases at
		// -2000 and -2100, and an extend of 20: zmin=1120 and zmax=1980, smax=0.98 puts base at
		// 1980, and smin=0.88 puts top at 2000-880=1120.
		double smax = (zmax-topinput.z) / (baseinput.z-topinput.z);
		double smin = (zmin-baseinput.z) / (topinput.z-baseinput.z);
		base = new Point3d(v);
		base.scaleAdd(smax, topinput);
		top = new Point3d(v);
		top.negate();
		top.scaleAdd(smin, baseinput);
		mid = new Point3d( (top.x+base.x)/2.0, (top.y+base.y)/2.0, (top.z+base.z)/2.0);
    }
	/**
	 * Evaluates the footwall column's corner at both ends of its full k range (0 to nz) and a
	 * matching hanging-wall corner. It uses the X variant when the columns differ in i and the Y
	 * variant otherwise, then prints a message when the line from topinput to either bottom corner
	 * is not parallel to the pillar within a cosine of 0.9999.
	 */
	private void checkforCoordLine(Point3d topinput, Point3d baseinput, EclipseGrid eg) {
		double cxyz[]=getISOFOOT();
		int	centerijk[] ={ift,jft,0};
		int kminmax[] = {0,eg.nz}; 
		Vector3d cFWb = new Vector3d();
		Vector3d cFWt = new Vector3d();
		Vector3d cHWb = new Vector3d();
		Vector3d cHWt = new Vector3d();
		eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,cFWb);
		// Only the third isoparametric coordinate changes, which moves the corner from the +1 end
		// to the -1 end.
		cxyz[2] = -1.0;
		eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,cFWt);
		if ( ift != ih) {
			centerijk[0] = ih;
			cxyz=getISOHWX();
	        eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,cHWb);
			cxyz[2] = -1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,cHWt);
		} else {
			centerijk[1] = jh;
			cxyz = getISOHWY();
	        eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,cHWb);
			cxyz[2] = -1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,cHWt);
		}
		// The caller passes points in positive depth, so z is flipped back to the grid sign for
		// the comparison and restored at the end, and the caller's points come back as they were.
		topinput.z = -topinput.z;
		baseinput.z = -baseinput.z;
		Vector3d v1 = new Vector3d(topinput);
		v1.sub(baseinput);
		v1.normalize();
		// check for concindence
		Vector3d v2 = new Vector3d(cFWb);
		v2.sub(topinput);
		v2.normalize();
		double l=v2.dot(v1);
		if (Math.abs(l)<0.9999) System.out.println("error lines are not concindent FW " + cFWb + cFWt + topinput + baseinput + l);
		Vector3d v3 = new Vector3d(cHWb);
		v3.sub(topinput);
		v3.normalize();
		l=v3.dot(v1);
		if (Math.abs(l)<0.9999) System.out.println("error lines are not concindent HW " + cHWb + cHWt + topinput + baseinput + l);
		topinput.z = -topinput.z;
		baseinput.z = -baseinput.z;
	}
	
	/**
	 * Builds the pillar from points evaluated inside grid cells rather than from coordinate lines.
	 * pil1 and pil2 lie on the footwall column at the two ends of the third coordinate, pil3 and
	 * pil4 on the hanging-wall column, and face is a further footwall corner that, together with
	 * pil1, spans the face plane.
	 */
	private void extactFaultPillarFromGridJD( EclipseGrid eg, boolean firstpillar ) {
		Vector3d faultnormalref=new Vector3d();
		
		Vector3d p1dif=new Vector3d();
		Vector3d p2dif=new Vector3d();
		Vector3d pil1=new Vector3d();
		Vector3d pil2=new Vector3d();
		Vector3d pil3=new Vector3d();
		Vector3d pil4=new Vector3d();
		Vector3d face=new Vector3d();

		int kminmax[] = {0,eg.nz}; 
		if (connectiontype.equals( "Y+") || connectiontype.equals( "Y")) {
			double cxyz[]={0.0, 1.0,-1.0};
			int	centerijk[] ={ift,jft,0}; // 0 required an extra info 
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,pil1);
			cxyz[2] = +1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,pil2);
			cxyz[0] = -1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,face);

			centerijk[1] = jh;
			cxyz[0] = 0.0;
			cxyz[1] = -1.0;
			cxyz[2] = -1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,pil3);
			cxyz[2] = 1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,pil4);
			if (eg.origin_J_0 != eg.origin_I_0) {
				p1dif.sub(pil2, pil1);
			}
			else {
				p1dif.sub(pil1, pil2);
			}
			p2dif.sub(face, pil1);
			faultnormalref.cross(p1dif,p2dif);
			if (firstpillar)faultnormalreference.set(faultnormalref);
		} else {
			double cxyz[]={1.0, 0.0, 1.0};
			int	centerijk[] ={ift,jft,0}; // 0 required an extra info 
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,pil1);
			cxyz[2] = -1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,pil2);
			cxyz[1] = -1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,face);

			centerijk[0] = ih;
			cxyz[0] = -1.0;
			cxyz[1] = 0.0;
			cxyz[2] = -1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,pil3);
			cxyz[2] = 1.0;
			eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,pil4);
			if (eg.origin_J_0 != eg.origin_I_0) {
				p1dif.sub(pil2, pil1);
			}
			else {
				p1dif.sub(pil1, pil2);
			}
			p2dif.sub(face, pil1);
			faultnormalref.cross(p1dif,p2dif);
			if (firstpillar)faultnormalreference.set(faultnormalref);
		}
		CoordLine clpillar = new CoordLine(pil1.x,pil1.y,pil1.z,pil2.x,pil2.y,pil2.z);
		// clhead is the same object as the footwall line and clfoot is the hanging-wall line;
		// fault_throw below depends on this pairing.
		CoordLine clhead	= clpillar;
		CoordLine clfoot	= new CoordLine(pil3.x,pil3.y,pil3.z,pil4.x,pil4.y,pil4.z);
		// p1dif and p2dif are reused: the first becomes the pillar midpoint, and the second
		// becomes the vector from that midpoint to the footwall cell centre at isoparametric
		// (0,0,0).
		p1dif.add(clpillar.p1,clpillar.p2);
		p1dif.scale(0.5);
		double cxyz[]={0.0,0.0,0.0};
		int	centerijk[] ={ift,jft,0}; // 0 required an extra info 
		eg.calcXYZfromIsoparametric(centerijk,kminmax,cxyz,p2dif);
		p2dif.sub(p2dif,p1dif);
		// When sign1 holds, the head and foot indices are swapped for X, X+, Y and Y+ only, so the
		// index getters report the swapped columns; sign2 only prints a message.
		boolean sign1 = faultnormalref.dot(faultnormalreference) < 0.0;
		boolean sign2 = faultnormalref.dot(p2dif) < 0.0;
		if (sign2) System.out.println(" FaultPillar.extractFaultpillarfromGrid: this should not happen");
		if (sign1) {
			if (connectiontype.equals( "Y+") || connectiontype.equals( "Y")) {
				int temp = jft;
				jft = jh;
				jh = temp;
			}
			if (connectiontype.equals("X+") || connectiontype.equals("X") ) {
				int temp = ift;
                ift = ih;
                ih = temp;
			}
		}
		Point3d topinput = new Point3d(clpillar.p1);
		Point3d baseinput = new Point3d(clpillar.p2);
		topinput.z = -topinput.z;
		baseinput.z = -baseinput.z;
		Point3d v = new Point3d(baseinput);
		v.sub(topinput);
		double zmin = -Math.min(clhead.p1.z, clfoot.p1.z) + extend_fault;
		double zmax = -Math.max(clhead.p2.z, clfoot.p2.z) - extend_fault;
		double smax = (zmax-topinput.z) / (baseinput.z-topinput.z); 
		double smin = (zmin-baseinput.z) / (topinput.z-baseinput.z); 
		base = new Point3d(v);
		base.scaleAdd(smax, topinput);
		top = new Point3d(v);
		top.negate();
		top.scaleAdd(smin, baseinput);
		mid = new Point3d( (top.x+base.x)/2.0, (top.y+base.y)/2.0, (top.z+base.z)/2.0);
		// Gives the z difference between pil3 and pil1, the top points of the two sides, in the
		// grid's own z sign.
		Vector3d t=  new  Vector3d( clfoot.p1);
		t.sub(clhead.p1);
		fault_throw = t.z ;
	}

	/**
	 * Averages the footwall line with its j+1 neighbour for X types or its i+1 neighbour for Y
	 * types, and writes it through writeZmap as base + "f" + pillarid + connectiontype, for
	 * example "out/f3X+". Both neighbours are looked up for every type, so ift+1 and jft+1 must be
	 * valid indices, and minus types write an all-zero line.
	 */
	public void writePillar(EclipseGrid eg, String base){
		CoordLine clfxplus	=eg.getCoordLine()[ift][jft+1];
		CoordLine clfyplus	=eg.getCoordLine()[ift+1][jft];
		CoordLine clfoot	=eg.getCoordLine()[ift][jft];
		CoordLine clpillar = new CoordLine(0.0,0.0,0.0,0.0,0.0,0.0);
    	if (connectiontype.equals("X+") || connectiontype.equals("X") ) clpillar = new CoordLine((clfoot.p1.x+clfxplus.p1.x)/2.0,(clfoot.p1.y+clfxplus.p1.y)/2.0,(clfoot.p1.z+clfxplus.p1.z)/2.0,
                (clfoot.p2.x+clfxplus.p2.x)/2.0,(clfoot.p2.y+clfxplus.p2.y)/2.0,(clfoot.p2.z+clfxplus.p2.z)/2.0);
        if (connectiontype.equals( "Y+") || connectiontype.equals( "Y")) clpillar = new CoordLine((clfoot.p1.x+clfyplus.p1.x)/2.0,(clfoot.p1.y+clfyplus.p1.y)/2.0,(clfoot.p1.z+clfyplus.p1.z)/2.0,
		                (clfoot.p2.x+clfyplus.p2.x)/2.0,(clfoot.p2.y+clfyplus.p2.y)/2.0,(clfoot.p2.z+clfyplus.p2.z)/2.0);
        clpillar.writeZmap(base+"f"+pillarid+connectiontype,true);
    }

	public void setPillarRadius(double radius) {
		this.interpillar_radius = radius;
		
	}
	public double getPillarRadius() {
		return this.interpillar_radius;
		
	}
	 
	public int[] getPillarHangingWallIndex() {
		int index[]= new int[2];
		index[0] = ih;
		index[1] = jh;
		return index;
	}
	 
	public int[] getPillarFootWallIndex() {
		int index[]= new int[2];
		index[0] = ift;
		index[1] = jft;
		return index;
	}

	/**
	 * normal is v × (v + azimuth), which equals v × azimuth, normalised; the azimuth object itself
	 * is kept, not copied. For example, v=(0,0,1) and azimuth=(1,0,0) give normal (0,1,0), strike
	 * (1,0,0) and dip (0,0,1).
	 */
	public void calcStrikeDip(Vector3d azimuth) {
		this.azimuth = azimuth;
		Vector3d v = new Vector3d(top);
		v.sub(base);
		Vector3d u = new Vector3d(v);
		u.add(azimuth);
		normal = new Vector3d();
		normal.cross(v,u);
		normal.normalize();
		
		strike = new Vector3d();
		dip = new Vector3d();
		// a (nearly) horizontal plane gets fixed strike and dip directions
		if ((1.0-Math.abs(normal.z))<1e-5){
			strike.x=1.0;
			strike.y=0.0;
			strike.z=0.0;
       		dip.x=0.0;
       		dip.y=1.0;
       		dip.z=0.0;
		} else {
			// Strike is horizontal and perpendicular to the normal's horizontal part; in this
			// branch neither strike nor dip is normalised.
			strike.x=normal.y;
			strike.y=-normal.x;
			strike.z=0.0;
			dip.cross(strike,normal);
		}
		// This vector lies in the plane, perpendicular to the pillar, and has unit length.
		strikeFulltensor = new Vector3d();
		strikeFulltensor.cross( v,normal);
		strikeFulltensor.normalize();
	}
	
	/**
	 * The box is built from the top and base objects themselves.
	 */
	public BoundingBox getBoundingBox() {
		Point3d bb[]= new Point3d[2];
		bb[0]=this.top;
		bb[1]=this.base;
		return new BoundingBox(bb);
	}

}
