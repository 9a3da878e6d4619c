/*
 * Models a tetrahedral source by its four triangular faces. For an observation point it builds a
 * 3x3 matrix by summing closed-form edge terms, weighted by each face normal, over every edge of
 * every face. The sum is scaled by tetstrain and can be added to a running total. Subclasses
 * change the faces by overriding fillNormalVertices and setting NPOL and NEDGE. checkPok and
 * checkShift move a point lying on a face a small distance toward the centroid before evaluation.
 * Every four-point constructor call also appends the source to the shared static tetlist.
 */
package boris;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.data.Tetrahedron;
import tno.geoenergy.data.Triangle;

public class TetSource {

	/**
	 * The list is shared by all instances and grows with every four-point construction until
	 * clearTetList empties it.
	 */
	static List<TetSource> tetlist = new ArrayList<TetSource>();
	Tetrahedron tet = null;
	Triangle[] triangles = new Triangle[4] ;
	double tetstrain = 1;

	/**
	 * calcphi_ij loops over NPOL faces with NEDGE vertices each, so a subclass must set both
	 * together.
	 */
	int NPOL = 4;
	int NEDGE=3;

	public static void main(String[] args) {
		onetet() ;
	}

	public TetSource() {
		// for subclasses that supply their own faces
	}
	
	public static void clearTetList() {
		tetlist.clear();
	}

	public static void onetet() {
		TetSource ts = new TetSource(new Vector3d(0.0, 0.0, 0d), new Vector3d(0.0, 0.0, 20),
				new Vector3d(20, 0.0, 0d), new Vector3d(0.0, 20, 0d));
		boolean boris1 = true;

		System.out.println(
				"x"+","+
				"mxx"+","+
				"mxy"+","+
				"mxz"+","+
				"myx"+","+
				"myy"+","+
				"myz"+","+
				"mzx"+","+
				"mzy"+","+
				"mzz"
		);
		
		for (int i = 0; i < 20; i++) {
			Vector3d p=new Vector3d(21+i, 0.01, 0.01);
			// A null phi_old yields this source's matrix alone. !boris1 is false, so the second
			// formula branch runs.
			Matrix3d phi=ts.calcphi_ij(p, !boris1, null) ;
			System.out.println(
			p.x+","+
			phi.m00+","+
			phi.m01+","+
			phi.m02+","+
			phi.m10+","+
			phi.m11+","+
			phi.m12+","+
			phi.m20+","+
			phi.m21+","+
			phi.m22
			);
		}
	}

	/**
	 * x is changed in place. Only the first source in the list whose checkPok returns a shift is
	 * applied.
	 */
	public static void checkShift(Vector3d x, List<TetSource> tetlist) {
		Vector3d shift = null;

		double shiftdistance = 0.01;

		for (TetSource tet : tetlist) {
			if(shift==null)
				shift = tet.checkPok(x, shiftdistance);
		}
		if (shift != null) {
			x.add(shift);
		}

	}

	public TetSource(Vector3d p1, Vector3d p2, Vector3d p3, Vector3d p4) {
		tet = new Tetrahedron(p1, p2, p3, p4);

		triangles[0] = new Triangle(p1, p2, p3);
		triangles[1] = new Triangle(p1, p2, p4);
		triangles[2] = new Triangle(p1, p3, p4);
		triangles[3] = new Triangle(p2, p3, p4);

		//
		// now fix clockwise ...
		//
		Vector3d vcenter = new Vector3d(p1);
		vcenter.add(p2);
		vcenter.add(p3);
		vcenter.add(p4);
		vcenter.scale(0.25);
		// A face whose normal has a positive dot product with the vector from P0 to the centroid
		// is rebuilt with P1 and P2 swapped, reversing its vertex order.
		for (int i = 0; i < 4; i++) {
			Triangle t = triangles[i];
			Vector3d test = new Vector3d(vcenter);
			test.sub(t.getP0());

			if (test.dot(t.getNormal()) > 0) {
				triangles[i] = new Triangle(t.getP0(), t.getP2(), t.getP1());
			}

		}

		tetstrain = 1;
		tetlist.add(this);
	}

	void fillNormalVertices( int ipol, Vector3d n, Vector3d []vertices )
	{
		Triangle t = triangles[ipol];
		Vector3d nt = t.getNormal();
		// n is reused across faces by the caller, so its components are overwritten rather than
		// replaced.
		n.x=nt.x;n.y=nt.y;n.z=nt.z;

		vertices[0] = t.getP0();
		vertices[1] = t.getP1();
		vertices[2] = t.getP2();
	}
	
