package pcg;

import tno.geoenergy.data.rosim.RosimData;

// High level object from which different preconditioners can be derived
public abstract class PCGBand extends PCGbase {

	double[] overVrhocp = null;
	double[] res = null;
	SymBandMatrix symband = null;
	// the divisor scaleA_b last scaled A and b by, which a restart with only a new b applies to b too
	double mindiag = 1.;
	/**
	 * APrepare is always called with PREPMODE_GETNFILL first, so that symband.nfill is known
	 * before the A and Ix arrays are sized, and only then with PREPMODE_FILLA to fill them.
	 */
	public static final int PREPMODE_GETNFILL = 0;
	public static final int PREPMODE_FILLA = 1;
	public static final int RUNMODE = 2;

	public SymBandMatrix getSymband() {
		return symband;
	}

	@Override
	public void initParameters(int n) {
		nx = n;
		setupstartvalue();
	}

	@Override
	public void setupstartvalue() {
		// The start vector is x0[i] = i with the first entry forced to 10, e.g. nx = 4 gives {10,
		// 1, 2, 3}. nx must be at least 1 or x0[0] throws.
		x0 = new double[nx];
		for (int i = 0; i < nx; i++) {
			x0[i] = i;
		}
		x0[0] = 10;

	}

	public void calculateResiduals() {
		// res = A·x - b, taken on whatever scaling A and b currently carry. symband and res must
		// already be allocated.
		symband.Atimesb(x, res);
		subtractBfromA(res, getB());
	}

	/**
	 * Jacobi-preconditioned run. super.preconditionV multiplies by 1/A_ii, so no incomplete
	 * Cholesky factorisation is needed here, unlike the overridden preconditionV.
	 */
	public void doPCGDIAG(int MAXITER, int MINITER) {
		x = new double[nx];
		if (getB() == null)
			setB(new double[nx]);

		r = new double[nx];
		d = new double[nx];
		q = new double[nx];
		s = new double[nx];
		diag = new double[nx];

		res = new double[nx];
		overVrhocp = new double[nx];

		if (symband == null) {
			symband = new SymBandMatrix(nx);
			APrepare(PREPMODE_GETNFILL);
			if (RosimData.consoleOutput){
			System.out.println(" number of equations :" + symband.nx);
			System.out.println(" number of band components :" + symband.nfill);
			}
			symband.setA(new double[symband.nfill]);
			symband.setIx(new int[symband.nfill]);
		}

		int iter = 0; // starts from 0
		boolean converged = false;

		/*
		 * C Initialisation LESPAL matrix without filling-computing
		 */

		APrepare(PREPMODE_FILLA);

		/*
		 * C... Compute RHS (makes use of A filling)
		 */
		initializeRHS(getB());

		// Perform row-based scaling
		mindiag = symband.scaleA_b(getB());

		if (RosimData.consoleOutput){
			System.out.println(" scaling A and b with inverse of : " + mindiag);
		}

		int idef = symband.checkPosdef();
		if (RosimData.consoleOutput){
			System.out.println("status of the A Matrix is "
					+ SymBandMatrix.DEFNAMES[idef + 1]);
		}

		// x serves as scratch for A·x0 and diag is filled with 1/A_ii. Both must happen before the
		// first preconditioning; x is reset to x0 just after.
		AtimesVBand(x, diag, x0);
		clone(r, getB());
		subtractBfromA(r, x);
		clone(d, r);
		super.preconditionV(d, diag);
		clone(x, x0);
		dnew = innerProduct(r, d);
		

		for (; iter < MAXITER && (!converged || iter < MINITER); iter++) {
			/*
			 * C C Compute A.x
			 */
			AtimesVBand(q, diag, d);
			/*
			 * C Compute alfa
			 */
			alfa = dnew == 0 ? 0 : dnew / innerProduct(d, q);
			
			/*
			 * C C and new residual
			 */
			scaleAB(x, d, alfa);
			// Every 10th iteration the residual is rebuilt as b - A·x rather than updated by
			// recurrence, so rounding drift cannot build up. q is only scratch here.
			if ((iter + 1) % 10 == 0) {
				clone(r, x);
				AtimesVBand(q, diag, r);
				clone(r, getB());
				subtractBfromA(r, q);
			} else {
				scaleAB(r, q, -alfa);
			}
			/*
			 * C preconditioning
			 */
			clone(s, r);
			super.preconditionV(s, diag);

			dold = dnew;
			dnew = innerProduct(r, s);
			beta = dnew / dold;
			// Converged once |r·s| < TINY², i.e. 1e-8 with the default TINY. The loop still runs
			// at least MINITER and at most MAXITER iterations.
			converged =  (Math.abs(dnew) < Math.pow(TINY,2));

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
			if (RosimData.consoleOutput){
			System.out.println("iteration " + iter + " dnew " + dnew);
			System.out.println(" x " + x[0] + (nx > 1 ? " " + x[1] : ""));
			}
			

		}
	}
	
