package wrapper;

import java.util.Random;

import javax.vecmath.Vector3d;

/**
 * This call should contain an internal array of points
 * the array is simply determined upon instantiation or upon runtime supplied.
 */

public class ObservationPointPlane extends ObservationPoint {
	public ObservationPoint [] oparray=null;ObservationPoint osum=null;
	AzimDip ad=null;CoordinateTransformation ct=null;
	

	double length;
	double width;
	
	/**
	 * Uses init2, the regular sub-grid; init would place nobs random points instead.
	 */
	public ObservationPointPlane(Vector3d x,double azim, double dip, double length, double width, int nobs) {
		super(x);
		osum=new ObservationPoint(x);
		init2(azim,dip,length,width,nobs);
	}

	public void init(double azim, double dip, double length, double width, int nobs) {
		Random ran=new Random();
		this.length=length;this.width=width;
		
		ad=new AzimDip(azim,dip);
		ct=new CoordinateTransformation(ad,x);
		oparray=new ObservationPoint[nobs];
		for(int i=0;i<nobs;i++){
			Vector3d xobs=new Vector3d();
			xobs.x=(ran.nextDouble()-0.5)*length;
			xobs.y=(ran.nextDouble()-0.5)*width;
			
			ct.transformVector(true,xobs);
			ObservationPoint op=new ObservationPoint(xobs);
			oparray[i]=op;
		}
	}
	
	
	//Create a similar one with fixed distance
	public void init2(double azim, double dip, double length, double width, int nobs) {
		this.length=length;this.width=width;
		
		ad=new AzimDip(azim,dip);
		ct=new CoordinateTransformation(ad,x);
		// With nobs 0 or 1, oparray stays null and calculate uses only the center point or the
		// kernel.
		if(nobs<=1) return;
		
		oparray=new ObservationPoint[nobs*nobs];
		// Points sit at sub-cell centers in the plane system. Example: length=100, nobs=4 puts x
		// at -37.5, -12.5, 12.5, 37.5.
		double dx=length/nobs; double dy=width/nobs;
		for(int i=0;i<nobs;i++){
			for(int j=0;j<nobs;j++){
				Vector3d xobs=new Vector3d();
				xobs.x=-length*0.5+(i+0.5)*dx;
				xobs.y=-0.5*width+(j+0.5)*dy;
				
				ct.transformVector(true,xobs);
				
				ObservationPoint op=new ObservationPoint(xobs);
				oparray[j*nobs+i]=op;
			}
		}
	}
	
    //todo: APPLY ALSO THE SCALING TO THE U... THIS NEEDS TRANSFORMATION OF DU
	public static int count=0;
	
