/*
 * Solves a one-dimensional tridiagonal system, whose couplings come from the trans array, either
 * by preconditioned conjugate gradient (doPCG) or by plain conjugate gradient (doCG).
 * initParameters sets nx and the start vector x0, and initializetrans must run before either solve
 * because AtimesV reads trans. Each solve allocates the work vectors and rebuilds b through
 * initializeRHS. It then iterates until the residual measure dnew drops below TINY squared,
 * leaving the solution in x. The iteration state (x, r, d, q, s, diag, alfa, beta, dold, dnew)
 * lives in fields shared by both solvers.
 */
package pcg;

public class PCGbase {

	/**
	 * TINY sets the stopping test in both solvers: a run counts as converged once dnew is below
	 * TINY squared, 1e-8.
	 */
	public static double DIRICHMULT = 1.E+8, TINY = 1E-4, DIAGSCALE = 1000.0;

	double[] x0 = null;
	double[] x = null;
	double[] x1 = null;
	double[] r = null;
	private double[] b = null;
	double[] d = null;
	double[] s = null;
	double[] q = null;
	double[] q1 = null;
	double[] diag = null;
	double alfa = 0., beta = 0., dold = 0., dnew = 0.;
	public int nx = 100;

	private double[] trans;

	public void initParameters(int n) {
		nx = n;
		setupstartvalue();
	}

	/**
	 * Fills x0[i] with -i, then overrides the first entry, so nx=3 gives {10, -1, -2}.
	 */
	public void setupstartvalue() {
		x0 = new double[nx];
		for (int i = 0; i < nx; i++) {
			x0[i] = -i;
		}
		x0[0] = 10;

	}

	public void doPCG(int MAXITER, int MINITER) {
		x = new double[nx];
		if (getB() == null)
			setB(new double[nx]);

		r = new double[nx];
		d = new double[nx];
		q = new double[nx];
		s = new double[nx];
		diag = new double[nx];

		int iter = 0; // starts from 0
		boolean converged = false;

		// A times start vector, then the RHS
		AtimesV(x, diag, x0);
		initializeRHS(getB());

		/*
		 * C initial residual
		 */
		clone(r, getB());
		subtractBfromA(r, x);
		clone(d, r);
		preconditionV(d, diag);
		// x held A·x0 until now; it is reset to the start vector before iterating.
		clone(x, x0);
		dnew = innerProduct(r, d);
		// Runs at least MINITER passes, unless MAXITER is smaller, even after convergence, and
		// never more than MAXITER.
		for (; (iter < MAXITER && (!converged || iter < MINITER)); iter++) {
			/*
			 * C C Compute Ad
			 */
			AtimesV(q, diag, d);
			/*
			 * C Compute alfa
			 */
			alfa = dnew == 0 ? 0 : dnew / innerProduct(d, q);
			/*
			 * C C and new residual
			 */
			scaleAB(x, d, alfa);
			// On every tenth pass (iter 9, 19, ...) the residual is rebuilt as b − A·x, with r as
			// scratch space, so rounding drift from the update r −= alfa·q does not build up.
			if ((iter + 1) % 10 == 0) {
				clone(r, x);
				AtimesV(q, diag, r);
				clone(r, getB());
				subtractBfromA(r, q);
			} else {
				scaleAB(r, q, -alfa);
			}
			/*
			 * C preconditioning
			 */
			clone(s, r);
			preconditionV(s, diag);
			/*
			 * C regular_epilog_CG
			 */
			dold = dnew;
			dnew = innerProduct(r, s);
			beta = dnew / dold;
			// dnew is the preconditioned product r·s, not the plain squared residual.
			converged = dnew < Math.pow(TINY,2);

			if (!converged) {
				/*
				 * C Compute beta
				 */
				beta = dnew / dold;
				/*
				 * C Compute d
				 */
				scaleAB(s, d, beta);
				clone(d, s);
			}
			System.out.println("iteration " + iter + " dnew " + dnew);
			System.out.println(" x " + x[0] + (nx > 1 ? " " + x[1] : ""));
		}

	}

