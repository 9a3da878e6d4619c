/*
 * Models a fault plane split into an nx by ny grid of patches, where patch k reads its stress
 * change from observation point k, and simulates seismic ruptures on it. updateTotalStressPF turns
 * tectonic stress minus accumulated stress change into shear, normal and failure values for each
 * patch. The checkPfSeed methods repeatedly pick the most overstressed patch, spread the rupture
 * to grid neighbours through performIteration, and turn the patches tagged in indexevent into a
 * seismic event with moment, area and magnitude. Propagation comes in three variants: plain
 * recursion, an explicit PatchStack with patch-count limits, and a fast recursion that refreshes
 * only patches added to an inspected list. The static counters ITOTALPATCH and MAXTOTALPATCH and
 * the static results of TectonicStress are shared by all instances.
 */
package wrapper;

import java.util.Arrays;
import java.util.Random;
import java.util.logging.Logger;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.tableutil.TableFD;

public class StressSourceDataRupture extends StressSourceData{

	public static final double OKADASTRESSSIGN=-1.;
	private static final int NSUBEVENTMAX=100;
	/**
	 * Number of patches popped from the stack in the current rupture round of checkPfSeedStack;
	 * each round resets it to zero, and it is compared against MAXTOTALPATCH.
	 */
	public static int ITOTALPATCH=0;
	private static final int MAXTOTALPATCHCHECK =10000;
	/**
	 * Only the most recent event is compared with this threshold, at the end of checkPfSeedStack.
	 */
	private static double MWTRESHOLD=-100;    // remove events witht magnitude below MWTRESHOLD
	public static void setMWTRESHOLD(double mWTRESHOLD) {
		MWTRESHOLD = mWTRESHOLD;
	}

	/**
	 * Limit on ITOTALPATCH for progressRuptureStack; each round resets it to MAXTOTALPATCHCHECK,
	 * and performIteration raises it to ITOTALPATCH+MAXTOTALPATCHCHECK when a patch has
	 * convergence trouble, so a troubled patch buys another 10000 steps.
	 */
	public static int MAXTOTALPATCH =10000;
	/**
	 * Bound on the icount argument, checked when progressRuptureStack is entered.
	 */
	public static int MAXPATCHSTEP =40;
	
	Vector3d ssOld =new Vector3d();
	Vector3d snOld= new Vector3d();
	double pfOld=0.;
	Vector3d U_old = new Vector3d();
	Vector3d ssNew =new Vector3d();
	Vector3d snNew= new Vector3d();
	double pfNew=0.;
	Vector3d U_new = new Vector3d();
	Matrix3d sc=new Matrix3d();
	int nx;
	int ny;
	public int getNx() {
		return nx;
	}
	public int getNy() {
		return ny;
	}
	ObservationPointData opd=null;
	SeismicEventData sed=new SeismicEventData();
	PatchProblemData ppd=new PatchProblemData();
	StressSTData sstd=new StressSTData();
	/**
	 * Per patch: -1 when the patch is not part of the current rupture, otherwise the index of its
	 * seismic event in sed; this decides which failure test the patch gets.
	 */
	int[] indexevent = null;
	/**
	 * Per patch: -1 when not inspected, otherwise its position in inspectedpatch_ss_opd; the two
	 * arrays are inverse maps, filled by addSStoInspected.
	 */
	int[] inspectedpatch=null;
	int[] inspectedpatch_ss_opd=null;
	/**
	 * Per patch: -1 while performIteration may still search for a dislocation, 1 once every
	 * rotated attempt has failed; marked patches are skipped as seeds and as stack neighbours.
	 */
	int[] didnotconverge=null;
	int Ninspected=0;
	/**
	 * Time of the current checkPfSeedStack call, stored in PatchProblem and StressST records.
	 */
	private double thistime;
	private static Logger logger = Logger.getLogger( StressSourceDataRupture.class.getName() );
	
	
	public ObservationPointData getOpd() {
		return opd;
	}
	public static Random ran=new Random();
	/**
	 * Shifts each patch's static friction by a uniform amount in [-value/2, value/2) and moves
	 * dynamic friction with it, so sfric-dfric stays unchanged; value 2 gives shifts between -1
	 * and 1.
	 */
	public void generateNoiseFriction(double value){
		  for(int i=0;i<size();i++){
		 	 		double diffric=get(i).sfric-get(i).dfric; 
		 	 		double dev=value*(ran.nextDouble()-.5);
		 	 		get(i).sfric+=dev;
		 	 		get(i).dfric=get(i).sfric-diffric;
		  }
	}
	
	/**
	 * Sets static friction to a linear depth profile, from sfric1 at the last patch's z to sfric2
	 * at the first patch's z, and adds noise whose width grows the same way from noise1 to noise2;
	 * the two end patches must differ in z. Example: noise1 0, noise2 4, zstart -3000 and zend
	 * -1000 give width 2 at z -2000, so a shift in [-1, 1).
	 */
	public void generateNoiseFriction(double noise1,double noise2,double sfric1,double sfric2){
		  double zstart=get(size()-1).x.z;
		  double zend=get(0).x.z;
		  
		  double noise_s=(noise2-noise1)/(zend-zstart);
		  double sfric_s=(sfric2-sfric1)/(zend-zstart);
		  double dev=0.;
		  double value=0;
		  for(int i=0;i<size();i++){
			   value=noise1+(get(i).x.z-zstart)*noise_s;
		 	   get(i).sfric=sfric1+(get(i).x.z-zstart)*sfric_s;
		 	   // nextDouble lies in [0,1), so subtracting value/2 on the next line centres the
		 	   // noise on zero; dfric is left as it was.
		 	   dev=(value)*(ran.nextDouble());
		 	   get(i).sfric+=dev-.5*value;
		 	   get(i).dfric+=0;
		  }
	}

	/**
	 * Draws one seeded shift in [-value/2, value/2) per column i and applies it to every j of that
	 * column, so the same seed gives the same pattern.
	 */
	public void generateNoiseFrictionX(double value,int randomseed){
		  Random ran=new Random();
		  ran.setSeed(randomseed);
		  for(int i=0;i<nx;i++){
		 	 		double dev=value*ran.nextDouble();
		 	 		for(int j=0;j<ny;j++){
		 	 			int iseed=getIseed(i, j);
		 	 			get(iseed).sfric+=dev-.5*value;
		 	 			get(iseed).dfric+=0;
		 	 		}
		  }
	}
	/**
	 * Like generateNoiseFrictionX plus a per-patch term horscale*(value*u - value/2); that term
	 * draws from the shared static ran, so it does not repeat with randomseed.
	 */
	public void generateNoiseFrictionX2(double value,double horscale,int randomseed){
		Random ran2=new Random();
		ran2.setSeed(randomseed);
		for(int i=0;i<nx;i++){
			double dev=value*ran2.nextDouble();
			for(int j=0;j<ny;j++){
				int iseed=getIseed(i, j);
				double dev2=horscale*(value*ran.nextDouble()-.5*value);
				get(iseed).sfric+=dev-.5*value+dev2;
				get(iseed).dfric+=0;
			}
		}
	}
	
