package wrapper;

import javax.vecmath.Vector3d;

/**
 * Orientation given as azimuth and dip, both in degrees.
 */
public class AzimDip {
	
	private double azim=0.0;
	
	
	private double dip=0.0;

	public final static double TINY=1e-10;
	
	public final static double RADGR=180./Math.PI;
	public final static double GRRAD=Math.PI/180.;
	
	
	
	//constructor with azim and dip in degrees
	public AzimDip(double azim, double dip) {
		this.azim=azim;
		this.dip=dip;
	}

	//if value is < absolute 1e-10 the sign is kept and the value is set to an absolute value of 1e-10
	public static double checkTiny(double x) {
		if(Math.abs(x)<TINY) {
			if(x<0.0) {
				return -TINY;
			} else {
				return TINY;
			}
		} else {
			return x;
		}
		
	}

	//calculates the vector n from the 2 angles azim and dip. The angles are defined as azim measured clockwise from Y-axis, and the dip measured downwards with horizontal 0 degrees
	public static Vector3d azimdip2Vector(AzimDip ad, Vector3d n) {
			
		if(n==null) {
			n=new Vector3d(0.0,0.0,0.0);
		}
		
		double dr=ad.dip*GRRAD;
		double ar=ad.azim*GRRAD;
		double ch=Math.cos(dr);

		n.x=ch*Math.sin(ar);
		n.y=ch*Math.cos(ar);
		n.z=Math.sin(dr);
		
		return n;
	}
	
	
	//calculates the normal vector n from the 2 angles azim and dip. The angles are defined as azim measured clockwise from Y-axis (positive x and negative y), and the dip measured downwards with horizontal 0 degrees
	public static Vector3d azimdip2normal(AzimDip ad, Vector3d n) {
			
		if(n==null) {
			n=new Vector3d(0.0,0.0,0.0);
		}
		
		// Dip 0 gives dr = -90°, so n = (0, 0, -1) whatever the azimuth.
		double dr=(ad.dip-90.0)*GRRAD;//dip - 90.0 converted into normal angle
		double ar=ad.azim*GRRAD;
		double ch=Math.cos(dr);

		n.x=ch*Math.sin(ar);
		n.y=ch*Math.cos(ar);
		n.z=Math.sin(dr);
		
		return n;
	}

	//converting a vector direction v into azim and dip.
	//default output stored in new field
	public static AzimDip vector2AzimDip(Vector3d n, AzimDip ad) {
	
		// Normalises the caller's vector in place; the z adjustments below are also written back
		// into it.
		n.normalize();
		
		if(ad==null) {
			ad=new AzimDip(0.0,0.0);
		}
		
		n.z=checkTiny(n.z);//check whether normal of plane is possible/valid by seeing whether component z is not too small
		
		// Keeps sqrt(1 - z²) above zero in the atan below, so the dip stays just short of ±90.
		if(Math.abs(1.0-Math.pow(n.z,2))<TINY) {//if almost vertical move z slightly away from +-1
			if(n.z>0.0) {
				n.z-=TINY;
			} else {
				n.z+=TINY;
			}
		}
		
		ad.dip=RADGR*Math.atan(n.z/Math.sqrt(1.0-Math.pow(n.z,2.0)));
		// atan2(x, y) measures from +Y towards +X. Negative results are wrapped into [0, 360).
		ad.azim=RADGR*Math.atan2(n.x, n.y);
		if(ad.azim<0.0) {
			ad.azim+=360.0;
		}
		return ad;
	}

	//converting a vector direction v into azim and dip. v is treated as a normal normal to the plane
	//default output stored in new field
	public static AzimDip normal2AzimDip(Vector3d n, AzimDip ad) {
	
		n.normalize();
		
		if(ad==null) {
			ad=new AzimDip(0.0,0.0);
		}
		
		n.z=checkTiny(n.z);//check whether normal of plane is possible/valid by seeing whether component z is not too small
		
		if(Math.abs(1.0-Math.pow(n.z,2))<TINY) {//if almost vertical move z slightly away from +-1
			if(n.z>0.0) {
				n.z-=TINY;
			} else {
				n.z+=TINY;
			}
		}
		
		ad.dip=RADGR*Math.atan(n.z/Math.sqrt(1.0-Math.pow(n.z,2.0)));
		ad.azim=RADGR*Math.atan2(n.x, n.y);
		// now adjust to azim/dip angles
		ad.azim-=180.0;
		ad.dip=90.0-ad.dip;
		while(ad.azim<0.0) {
			ad.azim+=360.0;
		}
		
		return ad;
	}
	
	
	@Override
	public String toString() {
		return ""+azim+"/"+dip;//e.g. 34deg azim, 80 deg dip, then new AzimDip(34.0,80.0);
	}
	
	public double getAzim() {
		return azim;
	}
	public void setAzim(double azim) {
		this.azim = azim;
	}

	
	public double getDip() {
		return dip;
	}
	public void setDip(double dip) {
		this.dip = dip;
	}

	/**
	 * Works in place. Example: 10/120 becomes 190/-30, is flipped to 370/30 and then wrapped to
	 * 10/30. Only one wrap of 360 is applied.
	 */
	public void convertNormal2AzimDip() {
		dip=90.0-dip;	
		azim+=180.0;
		if(dip<0.0) {
			azim+=180.0;dip=-dip;
		}
		if(azim>360.0) {
			azim-=360.0;
		}
	}
	
	
	
	/**
	 * Prints the angles and then the vector rebuilt from them. v is normalised and overwritten by
	 * this call.
	 */
	public static void procesV(Vector3d v) {
		AzimDip ad=vector2AzimDip(v, null);
		System.out.println("vector azim and dip "+v.x+" "+v.y+" "+v.z+"  "+ad.azim+" "+ad.dip);
		v=azimdip2Vector(ad, v);
		System.out.println("vector azim and dip "+v.x+" "+v.y+" "+v.z+"  "+ad.azim+" "+ad.dip);
	}
	
	public static void main(String[] args) {
		Vector3d v=null;
		v=new Vector3d(0,1,-2);procesV(v);
		v=new Vector3d(1,-0.1,2);procesV(v);
		v=new Vector3d(-1,0,2);procesV(v);
		v=new Vector3d(-1,-1,2);procesV(v);
	}
	
}
