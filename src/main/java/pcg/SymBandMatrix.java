/*
 * Holds a symmetric matrix as its upper triangle in row-compressed arrays, and uses it for
 * matrix-vector products and an incomplete Cholesky preconditioner. Each stored row starts at its
 * diagonal: idiag gives the row starts and ix gives the column of each value. The expected order
 * is to build or set the arrays, optionally call scaleA_b, then call
 * IncompleteCholeskyFactorization, which fills icf and its transposed copy; only after that can
 * BacksubSym or ICFtimesb be used. Atimesb multiplies by the full symmetric matrix, either in the
 * calling thread or split by row ranges over a thread pool, with SINGLECORE choosing the path.
 */
package pcg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.util.AsciiOut;

/**
 * Class to store symmetric sparse matrix and functionality to
 * carry out incomplete cholesky pre-conditioning
 *
 *
 */
public class SymBandMatrix
{

    /**
     * When true, Atimesb runs in the calling thread; when false, it splits the rows over a fixed
     * thread pool.
     */
    public static boolean SINGLECORE = true;

    /**
     * Result codes of checkPosdef, decided from the signs of the diagonal only.
     */
    public static int POSDEF = 1;

    public static int NEGDEF = -1;

    public static int NOTDEF = 0;

    /**
     * strategy to make the diagonal dominant
     */
    public static double DiagonalDomConstant = 1.5;

    /**
     * Ordered so that DEFNAMES[code + 1] names a checkPosdef result; for example, NEGDEF (-1)
     * gives index 0.
     */
    public static String[] DEFNAMES =
            { "NEG DEFINITE", "UNDEFINED", "POS DEFINITE" };

    /**
     * Stored upper-triangle values, row by row; entry idiag[i] is the diagonal of row i, and the
     * rest of that row follows it.
     */
    double a[] = null;

    /**
     * Row start offsets into a, ix and icf, with length nx+1, so row i spans idiag[i] to
     * idiag[i+1]-1 and idiag[nx] equals nfill.
     */
    int idiag[] = null;

    /**
     * Column index of each stored value; within a row, the array constructor writes them starting
     * at the row's own index and increasing.
     */
    int ix[] = null;

    int nx = 0;

    int nfill = 0;

    /**
     * Upper factor U built by IncompleteCholeskyFactorization, in the same layout as a, so that
     * U'U approximates the sign-adjusted matrix with its diagonal enlarged.
     */
    public double icf[] = null;

    /**
     * Transpose of the off-diagonal part of icf, in row-compressed form: row i lists the rows
     * above i that hold a value in column i. This array gives the row starts, ixcomplement the
     * source rows and icfcomplement the values.
     */
    int[] icfdiagcomplement = null;

    double[] icfcomplement = null;

    int[] ixcomplement = null;

    /**
     * Allocates only the row-start table; a, ix and the contents of idiag must be supplied through
     * the setters before any other method is used.
     */
    SymBandMatrix(int nx)
    {
        a = null;
        ix = null;
        idiag = new int[nx + 1];
        this.nx = nx;
        nfill = 0;
    }

    /**
     * @param amatrix, matrix for ordinary solver, symmetric condition assumes
     * only the upperpart is filled
     */
    public SymBandMatrix(double amatrix[][])
    {
        // Every upper position is stored, zeros included, so nfill = nx(nx+1)/2. For the 5x5
        // matrix in main that is 15, with rows starting at 0, 5, 9, 12 and 14. The lower triangle
        // of amatrix is never read.
        nx = amatrix.length;
        nfill = 0;
        // construct diagonals data
        idiag = new int[nx + 1];
        int ioffset = 0;
        for (int i = 0; i < nx; i++)
        {
            idiag[i] = nfill;
            nfill += (nx - i);
        }
        idiag[nx] = nfill;
        if (RosimData.consoleOutput)
        {
            System.out.println("nfill " + nfill);
        }
        // fill matrix with all diagonal
        a = new double[nfill];
        ix = new int[nfill];
        // copy the upper triangle, including the diagonal
        for (int i = 0; i < nx; i++)
        {
            ioffset = idiag[i];
            for (int j = i; j < nx; j++)
            {
                a[ioffset] = amatrix[i][j];
                ix[ioffset] = j;
                ioffset++;
            }
        }
    }

