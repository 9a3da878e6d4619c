package wrapper;

import java.util.Random;

import javax.vecmath.Vector3d;

/** code closely related to observationpointplane, but now allows Guauss Legendre integration */
public class ObservationPointPlaneGL extends ObservationPoint {
	public ObservationPoint [] oparray=null;
	public double[] weights=null;
	ObservationPoint osum=null;
	AzimDip ad=null;CoordinateTransformation ct=null;

	double length;
	double width;
	
	public ObservationPointPlaneGL(Vector3d x,double azim, double dip, double length, double width, int nobs) {
		super(x);
		osum=new ObservationPoint(x);
		init(azim,dip,length,width,nobs);
	}

	//Create the Gauss-Legendre integration points and weights for nobs = 1, 4 or 9
	public void init(double azim, double dip, double length, double width, int nobs) {
		Random ran=new Random();
		this.length=length;this.width=width;
		
		ad=new AzimDip(azim,dip);
		ct=new CoordinateTransformation(ad,x);
		// Gauss-Legendre nodes on [-1,1] are scaled to half length and width. The 0.25 factor
		// rescales the 2D weights, whose sum is 4, to sum to 1.
		int icount=0;
		if(nobs==1){
			oparray=new ObservationPoint[nobs];
			weights=new double[]{1.0};
			Vector3d xobs=new Vector3d();
			xobs.x=0;
			xobs.y=0;
			ct.transformVector(true,xobs);//transform to "regular" coordinatetransform
			ObservationPoint op=new ObservationPoint(xobs);
			oparray[0]=op;
		} else if(nobs==4){
			oparray=new ObservationPoint[nobs];
			weights=new double[nobs];
			// Two-point rule: nodes at ±1/sqrt(3) with weight 1, so each of the four points gets
			// 0.25.
			double  sqrt3=Math.pow(1.0/3.0,0.5);
			double[] xyrel={-sqrt3,sqrt3};
			double[] weightsxy={1,1};
			for(int i=0;i<2;i++){
				for(int j=0;j<2;j++){
					Vector3d xobs=new Vector3d();
					xobs.x=xyrel[i]*0.5*length;
					xobs.y=xyrel[j]*0.5*width;
					ct.transformVector(true,xobs);
					ObservationPoint op=new ObservationPoint(xobs);
					oparray[icount]=op;
					weights[icount]=0.25*weightsxy[i]*weightsxy[j];
					icount++;
				}
			}
		}	else if(nobs==9){
			oparray=new ObservationPoint[nobs];
			weights=new double[nobs];
			double sqrt3=Math.pow(3.0/5.0,0.5);
			double[] xyrel={-sqrt3,sqrt3,0};
			// Three-point rule: ±sqrt(3/5) with weight 5/9 and 0 with weight 8/9. The center point
			// gets 0.25*64/81 = 16/81.
			double[] weightsxy={5.0/9.0,5.0/9.0,8.0/9.0};
			for(int i=0;i<3;i++){
				for(int j=0;j<3;j++){
					Vector3d xobs=new Vector3d();
					xobs.x=xyrel[i]*0.5*length;
					xobs.y=xyrel[j]*0.5*width;
					ct.transformVector(true,xobs);
					ObservationPoint op=new ObservationPoint(xobs);
					oparray[icount]=op;
					weights[icount]=0.25*weightsxy[i]*weightsxy[j];
					icount++;
				}
			}
		}		
		else {
			// Other nobs leave oparray null, so calculate evaluates at the center only.
			System.out.println("serious error nobs not supported - nobs "+nobs);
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
		if((oparray!=null)){
	        // osum is cleared before as well as after, since getCumulativeOutput adds into it.
	        osum.clearOutput();
			// scale stays 1 because the weights already sum to 1.
			double scale=1;
			double scale2=Math.sqrt(scale);
			for(int i=0;i<oparray.length;i++){
				ObservationPoint o=oparray[i];
				ss.calculateAtObservation(o.x);
				ss.rotateOutputGetStressChangeTensor();
				ss.copyStressChange();
				ss.getCumulativeOutput(osum.u,osum.eii,osum.eij,osum.sii,osum.sij,osum.stress_change,weights[i]);
			}
			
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
		if (cumulationmode==0){
		   ss.getCumulativeOutput(u,eii,eij,sii,sij,stress_change);
		}
		//copy the displacement to the final, rupture and event fields
		ss.final_u=ss.u;
		ss.rupture_u=ss.u;
		ss.event_u=ss.u;
	}
}
