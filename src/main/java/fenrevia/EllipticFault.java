/*
 * Sets up a test rupture plane of square cells, gives the cells inside an ellipse around the
 * central cell a fixed slip, runs the source calculation on the plane's observation points and
 * writes grids of the results. It then subtracts reference grids from them. The static parameters
 * such as E, v, SHMIN and SHMAX are copied into the wrapper classes when testb runs, so they must
 * be set before that.
 */
package fenrevia;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.Grid;

import wrapper.AzimDip;
import wrapper.CoordinateTransformation;
import wrapper.FaultRoughness;
import wrapper.ObservationPoint;
import wrapper.ObservationPointData;
import wrapper.PointSource;
import wrapper.RectangularSource;
import wrapper.SetupSources;
import wrapper.SourceFactory;
import wrapper.StressSource;
import wrapper.StressSourceData;
import wrapper.StressSourceDataRupture;
import wrapper.TectonicStress;

public class EllipticFault {
	private static Logger logger=Logger.getLogger( EllipticFault.class.getName() );
	private final static int LINEAR=0, SPHERICALCAP=1, CONSTANT=2;
	private final static boolean FOLLOWROUGHNESS=false; // use same fault roughness as in event
	private final static double R=1, BETA=0; 
	private final static int IMODE=1; // Madariaga mode
	/**
	 * Slip direction selectors for setUMadariaga's IDIR: 0 puts the slip in u.x and 1 puts it in
	 * u.y.
	 */
	public final static int ISTRIKE=0, IDIP=1;	
	public static double E=18e9, v=0.18;
	public static double SHMIN=0.7, SHMAX=0.9;
	public static double NOISE_FRICTIONANGLE=0;
	public static double NOISE_STRESSINCREMENT=0;
	public static double SFRIC=32, DFRIC=32;
	public static double XSHIFT=0; // shift source to this x point on rupture plane
	public static double ZSHIFT=0; // to this z point on rupture plane
	public static double MAXDIST=8000; // max distance of fault surface to observation point
	/**
	 * Cell edge on the rupture plane. For the 2000 by 500 plane in testb it gives NX=200 and
	 * NY=50, and it also scales the sample offsets in setUMadariaga.
	 */
	public static double DXYCELL=10; // size of cell in rupture plane
	
	/**
	 * Copies the values, so later edits to SHMIN or SHMAX take effect only after this runs again.
	 */
	public static void setTectonicStress() {
		TectonicStress.SHMIN=SHMIN;
		TectonicStress.SHMAX=SHMAX;	
	}
	public static void testb(){
		setTectonicStress(); // initialize static fields of tectonicStress
		ObservationPointData opdEmpty=new ObservationPointData();
		String basename="C:/Users/Public/wees/testdata/madariaga/";
		double sfric=SFRIC, dfric=DFRIC;
		double length=2000, width=500, azim=90, dip=63.5, depth=3600;
		Vector3d u=new Vector3d(); // displacement vector for total source
		u.x=0; u.y=0; u.z=0;  // no displacement on the generated sources
		// The casts truncate, so a partial last cell is dropped: 2005/10 still gives 200.
		int NX=(int)(length/DXYCELL), NY=(int)(width/DXYCELL);
		RectangularSource.setStressParameters(E,v);
		PointSource.setStressParameters(E,v);
		Vector3d rupturePlane= new Vector3d(0,0,depth);
		FaultRoughness fr=null;
		fr=SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y, rupturePlane.z, length, width, NX, NY, 0, azim, dip, u, StressSource.SOURCE_RECTANGULAR, null, 0, 1.0, 1, basename, false);
		int NOBS=-4;
		System.out.println("----------------------- generated ruputure plane ------------------");
		// Built from the factory's current source list, so it has to come before the clear on the
		// next line.
		StressSourceDataRupture ssdr=new StressSourceDataRupture(SourceFactory.getStressSourceData(),NX,NY,NOBS);
		SourceFactory.getStressSourceData().clear();
		ObservationPointData opd_rupture=ssdr.getObservationData();
		boolean USEDISPLACEMENT=true, GL=true, UseElipU=false;
        