   /**
    *	
    * nx and ny define the grid..., nobs is the number of obsrrvation points
    * @param sd  contains default parameters
    * @param nx number of x grid points
    * @param ny number of y grid points
    * @param nobs number of observation points
    */
	public StressSourceDataRupture(StressSourceData sd,int nx, int ny,int nobs){
		// Each of the nx*ny patches is addressed as i*ny+j (see getIseed), and the per-patch
		// arrays below use the same index.
		super(sd,nx*ny);
		this.nx=nx;
		this.ny=ny;
		indexevent=new int[nx*ny];
		didnotconverge=new int[nx*ny];
		// -1 marks every patch as not yet problematic.
		Arrays.fill(didnotconverge,-1);
		inspectedpatch=new int[nx*ny];
		inspectedpatch_ss_opd=new int[nx*ny];
		// Patch k reads its stress change from opd.get(k), so the methods below need an
		// observation point for each patch index.
		opd=new ObservationPointData(this,nobs);
	}
	
	public ObservationPointData getObservationData(){
		return opd;
	}
	
	public void setSfricDfricConstant(double sfric,double dfric){
		for(int i=0;i<size();i++){
			get(i).sfric=sfric;
			get(i).dfric=dfric;
		}
	}
	
	/**
	 * Recomputes patch i: its current stress tensor is the tectonic stress minus the stress change
	 * accumulated at observation point i. That tensor is resolved on the patch plane with dynamic
	 * friction once the patch has failed in this event, and with static friction otherwise.
	 */
	public void updateTotalStressPF(int i){
		StressSource ss=get(i);
		ObservationPoint op= opd.get(i);
		Matrix3d sc=new Matrix3d(op.stress_change);
		sc.mul(-1.);
		ss.stress_tensor_initial.add(ss.tect_stress,sc);
		     double fricangle=ss.sfric;
		     if(ss.failed_ruptureevent){
		    	 fricangle=ss.dfric;
		     }
		     if(ss.pressure<-1e-7){
		    	 ss.pressure+=1e-20;
		     }
	    	TectonicStress.stressCalculation(ss.azim,ss.dip,ss.stress_tensor_initial,fricangle,ss.vnormal,ss.pressure,ss.stressdrop);
	    	
	    	// stressCalculation leaves its results in static fields of TectonicStress, so they
	    	// must be read right after the call and before any other call into it.
	    	ss.pf=TectonicStress.pf;
	    	ss.SS.scale(1.,TectonicStress.vparalel);
	    	ss.SN.scale(1.,TectonicStress.vperp);
	    	ss.snscalar=TectonicStress.sn;
	    	ss.ssscalar=TectonicStress.ss;
	    	
	    	fricangle =ss.sfric;
	    	// A cs above 1e30 acts as an unset marker, so the first call fixes the reference
	    	// Coulomb value and later calls leave it alone.
	    	if(op.cs>1e30){
	    		op.cs=ss.ssscalar-Math.tan(fricangle*Math.PI/180.)*ss.snscalar;
	    	}
	    	op.fault_dp=ss.pressure;	
	    	// Coulomb stress with the static friction angle in degrees: for ss 10 MPa, sn 20 MPa
	    	// and 30 degrees, tan is about 0.577 and dcs is about 10 - 11.55 = -1.55 MPa.
	    	ss.dcs=ss.ssscalar-Math.tan(fricangle*Math.PI/180.)*ss.snscalar;
	    	op.setPf(TectonicStress.pf,ss.pressure, ss.dcs); 
	}
	public void updateTotalStressPF(){
		for(int i=0;i<size();i++){
			updateTotalStressPF(i);
		}
	}
	public void printPF(){
		for(int i=0;i<size();i++){
			StressSource ss=get(i);
			ObservationPoint op=opd.get(i);
			System.out.println("patch  "+i+" dcs "+ss.dcs);
		}
	}
	/**
	 * Only patches on the inspected list are refreshed, which is all performIterationFast needs.
	 */
	public void updateTotalStressPFFast(){
		for(int i=0;i<size();i++){
			if(inspectedpatch[i]>-1){
				updateTotalStressPF(i);
			}
		}
	}
	public void setAllHealed(){
	   for(int i=0;i<size();i++){
	    	StressSource ss=get(i);
	    	ss.failed_ruptureevent=false;
	   	}
	}
	
	
	
	public void getTectonicStresses(){
		for(int i=0;i<size();i++){
			StressSource ss=get(i);
			double depth=-ss.x.z;
			Matrix3d temp=new Matrix3d();
			// Depth is taken positive downward from the negative z coordinate.
			temp=TectonicStress.TectStress(ss.sh, ss.sH,TectonicStress.ShminAzim, TectonicStress.ROCKDENS,depth);
			ss.tect_stress=temp;
		}
	}
    
	public void outputStressState(){
		for(int i=0;i<size();i++){
			StressSource ss=get(i);
			System.out.println("number "+i+"  DISL initial    "+ss.u+"  ss "+(ss.ssscalar)+" sn  "+(ss.snscalar)
		     +"  pf before iterate" +ss.pf);
		}
	}
	
	
	/**
	 * Dislocates every patch whose pf reaches the threshold and calls itself with iter+1 while any
	 * patch did, giving up once iter reaches 100.
	 */
	public void checkPf(int iter){
		
		System.out.println("checking another iteration "+iter);
		boolean stillfailing=false;
		
		for(int i=0;i<size();i++){
		  	 StressSource ss=get(i);
		  	 ObservationPoint op=opd.get(i);
		     if(ss.pf >=PatchDislocation.ITER_TRESHOLD){
		    	 	stillfailing=true;
		    	 	double ssdif=ss.ssscalar;
				    System.out.println("before failure patch "+i+"  DISL initial    "+ss.u+"  ss "+ss.ssscalar+" sn  "+ss.snscalar
						  +"  pf before  iterate " +ss.pf);
			    	performIteration(i);
			    	
			        System.out.println("after failure patch "+i+"  DISL initial    "+ss.u+"  ss "+ss.ssscalar+" sn  "+ss.snscalar+"  pf after iterate " +ss.pf);
					System.out.println("effective change of SS [bar] "+ (ss.ssscalar-ssdif)/1e5);
		     }
		     
		}
		if(stillfailing){
			if (iter<100){
				iter++;
			    checkPf(iter);}
			else {
				System.out.println("routine did not converge in "+iter+" iterations");
			}
		}else{
			System.out.println("iteration converged in #iterations "+iter);
		}
	}
	/**
	 * Row-major flattening: with ny 4, (2,3) gives 11; callers decode it back with i/ny and
	 * i-(i/ny)*ny.
	 */
	public int getIseed(int i, int j) {
		return i*ny+j;
	}
	
