package wrapper;

import javax.vecmath.Vector3d;

/**
 * Builds a square grid of rectangular sources and evaluates a plane of point compaction sources at
 * their observation points. SetupSources fills the shared SourceFactory list, and each result is
 * copied out and the list cleared before the next setup.
 */
public class CompactionFaultKernel {
	
	//this class calculates 1 fault kernel to be used for Selrabex calculations of rectangular sources (faults)

	
	StressSourceDataRupture faultKernel = null;
	ObservationPointData faultKernelobs = null;
	StressSourceData compaction_sources = null;
	
	 public final static double VOLSTRAINDEFAULT =-0.00528;
	
	 public static Vector3d vdif = new Vector3d();
	    
	int NX= 20;int NY = 20;

	static double LENGTHFAC=8;
	
	/**
	 * 8 / 3 ≈ 2.67 source lengths or widths.
	 */
	static double INPLANETOL = LENGTHFAC / 3.0;
	int NXNY2 = 10;

	double dxdy2 = 0;

	double reservoirthickness;

	CoordinateTransformation ct = null;
	int istart,iend,jstart,jend;
	
	// determines the index range of the kernel grid covered by the source, in fault coordinates
	public boolean getRange(Vector3d psloc, Vector3d center,double length, double width) {
		vdif.sub(center, psloc);
		ct.transformVector(false, vdif);
		if ((vdif.x*vdif.x+vdif.y*vdif.y)<50*50) {
			double a=0.;
			double d=a-1;
			
		}
		if ((Math.abs(vdif.x)/length < INPLANETOL) && (Math.abs(vdif.y)/width < INPLANETOL) && (Math.abs( vdif.z)<reservoirthickness)) {
			double dij = length / dxdy2;
			// Example: NXNY2 = 160, dxdy2 = 1, length 20 and zero offset give dij = 20, start 70
			// and end 90.
			jstart = (int) Math.max(0.0,0.5*NXNY2+ vdif.x / dxdy2-0.5*dij);
			istart = (int) Math.max(0.0,0.5*NXNY2+ vdif.y / dxdy2-0.5*dij);
			int idij=(int)Math.max(1.0, length / dxdy2);
			// Ends are clamped to NXNY2 - 1. Because the loops stop before the end, the last row
			// and column are never summed.
			iend=Math.min(istart+idij,NXNY2-1);
			jend=Math.min(jstart+idij,NXNY2-1);
			if (iend > istart && jend > jstart) {
				return true;
			}				
		}
		System.out.println("ERROR  FLAGGED SOURCE AS POINTSOURCE KERNEL, BUT NOT ACCEPTED");
		return false;
	}
	
