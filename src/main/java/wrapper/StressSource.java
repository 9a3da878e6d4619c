/*
 * Base type for stress sources. It holds a source's position, orientation vectors, per-observation
 * outputs and stress-change tensor. ActivateStressSource, calculateAtObservation and
 * rotateOutputGetStressChangeTensor print an error and exit here, so a usable source overrides
 * them. The calculate methods hand this source to each ObservationPoint. getCumulativeOutput adds
 * the stored outputs, optionally weighted, into caller accumulators. Static helpers set elastic
 * constants in DCCON0, rotate symmetric tensors about the vertical axis and lay out grids of
 * observation points.
 */
package wrapper;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import selrabex.DCCON0;

public class StressSource {
	double height = 0;

	public static int SOURCE_POINT = 1;
	public static int SOURCE_RECTANGULAR = 2;
	/**
	 * Indices into the split tensor storage: IJ11 to IJ33 pick the xx, yy, zz slots of a diagonal
	 * vector, and IJ12 to IJ23 pick the xy, xz, yz slots of an off-diagonal vector, so both sets
	 * reuse 0 to 2.
	 */
	public static int IJ11 = 0;
	public static int IJ22 = 1;
	public static int IJ33 = 2;
	public static int IJ12 = 0;
	public static int IJ13 = 1;
	public static int IJ23 = 2;


	Vector3d x = new Vector3d();
	
	public Vector3d getX() {
		return x;
	}

	double azim = 0;
	double dip = 0;

	boolean checkDist = false;
	public boolean isCheckDist() {
		return checkDist;
	}

	public void setCheckDist(boolean checkDist) {
		this.checkDist = checkDist;
	}

	/**
	 * Currently active source; ActivateSource compares against it to skip reactivating the same
	 * object.
	 */
	public static StressSource STRESSSOURCE = null;
	Vector3d vstrike = new Vector3d();
	Vector3d vdip = new Vector3d();
	Vector3d vnormal = new Vector3d();
	double length = 0;
	double width = 0;
	double pf = 0;

	Vector3d u = new Vector3d();
	public Vector3d getU() {
		return u;
	}
	
	
	public Vector3d final_u = new Vector3d();
	boolean failed_ruptureevent =false;
	
	double volstrain = 0;

	public double getVolstrain() {
		return volstrain;
	}

	
	double sh=TectonicStress.SHMIN;
	double sH=TectonicStress.SHMAX;
	
	double azim_sh=90;
	double rockdens=2.3;

	
	double[] press_coeff = new double[2];


	

	/**
	 * Outputs for one observation: sii holds xx, yy, zz and sij holds xy, xz, yz, the packing that
	 * copyStressChange and transformLocal2Global use.
	 */
	Vector3d output_u = new Vector3d();
	
	Vector3d output_eii = new Vector3d();
	Vector3d output_eij = new Vector3d();
	Vector3d output_sii = new Vector3d();
	Vector3d output_sij = new Vector3d();
	
	Matrix3d stress_change = new Matrix3d();
	
	Matrix3d tect_stress=new Matrix3d();

	Matrix3d stress_tensor_initial=new Matrix3d();
	Vector3d SS = new Vector3d();
	Vector3d SN = new Vector3d();
	public double sfric = 37.0;
	public double dfric = 33.0;
	public Vector3d rupture_u = new Vector3d();
	public Vector3d event_u = new Vector3d();
	public double snscalar;
	public double ssscalar;
	public double pressure = 0;
	public double stressdrop = 0;
	/**
	 * 10e37 equals 1e38.
	 */
	public double cs = 10e37;
	public double dcs = 0;

	public void clearRupture_u() {
		rupture_u.x = 0.0;
		rupture_u.y = 0.0;
		rupture_u.z = 0.0;
	}

	public void clearEvent_u() {
		event_u.x = 0.0;
		event_u.y = 0.0;
		event_u.z = 0.0;
	}