	/**
	 * Drains the stack: each popped patch that passes the failure test joins the current event, is
	 * dislocated and pushes its neighbours. It returns when the stack is empty or ITOTALPATCH
	 * exceeds MAXTOTALPATCH, always with true.
	 */
	private boolean progressRuptureStack(PatchStack ps, boolean updateperm, double time,
			SeismicEvent se,int icount) {
		// icount is checked only on entry; inside the loop, only ITOTALPATCH ends the drain early.
		if(icount>MAXPATCHSTEP || ITOTALPATCH>MAXTOTALPATCH){
			return true;
		} else{
			int i=ps.getNextIndexFromStack(true);
			if(didnotconverge[i]!=-1){
				logger.warning(" handling patch which has been problematic before "+i);
			}
			while(i>-1){
				if((ITOTALPATCH+1)%100==0) System.out.print("p.");
				if(ITOTALPATCH>MAXTOTALPATCH){
					return true;
				}
				if(icount%100==0){
					logger.fine("iterating on patch "+i+"  x "+get(i).x+"  Nstack "+
								ps.NSTACK+" NTOTALADDED "+ps.NTOTALADDED);
				}
				icount++;
				double scale = 1.;
				int ievent = -1;
				// Decodes the flat index into grid column iseed and row jseed.
				int iseed = i / ny;
				int jseed = i - iseed * ny;
				StressSource ss = get(i);
				ObservationPoint op = opd.get(i);
				// A patch new to the event fails at pf>=ITER_TRESHOLD; a patch already in it needs
				// |pf| at least 0.01 above the threshold, so a negative pf can also trigger it.
				double dpfcriterium = ss.pf;
				dpfcriterium = Math.abs(ss.pf);
				// if old rupture then we go backwards to find equilibrium
				boolean okfail = indexevent[i] == -1
						&& ss.pf >= PatchDislocation.ITER_TRESHOLD
						|| (indexevent[i] != -1 && dpfcriterium >= (PatchDislocation.ITER_TRESHOLD + 0.01));
	
				if (okfail) {
					updateperm = true;
					// The neighbour columns and rows skip patches marked in didnotconverge; where
					// no usable one lies before the edge, the patch's own index comes back and the
					// inew != i tests drop it.
					int ibak = getIbakIfor(iseed,jseed,-1);
					int ifor = getIbakIfor(iseed,jseed,1);
					int jbak = getJbakJfor(iseed,jseed,-1);
					int jfor = getJbakJfor(iseed,jseed,1);
					double ssorig = ss.ssscalar;
					double snorig = ss.snscalar;
					
					logger.finer(" patch (" + iseed + "," + jseed
							+ ")   before iteration stress diag   DISL "
							+ "initial    "
							+ ss.u + "  ss " + ss.ssscalar + " sn  "
							+ ss.snscalar + "  pf before  iterate " + ss.pf
							+ "  fluid pressure " + ss.pressure);
					/* an event happens as long as pf>0 and finishes iteration when pf ->0 */

					if (se == null) {
						// first patch failing --> new event happens --> new
						// centroid,time, no moment yet!
						se = new SeismicEvent(ss.x.x, ss.x.y, ss.x.z, time, 0, 0);
						// se is a local, so once this first patch opens an event, every later
						// patch of this drain joins it through the else branch, which takes the
						// last event in the container.
						ievent = sed.add(se);
						indexevent[i] = ievent;
					} else {
						indexevent[i] = sed.getSeismicEventContainer().size() - 1;
	
					}
					performIteration(i);
	
					logger.finest("after failure patch " + i + "  DISL initial    "
							+ ss.u + "  ss " + ss.ssscalar + " sn  " + ss.snscalar
							+ "  pf after iterate " + ss.pf);
	
					logger.finer(" patch (" + iseed + "," + jseed + ")  " + ss.x
							+ "  effective change of SS [bar] "
							+ (ss.ssscalar - ssorig) / 1e5 + " for  SN change  "
							+ (ss.snscalar - snorig) / 1e5 + "  fluid pressure "
							+ ss.pressure + "    after iteration stress determinant "
							+ diag(ss.stress_tensor_initial));
					/* if we reached this far then we are ready to go forward after the changes brought about by the recent dislocation */
					boolean[] ok=new boolean[4];
					// ok[k] becomes false when neighbour k was already pushed because it belongs
					// to the event; the second block pushes the rest, so each distinct neighbour
					// is pushed once, event members first.
					for(int ii=0;ii<4;ii++){
						ok[ii]=true;
					}
					int inew=-1;
					inew = getIseed(ifor, jseed);
					if ((indexevent[inew] != -1) && inew != i) {
						ps.add2Stack(get(inew),inew);
						ok[1]=false;
					}
					inew = getIseed(ibak, jseed);
					if ((indexevent[inew] != -1) && inew != i) {
						ps.add2Stack(get(inew),inew);
						ok[0]=false;
					}
					inew = getIseed(iseed, jbak);
					if ((indexevent[inew] != -1) && inew != i) {
						ps.add2Stack(get(inew),inew);
						ok[2]=false;
					}
					inew = getIseed(iseed, jfor);
					if ((indexevent[inew] != -1) && inew != i) {
						ps.add2Stack(get(inew),inew);
						ok[3]=false;
					}
					// check if the event neighbours are failing and if so, set
					// them up for another dislocation!
					inew = getIseed(ifor, jseed);
					if (ok[1] && inew != i) {
						ps.add2Stack(get(inew),inew);
					}
					inew = getIseed(ibak, jseed);
					if (ok[0] && inew != i) {
						ps.add2Stack(get(inew),inew);
					}
					inew = getIseed(iseed, jbak);
					if (ok[2] && inew != i) {
						ps.add2Stack(get(inew),inew);
					}
					inew = getIseed(iseed, jfor);
					if (ok[3] && inew != i ) {
						ps.add2Stack(get(inew),inew);
					}
				}
				// Counted for every popped patch, whether it failed or not.
				ITOTALPATCH++;
				i=ps.getNextIndexFromStack(true);
			} // i<0
		} // stack 
		return true;
	}  // progress rupturestack
	
	/**
	 * 
	 * @param i
	 *            the center of progression element id
	 */

