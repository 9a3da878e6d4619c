package wrapper;

import javax.vecmath.Vector3d;

/**
 * Store a line of subsequent observation points between a start and an end position,
 * spaced dx apart. Optionally every point is an ObservationPointPlane.
 */
public class ObservationPointDataLine extends ObservationPointData{
	private String name;

    
	public ObservationPointDataLine(String name,Vector3d start,Vector3d end,double dx) {
		super();
        init(name,start,end,dx,false,0,0,0,0,0);
	}
	
	public ObservationPointDataLine(String name,Vector3d start,Vector3d end,double dx, double azim, double dip, double length, double width, int nobs) {
		super();
        init(name,start,end,dx,true,azim,dip,length,width,nobs);
	}
	
	public void  init(String name,Vector3d start,Vector3d end,double dx,boolean isPlane, double azim, double dip, double length, double width, int nobs){
		this.name=name;
		Vector3d step=new Vector3d(end);
		step.sub(start);
		// step has length dx along start to end. If start equals end it becomes NaN and no point
		// is added.
		step.scale(dx/step.length());
		
		Vector3d pos=new Vector3d(start);
		Vector3d dif=new Vector3d();
		//note that the rounding of the steps could result in to few of too many observation points.
		dif.sub(pos,end);
		// Points are added while pos lies before end along the line, so end itself is excluded.
		// Example: 0 to 100 with dx=30 gives 0, 30, 60, 90.
		while (dif.dot(step)<0){
			if (!isPlane){
			   ObservationPoint op=new ObservationPoint(new Vector3d(pos));
			   add(op);
			}
			else{
			   ObservationPointPlane opp=new ObservationPointPlane(new Vector3d(pos),azim,dip,length,width,nobs);
			   add(opp);
			}
			pos.add(step);
			dif.sub(pos,end);
		}
	}

	@Override
	public void output(){
			System.out.println("LINE -------- "+name+"------------------ LINE ");
			System.out.println("x[m], y[m], z[m],  UZ[cm],  SX[MPa], SY[MPa], SV[MPa], SXY[MPa], SYZ[MPa], SXZ[MPa]");
			for (int i=0;i<size();i++){
				ObservationPoint p=get(i);
				// z is printed with its sign flipped, displacement in cm (x100) and stresses in
				// MPa (/1e6), matching the header.
				System.out.println(p.x.x+" , "+p.x.y+" , "+(-p.x.z)+" , "+(p.u.z*100)+" , "+(p.sii.x/1e6)+" , "+(p.sii.y/1e6)+" , "+(p.sii.z/1e6)+","+(p.sij.x/1e6)+","+(p.sij.y/1e6)+","+(p.sij.z/1e6));
			}
	}
	
	public static void main(String[] args) {
		
		
	}
}