	/**
	 * Returns true if any entry is nonzero and prints the sign of each nonzero entry. An empty
	 * array gives false.
	 */
	public boolean testNotZero(double[] a) {
		boolean test = false;
		String def = "NULL";
		for (int i =0; i < a.length;i++) {
			if (a[i]!=0.) {
				test = true;
				if (a[i]>0.) def = "positive";
				if (a[i]<0.) def = "negative";
				if (RosimData.consoleOutput){
				System.out.println("The " + i + "-th iteration is " + def);
				}
			}
		}
		return test;
	}

	@Override
	public void doPCG(int MAXITER, int MINITER) {
		// Any exception from the solve is reported on stderr and passed on to the caller.
		try {
		doPCG(MAXITER, MINITER, true, false);}
		catch (RuntimeException e) {System.err.println("PCG: solve failed: " + e); throw e;}
		
		calculateResiduals();
	}
	
	public void doPCGAlwaysConv(int MAXITER, int MINITER) {
		double dnew = doPCG(MAXITER, MINITER, true, true);
		// doPCG returns the best dnew, so a run that ended on MAXITER without meeting the
		// criterion is reported here.
		if (RosimData.consoleOutput && dnew > Math.pow(TINY,2)) System.out.println("PCG standard convergence criterion not met ("+Math.pow(TINY,2)+"), final convergence: "+dnew);
		
		calculateResiduals();
	}

	
	