	private boolean progressRupture(int i, boolean updateperm, double time,
			SeismicEvent se) {
		// Recursive depth-first version: a failing patch joins the event, is dislocated, and then
		// each distinct clamped neighbour is tried in the order row forward, row back, column
		// back, column forward. Recursion stops at patches that fail the test, and the method
		// returns true when any patch failed, otherwise the updateperm passed in.
		double scale = 1.;
		int ievent = -1;
		int iseed = i / ny;
		int jseed = i - iseed * ny;
		StressSource ss = get(i);
		ObservationPoint op = opd.get(i);

		double dpfcriterium = ss.pf;
		dpfcriterium = Math.abs(ss.pf);
		// if old rupture then we go backwards to find equilibrium
		boolean okfail = indexevent[i] == -1
				&& ss.pf >= PatchDislocation.ITER_TRESHOLD
				|| (indexevent[i] != -1 && dpfcriterium >= (PatchDislocation.ITER_TRESHOLD + 0.01));

		if (okfail) {

			updateperm = true;
			// Clamping keeps neighbours inside the grid; at an edge a neighbour equals the patch
			// itself and the recursive calls below are skipped.
			int ibak = Math.max(0, iseed - 1);
			int ifor = Math.min(iseed + 1, nx - 1);
			int jbak = Math.max(0, jseed - 1);
			int jfor = Math.min(jseed + 1, ny - 1);
			double ssorig = ss.ssscalar;
			double snorig = ss.snscalar;
			logger.finer(" patch (" + iseed + "," + jseed
					+ ")   before iteration stress diag   DISL "
					+ "initial    " + ss.u + "  ss " + ss.ssscalar + " sn  "
					+ ss.snscalar + "  pf before  iterate " + ss.pf);
			/* an event happens as long as pf>0 and finishes iteration when pf ->0 */
			if (se == null) {
				// first patch failing --> new event happens --> new centroid,time, no moment yet!
				se = new SeismicEvent(ss.x.x, ss.x.y, ss.x.z, time, 0, 0);
				ievent = sed.add(se);
				indexevent[i] = ievent;
			} else {
				indexevent[i] = sed.getSeismicEventContainer().size() - 1;

			}
			performIteration(i);

			logger.finest("after failure patch " + i + "  DISL initial    "
					+ ss.u + "  ss " + ss.ssscalar + " sn  " + ss.snscalar
					+ "  pf after iterate " + ss.pf);

			logger.finer(" patch (" + iseed + "," + jseed + ")  " + ss.x
					+ "  effective change of SS [bar] "
					+ (ss.ssscalar - ssorig) / 1e5 + " for  SN change  "
					+ (ss.snscalar - snorig) / 1e5
					+ "    after iteration stress determinant "
					+ diag(ss.stress_tensor_initial));
			/* if we reached this far then we are ready to go forward after the changes brought about by the recent dislocation */

			// check if the event neighbours are failing and if so, set them up
			// for another dislocation!
			if (jfor != jseed)
				updateperm = progressRupture(getIseed(iseed, jfor),
						updateperm, time, se);
			if (jbak != jseed)
				updateperm = progressRupture(getIseed(iseed, jbak),
						updateperm, time, se);
			if (ibak != iseed)
				updateperm = progressRupture(getIseed(ibak, jseed),
						updateperm, time, se);
			if (ifor != iseed)
				updateperm = progressRupture(getIseed(ifor, jseed),
						updateperm, time, se);
		} 
		return updateperm;
	}

	/**
	 * Mean normal stress, one third of the trace; used only in log output.
	 */
	private double diag(Matrix3d t) {
		return (t.m00+t.m11+t.m22)/3;
	}

	/**
	 * Dislocates patch i1 and spreads the result. Unless the patch is already marked, it builds a
	 * slip direction from the traction on the nearer of two optimally oriented planes and tries
	 * rotations 0, 5, ..., 85 degrees until DislocationIterate reports no problem; the stress
	 * update at the end runs in every case.
	 */
	public void performIteration( int i1){
	      get(i1).failed_ruptureevent=true;
	      StressSource ss=get(i1);
	      ObservationPoint op=getObservationData().get(i1);
	      boolean problemconvergence=true;
	      if(problemconvergence){
	    	  if(didnotconverge[i1]==-1){ 
	    		  Vector3d alternative2SS=new Vector3d();
	    		  Vector3d newnormal1=new Vector3d();
	    		  Vector3d newnormal2=new Vector3d();
	    		  Vector3d newnormal=new Vector3d();
	    		  // Of the two candidate planes from getST with sign +1 and -1, the one whose
	    		  // normal is more nearly parallel to the patch normal (larger |dot|) is kept.
	    		  Vector3d oldnormal=TectonicStress.getNormal(ss.azim, ss.dip);
	    		  TectonicStress.getST(ss.stress_tensor_initial, null, 1, ss.sfric, newnormal1);
	    		  TectonicStress.getST(ss.stress_tensor_initial, null, -1, ss.sfric, newnormal2);
	    		  double d1=Math.abs(newnormal1.dot(oldnormal));
	    		  double d2=Math.abs(newnormal2.dot(oldnormal));
	    		  if(d1>d2){
	    			  newnormal=newnormal1;
	    		  }else{
	    			  newnormal=newnormal2;
	    		  }
	    		  TectonicStress.getStress(newnormal,ss.stress_tensor_initial, alternative2SS);
	    		  double rotangle=0;
	    		  while(problemconvergence&&rotangle<90){
	    			  PatchDislocation.DislocationTry1(ss,alternative2SS,rotangle,op);
	    			  problemconvergence=PatchDislocation.DislocationIterate();
	    			  if(problemconvergence){
	    				  // Only the failure at zero rotation records a PatchProblem and raises
	    				  // the patch budget of progressRuptureStack.
	    				  if(problemconvergence&&rotangle<1e-3) {
	    					MAXTOTALPATCH=ITOTALPATCH+MAXTOTALPATCHCHECK;   // extend the patch limit beyond the current patch count
	    					Vector3d traction=TectonicStress.getT();
	    					PatchProblem pp=new PatchProblem(i1,ss.x.x,ss.x.y,ss.x.z,thistime,traction.x,traction.y,traction.z);
	    					ppd.add(pp);
	    				}
	    				  rotangle+=5;
	    			  }
	    		  }
	    		  // After 18 failed angles the patch is marked, so later calls skip the search and
	    		  // getIbakIfor steps past it.
	    		  if(problemconvergence){
	    			  didnotconverge[i1]=1;
	    		  }
	    	  }else{
	    		  MAXTOTALPATCH=ITOTALPATCH+MAXTOTALPATCHCHECK;   // extend the patch limit beyond the current patch count
	    	  }
	      }
	      
		
		// The increment is applied even when no attempt converged.
		stressUpdate(i1);
		updateTotalStressPF();
		
	}
	
	