	/**
	 * calculate the additional deformation for this pressure source according to
	 * boris1975 (multipl. with potency for other sources) result is added in phi
	 * 
	 * @param p
	 * @param boris1
	 * @param phi_old
	 * @return
	 */
	public Matrix3d calcphi_ij(Vector3d p, boolean boris1, Matrix3d phi_old) {
		Matrix3d phi_ij = new Matrix3d();

		Vector3d n = new Vector3d();

		Vector3d vertices[] = new Vector3d[NEDGE];

		for (int ipol = 0; ipol < NPOL; ipol++) {
			fillNormalVertices(ipol,n,vertices);
			for (int iedge = 0; iedge < NEDGE; iedge++) {
				Vector3d e1 = vertices[iedge];
				// The index wraps around, so with NEDGE=3 the edges are (0,1), (1,2) and (2,0).
				int iend = (iedge + 1) % NEDGE;
				Vector3d e2 = vertices[iend];

				Vector3d tu = new Vector3d(e2);
				tu.sub(e1);
				tu.normalize();

				Vector3d hu = new Vector3d();
				// hu = tu × n lies in the face plane, perpendicular to the edge. With n and tu it
				// forms the local frame that every edge term projects onto.
				hu.cross(tu, n);

				// Each edge term is evaluated at the edge end (r2ij) and start (r1ij) relative to
				// p, and the difference is used.
				Vector3d r2ij = new Vector3d(e2);
				r2ij.sub(p);
				//
				Vector3d r1ij = new Vector3d(e1);
				r1ij.sub(p);

				if (boris1) {

					double t2 = imin1func(r2ij, n, tu, hu);
					double t1 = imin1func(r1ij, n, tu, hu);
					double imin1 = t2 - t1;

					double j2 = jmin1func(r2ij, n, tu, hu);
					double j1 = jmin1func(r1ij, n, tu, hu);
					double jmin1 = j2 - j1;

					double tu2 = r2ij.dot(tu);
					double tu1 = r1ij.dot(tu);

					double hu2 = r2ij.dot(hu);
					double hu1 = r1ij.dot(hu);

					double theta2 = arctan2(tu2, hu2);
					double theta1 = arctan2(tu1, hu1);

					double theta = theta2 - theta1;

					double denom = r1ij.dot(n);
					double sign = 1;
					// This is the side of the face plane on which p lies. A distance below 1e-20
					// counts as positive; the other branch uses 1e-10.
					if (Math.abs(denom) < 1e-20) {
						sign = 1;
					} else {
						sign = denom / Math.abs(denom);
					};

					double n_ar[] = new double[3];
					double hu_ar[] = new double[3];
					n.get(n_ar);
					hu.get(hu_ar);

					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							// Adds n_i*(hu_j*imin1 + n_j*(jmin1 - sign*theta)), so each edge
							// contributes an outer product along the normal row.
							double val = n_ar[i] * 
									(
											hu_ar[j] * imin1 
											+ n_ar[j]* (jmin1 - sign * theta));
							val += phi_ij.getElement(i, j);
							phi_ij.setElement(i, j, val);
						}
					}

				} else {
					double cij2 = cij_func(r2ij, n, tu, hu);
					double cij1 = cij_func(r1ij, n, tu, hu);
					double imin1 = cij2 - cij1;
					double omega2 = omega_func(r2ij, n, tu, hu);
					double omega1 = omega_func(r1ij, n, tu, hu);
					double omega = omega2 - omega1;
					double denom = r1ij.dot(n);
					double sign = 1;
					if (Math.abs(denom) < 1e-10) {
						sign = 1;
					} else {
						sign = r1ij.dot(n) / Math.abs(r1ij.dot(n));
					};

					// Here the side sign multiplies the whole angle term. In the other branch it
					// multiplies only theta.
					omega = omega * sign;

					double n_ar[] = new double[3];
					double hu_ar[] = new double[3];
					n.get(n_ar);
					hu.get(hu_ar);

					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							double val = n_ar[i] * (hu_ar[j] * imin1 + n_ar[j] * omega);
							val += phi_ij.getElement(i, j);
							phi_ij.setElement(i, j, val);
						}
					}
				}
			}
		}

		// Scaling happens once after all faces. phi_old is added into the new matrix and left
		// unchanged.
		phi_ij.mul(tetstrain);
		if (phi_old != null) {
			phi_ij.add(phi_old);
		}

		return phi_ij;

	}

	/**
	 * Returns atan(v*l/(h*|r|)) through arctan2, which gives 0 when h*|r| is near zero.
	 */
	private double jmin1func(Vector3d r, Vector3d n, Vector3d tu, Vector3d hu) {
		double hij = r.dot(hu);
		double vi_length = r.dot(n);
		double l = r.dot(tu);
		double nom = vi_length * l;
		double denom = hij * r.length();
		double v1 = arctan2(nom, denom);
		return v1;
	}

	private double cij_func(Vector3d r, Vector3d n, Vector3d tu, Vector3d hu) {
		double hij = r.dot(hu);
		double l = r.dot(tu);
		double vi = r.dot(n);
		// r0ij is the perpendicular distance from p to the edge line. Example: l=3, h=4, v=0 gives
		// r0=4 and |r|=5, so the result is ln(8/4) ≈ 0.693.
		double r0ij = Math.sqrt(hij * hij + vi * vi);
		if (r0ij < 1e-5)
			return 0;

		double p = (r.length() + l) / r0ij;
		if (p < 1e-10)
			p = 1e-10;
		double v1 = Math.log(p);
		return v1;
	}

	private double omega_func(Vector3d r, Vector3d n, Vector3d tu, Vector3d hu) {
		double hij = r.dot(hu);
		// The normal component is taken as an absolute value, so the side of the face is applied
		// later through sign.
		double vi_length = Math.abs(r.dot(n));
		double r0ij = Math.sqrt(hij * hij + vi_length * vi_length);
		if (r0ij < 1e-5)
			return 0;

		double l = r.dot(tu);
		double nom = vi_length * l;
		double denom = hij * r.length();
		double v1 = arctan2(nom, denom);

		nom = l;
		denom = hij;
		double v2 = arctan2(nom, denom);
		return v1 - v2;

	}

	/**
	 * This is a one-argument atan of the quotient, with range (-π/2, π/2). For example,
	 * arctan2(1,-1) gives -π/4, where Math.atan2 would give 3π/4. It returns 0 when |denom| ≤
	 * 1e-10.
	 */
	private double arctan2(double nom, double denom) {
		double res = 0;
		if (Math.abs(denom) > 1e-10) {
			res = Math.atan(nom / denom);
		} else {
			res = 0;
		}
		return res;
	}

	private double imin1func(Vector3d r, Vector3d n, Vector3d tu, Vector3d hu) {
		double hij = r.dot(hu);

		double vi = r.dot(n);
		double r0ij = Math.sqrt(hij * hij + vi * vi);
		if (r0ij < 1e-5)
			return 0;

		// Unlike cij_func, this does not divide by r0ij; it takes ln(|r|+l) and clamps values near
		// zero to 1e-10.
		double p = r.length() + r.dot(tu);
		if (Math.abs(p) < 1e-10)
			p = 1e-10;

		if (Math.abs(p) < 1e-10) {
			System.out.println(" error for p in imin1func " + p);
		}
		return Math.log(p);

	}

	public static TetSource[] getTetSource(Tetrahedron[] tets)
	{
		// One source per tetrahedron, in input order. Each is also appended to tetlist.
		TetSource ts[]=new TetSource[tets.length];
		for (int i=0;i<tets.length;i++)
		{
			ts[i]=new TetSource(tets[i].p0,tets[i].p1,tets[i].p2,tets[i].p3);
		}		
		return ts;
	}
	
	public double getTetstrain() {
		return tetstrain;
	}

	public void setTetstrain(double tetstrain) {
		this.tetstrain = tetstrain;
	}

	
	/**
	 * shift must be non-null. When p lies within 1e-10 of a face vertex, (0.05,0.05,0) is added,
	 * but only while shift is still near zero, so it is added at most once.
	 */
	public void checkVertexPok(Vector3d p, Vector3d shift) {
		int NPOL = 4;
		int NEDGE=3;
		
		for (int ipol = 0; ipol < NPOL; ipol++) 
		{

			Triangle t = triangles[ipol];
			t.getNormal();

			Vector3d vertices[]=new Vector3d[3];
			
			vertices[0] = t.getP0();
			vertices[1] = t.getP1();
			vertices[2] = t.getP2();
			
            for(int iedge=0;iedge<NEDGE;iedge++)
            {
				if (shift.length() < 1e-10) 
				{
					Vector3d r = new Vector3d(vertices[iedge]);
					// on the vertex
					r.sub(p);
					if (r.length() < 1e-10) {
						Vector3d shiftnew = new Vector3d(0.05, 0.05, 0.0);
						shift.add(shiftnew);				
					}
				}					
            }					
		}
	}
	
	/**
	 * Returns a vector of length shiftdistance from p toward the centroid when p is inside this
	 * tetrahedron within 1e-10 and lies on one of its faces within 1e-5. Otherwise it returns
	 * null.
	 */
	public Vector3d checkPok(Vector3d p,  double shiftdistance) {

		double tolerance = 1e-10;
		
		// points on a face of this tet are moved towards its centroid
		double vertexproximity = 1e-5;

		if (tet.inside3D(p, tolerance) &&  tet.onFace(p, vertexproximity)) {

			Vector3d s = new Vector3d(tet.p0);
			s.add(tet.p1);
			s.add(tet.p2);
			s.add(tet.p3);
			s.scale(0.25);
			s.sub(p);
			s.normalize();
			// small vector will be added
			s.scale(shiftdistance);
			return s;
		}
		return null;
	}

}