    /**
     * method to calculate r=A*b in old non optimal way
     *
     * @param b vector to multiply
     * @param r result
     */
    public void AtimesbOld(double b[], double[] r)
    {

        for (int i = 0; i < nx; i++)
        {
            r[i] = 0;
        }

        // The first pass applies the stored upper rows as dot products with b.
        for (int i = 0; i < nx; i++)
            for (int k = idiag[i]; k < idiag[i + 1]; k++)
            {
                r[i] += a[k] * b[ix[k]];
            }

        // The second pass adds the mirrored lower part by scattering each off-diagonal entry into
        // its column's result; it starts after idiag[i] so that the diagonal is counted only once.
        for (int i = 0; i < nx; i++)
            for (int k = idiag[i] + 1; k < idiag[i + 1]; k++)
            {
                r[ix[k]] += a[k] * b[i];
            }

    }

    /**
     * method to calculate r=A*b
     *
     * @param b vector to multiply
     * @param r result
     */
    public void AtimesbSingleCore(double b[], double[] r)
    {

        for (int i = 0; i < nx; i++)
        {
            r[i] = 0;
        }

        // Fuses the same two contributions as AtimesbOld into one pass per row, so results agree
        // up to the order of the floating-point additions.
        for (int i = 0; i < nx; i++)
        {
            for (int k = idiag[i]; k < idiag[i + 1]; k++)
            {
                r[i] += a[k] * b[ix[k]];
            }
            for (int k = idiag[i] + 1; k < idiag[i + 1]; k++)
            {
                r[ix[k]] += a[k] * b[i];
            }

        }

    }

    /**
     * @param b
     * @param r return the results of matrix vector product for the rows
     * startrow, enbdrow, this way we may, in terms of a thread split the
     * calculation
     * @param istartrow
     * @param iendrow
     */
    public void AtimesbSingleCorePart(double b[], double[] r, int istartrow,
            int iendrow)
    {
        // r is not cleared here, and entries for columns beyond iendrow are added too. The caller
        // must zero r first.
        double[] part = new double[r.length];
        // Contributions go into a private buffer of r's length, because the scatter step writes
        // into rows outside the assigned range. Only the final merge takes the lock on r, so
        // concurrent calls for disjoint ranges add up correctly in a zeroed r.
        for (int i = istartrow; i < iendrow; i++)
        {
            for (int k = idiag[i]; k < idiag[i + 1]; k++)
            {
                part[i] += a[k] * b[ix[k]];
            }
            for (int k = idiag[i] + 1; k < idiag[i + 1]; k++)
            {
                part[ix[k]] += a[k] * b[i];
            }
        }
        synchronized (r)
        {
            for (int i = 0; i < r.length; i++)
            {
                r[i] += part[i];
            }
        }
    }

    static class AtimesbPart implements Runnable
    {

        double b[] = null;

        double r[] = null;

        int[] idiag = null;

        double[] a = null;

        int[] ix = null;

        int istartrow;

        int iendrow;

        public AtimesbPart(double b[], double[] r, int istartrow, int iendrow,
                int[] idiag, double[] a, int[] ix)
        {
            this.b = b;
            this.r = r;
            this.istartrow = istartrow;
            this.iendrow = iendrow;
            this.idiag = idiag;
            this.a = a;
            this.ix = ix;
        }

        @Override
        public void run()
        {
            for (int i = istartrow; i < iendrow; i++)
            {
                for (int k = idiag[i]; k < idiag[i + 1]; k++)
                {
                    r[i] += a[k] * b[ix[k]];
                }
                for (int k = idiag[i] + 1; k < idiag[i + 1]; k++)
                {
                    r[ix[k]] += a[k] * b[i];
                }
            }
        }
    }