	/**
	 * Runs ruptures until no patch passes the failure test. Each round seeds at the failing patch
	 * with the largest |pf| (ties go to the later index) and continues the previous event when the
	 * seed lies within maxdist of a patch already in an event; otherwise it opens a new one. It
	 * then adds this round's moment to the event and clears the rupture displacements.
	 */
	public void checkPfSeed(double time,double maxdist){
		StressSource ss=null;
		boolean updateperm=false;
		boolean failed=true;
		SeismicEvent se=null;
		int iseed=-1;
		double maxproxfailure=0.;
		// Every patch starts outside any event, so the first seed uses the plain pf test.
		for(int i=0;i<size();i++){
			indexevent[i]=-1;
		}
		while(failed){
			failed=false;
			maxproxfailure=PatchDislocation.ITER_TRESHOLD;
		
			for(int i=0;i<size();i++){
			  	  ss=get(i);
			  	  double offset=0.;
			  	  double dpfcriterium=ss.pf;
			  	  dpfcriterium=Math.abs(ss.pf);

			  	  // patches already in the event fail again only when |pf| exceeds the threshold by a margin
			  	  boolean okfail=(indexevent[i]==-1&&ss.pf>=PatchDislocation.ITER_TRESHOLD)
			     				||(indexevent[i]!=-1&&(dpfcriterium)>=(PatchDislocation.ITER_TRESHOLD+.01));
			     if(okfail){
			    	 failed=true;
			    	 if(dpfcriterium>=maxproxfailure){
			    		 maxproxfailure=dpfcriterium;
			    		 iseed=i;
			    	 }
			     }
			}
		    if (failed){
		    	logger.fine("FINDING A PATCH TO FAIL "+iseed);
		    	ss=get(iseed);
		    	logger.finer("entering iteration for iseed "+iseed+"with pf "+ss.pf);
		    	// mindistRuptured returns 1e38 while nothing has ruptured, so distant seeds start
		    	// a new event.
		    	if(mindistRuptured(ss)<maxdist){
		    		updateperm=progressRupture(iseed,updateperm,time,se);
		    	}else{
		    		updateperm=progressRupture(iseed,updateperm,time,null);
		    	}
		    	logger.finest("performed rupture for iseed "+iseed+"  pf  "+ss.pf);
		    	int index=sed.getSeismicEventContainer().size()-1;
		    	se=sed.get(index);  // retrieve the seismic event for next iterations
		    	// The moment adds to what earlier rounds of the same event gave, while the area is
		    	// replaced as a whole.
		    	double moment=calculateMoment(se.getRuptureCentroid());
		    	double area=calculateRuptureArea();
		    	se.setArea(area);
		    	se.setMoment(se.getMoment()+moment);
		    	se.calculateSI_MW();
		    	
		    	
		  		clearRupture_u();
		    }
		    
		}
		
	}
	/**
	 * Stack-based version of checkPfSeed run in two passes over the grid. Each round resets the
	 * patch counters and the stack, seeds at the largest |pf| among failing patches not marked in
	 * didnotconverge, drains the stack, and recomputes the event's moment, area and mean slip from
	 * the patches tagged in indexevent. icount is shared by both passes, so at most 100 rounds run
	 * in total. Afterwards the latest event is dropped if it is below MWTRESHOLD, and the stress
	 * states of marked patches that still fail are stored in sstd.
	 */
	public void checkPfSeedStack(double time,double maxdist,PatchStack ps){
		this.thistime=time;
		int icount=0;
		StressSource ss=null;
		boolean updateperm=false;
		boolean failed=true;
		SeismicEvent se=null;
		int iseed=-1;
		double maxproxfailure=0.;
		for(int i=0;i<size();i++){
			indexevent[i]=-1;
			didnotconverge[i]=-1;
		}
		clearEvent_u();
        
		// two passes over the grid
		for(int ipass=0;ipass<2;ipass++){
			failed=true;
			// Each pass gives patches marked in the previous pass another chance.
			for(int i=0;i<size();i++){
				didnotconverge[i]=-1;
			}
			while(failed&&icount<100){
				ITOTALPATCH=0;
				MAXTOTALPATCH=MAXTOTALPATCHCHECK;
				icount++;
				ps.forecedCleanStack();
				System.out.println("new rupture event");
				failed=false;
				maxproxfailure=PatchDislocation.ITER_TRESHOLD;
				int ncandidate=0;
				for(int i=0;i<size();i++){
				  	  ss=get(i);
				  	  double offset=0.;
				  	  double dpfcriterium=ss.pf;
				  	  dpfcriterium=Math.abs(ss.pf);

				  	  // patches already in the event fail again only when |pf| exceeds the threshold by a margin
				  	  boolean okfail=(indexevent[i]==-1&&ss.pf>=PatchDislocation.ITER_TRESHOLD)
				     				||(indexevent[i]!=-1&&(dpfcriterium)>=(PatchDislocation.ITER_TRESHOLD+.01));
				     // maxproxfailure starts at the threshold, so only patches at or above it
				     // compete, and with >= the later of equal values wins.
				     if(okfail  && dpfcriterium>=maxproxfailure && (ncandidate==0||Math.random()>=0.) && didnotconverge[i]==-1){
				    	 failed=true;
				    	 maxproxfailure=dpfcriterium;
				    	 iseed=i;
				    	 ++ncandidate;
				     }
				}
			    if (failed){
			    	ss=get(iseed);
			    	logger.fine("FOUND A PATCH TO FAIL "+iseed+" with pf "+ss.pf);
			    	if(didnotconverge[iseed]!=-1){
			    		logger.warning(" handling patch which has been problematic before "+iseed);
			    	}
			    	ps.add2Stack(ss,iseed);
			    	if(mindistRuptured(ss)<maxdist){
			    		updateperm=progressRuptureStack(ps,updateperm,time,se,0);
			    	}else{
			    		updateperm=progressRuptureStack(ps,updateperm,time,null,0);
			    	}
			    	logger.finest("performed rupture for iseed "+iseed+"  pf  "+ss.pf);
			    	int index=sed.getSeismicEventContainer().size()-1;
			    	se=sed.get(index);  // retrieve the seismic event for next iterations
			    	// Unlike checkPfSeed, moment and area are set from all patches tagged with
			    	// this event index, not added to earlier values.
			    	double moment=calculateMoment2(index, indexevent,se.getRuptureCentroid());
			    	double area=calculateRuptureArea(index, indexevent);
			    	se.setArea(area);
			    	se.setMoment(moment);
			    	se.setD(calculateDisplacement(area, se.getMoment()));
			    	se.calculateSI_MW();
			    	
			    	
			  		clearRupture_u();
			    }
			    
			}
		}
		// se is null only when no round found a failing patch.
		if (se!=null){
			int index=sed.getSeismicEventContainer().size()-1;
			if (se.MW<MWTRESHOLD){ // get rid of events below the magnitude threshold
				sed.getSeismicEventContainer().removeElementAt(index);
			}
			
		}
	    for(int i=0;i<size();i++){
	    	ss=get(i);
	    	if(didnotconverge[i]!=-1){
		       	 double dpfcriterium=ss.pf;
		       	 dpfcriterium=Math.abs(ss.pf);
		       	 
		       	 // keep note of the states when our iterative procedure failed
		   	  	 boolean okfail=ss.pf>=PatchDislocation.ITER_TRESHOLD
		   			 			||(indexevent[i]!=-1&&(dpfcriterium)>=(PatchDislocation.ITER_TRESHOLD+.01));
	    	
	    	
		   	  	// For each marked patch that still fails, records the principal stresses and
		   	  	// directions, plus the getST value on the patch's own plane (stnormal) and with no
		   	  	// plane given (stfav).
		   	  	if(okfail){
		    	 logger.warning("unresolved problem finding U --> pf==0 for patch "+i);
		    	 Vector3d stresses=new Vector3d();
		  		 Vector3d p1=new Vector3d();
		  		 Vector3d p2=new Vector3d();
		  		 Vector3d p3=new Vector3d();
		  		 double stfav=0.;
		  		 double stnormal=0.;
		  		 Vector3d normal=TectonicStress.getNormal(ss.azim, ss.dip);
		  		 TectonicStress.getEig(ss.stress_tensor_initial, p1, p2, p3, stresses);
		  		 Vector3d outputNormal=new Vector3d();
		  		 stnormal=TectonicStress.getST(ss.stress_tensor_initial, normal,1,ss.sfric, outputNormal);
	             stfav=TectonicStress.getST(ss.stress_tensor_initial, null,1,ss.sfric, outputNormal);
		  		 StressST st =new StressST(i,0,0,ss.x,thistime,stresses,p1,p2,p3,stnormal,stfav);
		    	 sstd.add(st);
		   	  	}
	    	}
	    }
	   
	}
	
	
	/**
	 * Euclidean distance from ss to the nearest patch currently in an event, or 1e38 when there is
	 * none.
	 */
	public double mindistRuptured(StressSource ss){
		double mindist=1e38;  
		for(int i=0;i<nx;i++) {
			for(int j=0;j<ny;j++) {
				if(indexevent[i*ny+j]!=-1){
					Vector3d dist=new Vector3d(ss.x);
					dist.sub(get(i*ny+j).x);
					double d=dist.length();
					if(d<mindist){
						mindist=d;
					}
				}
			}
		}
		return mindist;
	}
	
