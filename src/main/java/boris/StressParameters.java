/*
 * Holds isotropic elastic constants and turns a displacement-gradient matrix into symmetric strain
 * and linear-elastic stress. The results stay in fields until a copy or add method moves them into
 * an ObservationPoint, so calc_strainstress must run first.
 */
package boris;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import wrapper.ObservationPoint;

public class StressParameters {
	private Vector3d eii=new Vector3d();
	private Vector3d eij=new Vector3d();
	private Vector3d sii=new Vector3d();
	private Vector3d sij=new Vector3d();
	Matrix3d stress_change=new Matrix3d();
	
	private double E ;
	private double alfa ;
	private double v;


	public StressParameters(double E, double v, double alfa) {
		this.E=E;this.v=v;this.alfa=alfa;
	}

	public void calc_strainstress(Matrix3d dudx)
	{
		 eii.x=dudx.m00;
		 eii.y=dudx.m11;
		 eii.z=dudx.m22;
		 // eij stores the shear parts as x=xy, y=xz, z=yz.
		 eij.x=0.5*(dudx.m01+dudx.m10);
		 eij.y=0.5*(dudx.m02+dudx.m20);
		 eij.z=0.5*(dudx.m12+dudx.m21);
		 
		 double vol=eii.x+eii.y+eii.z;
		 // sk is E/(1+v) and sk*gk is the Lamé lambda, so each sii term equals lambda*vol +
		 // sk*eii. With E=18e9 and v=0.18, sk≈1.525e10 and gk≈0.281.
		 double sk=E/(1+v);
		 double gk=v/(1-2*v);
		 
		 sii.x=sk*(gk*vol+eii.x);
		 sii.y=sk*(gk*vol+eii.y);
		 sii.z=sk*(gk*vol+eii.z);
		 
		 sij.x=sk*eij.x;
		 sij.y=sk*eij.y;
		 sij.z=sk*eij.z;		 
		 
		 stress_change.m00=sii.x;
		 stress_change.m11=sii.y;
		 stress_change.m22=sii.z;
		 stress_change.m01=stress_change.m10=sij.x;
		 stress_change.m02=stress_change.m20=sij.y;
		 stress_change.m21=stress_change.m12=sij.z;
	}
	
	public double getPseudoDepletionThermal( double delta_temp)
	{
		double cm2 = E/(1.0-2.0*v);                  
        double pseudodepletion= cm2*delta_temp*alfa/3.0;
        return pseudodepletion;
	}
	public double getThermalUnistrain(double delta_temp)
	{
          // With v=0.18, delta_temp=-50 and alfa=3e-5, this gives 1.18*(-50)*3e-5/(3*0.82) ≈
          // -7.20e-4.
          double voltherm=(1.0+ v)*delta_temp*alfa/(3.0*(1.0-v)); 
          return voltherm;          
	}
	public void copyIntoObservationPoint(ObservationPoint op)
	{
		// Fresh vectors are made, so later calc_strainstress calls do not change points already
		// stored.
		op.sii=new Vector3d(sii);
		op.sij=new Vector3d(sij);
		op.eii=new Vector3d(eii);
		op.eij=new Vector3d(eij);
	}

	public void addIntoObservationPoint(ObservationPoint op)
	{
		// op's four vectors and its stress_change must already exist. copyIntoObservationPoint
		// does not set stress_change.
		op.sii.add(sii);
		op.sij.add(sij);
		op.eii.add(eii);
		op.eij.add(eij);		
		op.stress_change.add(stress_change);
	}

}