	public void doCG(int MAXITER, int MINITER) {
		x = new double[nx];
		setB(new double[nx]);

		r = new double[nx];
		q = new double[nx];
		double[] p = new double[nx];
		double[] rplus = new double[nx];
		diag = new double[nx];

		int iter = 0; // starts from 0
		boolean converged = false;

		AtimesV(x, diag, x0);
		initializeRHS(getB());
		/*
		 * C initial residual
		 */
		clone(r, getB());
		subtractBfromA(r, x);
		clone(p, r);
		clone(x, x0);
		// Without a preconditioner, dnew is the squared residual norm r·r.
		dnew = innerProduct(r, r);
		for (; (iter < MAXITER && (!converged || iter < MINITER)); iter++) {
			/*
			 * C C Compute Ap
			 */
			AtimesV(q, diag, p);
			/*
			 * C Compute alfa
			 */
			alfa = dnew == 0 ? 0 : dnew / innerProduct(p, q);
			/*
			 * C C and new residual
			 */
			scaleAB(x, p, alfa);
			if ((iter + 1) % 10 == 0) {
				clone(rplus, x);
				// r serves as scratch for A·x here; the recurrence value is rebuilt into rplus,
				// and r is overwritten from it afterwards.
				AtimesV(r, diag, rplus);
				clone(rplus, getB());
				subtractBfromA(rplus, r);
			} else {
				clone(rplus, r);
				scaleAB(rplus, q, -alfa);
			}
			/*
			 * C regular_epilog_CG
			 */

			dold = dnew;
			dnew = innerProduct(rplus, rplus);
			clone(r, rplus);

			converged = dnew < Math.pow(TINY,2);

			if (!converged) {
				/*
				 * C Compute beta
				 */
				beta = dnew / dold;
				/*
				 * C Compute p
				 */
				scaleAB(rplus, p, beta);
				clone(p, rplus);
			}
			
			System.out.println("iteration " + iter + " dnew " + dnew);
			System.out.println(" x " + x[0] + (nx > 1 ? " " + x[1] : ""));
		}

	}

	public void initialize_dirichlet() {
		if (getB() == null)
			setB(new double[nx]);
		getB()[0] = -10;
		getB()[nx - 1] = -10;
	}
	
	double getDefaultvalue(){
		return 0.0d;
	}

	/**
	 * Applies the stencil ax[i] = trans[i](x[i+1]−x[i]) − trans[i−1](x[i]−x[i−1]), taking
	 * neighbours outside the range as 0 and clamping the trans index to 0 at i=0. With trans={1,2}
	 * and x={1,1} the result is {-1,-2}.
	 */
	public void AtimesV(double[] ax, double[] diag, double[] x) {
		double SIGN = 1.0;

		for (int i = 0; i < nx; i++) {
			ax[i] = 0.0f;
		}

		for (int i = 0; i < nx; i++) {
			double t = x[i];
			double txf = getDefaultvalue();
			double txb = getDefaultvalue();
			if (i != 0)
				txb = x[i - 1];
			if (i != nx - 1)
				txf = x[i + 1];

			if (i == 0) {
				txb = 0.0f;
			}
			if (i == nx - 1) {
				txf = 0.0f;
			}
			ax[i] = SIGN * (trans[i] * (txf - t) - trans[Math.max(0, i - 1)]
					* (t - txb));
			// Fills the diagonal scaling 1/(2·trans[i]) that preconditionV multiplies residuals
			// by.
			diag[i] = SIGN * 1 / (2 * trans[i]);
		}

	}

	public void initializetrans() {
		trans = new double[nx];
		for (int i = 0; i < nx; i++) {
			// Gives couplings 1..nx, so nx=50 yields trans values 1 to 50.
			trans[i] = i + 1;
		}
	}

	/**
	 * Clears b, then sets only its two end entries through initialize_dirichlet.
	 */
	public void initializeRHS(double b[]) {

		for (int i = 0; i < nx; i++) {
			b[i] = 0.d;
		}

		initialize_dirichlet();
	}

	public void preconditionV(double[] r, double[] diag) {
		for (int i = 0; i < r.length; i++)
			r[i] *= diag[i];
	}

	public static double innerProduct(double[] a, double[] b) {
		double sum = 0.;
		for (int i = 0; i < a.length; i++) {
			sum += a[i] * b[i];
		}
		return sum;
	}

	public static void subtractBfromA(double[] a, double[] b) {
		for (int i = 0; i < a.length; i++) {
			a[i] -= b[i];
		}
	}

	private static void clone(double[] a, double[] b) {
		for (int i = 0; i < a.length; i++) {
			a[i] = b[i];
		}
	}

	public static void scale(double[] a, double fac) {
		for (int i = 0; i < a.length; i++) {
			a[i] *= fac;
		}

	}

	/*
	 * Scales vector b with fac and adds it to a.
	 */
	public static void scaleAB(double[] a, double[] b, double fac) {
		for (int i = 0; i < a.length; i++) {
			a[i] += fac * b[i];
		}

	}

	public static void main(String[] args) {

		PCGbase g = new PCGbase();
		g.initParameters(50);
		// Must come before doPCG, since AtimesV reads trans.
		g.initializetrans();
		g.doPCG(1000, 100);
		System.out.println("ready");
		for (int i = 0; i < g.nx; i++) {
			System.out.println(i + " " + g.x[i]);
		}

	}

	public double[] getB() {
		return b;
	}

	public void setB(double[] b) {
		this.b = b;
	}
	
	public double[] getX0() {
		return x0;
	}

	public double[] getX() {
		return x;
	}
}