	/**
	 * Like checkPfSeed but driven by progressRuptureFast, which refreshes only inspected patches.
	 * After each seed, the rest of the grid receives the rupture's stress change through
	 * stressUpdateFastEndSeed and a full updateTotalStressPF. Returns true if any patch failed.
	 */
	public boolean checkPfSeedFast(double time,double maxdist){
		StressSource ss=null;
		boolean updateperm=false;
		boolean failed=true;
		boolean foundrupture=false;
		int iseed=-1;
		double maxproxfailure=0.;
		// The inspected list starts empty for each call.
		for(int i=0;i<size();i++){
			indexevent[i]=-1;
			inspectedpatch[i]=-1;
			Ninspected=0;
		}
		SeismicEvent se=null;
		while(failed){
			failed=false;
			maxproxfailure=PatchDislocation.ITER_TRESHOLD;
		
			for(int i=0;i<size();i++){
			  	  ss=get(i);
			  	  double offset=0.;
			  	  boolean okfail=(indexevent[i]==-1&&ss.pf>=PatchDislocation.ITER_TRESHOLD)
			     						||(indexevent[i]!=-1&&Math.abs(ss.pf)>=(PatchDislocation.ITER_TRESHOLD+.01));
			     	
			     if(okfail){
			    	 failed=true;
			    	 foundrupture=true;
			    	 if(Math.abs(ss.pf)>=maxproxfailure){
			    		 maxproxfailure=Math.abs(ss.pf);
			    		 iseed=i;
			    	 }
			     }
			}
		    if (failed){
		    	logger.fine("FINDING A PATCH TO FAIL "+iseed+"  inspectedpatch "+
		    								inspectedpatch[iseed]+" index event "+
		    								indexevent[iseed]);
		    	ss=get(iseed);
		    	logger.finest("entering iteration for iseed "+iseed+"with pf "+ss.pf);
		    	if(mindistRuptured(ss)<maxdist){
		    		updateperm=progressRuptureFast(iseed,updateperm,time,se);
		    	}else{
		    		updateperm=progressRuptureFast(iseed,updateperm,time,null);
		    	}
		    	logger.finer("performed rupture for iseed "+iseed);
		    	int index=sed.getSeismicEventContainer().size()-1;
		    	se=sed.get(index);  // retrieve the seismic event for next iterations
		    	double moment=calculateMoment(se.getRuptureCentroid());
		    	double area=calculateRuptureArea();
		    	se.setArea(area);
		    	se.setMoment(se.getMoment()+moment);
		    	se.calculateSI_MW();
		    	
		    	stressUpdateFastEndSeed();
		  		clearRupture_u();
		  		updateTotalStressPF();
		  		logger.finest("performed rupture for iseed "+iseed);
		    	
		    }
		    
		}
		return foundrupture;
		
	}
	/**
	 * Older variant: indexevent and the inspected list are reset every round, so each seed opens
	 * its own event. The moment is set rather than added, and all patches are healed before the
	 * next seed.
	 */
	public void checkPfSeedFastOld(double time){
		StressSource ss=null;
		boolean updateperm=false;
		boolean failed=true;
		boolean foundrupture=false;
		int iseed=-1;
		double maxproxfailure=0.;
		
		while(failed){
			failed=false;
			for(int i=0;i<size();i++){
				indexevent[i]=-1;
				inspectedpatch[i]=-1;
				Ninspected=0;
			}
			maxproxfailure=PatchDislocation.ITER_TRESHOLD;
		
			for(int i=0;i<size();i++){
			  	  ss=get(i);
			  	  double offset=0.;
			  	  if(indexevent[i]!=-1)offset=.01;
			     // Picks the patch with the largest plain pf above the threshold; strict > lets
			     // the first of equal values win.
			     if(ss.pf>(maxproxfailure+offset)){
			    	 failed=true;
			    	 foundrupture=true;
			    	 maxproxfailure=ss.pf;
			    	 iseed=i;
			     }
			}
		    if (failed){
		    	System.out.println("FINDING A PATCH TO FAIL "+iseed+"  inspectedpatch "+
		    								inspectedpatch[iseed]+" index event "+
		    								indexevent[iseed]);
		    	ss=get(iseed);
		    	System.out.println("entering iteration for iseed "+iseed+"with pf "+ss.pf);
		    	updateperm=progressRuptureFast(iseed,updateperm,time,null);
		    	System.out.println("performed rupture for iseed "+iseed);
		    	int index=sed.getSeismicEventContainer().size()-1;
		    	SeismicEvent se=sed.get(index);  // retrieve the seismic event for next iterations
		    	double moment=calculateMoment(se.getRuptureCentroid());
		    	double area=calculateRuptureArea();
		    	se.setArea(area);
		    	se.setMoment(moment);
		    	se.calculateSI_MW();
		    	
		    	stressUpdateFastEndSeed();
		  		clearRupture_u();
		  		setAllHealed();
		  		updateTotalStressPF();
		  		System.out.println("performed rupture for iseed "+iseed);
		    	
		    }
		    
		}
		
	}
	/**
	 * Recursive like progressRupture, but each patch reached is first added to the inspected list,
	 * so its pf reflects the displacements of patches already ruptured, and the event index is
	 * assigned before the dislocation. Neighbours are tried column back, column forward, row
	 * forward, row back.
	 */
	private boolean progressRuptureFast(int i, boolean updateperm, double time,
			SeismicEvent se) {
		double scale = 1.;
		int ievent = -1;
		int iseed = i / ny;
		int jseed = i - iseed * ny;
		StressSource ss = get(i);
		ObservationPoint op = opd.get(i);
		if(inspectedpatch[i]<0){
			addSStoInspected(i);
		}

		double dpfcriterium = ss.pf;
		dpfcriterium = Math.abs(ss.pf);
		// if old rupture then we go backwards to find equilibrium
		boolean okfail = indexevent[i] == -1
				&& ss.pf >= PatchDislocation.ITER_TRESHOLD
				|| (indexevent[i] != -1 && dpfcriterium >= (PatchDislocation.ITER_TRESHOLD + 0.01));

		if (okfail) {
			if (se == null) {
				// first patch failing --> new event happens --> new centroid,time, no moment yet!
				se = new SeismicEvent(ss.x.x, ss.x.y, ss.x.z, time, 0, 0);
				ievent = sed.add(se);
				indexevent[i] = ievent;
			} else {
				indexevent[i] = sed.getSeismicEventContainer().size() - 1;

			}

			updateperm = true;
			int ibak = Math.max(0, iseed - 1);
			int ifor = Math.min(iseed + 1, nx - 1);
			int jbak = Math.max(0, jseed - 1);
			int jfor = Math.min(jseed + 1, ny - 1);
			double ssorig = ss.ssscalar;
			double snorig = ss.snscalar;
			logger.finer("before failure patch " + i + "  DISL initial    "
					+ ss.u + "  ss " + ssorig + " sn  " + snorig
					+ "  pf before  iterate " + ss.pf);

			performIterationFast(i);

			logger.finer("after failure patch " + i + "  DISL initial    "
					+ ss.u + "  ss " + ss.ssscalar + " sn  " + ss.snscalar
					+ "  pf after iterate " + ss.pf);
			logger.finer(" patch (" + iseed + "," + jseed
					+ ") + effective change of SS [bar] "
					+ (ss.ssscalar - ssorig) / 1e5 + " for  SN change  "
					+ (ss.snscalar - snorig) / 1e5);
			// Neighbours are clamped to the grid, so at an edge a neighbour equals the patch
			// itself, and the tests below skip such calls.
			if (ibak != iseed)
				updateperm = progressRuptureFast(getIseed(ibak, jseed), updateperm, time, se);
			if (ifor != iseed)
				updateperm = progressRuptureFast(getIseed(ifor, jseed), updateperm, time, se);
			if (jfor != jseed)
				updateperm = progressRuptureFast(getIseed(iseed, jfor), updateperm, time, se);
			if (jbak != jseed)
				updateperm = progressRuptureFast(getIseed(iseed, jbak), updateperm, time, se);
		}
		return updateperm;
	}    //fastprogress rupture