	/** The cumulationmode is used to allow for kernels that are only evaluated ultimaltely */
    @Override
    public void calculate(StressSource ss,int cumulationmode) {//todo, make cumulate mode DEFAULT
		//all observations of the same source will occur, evein for plane (later) alison observations will occur sequentially
		//before thg next source is activated. This is crucial for cumulative effects such as pressurized (thermoelastic)
		//points or slipping planes
		ss.ActivateSource();
		Vector3d dv=new Vector3d(ss.x);dv.sub(x);
		double dist=dv.length();
		// Thresholds scale with source size: L=W=100 gives distkern 110 and distnobs 440. Beyond
		// distnobs the center alone is used.
		double distkern=Math.sqrt(ss.length*ss.width)*1.1;
		double distnobs=distkern*4;
		
		// Within distnobs, dist becomes the nearest sub-point distance, so a close sub-point can
		// switch to the kernel branch.
		if((dist<distnobs) && (oparray!=null)){
			for(int i=0;i<oparray.length;i++){
				ObservationPoint o=oparray[i];
				dv=new Vector3d(o.x);dv.sub(ss.x);double d=dv.length();
				if(d<dist) dist=d;
			}
		}
		
		// The fine plane calculation is only for PointSourceFaultKernel sources close by. Other
		// close sources go to averaging.
		if ((dist<distkern) && (ss instanceof PointSourceFaultKernel)) {
			if (ss instanceof PointSourceFaultKernel){
				PointSourceFaultKernel psk=(PointSourceFaultKernel)ss;			
				psk.calculateForFaultPlane( x,length, width);
			}	    
		}
		else {
			if((oparray!=null) && (dist<distnobs)){
				double scale=1.0/oparray.length;
				double scale2=Math.sqrt(scale);
				// getCumulativeOutput adds into osum, so osum must start at zero and is cleared
				// after use.
				for(int i=0;i<oparray.length;i++){
					ObservationPoint o=oparray[i];
					ss.calculateAtObservation(o.x);
					ss.rotateOutputGetStressChangeTensor();
					ss.copyStressChange();
					ss.getCumulativeOutput(osum.u,osum.eii,osum.eij,osum.sii,osum.sij,osum.stress_change);
				}

				// The sub-point mean is written back into the source outputs, so the cumulative
				// step below sees the average, not the last sub-point.
				ss.output_u.scale(scale,osum.u);
				ss.output_eii.scale(scale,osum.eii);
				ss.output_eij.scale(scale,osum.eij);
				ss.output_sii.scale(scale,osum.sii);
				ss.output_sij.scale(scale,osum.sij);
				ss.stress_change.mul(0);ss.stress_change.add(osum.stress_change);ss.stress_change.mul(scale);			

				osum.clearOutput();
			}
			else {
				ss.calculateAtObservation(x);//calculate directly at the Origin
				ss.rotateOutputGetStressChangeTensor();
				ss.copyStressChange();
			}
		}
		// Mode 0 adds the result to this point at once. Other modes leave it in the source for
		// later accumulation.
		if (cumulationmode==0){
		   ss.getCumulativeOutput(u,eii,eij,sii,sij,stress_change);
		}
	}

    //todo: APPLY ALSO THE SCALING TO THE U... THIS NEEDS TRANSFORMATION OF DU
    public void calculateOLD(StressSource ss,int cumulationmode) {//todo, make cumulate mode DEFAULT
		//all observations of the same source will occur, evein for plane (later) alison observations will occur sequentially
		//before thg next source is activated. This is crucial for cumulative effects such as pressurized (thermoelastic)
		//points or slipping planes
		ss.ActivateSource();
		double distmin=0;
		double dist=1e30;//big number
		// Without isCheckDist, dist stays 1e30 and distmin 0, so only the center evaluation can
		// run.
		if(ss.isCheckDist() && (oparray!=null)) {
			distmin=Math.sqrt(ss.length*ss.width)*1.1;
			for(int i=0;i<oparray.length;i++){
				ObservationPoint o=oparray[i];
				Vector3d dv=new Vector3d(o.x);dv.sub(ss.x);double d=dv.length();
				if(d<dist) dist=d;
			}
		}

		if (ss.isCheckDist() && (oparray!=null) && !(dist>distmin) && !(ss instanceof PointSourceFaultKernel)){
			double scale=1.0/oparray.length;
			double scale2=Math.sqrt(scale);
			for(int i=0;i<oparray.length;i++){
				ObservationPoint o=oparray[i];
				ss.calculateAtObservation(o.x);
				ss.rotateOutputGetStressChangeTensor();
				ss.copyStressChange();
				ss.getCumulativeOutput(osum.u,osum.eii,osum.eij,osum.sii,osum.sij,osum.stress_change);
			}
			ss.u.scale(scale,osum.u);
			ss.output_eii.scale(scale,osum.eii);
			ss.output_eij.scale(scale,osum.eij);
			ss.output_sii.scale(scale,osum.sii);
			ss.output_sij.scale(scale,osum.sij);
			ss.stress_change.mul(0);ss.stress_change.add(osum.stress_change);ss.stress_change.mul(scale);
			osum.clearOutput();
		}
		else if ((ss instanceof PointSourceFaultKernel) && dist<=distmin) {
			//if we are VERY close, make a finer calculation
			PointSourceFaultKernel psk=(PointSourceFaultKernel)ss;
			psk.calculateForFaultPlane( x,length, width);
		}
		else {
			ss.calculateAtObservation(x);//calculate directly at the Origin
			ss.rotateOutputGetStressChangeTensor();
			ss.copyStressChange();
		}
		if (cumulationmode==0){
		   ss.getCumulativeOutput(u,eii,eij,sii,sij,stress_change);
		}
	}
}