	/**
	 * Returns the centres of an NX by NY grid of cells covering a length by width rectangle
	 * centred on (x, y), all at z = -depth. Example: x 0, length 100, NX 4 gives x0 -50, dx 25 and
	 * centres -37.5, -12.5, 12.5, 37.5.
	 */
	public static Vector3d[][] ObSameAsSource(double x, double y, double depth, double length, double width, int NX,
			int NY) {
		Vector3d[][] OP_array = new Vector3d[NX][NY];
		double x0 = x - 0.5 * length;
		double y0 = y - 0.5 * width;
		double dx = length / NX;
		double dy = width / NY;
		double height = dx;
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				Vector3d xx = new Vector3d();
				xx.x = x0 + ((double) i + 0.5) * dx;

				xx.y = y0 + ((double) j + 0.5) * dy;
				xx.z = -depth;
				OP_array[i][j] = xx;
			}
		}
		return OP_array;
	}

	public void init_v(double azim, double dip) {

		

		// The dip vector rises by sin(dip) and points horizontally along the azimuth, which turns
		// clockwise from +y; the math runs in float precision.
		vdip.z = (float) Math.sin(dip * Math.PI / 180);
		float rh = (float) Math.cos(dip * Math.PI / 180);
		float rotradians = (float) (Math.PI/2 - 2 * Math.PI * azim / 360.0);
		vdip.x = (float) Math.cos(rotradians) * rh;
		vdip.y = (float) Math.sin(rotradians) * rh;

		// The normal uses the complement angle and a negative z, so dip 90 gives a horizontal
		// normal along the azimuth and dip 0 gives (0,0,-1).
		dip=90-dip;
		vnormal.z=-(float) Math.sin(dip * Math.PI / 180);
		rh = (float) Math.cos(dip * Math.PI / 180);
		vnormal.x = (float) Math.cos(rotradians) * rh;
		vnormal.y = (float) Math.sin(rotradians) * rh;

		vstrike = new Vector3d(vnormal);
		// vstrike = vdip × vnormal; for dip 90 and azim 0 that is (0,0,1)×(0,1,0) ≈ (-1,0,0).
		vstrike.cross(vdip, vnormal);
		

	}


	public void ActivateSource() {

		// Reactivation is skipped so ActivateStressSource runs only when the active source
		// changes.
		if (STRESSSOURCE == this)
			return;
		STRESSSOURCE = this;
		ActivateStressSource();
	}

	/**
	 * This version ends the program through System.exit, so any source activated through
	 * ActivateSource needs its own version.
	 */
	public void ActivateStressSource() {
		System.out.println(" FATAL ERROR ActivateStressSource() SHOULD BE IMPLEMENTED IN CLASS");
		System.exit(0);

	}

	public void calculateAtObservation(Vector3d o) {
		System.out.println(" FATAL ERROR calculateAtObservation() SHOULD BE IMPLEMENTED IN CLASS");
		System.exit(0);

	}

	/**
	 * Derives the Lamé constants and ALPHA from E and v. Example E=1, v=0.25 gives LAMBDA 0.4, MYU
	 * 0.4 and ALPHA 0.8/1.2 ≈ 0.667; v=0.5 divides by zero.
	 */
	public static void setStressParameters(double E, double v) {
		DCCON0.E=E;
		DCCON0.v=v;
		DCCON0.LAMBDA=E*v/((1+v)*(1-2*v));
		DCCON0.MYU=E/(2*(1+v));
		DCCON0.ALPHA=(DCCON0.LAMBDA+DCCON0.MYU)/(DCCON0.LAMBDA+2*DCCON0.MYU);
	}
	
	

	/**
	 * Adds this source's latest outputs into the caller's running totals; the stress_change
	 * parameter shadows the field, so this.stress_change names the source's own tensor.
	 */
	public void getCumulativeOutput(Vector3d u, Vector3d eii, Vector3d eij, Vector3d sii, Vector3d sij,Matrix3d stress_change) {
		u.add(output_u);
		eii.add(output_eii);
		eij.add(output_eij);
		sii.add(output_sii);
		sij.add(output_sij);
		stress_change.add(this.stress_change);
	}
	/**
	 * Same as the unweighted form, but each output is scaled by weight before it is added.
	 */
	public void getCumulativeOutput(Vector3d u, Vector3d eii, Vector3d eij, Vector3d sii, Vector3d sij,Matrix3d stress_change,double weight) {
		u.scaleAdd(weight,output_u,u);
		eii.scaleAdd(weight,output_eii,eii);
		eij.scaleAdd(weight,output_eij,eij);
		sii.scaleAdd(weight,output_sii,sii);
		sij.scaleAdd(weight,output_sij,sij);
		Matrix3d sc=new Matrix3d();
		sc.mul(weight,this.stress_change);
		stress_change.add(sc);
	}

	// Rotates the tensor in place about the vertical axis by azim degrees
	public static void transformLocal2Global(double azim, Matrix3d localtensor) {

		// R has cos on its first two diagonal entries and +sin at m01; the angle is converted from
		// degrees, unlike StressChange.stressTensor, which takes radians.
		Matrix3d R = new Matrix3d();

		double f=Math.PI/180;
		R.m00 = R.m11 = Math.cos(azim*f);
		R.m22 = 1.0;
		R.m01 = Math.sin(azim*f);
		R.m10 = -1.0 * R.m01;
		R.m21 = 0.0;
		R.m20 = 0.0;
		R.m12 = 0.0;
		R.m02 = 0.0;
		Matrix3d Rt = new Matrix3d();
		Rt.transpose(R);
		Matrix3d globaltensor = new Matrix3d();
		globaltensor.mul(localtensor, R);
		globaltensor.mul(Rt, globaltensor);

		// The result is written back symmetrically, taking each off-diagonal pair from one entry
		// of the rotated tensor.
		localtensor.m00 = globaltensor.m00;
		localtensor.m11 = globaltensor.m11;
		localtensor.m22 = globaltensor.m22;
		localtensor.m01 = localtensor.m10 = globaltensor.m01;
		localtensor.m02 = localtensor.m20 = globaltensor.m20;
		localtensor.m12 = localtensor.m21 = globaltensor.m21;
	}

	public static void transformLocal2Global(double azim, Vector3d diag, Vector3d deviatoric) {
		// Packs the diagonal and off-diagonal vectors into a symmetric matrix, rotates it and
		// unpacks it back into the same vectors.
		Matrix3d g = new Matrix3d();
		g.m00 = diag.x;
		g.m11 = diag.y;
		g.m22 = diag.z;
		g.m01 = g.m10 = deviatoric.x;
		g.m02 = g.m20 = deviatoric.y;
		g.m12 = g.m21 = deviatoric.z;
		transformLocal2Global(azim, g);
		diag.x = g.m00;
		diag.y = g.m11;
		diag.z = g.m22;
		deviatoric.x = g.m01;
		deviatoric.y = g.m02;
		deviatoric.z = g.m12;

	}

	/**
	 * Builds the symmetric stress-change tensor from output_sii and output_sij; it must run after
	 * those are filled and before getCumulativeOutput reads stress_change.
	 */
	public void copyStressChange() {
		stress_change.m00 = output_sii.x;
		stress_change.m11 = output_sii.y;
		stress_change.m22 = output_sii.z;
		stress_change.m01 = stress_change.m10 = output_sij.x;
		stress_change.m02 = stress_change.m20 = output_sij.y;
		stress_change.m12 = stress_change.m21 = output_sij.z;
	}

	public void rotateOutputGetStressChangeTensor() {
		System.out.println(" FATAL ERROR rotateOutputGetStressChangeTensor() SHOULD BE IMPLEMENTED IN CLASS");
		System.exit(0);
	}

	public void calculate(ObservationPoint op) {
		op.calculate(this);
	}

	/**
	 * Each observation point in opd is computed against this source in index order.
	 */
	public void calculate(ObservationPointData opd) {
		ObservationPoint op;
		for (int j = 0; j < opd.size(); j++) {
			op = opd.get(j);

			if (j == 55) {
				int kkk=j-1;
				j=kkk+1;
			}
			op.calculate(this);
		}
	}

	/**
	 * Computes only the points whose inspectedpatch entry is -1, so the array needs at least
	 * opd.size() entries.
	 */
	public void calculateNotInspected(ObservationPointData opd, int[] inspectedpatch) {
		ObservationPoint op;
		int type = 0;
		for (int j = 0; j < opd.size(); j++) {
			if (inspectedpatch[j] == -1) {
				op = opd.get(j);
				op.calculate(this);
			}
		}
	}

	/**
	 * Walks the first length entries; each entry above -1 is an index into opd.
	 */
	public void calculateInspected(ObservationPointData opd, int[] inspectedpatch_ss_opd, int length) {
		ObservationPoint op;
		int type = 0;
		for (int i = 0; i < length; i++) {
			if (inspectedpatch_ss_opd[i] > -1) {
				op = opd.get(inspectedpatch_ss_opd[i]);
				op.calculate(this);
			}
		}

	}

	public void final_u2u() {
		// A new copy, so that later changes to final_u do not reach u.
		u = new Vector3d(final_u);
	}
}