	/**
	 * Steps rows from j by jstep until it reaches a patch not marked in didnotconverge or a grid
	 * edge, and returns that row if usable, else j. With ny 5, j 2 and step 1, row 3 marked and
	 * row 4 unmarked gives 4; with row 4 also marked it gives 2.
	 */
	private int getJbakJfor(int i,int j,int jstep) {
		boolean edge=false;
		boolean ok=false;
		int jtarget=j;
		while(!edge&&!ok){
			jtarget+=jstep;
			jtarget=Math.max(0,jtarget);
			jtarget=Math.min(ny-1,jtarget);
			edge= jtarget==0||jtarget==(ny-1);
			int ij=getIseed(i,jtarget);
			ok=true;
			ok=(didnotconverge[ij]==-1);
		}
		if(ok){
			return jtarget;
		}
		return j;
	}

	/**
	 * Column counterpart of getJbakJfor, stepping i by istep within 0..nx-1.
	 */
	private int getIbakIfor(int i, int j, int istep) {
		boolean edge=false;
		boolean ok=false;
		int itarget=i;
		while(!edge&&!ok){
			itarget+=istep;
			itarget=Math.max(0,itarget);
			itarget=Math.min(nx-1,itarget);
			// Stepping outward from an edge, the clamp keeps itarget equal to i, so edge is true
			// at once and the result is i.
			edge= itarget==0||itarget==(nx-1);
			int ij=getIseed(itarget,j);
			ok=true;
			ok=(didnotconverge[ij]==-1);
		}
		if(ok){
			return itarget;
		}
		return i;
	}
	/**
	 * A single dislocation attempt with no alternative direction or rotation; its convergence
	 * result is not checked, and only inspected patches are refreshed.
	 */
	public void performIterationFast( int i){
	      get(i).failed_ruptureevent=true;
	      StressSource ss=get(i);
	      ObservationPoint op=getObservationData().get(i);
	      PatchDislocation.DislocationTry1(ss,null,0,op);
	      PatchDislocation.DislocationIterate();
	      stressUpdateFast(i);
	      updateTotalStressPFFast();
	}
	/**
	 * The same attempt as performIterationFast, but with the full stress update of every patch.
	 */
	public void performIterationOld( int i){
	      get(i).failed_ruptureevent=true;
	      StressSource ss=get(i);
	      ObservationPoint op=getObservationData().get(i);
	      PatchDislocation.DislocationTry1(ss,null,0,op);
	      PatchDislocation.DislocationIterate();
	      stressUpdate(i);
	      updateTotalStressPF();
	      
	}
	/**
	 * Writes the event table as CSV to basename + seismicevents.csv, passing refx and refy to the
	 * conversion as floats.
	 */
	public void writeSeismicEvents(double refx,double refy,String basename) {
		sed.setFilename(basename+"seismicevents.csv");
		sed.convert2Data((float)refx, (float)refy);
		sed.setReadwritemode(TableFD.CSV);
		sed.SaveFile();
	}
    /**
     * Writes the convergence problem records and the stored stress states of unresolved patches to
     * two text files prefixed by basename.
     */
    public void writePatchProblems(String basename) {
		ppd.setFilename(basename+"patchProblems.txt");
		ppd.convert2Data();
		ppd.SaveFile();
		sstd.setFilename(basename+"patchstdata.txt");
		sstd.convert2Data();
		sstd.SaveFile();
	}
	