		if (USEDISPLACEMENT) {
			AzimDip ad=new AzimDip(azim,dip);
			// With L=1e10 the y term is negligible, so the ellipse becomes a band of cells within
			// 20 m of the centre in x and z. Cells 10 m off are inside, and cells 20 m off give
			// w=1 and are left out.
			setUMadariaga(ssdr, ad, -0.01, 1e+10, 20.0, IDIP, UseElipU, GL);
		}
		SourceFactory.getStressSourceData().calculateAll(opd_rupture);
		ObservationPoint[][] gopRuptureRef=ssdr.getObservationPointArray();  // to be subtracted from gopRupture
		int loadnumber=1;  // arbitrary 
		ssdr.setSfricDfricConstant(sfric, dfric);
		ssdr.generateNoiseFriction(NOISE_FRICTIONANGLE);
		ssdr.getTectonicStresses();
		ssdr.setAllHealed();  // make all healed, no stress is taken off
		ssdr.updateTotalStressPF();
		if (USEDISPLACEMENT) {
			ObservationPointData.outputPlane(gopRuptureRef,2,  basename, "ruptureplane", loadnumber);
			ObservationPointData.outputPlane(gopRuptureRef,3,  basename, "ruptureplane", loadnumber);
		}
		else {
			ObservationPointData.outputPlane(gopRuptureRef,2,  basename, "ruptureplanereference", loadnumber);
			ObservationPointData.outputPlane(gopRuptureRef,3,  basename, "ruptureplanereference", loadnumber);			
		}
		// The reference grids are written only by the else branch above, so with USEDISPLACEMENT
		// true they must already exist on disk.
		if (USEDISPLACEMENT) {
	        String[] names={"PF", "DCS"};
	        try {
	        for (int kname=0; kname<names.length; kname++) {
	        	
					// Indices 2 and 3 match the two planes written above.
					for (int index=2; index<4; index++) {
						Grid g=new Grid(basename+File.separator+"ruptureplane/1_IDIR"+index+"_pf_"+names[kname]+".grd");
						Grid g2=new Grid(basename+File.separator+"ruptureplanereference/1_IDIR"+index+"_pf_"+names[kname]+".grd");
						for (int i=0; i<g.nx; i++) 
							for (int j=0; j<g.ny; j++) {
								// Subtracts cell by cell, which assumes both grids share nx and
								// ny. Any failure stops the remaining grids, because the catch
								// only prints the trace.
								g.values[i][j]-=g2.values[i][j];
							}
						g.write();
	        } }}
	        catch (Exception e) {
	        	e.printStackTrace();
	        }
		}		
	}
	/**
	 * Adds each source's displacement to its final, rupture and event totals, so a second call
	 * adds it a second time.
	 */
	private static void calculateAll(StressSourceDataRupture ssdr, ObservationPointData opd) {
		for (int i=0; i<ssdr.getNx()*ssdr.getNy(); i++) {
			StressSource ss=ssdr.get(i);
			ss.calculate(opd);
			ss.final_u.add(ss.getU());
			ss.rupture_u.add(ss.getU());
			ss.event_u.add(ss.getU());
		}		
	}
	private static void setUMadariaga(StressSourceDataRupture ssdr, AzimDip ad, double A, double L, double W, int IDIR, boolean UseElipU, boolean GL) {
		// Integer division picks the middle cell: for 200 by 50 cells it is (100,25).
		int iref=(ssdr.getNx()/2), jref=(ssdr.getNy()/2);
		Vector3d xref=ssdr.get(ssdr.getIseed(iref,jref)).getX();
		double L2=L*L, W2=W*W;
		StressSourceData c=new StressSourceData();
		double tiny=0;
		// With tiny=0 both offsets are zero, so all four samples coincide and their quarter
		// weights sum to one value at that point.
		double [] xyrel={-tiny,tiny}; // 2 points in the x and y direction relative to central point of cell (used for Gauss Legendre quadrature)
		for (int i=0;i<ssdr.getNx(); i++) {
			for (int j=0;j<ssdr.getNy(); j++) {
				// central point
				int ii=ssdr.getIseed(i,j);			
				StressSource ss=ssdr.get(ii);
				Vector3d x=ss.getX();
				CoordinateTransformation ct=new CoordinateTransformation(ad,x); // toFaceCoordinates
				double x2=Math.pow(x.y-xref.y,2);
				double y2=Math.pow(x.x-xref.x,2)+Math.pow(x.z-xref.z,2);
				// The y offset is scaled by L and the combined x and z offsets by W, and w<1 means
				// inside. For example, a cell 10 m away in x with W=20 gives w=0.25 and a slip of
				// A*sqrt(0.75), about 0.866 A.
				double w=x2/L2+y2/W2;
				if (w<1) {
					// within ellipse 
					w=x2/L2+y2/W2;
					double ulength=A*Math.pow(1-w, 0.5);
					if (GL) {
						ulength=0;
						for (int irel=0; irel<xyrel.length; irel++) 
							for (int jrel=0; jrel<xyrel.length; jrel++) {
								Vector3d xobs=new Vector3d();
								xobs.x=xyrel[irel]*0.5*DXYCELL;
								xobs.y=xyrel[jrel]*0.5*DXYCELL;
								ct.transformVector(true,xobs);
								x2=Math.pow(xobs.y-xref.y,2);
								y2=Math.pow(xobs.x-xref.x,2)+Math.pow(xobs.z-xref.z,2);
								w=x2/L2+y2/W2;
								if (w<1) {
									// Quarter weight because there are 2 by 2 samples per cell.
									double ulength2=0.25*A*Math.pow(1-w, 0.5);
									ulength+=ulength2;
								}
								else {
									// A sample outside the ellipse is logged and adds nothing,
									// which lowers the cell's sum.
									logger.severe("failed to determine w not on bound of ellipse for central x and xobs "+x+xobs);
								}
							}
					}
					// Overrides any elliptic value: with UseElipU false, as in testb, every cell
					// inside gets exactly A.
					if (UseElipU==false)
						ulength=A;
					Vector3d u=new Vector3d();
					System.out.println("for position "+x+" i,j "+i+","+j+"  apply displacement "+ulength);
					if (IDIR==0)
						u.x=ulength;
					else if (IDIR==1)
						u.y=ulength;
					// Writes the slip straight into the source's own displacement vector. Only x
					// and y are set, so its z is kept.
					Vector3d utarget=ss.getU();  // stress sources not really meant for updating as in Ellipse, just to make sure
					utarget.x=u.x;
					utarget.y=u.y;
					StressSource css=SourceFactory.createSource(StressSource.SOURCE_RECTANGULAR,ss, u, 0, false);
					c.add(css);
				}
			}
		}
	}
	public static void main(String[] args) {
		logger.setLevel( Level.INFO );
		testb();
	}
}