    /**
     * method to calculate r=A*b
     *
     * @param b vector to multiply
     * @param r result
     */
    public void Atimesb(double b[], double[] r)
    {

        if (SINGLECORE)
        {
            AtimesbSingleCore(b, r);
        } else
        {

            // r is zeroed here because the part tasks only add into it.
            for (int i = 0; i < nx; i++)
            {
                r[i] = 0;
            }

            int scaleFactor = 1; // to oversubscribe the available processors
            int cpus = Runtime.getRuntime().availableProcessors();
            int maxThreads = (cpus * scaleFactor);
            maxThreads = (maxThreads > 0) ? maxThreads : 1;
            // The thread count is the processor count clamped to the range 1 to 8; for example, 12
            // processors give 8 threads.
            maxThreads = (maxThreads > 8) ? 8 : maxThreads; // set a conservative maximum

            ExecutorService executorService = Executors.newFixedThreadPool(maxThreads);
            // Rows are split into equal blocks, and the last block takes the remainder. With
            // b.length 10 and 4 threads the blocks are [0,2), [2,4), [4,6) and [6,10). If b.length
            // is below the thread count, the block size is 0 and the last task does every row.
            int nx_inthread = b.length / maxThreads;

            for (int it = 0; it < maxThreads; it++)
            {
                int irows = it * nx_inthread;
                int irowe = irows + nx_inthread;
                if (it == maxThreads - 1)
                {
                    // Together, these two lines set the last block's end to b.length.
                    irowe = Math.max(irowe, b.length);
                    irowe = Math.min(irowe, b.length);
                }
                final int irowstart = irows;
                final int irowend = irowe;

                executorService.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AtimesbSingleCorePart(b, r, irowstart, irowend);
                    }
                });
            }

            try
            {
                // Blocks until every task finishes or 100 seconds pass. A new pool is created and
                // discarded on each call, and the buffers are merged in completion order.
                executorService.shutdown();
                executorService.awaitTermination(100, TimeUnit.SECONDS);
            } catch (InterruptedException ex)
            {
                System.err.println("tasks interrupted");
            } finally
            {
                if (!executorService.isTerminated())
                {
                    System.err.println("cancel non-finished tasks");
                }
                executorService.shutdownNow();
            }
        }

    }

    /*
     * @return return NOTDEF, POSDEF, or NEGDEF
     */
    public int checkPosdef()
    {
        // Zero counts as positive. All diagonals >= 0 give POSDEF, all < 0 give NEGDEF, and a mix
        // gives NOTDEF; for example, diagonals 3, 0, 2 give POSDEF and 3, -1 give NOTDEF. This
        // needs nx >= 1, since row 0's diagonal is read first.
        int idef = NOTDEF;
        if (a[idiag[0]] >= 0)
        {
            idef = POSDEF;
        }
        if (a[idiag[0]] < 0)
        {
            idef = NEGDEF;
        }
        for (int i = 1; i < nx; i++)
        {
            if (a[idiag[i]] >= 0 && idef == NEGDEF)
            {
                idef = NOTDEF;
            }
            if (a[idiag[i]] < 0 && idef == POSDEF)
            {
                idef = NOTDEF;
            }
        }
        return idef;
    }

    /**
     * check if definite
     *
     * @return NOTDEF, POSDEF, or NEGDEF
     */
    public int checkPosDef()
    {
        // Same test as checkPosdef, which is the one IncompleteCholeskyFactorization calls.
        int idef = NOTDEF;
        if (a[idiag[0]] >= 0)
        {
            idef = POSDEF;
        }
        if (a[idiag[0]] < 0)
        {
            idef = NEGDEF;
        }
        for (int i = 1; i < nx; i++)
        {
            if (a[idiag[i]] >= 0 && idef == NEGDEF)
            {
                idef = NOTDEF;
            }
            if (a[idiag[i]] < 0 && idef == POSDEF)
            {
                idef = NOTDEF;
            }
        }
        return idef;
    }

    /**
     * Scale the matrix by 1/(minimum absolute diagonal value)
     * @param rhs
     * @return the scaling value
     */
    public double scaleA_b(double rhs[])
    {
        // get smallest value for divistion... to prevent large numbers
        double mindiag = 1.e38;
        // Finds the smallest absolute diagonal; the start value of 1e38 is replaced by any
        // realistic diagonal.
        for (int i = 0; i < nx; i++)
        {
            if (Math.abs(a[idiag[i]]) < mindiag)
            {
                mindiag = Math.abs(a[idiag[i]]);
            }
        }

        // The floor of 1e-30 avoids division by zero for a zero diagonal. For main's matrix the
        // minimum is 8, so diagonals 24, 8, 8, 24, 8 become 3, 1, 1, 3, 1 and the rhs is divided
        // by 8 as well, which leaves the solution unchanged. icf is not touched, so it matches the
        // unscaled values until the factorization runs again.
        mindiag = Math.max(1.e-30, mindiag);
        if (RosimData.consoleOutput)
        {
            System.out.println("minimum diagonal entry" + mindiag);
        }
        // scale matrix    
        for (int i = 0; i < nfill; i++)
        {
            a[i] /= mindiag;
        }
        //scale rhs
        for (int i = 0; i < nx; i++)
        {
            rhs[i] /= mindiag;
        }
        return mindiag;
    }

    /**
     * IncompleteCholeskyFactorization
     *
     * @return false if the matrix is not definite, true otherwise
     */
    public boolean IncompleteCholeskyFactorization()
    {
        if (RosimData.consoleOutput)
        {
            System.out.println("starting ICF");
        }

        // check definiteness from the sign of the diagonal
        int idef = checkPosdef();
        // A mixed-sign diagonal returns before icf is touched.
        if (idef == NOTDEF)
        {
            if (RosimData.consoleOutput)
            {
                System.out.println(" A not defined ");
            }
            return false;
        }

        // An existing icf is reused, so its length must still equal nfill.
        if (icf == null)
        {
            icf = new double[nfill];
        }
        // copy matrix    
        for (int i = 0; i < nfill; i++)
        {
            // Multiplying by idef (+1 or -1) makes a negative-definite matrix positive, so the
            // square roots below see positive diagonals; in that case the factor approximates -A.
            icf[i] = idef * a[i];
        }

        // set diagonal dominant
        for (int k = 0; k < nx; ++k)
        {
            // Only the copy is enlarged; a keeps its values.
            icf[idiag[k]] *= (DiagonalDomConstant);
        }

        for (int k = 0; k < nx; ++k)
        {
            // Row k of icf becomes row k of U: the square root of the diagonal, then the
            // off-diagonals divided by it. In main, 24·1.5 = 36 gives 6, and row 0's entries 0, 6,
            // 0, 0 become 0, 1, 0, 0.
            int kdiag = idiag[k];
            icf[kdiag] = Math.sqrt(icf[kdiag]);
            for (int ii = kdiag + 1; ii < idiag[k + 1]; ii++)
            {
                // A zero pivot only prints a message and leaves the row's off-diagonals undivided;
                // a negative pivot makes sqrt return NaN, which then spreads to later rows.
                if (icf[kdiag] != 0)
                {
                    icf[ii] = icf[ii] / icf[kdiag];
                } else
                {
                    System.out.println("something going wrong!");
                }
            }

            // For each pair of off-diagonal entries jj <= ii in row k, U[k][ix[jj]]·U[k][ix[ii]]
            // is subtracted from row ix[jj] at column ix[ii], but only where that position is
            // already stored, so no fill-in is created. In main, the pair at column 2 with itself
            // lowers row 2's diagonal from 12 to 11.
            for (int jj = kdiag + 1; jj < idiag[k + 1]; jj++)
            {
                for (int ii = jj; ii < idiag[k + 1]; ii++)
                {
                    int j = ix[jj];
                    // Row j is searched linearly for column ix[ii], so each pair costs one row
                    // length.
                    for (int jjj = idiag[j]; jjj < idiag[j + 1]; jjj++)
                    {
                        if (ix[jjj] == ix[ii])
                        {
                            icf[jjj] += -icf[ii] * icf[jj];
                        }
                    }
                }

            }

            // Prints a progress dot every 10000 rows.
            if ((k % 10000) == 0 && RosimData.consoleOutput)
            {
                System.out.print(".");
            }
        }

        // set up the transposed structure used in forward substitution
        IncompleteCholeskyFactorizationSetupComplement();

        if (RosimData.consoleOutput)
        {
            System.out.println("finished");
        }
        return true;

    }

    /**
     * make complement of icf
     */
    private void IncompleteCholeskyFactorizationSetupComplement()
    {
        // find sparse structure of inverse upper part
        int icount[] = new int[nfill];
        // The arrays are allocated once and then reused; on reuse the columns and counts are
        // cleared, and the fill pass overwrites the used part of icfcomplement.
        if (icfcomplement == null)
        {
            icfcomplement = new double[nfill];
            ixcomplement = new int[nfill];
            icfdiagcomplement = new int[nx + 1];
        } else
        {
            for (int i = 0; i < nfill; i++)
            {
                ixcomplement[i] = 0;
            }
            for (int i = 0; i < nx + 1; i++)
            {
                icfdiagcomplement[i] = 0;
            }
        }

        // count entries per column
        for (int i = 0; i < nx; i++)
        {
            for (int j = idiag[i]; j < idiag[i + 1]; j++)
            {
                if (ix[j] != i)
                {
                    // Counts are stored one slot ahead so that the prefix sum turns them into
                    // start offsets. For main's full triangle, column counts 0, 1, 2, 3, 4 become
                    // starts 0, 0, 1, 3, 6, 10.
                    icfdiagcomplement[ix[j] + 1]++;
                }
            }
        }

        icfdiagcomplement[0] = 0;
        for (int i = 1; i < (nx + 1); i++)
        {
            icfdiagcomplement[i] = icfdiagcomplement[i - 1] + icfdiagcomplement[i];
        }

        // fill
        for (int i = 0; i < nx; i++)
        {
            for (int j = idiag[i]; j < idiag[i + 1]; j++)
            {
                int irow = ix[j];
                if (irow != i)
                {
                    // icount is each column's write cursor. Because rows are visited in increasing
                    // order, each complement row lists its source rows in ascending order. Values
                    // are copied from icf, so this must run after the factor is computed.
                    int ioffset = icfdiagcomplement[irow] + icount[irow];
                    icount[irow]++;
                    ixcomplement[ioffset] = i;
                    icfcomplement[ioffset] = icf[j];
                }
            }

        }

    }

    /**
     * setup matrix from incompletecholesky factorization evaluate r=L*L'*b;
     * b is overwritten with L'*b
     *
     * @param b
     * @param r
     */
    public void ICFtimesb(double b[], double[] r)
    {
        for (int i = 0; i < nx; i++)
        {
            r[i] = 0;
        }
        //L'x
        for (int i = 0; i < nx; i++)
        {
            // Computes U b with U from icf: each stored row takes its dot product with b.
            for (int k = idiag[i]; k < idiag[i + 1]; k++)
            {
                r[i] += icf[k] * b[ix[k]];
            }
        }
        //set x=r
        for (int i = 0; i < nx; i++)
        {
            // The caller's b holds U b afterwards.
            b[i] = r[i];
        }
        for (int i = 0; i < nx; i++)
        {
            r[i] = 0;
        }
        // Lx
        for (int i = 0; i < nx; i++)
        {
            // Scattering each row's entries into their columns applies U', so r ends as U'U b.
            for (int k = idiag[i]; k < idiag[i + 1]; k++)
            {
                r[ix[k]] += icf[k] * b[i];
            }
        }
    }

    /**
     * backwardsubstitution solving stepwise: solve lu'r=x where (l*u') is the
     * incomplete cholesky factorization of the symmetric part of the sparse
     * matrix
     *
     * @param x
     * @param r r= (l*u')^(-1) x
     */
    public void BacksubSym(double x[], double r[])
    {

        // Copying first lets x and r be the same array. The complement arrays exist only after
        // IncompleteCholeskyFactorization has succeeded, so that must run first.
        for (int i = 0; i < nx; i++)
        {
            r[i] = x[i];
        }
        double sum = 0.;
        // The forward pass solves U'y = x. Complement row i holds column i of U above the
        // diagonal, whose unknowns are earlier rows that are already final, so y[i] = (x[i] - sum)
        // / U[i][i].
        for (int i = 0; i < nx; i++)
        {

            if (i % 10000 == 0 && RosimData.consoleOutput)
            {
                System.out.print(".");
            }
            sum = 0.0;
            int kdiag = idiag[i];
            for (int ii = icfdiagcomplement[i]; ii < icfdiagcomplement[i + 1]; ii++)
            {
                sum += r[ixcomplement[ii]] * icfcomplement[ii];
            }
            r[i] = (r[i] - sum) / icf[kdiag];
        }

        // The backward pass solves U r = y from the last row up, using row i's entries right of
        // the diagonal, which refer to unknowns already solved. Together the passes give U'U r =
        // x, so ICFtimesb on r returns x up to rounding.
        for (int i = nx - 1; i >= 0; i--)
        {
            sum = 0.;
            int kdiag = idiag[i];
            for (int ii = idiag[i] + 1; ii < idiag[i + 1]; ii++)
            {
                sum += r[ix[ii]] * icf[ii];
            }
            r[i] = (r[i] - sum) / icf[kdiag];
        }
    }

    /**
     * backwardsubstitution solving stepwise: solve lu'r=x where (l*u') is the
     * incomplete cholesky factorization of the symmetric part of the sparse
     * matrix
     *
     * @param x
     * @param r r= (l*u')^(-1) x
     */
    public void BacksubSymOld(double x[], double r[])
    {
        //usual used Backsub to solve sparse incomplete cholesky matrix
        if (RosimData.consoleOutput)
        {
            System.out.print("starting Backsub..");
        }
        for (int i = 0; i < nx; i++)
        {
            r[i] = x[i];
        }
        double sum = 0;
        for (int i = 0; i < nx; i++)
        {
            if (i % 10000 == 0 && RosimData.consoleOutput)
            {
                System.out.print(".");
            }
            sum = 0.0;
            int kdiag = idiag[i];
            // Finds column i of U by scanning every earlier row, which costs about nx·nfill steps
            // in total; it forms the same sums in the same order as the complement pass in
            // BacksubSym.
            for (int jj = 0; jj < i; jj++)
            {
                for (int ii = idiag[jj]; ii < idiag[jj + 1]; ii++)
                {
                    if (ix[ii] == i)
                    {
                        sum += r[jj] * icf[ii];
                    }
                }
            }

            r[i] = (r[i] - sum) / icf[kdiag];
        }

        for (int i = nx - 1; i >= 0; i--)
        {
            sum = 0.;
            int kdiag = idiag[i];
            for (int ii = idiag[i] + 1; ii < idiag[i + 1]; ii++)
            {
                sum += r[ix[ii]] * icf[ii];
            }

            r[i] = (r[i] - sum) / icf[kdiag];
        }
        if (RosimData.consoleOutput)
        {
            System.out.println("finshed");
        }
    }

    public double[] getA()
    {
        return a;
    }

    /**
     * Replaces the value array only; icf and its transpose are not rebuilt, so they reflect the
     * previous values until the factorization runs again.
     */
    public void setA(double[] a)
    {
        this.a = a;
    }

    public int[] getIdiag()
    {
        return idiag;
    }

    /**
     * Must stay consistent with a and ix: length nx+1, with the last entry equal to their length.
     */
    public void setIdiag(int[] idiag)
    {
        this.idiag = idiag;
    }

    public int[] getIx()
    {
        return ix;
    }

    public void setIx(int[] ix)
    {
        this.ix = ix;
    }

    /**
     * Prints only when fullstructure is true. It expands the given array (a or icf) into a dense
     * grid by walking each row's entries in column order, printing 0 for unstored positions,
     * including the whole lower triangle.
     */
    public void print(double[] a, boolean fullstructure)
    {
        if (RosimData.consoleOutput)
        {
            int ioffset = 0;
            AsciiOut f1 = new AsciiOut("00.0000", 9);
            if (fullstructure)
            {
                System.out.println("-------------------------------------");
                for (int i = 0; i < nx; i++)
                {
                    ioffset = idiag[i];
                    for (int j = 0; j < nx; j++)
                    {
                        if ((ix[ioffset] == j) && (ioffset < idiag[i + 1]))
                        {
                            System.out.print(f1.format(a[ioffset]));
                            ioffset++;
                        } else
                        {
                            System.out.print(f1.format(0));
                        }
                    }
                    System.out.println();
                }
                System.out.println("-------------------------------------");
            }
        }
    }

    public void printVector(double[] v)
    {
        if (RosimData.consoleOutput)
        {
            // Prints all values on one line between separator lines, and only when console output
            // is on.
            AsciiOut f1 = new AsciiOut("00.0000", 9);
            int nx = v.length;
            System.out.println("-------------------------------------");
            for (int i = 0; i < nx; i++)
            {
                System.out.print(f1.format(v[i]));
            }
            System.out.println();
            System.out.println("-------------------------------------");
        }
    }

    public static void main(String[] args)
    {
        // Only the upper triangle is stored; its diagonal is all positive, so the factorization
        // takes the POSDEF path.
        double amatrix[][] =
        {
          {24, 0, 6, 0, 0},
          {0, 8, 2, 0, 0},
          {6, 2, 8, -6, 2},
          {0, 0, -6, 24, 0},
          {0, 0, 2, 0, 8}
        };

        double[] r =
        {
            1, 2, 3, 4, 5
        };
        double[] x =
        {
            1, 2, 3, 4, 5
        };
        SymBandMatrix sbm = new SymBandMatrix(amatrix);
        sbm.print(sbm.a, true);
        sbm.IncompleteCholeskyFactorization();
        sbm.print(sbm.icf, true);
        // Solves U'U r = x for x = 1..5. ICFtimesb then multiplies back, so the last printed
        // vector should show 1..5 up to rounding, while r is overwritten with U r.
        sbm.BacksubSym(x, r);
        sbm.printVector(r);
        sbm.ICFtimesb(r, x);
        sbm.printVector(x);
    }

}