	/**
	 * With newAB false, the arrays, the scaled matrix and its factorisation from the previous call
	 * are reused unchanged; x0 must still be set.
	 */
	public void doPCGFullTensor(int MAXITER, int MINITER, boolean newAB) {
		if (newAB){
		x = new double[nx];
		if (getB() == null)
			setB(new double[nx]);

		r = new double[nx];
		d = new double[nx];
		q = new double[nx];
		s = new double[nx];
		diag = new double[nx];

		res = new double[nx];
		overVrhocp = new double[nx];
		
		if (symband == null) {
			symband = new SymBandMatrix(nx);
			APrepare(PREPMODE_GETNFILL);
			if (RosimData.consoleOutput) {
				System.out.println(" number of equations :" + symband.nx);
				System.out.println(" number of band components :" + symband.nfill);
			}
			symband.setA(new double[symband.nfill]);
			symband.setIx(new int[symband.nfill]);
		}
		
		APrepare(PREPMODE_FILLA);
		
		/*
		 * C... Compute RHS (makes use of A filling)
		 */
		initializeRHS(getB());

		// Perform row-based scaling
		mindiag = symband.scaleA_b(getB());

		if (RosimData.consoleOutput) {
			System.out.println(" scaling A and b with inverse of : " + mindiag);
		}

		int idef = symband.checkPosdef();
		if (RosimData.consoleOutput) {
			System.out.println("status of the A Matrix is "
					+ SymBandMatrix.DEFNAMES[idef + 1]);
		}
		
		// The factorisation must follow scaleA_b, because preconditionV back-substitutes with
		// factors of the scaled matrix.
		symband.IncompleteCholeskyFactorization();
}

		int iter = 0; // starts from 0
		boolean converged = false;

		AtimesVBand(x, diag, x0);
		clone(r, getB());
		subtractBfromA(r, x);
		clone(d, r);
		preconditionV(d, diag);
		clone(x, x0);
		dnew = innerProduct(r, d);
		if (RosimData.consoleOutput) System.out.println(dnew);

		for (; iter < MAXITER && (!converged || iter < MINITER); iter++) {
			/*
			 * C C Compute A.x
			 */
			AtimesVBand(q, diag, d);
			boolean test = testNotZero(q);
			if (RosimData.consoleOutput)System.out.println(test);
			/*
			 * C Compute alfa
			 */
			alfa = dnew == 0 ? 0 : dnew / innerProduct(d, q);
			
			/*
			 * C C and new residual
			 */
			scaleAB(x, d, alfa);
			if ((iter + 1) % 10 == 0) {
				clone(r, x);
				AtimesVBand(q, diag, r);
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

			dold = dnew;
			dnew = innerProduct(r, s);
			beta = dnew / dold;
			converged =  (Math.abs(dnew) < Math.pow(TINY,2));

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
			if (RosimData.consoleOutput){
			if (iter % 100 == 0)
				System.out.println("iteration " + iter + " dnew " + dnew);
			if (iter % 100 == 0)
				System.out.println(" x " + x[0] + (nx > 1 ? " " + x[1] : ""));
			}

		}
	}
	
	public void doPCGFullTensor(int MAXITER, int MINITER) {
		doPCGFullTensor(MAXITER,MINITER,true);
	}
	
	public double doPCG(int MAXITER, int MINITER, boolean newAB, boolean alwaysConverge) {
		if (newAB){
		x = new double[nx];
		if (getB() == null)
			setB(new double[nx]);

		r = new double[nx];
		d = new double[nx];
		q = new double[nx];
		s = new double[nx];
		diag = new double[nx];

		res = new double[nx];
		overVrhocp = new double[nx];
		
		if (symband == null) {
			symband = new SymBandMatrix(nx);
			APrepare(PREPMODE_GETNFILL);
			if (RosimData.consoleOutput) {
				System.out.println(" number of equations :" + symband.nx);
				System.out.println(" number of band components :" + symband.nfill);
			}
			symband.setA(new double[symband.nfill]);
			symband.setIx(new int[symband.nfill]);
		}
		
		APrepare(PREPMODE_FILLA);
		
		/*
		 * C... Compute RHS (makes use of A filling)
		 */
		initializeRHS(getB());

		// Perform row-based scaling
		mindiag = symband.scaleA_b(getB());

		if (RosimData.consoleOutput) {
			System.out.println(" scaling A and b with inverse of : " + mindiag);
		}

		int idef = symband.checkPosdef();
		if (RosimData.consoleOutput) {
			System.out.println("status of the A Matrix is "
					+ SymBandMatrix.DEFNAMES[idef + 1]);
		}
		
		symband.IncompleteCholeskyFactorization();
}

		AtimesVBand(x, diag, x0);
		clone(r, getB());
		subtractBfromA(r, x);
		clone(d, r);
		preconditionV(d, diag);
		clone(x, x0);
		dnew = innerProduct(r, d);
		if (RosimData.consoleOutput) System.out.println(dnew);

		// Best-so-far tracking, used only when alwaysConverge is set.
		double dnewMin = 0.d;
		double[] xMin = x.clone();
		
		boolean converged = false;
		for (int iter=0; iter < MAXITER && (!converged || iter < MINITER); iter++) {
			/*
			 * C C Compute A.x
			 */
			AtimesVBand(q, diag, d);
			/*
			 * C Compute alfa
			 */
			alfa = dnew == 0 ? 0 : dnew / innerProduct(d, q);
			
			/*
			 * C C and new residual
			 */
			scaleAB(x, d, alfa);
			if ((iter + 1) % 10 == 0) {
				clone(r, x);
				AtimesVBand(q, diag, r);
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

			dold = dnew;
			dnew = innerProduct(r, s);
			beta = dnew / dold;
			converged =  (Math.abs(dnew) < Math.pow(TINY,2));

			if (converged) {
				dnewMin = dnew;
			} else { 
				// Keeps the x with the smallest dnew. Once dnew exceeds 1000 times that best
				// value, e.g. best 1e-6 and dnew above 1e-3, x is restored to the best copy and
				// the loop is stopped as if converged.
				if (alwaysConverge) {
					if (iter == 0) {
						dnewMin = dnew;
						xMin = x.clone(); // store the xMin value from the first iteration
					}
					else if (dnew < dnewMin) {
						// store dnewMin each time when it is the lowest so far
						dnewMin = dnew;
						// keep a copy of x with the lowest residual so far
						xMin = x.clone();
					}
					else if (dnew > 1000*dnewMin) {
						if (RosimData.consoleOutput)System.out.println("final iter: "+iter+", final dnewMin: "+dnewMin);
						// restore the best estimate for x
						x = xMin.clone();
						// and exit the loop
						converged=true;
						break;
					}
				}
			}
			// After a real or forced stop the search direction is left untouched.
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
			if (RosimData.consoleOutput && iter % 100 == 0) {
				System.out.println("\niteration " + iter + " dnew " + dnew);
				System.out.println(" x " + x[0] + (nx > 1 ? " " + x[1] : ""));
			}

		}
		if (alwaysConverge && !converged) x = xMin.clone();
		calculateOverVrhocp();
		calculateResiduals();
		// Returns the best dnew after a stop or with alwaysConverge, and 0 otherwise when the loop
		// ended on MAXITER.
		return (converged || alwaysConverge) ? dnewMin : 0.d;
	}
	
	abstract void calculateOverVrhocp();

	/**
	 * With an unchanged size the work arrays are zeroed, but x and res keep their contents. A new
	 * band matrix is always built and filled. No scaling or factorisation happens here, so the
	 * residual refers to the unscaled A and b.
	 */
	public void reallocateAB(int nxnew) {
		// re/-allocate memory for the solver arrays, or clear their contents
		if (nxnew != nx || overVrhocp == null) {
			nx = nxnew;
			x = new double[nx];
			setB(new double[nx]);
			res = new double[nx];
			overVrhocp = new double[nx];
			r = new double[nx];
			d = new double[nx];
			q = new double[nx];
			s = new double[nx];
			diag = new double[nx];

		} else {
			for (int i = 0; i < nx; i++) {
				getB()[i] = 0.;
				r[i] = 0.;
				d[i] = 0.;
				q[i] = 0.;
				s[i] = 0.;
				diag[i] = 0.;
				overVrhocp[i] = 0.;
			}
		}
		// new SymBandMatrix
		if (RosimData.consoleOutput){
		System.out.println(" Generating new symband: ");
		}
		symband = new SymBandMatrix(nx);
		APrepare(PREPMODE_GETNFILL);
		if (RosimData.consoleOutput){
		System.out.println(" number of equations :" + symband.nx);
		System.out.println(" number of band components :" + symband.nfill);
		}
		symband.setA(new double[symband.nfill]);
		symband.setIx(new int[symband.nfill]);

		/*
		 * C Initialisation LESPAL matrix without filling-computing
		 */

		APrepare(PREPMODE_FILLA);
		mindiag = 1.;

		/*
		 * C... Compute RHS (makes use of A filling)
		 */
		initializeRHS(getB());

		calculateOverVrhocp();
		// initial Residual Calculation
		calculateResiduals();

	}

	// solve again for a new matrix, RHS or start vector
	// re/-allocate memory only if necessary !!
	public void doPCGrestart(int MAXITER, int MINITER, boolean rA, boolean rb,
			boolean rx) {
		// x must exist because it is scratch for A·x0 below.
		if (x == null || rx)
			x = new double[nx];

		// if new matrix is needed, allocate new memory; else if only new rhs,
		// clear memory
		if (rA) {
			// A size mismatch means nx changed since the matrix was built, so all arrays are
			// reallocated.
			if (symband == null || symband.nx != nx) {
				setB(new double[nx]);
				res = new double[nx];
				r = new double[nx];
				d = new double[nx];
				q = new double[nx];
				s = new double[nx];
				diag = new double[nx];

				overVrhocp = new double[nx];
				if (RosimData.consoleOutput){
				System.out.println(" Generating new symband: ");
				}
				symband = new SymBandMatrix(nx);
				APrepare(PREPMODE_GETNFILL);
				if (RosimData.consoleOutput){
				System.out.println(" number of equations :" + symband.nx);
				System.out.println(" number of band components :"
						+ symband.nfill);
				}
				symband.setA(new double[symband.nfill]);
				symband.setIx(new int[symband.nfill]);
			} else {
				for (int i = 0; i < nx; i++) {
					getB()[i] = 0.;
					r[i] = 0.;
					d[i] = 0.;
					q[i] = 0.;
					s[i] = 0.;
					diag[i] = 0.;

				}
			}
			/*
			 * C Initialisation LESPAL matrix without filling-computing
			 */
			APrepare(PREPMODE_FILLA);
			mindiag = 1.;

			/*
			 * C... Compute RHS (makes use of A filling)
			 */
			initializeRHS(getB());
			// Unlike doPCG, A and b are not row-scaled before the factorisation on this path.
			int idef = symband.checkPosdef();
			if (RosimData.consoleOutput){
			System.out.println("status of the A Matrix is "
					+ SymBandMatrix.DEFNAMES[idef + 1]);
			}

			symband.IncompleteCholeskyFactorization();
			
			
			

		} else if (rb) {
			// only new RHS
			initializeRHS(getB());
			scale(getB(), 1. / mindiag);
		}

		int iter = 0; // starts from 0
		boolean converged = false;

		AtimesVBand(x, diag, x0);
		clone(r, getB());
		subtractBfromA(r, x);
		clone(d, r);
		preconditionV(d, diag);
		clone(x, x0);
		dnew = innerProduct(r, d);
		if (RosimData.consoleOutput) System.out.println(dnew);

		for (; iter < MAXITER && (!converged || iter < MINITER); iter++) {
			/*
			 * C C Compute A.x
			 */
			AtimesVBand(q, diag, d);
			/*
			 * C Compute alfa
			 */
			alfa = dnew == 0 ? 0 : dnew / innerProduct(d, q);
			
			/*
			 * C C and new residual
			 */
			scaleAB(x, d, alfa);
			if ((iter + 1) % 10 == 0) {
				clone(r, x);
				AtimesVBand(q, diag, r);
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

			dold = dnew;
			dnew = innerProduct(r, s);
			beta = dnew / dold;
			converged =  (Math.abs(dnew) < Math.pow(TINY,2));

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
			if (RosimData.consoleOutput){
			if (iter % 100 == 0)
				System.out.println("iteration " + iter + " dnew " + dnew);
			if (iter % 100 == 0)
				System.out.println(" x " + x[0] + (nx > 1 ? " " + x[1] : ""));
			}

		}
		calculateOverVrhocp();
		calculateResiduals();
		if (RosimData.consoleOutput){
		if (converged) {
			System.out.println();
			System.out.println("iteration: " + iter + " converged dnew: "
					+ dnew);
		} else {
			System.out.println();
			System.out.println("iteration: " + iter + " NOT converged dnew: "
					+ dnew);
		}
		}
	}

	public double[] getRes() {
		return res;
	}

	// does nothing at this level
	void scaleOvercdxdydz(int[] idiag, double[] a, double[] b) {
	}

	/**
	 * The parameter names shadow the fields: the first argument receives A·x0. diag[i] = 1/A_ii is
	 * read through the diagonal index table, so a zero diagonal entry gives Infinity.
	 */
	private void AtimesVBand(double[] x, double[] diag, double[] x0) {

		symband.Atimesb(x0, x);

		for (int i = 0; i < nx; i++) {
			diag[i] = 1. / (symband.getA()[symband.getIdiag()[i]]);
		}

	}


	abstract void APrepare(int mode);
	
	@Override
	public void initialize_dirichlet() {
		if (getB() == null)
			setB(new double[nx]);
		// Both end entries are fixed to -10. With nx = 1 they are the same entry.
		getB()[0] = -10.0;
		getB()[nx - 1] = -10.0;
	}
	
	@Override
	double getDefaultvalue() {
		return 0.0d;
	}

	@Override
	public void initializeRHS(double b[]) {

		for (int i = 0; i < nx; i++) {
			b[i] = 0.d;
		}

		initialize_dirichlet();
	}

	/**
	 * Back-substitutes in place with the incomplete Cholesky factors and ignores diag, so
	 * IncompleteCholeskyFactorization must have run first.
	 */
	@Override
	public void preconditionV(double[] r, double[] diag) {
		symband.BacksubSym(r, r);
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

	/**
	 * Copies a.length entries, so b must be at least as long as a.
	 */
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

}