    public CompactionFaultKernel(double refdepth, double refazim,double refdip, double dxdydz,double compaction, String basename, int SIGN) {

    	// Overrides the field default of 20 before NXNY2 and dxdy2 are derived from NX.
    	NX=10;NY=10;
    	
		reservoirthickness=dxdydz;
		
	    double lengthx=dxdydz;//fault element length in X
	    double lengthy=dxdydz;//fault element length in Y
	    double dxdyplane=lengthx/(double)NX;
	
	    	boolean USEFAULTKERNEL=true;
		 	boolean ADOPTROUGHNESS=true;
		 	
		 	
		 	//coordinate transformation
		 	AzimDip ad=new AzimDip(refazim,refdip);
		 	Vector3d ad_origin=new Vector3d(0.0,0.0,0.0);
		 	ct=new CoordinateTransformation(ad, ad_origin);
		 	
		 	
		 	//setting up point faults 
		    SetupSources.setPointStressSourcesForKernel(-0.5*SIGN*lengthx,0.0,refdepth,refazim,refdip,refdepth,lengthx,lengthy,NX,NY);

		    
		    //getting data from point sources
		    compaction_sources = new StressSourceData(SourceFactory.getStressSourceData());//sources for each compaction element, NX,NY points per element
		    // Cleared after copying, so the next setup starts from an empty list.
		    SourceFactory.getStressSourceData().clear();
		    
		    Vector3d u=new Vector3d();//slip vector in plane
		    
		    
		    
		    //setting up the faultkernel
		    //point source plane covers a square zone, from center point of i=0 pole
		 	NXNY2 = (int)LENGTHFAC * NX*2;
			
			dxdy2 = lengthx*LENGTHFAC/NXNY2;
			// Example: 0.67 * 1 * 20 / 10 = 1.34.
			double XSHIFT=0.67*SIGN*dxdydz/NX;
			 SetupSources.setRectStressSources(XSHIFT,0.0,refdepth, lengthx*LENGTHFAC, lengthy*LENGTHFAC, NXNY2, NXNY2, 0.0, refazim, refdip,
					u,StressSource.SOURCE_RECTANGULAR,null,0.0,1.0,1,"testruptprint", !ADOPTROUGHNESS);

		    int NOBSPLANE=0;// no observation points
			faultKernel = new StressSourceDataRupture(SourceFactory.getStressSourceData(),NXNY2,NXNY2,NOBSPLANE);
			//this grid is as great as NXNY2 : it is evaluated by point sources
			SourceFactory.getStressSourceData().clear();
			
			// this is where one calculates the strain & stress for each unit point source, and add them to the source kernel
			faultKernelobs = faultKernel.getObservationData();
			
			compaction_sources.calculateAll(faultKernelobs);
			ObservationPoint[][] gopRuptureRef = faultKernel.getObservationPointArray();
			ObservationPointData.outputPlane(gopRuptureRef, 3, basename, "faultkernel",1);
	   
	}

	/*  ss=subsurface structure.
	 *  this function adds the influence of the faultkernel nodes in the range found by getRange to ss,
	 *  scaled by the volume strain of ss
	 */
	public void integrateStressStrainDisp(PointSourceFaultKernel ss) {
			
		    // Outputs are zeroed first, so repeated calls do not accumulate.
		    ss.output_eii.scale(0.0);
		    ss.output_eij.scale(0.0);
		    ss.output_sii.scale(0.0);
		    ss.output_sij.scale(0.0);
		    ss.output_u.scale(0.0);
		    ss.stress_change.mul(0.0);
		    int ncount=0;
		    for (int i = istart; i < iend; i++) {
		    	for (int j = jstart; j < jend; j++) {
		    		ncount++;
		    		//iseed represents the position of the point source in the fault arrays
		    		int iseed = faultKernel.getIseed(i,j);
		    		ObservationPoint o = faultKernelobs.get(iseed);
		    		ss.output_eii.add(o.eii); 
		    		ss.output_eij.add(o.eij); 
		    		ss.output_sii.add(o.sii);
		    		ss.output_sij.add(o.sij);
		    		ss.output_u.add(o.u);
		    		ss.stress_change.add(o.stress_change);
		    	}		    	
		    }
		    // ncount is at least 1 only when getRange returned true. Example: volstrain -0.00528
		    // over 400 nodes gives s = 1/400, i.e. the average node.
		    double s=ss.volstrain/(ncount*VOLSTRAINDEFAULT);// scaling of the fault kernel displacements/stresses/strains
		    //  to the anticipated slip
		    
		    ss.output_eii.scale(s);
		    ss.output_eij.scale(s);
		    ss.output_sii.scale(s);
		    ss.output_sij.scale(s);
		    ss.output_u.scale(s);
		    ss.stress_change.mul(s);
		
	}
	
	public static void main(String[] args) {

		double E = 1.8e10;// Young's modulus
		double v = 0.2;// Poisson ratio
		RectangularSource.setStressParameters(E, v);//setting for values for stress calculations for all rectangle sources
		PointSource.setStressParameters(E, v); // same for point sources

		
		String basename = "C:/Users/Public/wees/data/tests/selrabex/differential_compaction/";

		
			//creating fault kernel for a unit point source element 
		int SIGN=1;	
			CompactionFaultKernel ck=new CompactionFaultKernel(2000.0, 270.0, 89.9,20.0,0.16, basename, SIGN);

		

	}
	
}