	/**
	 * Samples displacement on a vertical section at fixed y, from (xmin, zmin) to (xmax, 0), with
	 * a 20 by 80 grid of temporary observation points; additional sources, if given, add their
	 * contribution to the same points before output.
	 */
	public void plotSectionXZ(String basename,String subdirname,double xmin,double xmax,double y,double zmin,int loadnumber,StressSourceData additional){
			Vector3d xzs=new Vector3d(xmin,y,zmin);
			System.out.println(" plotsectionXZ  start "+ xzs.toString());
			Vector3d xze=new Vector3d(xmax,y,0);
			System.out.println(" plotsectionXZ  end "+ xze.toString());
			ObservationPointData opdlocal=new  ObservationPointData();
			ObservationPoint[][] gopXZ=ObservationPoint.getObservationPointArray(xzs, xze,0, 20,80, opdlocal);
			// calculate the new u's
			final_u2u();  
			calculateAll(opdlocal);
			if (additional!=null) additional.calculateAll(opdlocal);
		    ObservationPointData.outputPlane(gopXZ, 0,basename,subdirname, loadnumber);
	}
	/**
	 * The same section with a 40 by 40 grid, written to subdirectory XZdislocation, without
	 * additional sources.
	 */
	public void write(String basename,double xmin,double xmax,double y,double zmin,int loadnumber){
		Vector3d xzs=new Vector3d(xmin,y,zmin);
		Vector3d xze=new Vector3d(xmax,y,0);
		ObservationPointData opdlocal=new ObservationPointData();
		ObservationPoint[][] gopXZ=ObservationPoint.getObservationPointArray(xzs, xze,0, 40,40, opdlocal);
		// calculate the new u's
		final_u2u();  
		calculateAll(opdlocal);
	    ObservationPointData.outputPlane(gopXZ, 0,basename,"XZdislocation", loadnumber);
	}
	
	/**
	 * Spreads patch i's current increment u to the observation points, adds it to the final,
	 * rupture and event totals, and zeroes u so the next attempt starts from no slip.
	 */
	public void stressUpdate(int i){
		StressSource ss=get(i);
		ss.calculate(opd);
		ss.final_u.add(ss.u);
		ss.rupture_u.add(ss.u);
		ss.event_u.add(ss.u);
		ss.u.scale(0.0);
	}
	
	/**
	 * Appends patch i to the inspected list and brings its observation point up to date: every
	 * earlier inspected patch (j < Ninspected-1 leaves out i itself) adds the stress of its
	 * rupture displacement there, and then pf of i is recomputed.
	 */
	public void addSStoInspected(int i){
		inspectedpatch[i]=Ninspected;
		inspectedpatch_ss_opd[Ninspected]=i;
		Ninspected++;
		int index=0;
		Vector3d temp=null;
		ObservationPoint op=opd.get(i);
		for(int j=0;j<Ninspected-1;j++){
			index=inspectedpatch_ss_opd[j];
			StressSource ss=get(index);
			// temporarily use the rupture displacement
			temp=ss.u;
			// The two fields share one reference during the call; restoring temp afterwards keeps
			// the pending increment.
			ss.u=ss.rupture_u;
			ss.calculate(op);
			ss.u=temp;
		}
		updateTotalStressPF(i);
	}
	/**
	 * At the end of a seed, each patch in the event passes its rupture displacement, swapped into
	 * u for the call, to the observation points, with inspectedpatch handed to the call.
	 */
	public void stressUpdateFastEndSeed() {
		for(int i=0;i<size();i++){
			if(indexevent[i]>-1){
				StressSource ss=get(i);
				Vector3d temp=ss.u;
				ss.u=ss.rupture_u;
				ss.calculateNotInspected(opd,inspectedpatch);
				ss.u=temp;
			}
		}
		
	}
	
	/**
	 * Fast counterpart of stressUpdate: the increment is passed with the inspected list and its
	 * length, then added to the totals and zeroed.
	 */
	public void stressUpdateFast(int i){
		StressSource ss=get(i);
		ss.calculateInspected(opd,inspectedpatch_ss_opd,Ninspected);
		ss.final_u.add(ss.u);
		ss.event_u.add(ss.u);
		ss.rupture_u.add(ss.u);
		ss.u.scale(0.0);
	}
	
	/**
	 * returns the observation points as an nx by ny grid
	 */
	public ObservationPoint[][] getObservationPointArray(){
		Vector3d xxs=opd.get(0).x;
		Vector3d xxe=opd.get(nx*ny-1).x;
		int IDIR=2;
		double[] dxdy=new double[2];
		double[] sxsy=new double[2];
		Vector3d stepX=new Vector3d();
		Vector3d stepY=new Vector3d();
		ObservationPoint.initializeStepXY(xxs, xxe, IDIR, nx, ny, stepX, stepY, sxsy, dxdy);
		ObservationPoint[][] gop=new ObservationPoint[nx][ny];
		for (int i=0;i<nx;i++){
			for (int j=0;j<ny;j++){
				// Same row-major order as getIseed.
				gop[i][j]=opd.get(i*ny+j);
			}
		}
		return gop;
	}
	/**
	 * Patches strictly between zmin and zmax get a static friction just 0.01 above their dynamic
	 * friction.
	 */
	public void setAseismic(double zmin, double zmax) {
		StressSource ss;
		for(int i=0;i<size();i++){
			ss=get(i);
			if(ss.x.z>zmin && ss.x.z<zmax){
				ss.sfric=ss.dfric+.01;
			}
		}
	}
	/**
	 * Sets each patch's pressure from the well solution at its distance to patch (icentral,
	 * jcentral), converted from bar to Pa by the factor 1e5.
	 */
	public void updatePressure(PressureWell pw,double qwell,double time,int icentral,int jcentral) {
		int ij;
		int ijcentral=getIseed(icentral,jcentral);
		double radius=0;
		Vector3d center=get(ijcentral).x;
		Vector3d sub=new Vector3d();
		for(int i=0;i<nx;i++) {
			for(int j=0;j<ny;j++) {
				ij=getIseed(i,j);
				StressSource ss=get(ij);
				// sub is reused for every patch, and only its length is needed; a patch 0.3 m
				// away, like the central patch, is evaluated at 1 m.
				sub.sub(center,ss.x);
				radius=Math.max(1, sub.length());                       // don't put in a well face pressure, place it 1m apart ...
				ss.pressure=100000*pw.getPressure(time,radius,qwell);      //bar --> Pa
			}
		}
		
	}
	
	/**
	 * Sets the pressure of patch i to dp_fw of point i in the given ObservationPointData, times
	 * scale; the parameter hides the field opd.
	 */
	public void incrementPressure(ObservationPointData opd,double scale) {
		for(int i=0;i<size();i++){
	    	StressSource ss=get(i);
	    	ObservationPoint c=opd.get(i);
	    	ss.pressure=c.dp_fw*scale;		
		}
	}
}
