/*
 * Evaluates displacement, its gradient, strain and stress at one observation point for a point
 * source below a free surface. It sums a full-space term for the real source with, for the image
 * source at depth - z, the same term plus two half-space corrections. calculateAtObservation
 * drives the work: setConstants fills the dip and elastic factors, dccon1 fills the
 * source-to-point geometry, and ua0, ub0 and uc0 read both sets of private fields, so dccon1 must
 * run with the same x, y and d just before them. Every term returns 12 values: displacement x, y,
 * z, then its derivatives along x, along y and along z, three each. Results land in the public
 * fields, and each call overwrites those of the last.
 */
package selrabex;

import javax.vecmath.Vector3d;

/**
 * Displacement, strain and stress of a point source in an elastic half-space z &lt;= 0, after
 * Okada (1992, BSSA 82, 1018-1040, subroutine DC3D0). This is the instance version; SelrabexDC3DPoint
 * is the static one.
 * <p>
 * The source lies at (0, 0, -depth). POT1..POT3 are the strike-slip, dip-slip and tensile potencies
 * (moment/MYU, tensile: isotropic part/LAMBDA) of a source on a plane of dip DIP striking along x;
 * POT4 is the inflation potency (isotropic moment/MYU). Results are in the global frame; stress
 * follows Hooke's law with tension positive. An observation point above the surface or at the source
 * gives zeros.
 */
public class SelrabexDC3DPointNonStatic {

    /** Switch read by TectonicStress.getDcs: rotate the stress on the fault basis. */
    public static boolean CALC_ON_BASIS = false;

    /** Dip (degrees) of the double-couple and tensile parts; point sources carry no orientation. */
    public static double DIP = 90.0;

    /** Optional shift added to the observation offsets by PointSource. */
    public Vector3d shift = null;

    /**
     * Results of the last calculateAtObservation; all are zero when z > 0 or when the point
     * coincides with the source.
     */
    public double UX, UY, UZ;
    public double exx, eyy, ezz, exy, exz, eyz;
    public double Sxx, Syy, Szz, Sxy, Sxz, Syz;

    /**
     * add divides each potency by 2*pi, so a potency of 2*pi adds a unit term unscaled; EPS is the
     * size below which coordinates and the dip cosine are snapped to exactly zero.
     */
    private static final double PI2 = 2 * Math.PI;
    private static final double EPS = 1.0E-6;

    // constants (Okada's common block C0)
    private double alp1, alp2, alp3, alp4, alp5, sd, cd, sdsd, cdcd, sdcd, s2d, c2d;
    // geometry of the current source-observation pair (common block C1)
    private double p, q, s, t, xy, x2, y2, d2, r, r2, r3, r5, qr, qrx, a3, a5, b3, c3, uy, vy, wy, uz, vz, wz;

    public void calculateAtObservation(double x, double y, double z, double depth,
            double POT1, double POT2, double POT3, double POT4, double ALPHA, double E, double v) {
        // Accumulator in the 12-value layout; it stays all zero when the point is above the
        // surface or at the source, and the strain and stress steps below then yield zeros.
        double[] u = new double[12];
        if (z <= 0) {
            // The constants depend only on ALPHA and the static DIP, so a new DIP takes effect at
            // the next call, for every instance.
            setConstants(ALPHA, DIP);
            // d = depth + z is the source depth below the observation point; a false return means
            // r is zero, and the whole calculation is skipped.
            if (dccon1(x, y, depth + z)) {
                // source seen directly: the full-space term
                double[] dua = ua0(x, y, depth + z, POT1, POT2, POT3, POT4);
                // The real-source term enters with its sign flipped for displacement and its x and
                // y derivatives (indices 0 to 8) and unflipped for the z derivatives (9 to 11); it
                // must be taken before the next dccon1 call, which overwrites the geometry fields
                // ua0 reads.
                for (int i = 0; i < 12; i++) u[i] += (i < 9) ? -dua[i] : dua[i];
                // image source and the half-space corrections
                double dd = depth - z;
                // Refreshes the geometry for the image depth; ua0, ub0 and uc0 below read these
                // values.
                dccon1(x, y, dd);
                dua = ua0(x, y, dd, POT1, POT2, POT3, POT4);
                double[] dub = ub0(x, y, dd, z, POT1, POT2, POT3, POT4);
                double[] duc = uc0(x, y, dd, z, POT1, POT2, POT3, POT4);
                for (int i = 0; i < 12; i++) {
                    // The C part is scaled by z, so it drops out on the surface z = 0.
                    double du = dua[i] + dub[i] + z * duc[i];
                    // Product rule: the z derivative of z*uc is uc plus z times its derivative, so
                    // the displacement entries duc[0..2] are added to the z-derivative entries
                    // 9..11.
                    if (i >= 9) du += duc[i - 9];
                    u[i] += du;
                }
            }
        }
        // Normal strains are u[3], u[7], u[11]; each shear strain averages two cross derivatives,
        // e.g. exy from dUy/dx (u[4]) and dUx/dy (u[6]).
        UX = u[0];
        UY = u[1];
        UZ = u[2];
        exx = u[3];
        eyy = u[7];
        ezz = u[11];
        exy = 0.5 * (u[4] + u[6]);
        exz = 0.5 * (u[5] + u[9]);
        eyz = 0.5 * (u[8] + u[10]);
        // The Lame constants come from E and v, not from ALPHA, so ALPHA shapes the displacement
        // terms while E and v only turn strain into stress; E = 1 and v = 0.25 give lambda = myu =
        // 0.4.
        double lambda = E * v / ((1 + v) * (1 - 2 * v));
        double myu = E / (2 * (1 + v));
        // tr is lambda times the volumetric strain, added to each normal stress; extension gives
        // positive stress.
        double tr = lambda * (exx + eyy + ezz);
        Sxx = tr + 2 * myu * exx;
        Syy = tr + 2 * myu * eyy;
        Szz = tr + 2 * myu * ezz;
        Sxy = 2 * myu * exy;
        Sxz = 2 * myu * exz;
        Syz = 2 * myu * eyz;
    }

    /**
     * alp1 and alp2 weight ua0, alp3 weights ub0, alp4 and alp5 weight uc0; alp3 divides by alpha,
     * so an ALPHA of 0 makes it infinite.
     */
    private void setConstants(double alpha, double dip) {
        alp1 = (1 - alpha) / 2;
        alp2 = alpha / 2;
        alp3 = (1 - alpha) / alpha;
        alp4 = 1 - alpha;
        alp5 = alpha;
        double rad = dip * Math.PI / 180;
        sd = Math.sin(rad);
        cd = Math.cos(rad);
        // Snaps a vertical dip to exact values: for DIP = 90 the cosine is about 6e-17, which
        // becomes 0 with sd = 1; a dip of 270 gives sd = -1.
        if (Math.abs(cd) < EPS) {
            cd = 0;
            sd = sd > 0 ? 1 : -1;
        }
        sdsd = sd * sd;
        cdcd = cd * cd;
        sdcd = sd * cd;
        // s2d and c2d are the sine and cosine of twice the dip.
        s2d = 2 * sdcd;
        c2d = cdcd - sdsd;
    }

    /** Geometry for source depth d below the observation level; false when the point is the source. */
    private boolean dccon1(double x, double y, double d) {
        // Coordinates within EPS of zero become exactly zero, so round-off near the source axis
        // leaves no tiny nonzero values in the products below.
        if (Math.abs(x) < EPS) x = 0;
        if (Math.abs(y) < EPS) y = 0;
        if (Math.abs(d) < EPS) d = 0;
        // p and q are y and d rotated by the dip (for DIP = 90, p = d and q = y); s and t work out
        // to y and d rotated by twice the dip, s = y*s2d - d*c2d and t = y*c2d + d*s2d.
        p = y * cd + d * sd;
        q = y * sd - d * cd;
        s = p * sd + q * cd;
        t = p * cd - q * sd;
        xy = x * y;
        x2 = x * x;
        y2 = y * y;
        d2 = d * d;
        r2 = x2 + y2 + d2;
        r = Math.sqrt(r2);
        // On return here r3, r5 and the later factors keep their values from the previous call,
        // which is why the caller skips every term on false.
        if (r == 0) return false;
        r3 = r * r2;
        r5 = r3 * r2;
        // e.g. x = 3, y = 0, d = 4 give r = 5 and a3 = 1 - 27/25 = -0.08.
        a3 = 1 - 3 * x2 / r2;
        a5 = 1 - 5 * x2 / r2;
        b3 = 1 - 3 * y2 / r2;
        c3 = 1 - 3 * d2 / r2;
        // qr, qrx and the uy..wz groups are subexpressions shared by the derivative formulas in
        // ua0, ub0 and uc0.
        qr = 3 * q / r5;
        qrx = 5 * qr * x / r2;
        uy = sd - 5 * y * q / r2;
        uz = cd + 5 * d * q / r2;
        vy = s - 5 * y * p * q / r2;
        vz = t + 5 * d * p * q / r2;
        wy = uy + sd;
        wz = uz + cd;
        return true;
    }

    /**
     * Adds one potency's unit term into u, scaled by pot/(2*pi).
     */
    private static void add(double[] u, double[] du, double pot) {
        for (int i = 0; i < 12; i++) u[i] += pot / PI2 * du[i];
    }

    /** Full-space part. */
    private double[] ua0(double x, double y, double d, double pot1, double pot2, double pot3, double pot4) {
        // du is reused by every potency block; each block writes all 12 entries before add, so
        // nothing carries over between blocks; a zero potency skips its block, and with all four
        // zero the result is all zeros.
        double[] u = new double[12];
        double[] du = new double[12];
        if (pot1 != 0) {
            du[0] = alp1 * q / r3 + alp2 * x2 * qr;
            du[1] = alp1 * x / r3 * sd + alp2 * xy * qr;
            du[2] = -alp1 * x / r3 * cd + alp2 * x * d * qr;
            du[3] = x * qr * (-alp1 + alp2 * (1 + a5));
            du[4] = alp1 * a3 / r3 * sd + alp2 * y * qr * a5;
            du[5] = -alp1 * a3 / r3 * cd + alp2 * d * qr * a5;
            du[6] = alp1 * (sd / r3 - y * qr) + alp2 * 3 * x2 / r5 * uy;
            du[7] = 3 * x / r5 * (-alp1 * y * sd + alp2 * (y * uy + q));
            du[8] = 3 * x / r5 * (alp1 * y * cd + alp2 * d * uy);
            du[9] = alp1 * (cd / r3 + d * qr) + alp2 * 3 * x2 / r5 * uz;
            du[10] = 3 * x / r5 * (alp1 * d * sd + alp2 * y * uz);
            du[11] = 3 * x / r5 * (-alp1 * d * cd + alp2 * (d * uz - q));
            add(u, du, pot1);
        }
        if (pot2 != 0) {
            du[0] = alp2 * x * p * qr;
            du[1] = alp1 * s / r3 + alp2 * y * p * qr;
            du[2] = -alp1 * t / r3 + alp2 * d * p * qr;
            du[3] = alp2 * p * qr * a5;
            du[4] = -alp1 * 3 * x * s / r5 - alp2 * y * p * qrx;
            du[5] = alp1 * 3 * x * t / r5 - alp2 * d * p * qrx;
            du[6] = alp2 * 3 * x / r5 * vy;
            du[7] = alp1 * (s2d / r3 - 3 * y * s / r5) + alp2 * (3 * y / r5 * vy + p * qr);
            du[8] = -alp1 * (c2d / r3 - 3 * y * t / r5) + alp2 * 3 * d / r5 * vy;
            du[9] = alp2 * 3 * x / r5 * vz;
            du[10] = alp1 * (c2d / r3 + 3 * d * s / r5) + alp2 * 3 * y / r5 * vz;
            du[11] = alp1 * (s2d / r3 - 3 * d * t / r5) + alp2 * (3 * d / r5 * vz - p * qr);
            add(u, du, pot2);
        }
        if (pot3 != 0) {
            du[0] = alp1 * x / r3 - alp2 * x * q * qr;
            du[1] = alp1 * t / r3 - alp2 * y * q * qr;
            du[2] = alp1 * s / r3 - alp2 * d * q * qr;
            du[3] = alp1 * a3 / r3 - alp2 * q * qr * a5;
            du[4] = -alp1 * 3 * x * t / r5 + alp2 * y * q * qrx;
            du[5] = -alp1 * 3 * x * s / r5 + alp2 * d * q * qrx;
            du[6] = -alp1 * 3 * xy / r5 - alp2 * x * qr * wy;
            du[7] = alp1 * (c2d / r3 - 3 * y * t / r5) - alp2 * (y * wy + q) * qr;
            du[8] = alp1 * (s2d / r3 - 3 * y * s / r5) - alp2 * d * qr * wy;
            du[9] = alp1 * 3 * x * d / r5 - alp2 * x * qr * wz;
            du[10] = -alp1 * (s2d / r3 - 3 * d * t / r5) - alp2 * y * qr * wz;
            du[11] = alp1 * (c2d / r3 + 3 * d * s / r5) - alp2 * (d * wz - q) * qr;
            add(u, du, pot3);
        }
        // Inflation term: du[6], du[9] and du[10] copy or negate entries computed just before.
        if (pot4 != 0) {
            du[0] = -alp1 * x / r3;
            du[1] = -alp1 * y / r3;
            du[2] = -alp1 * d / r3;
            du[3] = -alp1 * a3 / r3;
            du[4] = alp1 * 3 * xy / r5;
            du[5] = alp1 * 3 * x * d / r5;
            du[6] = du[4];
            du[7] = -alp1 * b3 / r3;
            du[8] = alp1 * 3 * y * d / r5;
            du[9] = -du[5];
            du[10] = -du[8];
            du[11] = alp1 * c3 / r3;
            add(u, du, pot4);
        }
        return u;
    }

    /** Half-space correction, part B. */
    private double[] ub0(double x, double y, double d, double z, double pot1, double pot2, double pot3, double pot4) {
        double[] u = new double[12];
        double[] du = new double[12];
        // From calculateAtObservation d is depth - z, so c equals the source depth.
        double c = d + z;
        double rd = r + d;
        // These factors depend only on geometry and are shared by the four potency blocks; they
        // divide by r + d, which is positive whenever d > 0.
        double d12 = 1 / (r * rd * rd);
        double d32 = d12 * (2 * r + d) / r2;
        double d33 = d12 * (3 * r + d) / (r2 * rd);
        double d53 = d12 * (8 * r2 + 9 * r * d + 3 * d2) / (r2 * r2 * rd);
        double d54 = d12 * (5 * r2 + 4 * r * d + d2) / r3 * d12;
        double fi1 = y * (d12 - x2 * d33);
        double fi2 = x * (d12 - y2 * d33);
        double fi3 = x / r3 - fi2;
        double fi4 = -xy * d32;
        double fi5 = 1 / (r * rd) - x2 * d32;
        double fj1 = -3 * xy * (d33 - x2 * d54);
        double fj2 = 1 / r3 - 3 * d12 + 3 * x2 * y2 * d54;
        double fj3 = a3 / r3 - fj2;
        double fj4 = -3 * xy / r5 - fj1;
        double fk1 = -y * (d32 - x2 * d53);
        double fk2 = -x * (d32 - y2 * d53);
        double fk3 = -3 * x * d / r5 - fk2;
        // The strike-slip, dip-slip and tensile blocks scale their alp3 terms by sd, sd*cd and
        // sd*sd respectively; the inflation block has no dip factor.
        if (pot1 != 0) {
            du[0] = -x2 * qr - alp3 * fi1 * sd;
            du[1] = -xy * qr - alp3 * fi2 * sd;
            du[2] = -c * x * qr - alp3 * fi4 * sd;
            du[3] = -x * qr * (1 + a5) - alp3 * fj1 * sd;
            du[4] = -y * qr * a5 - alp3 * fj2 * sd;
            du[5] = -c * qr * a5 - alp3 * fk1 * sd;
            du[6] = -3 * x2 / r5 * uy - alp3 * fj2 * sd;
            du[7] = -3 * xy / r5 * uy - x * qr - alp3 * fj4 * sd;
            du[8] = -3 * c * x / r5 * uy - alp3 * fk2 * sd;
            du[9] = -3 * x2 / r5 * uz + alp3 * fk1 * sd;
            du[10] = -3 * xy / r5 * uz + alp3 * fk2 * sd;
            du[11] = 3 * x / r5 * (-c * uz + alp3 * y * sd);
            add(u, du, pot1);
        }
        if (pot2 != 0) {
            du[0] = -x * p * qr + alp3 * fi3 * sdcd;
            du[1] = -y * p * qr + alp3 * fi1 * sdcd;
            du[2] = -c * p * qr + alp3 * fi5 * sdcd;
            du[3] = -p * qr * a5 + alp3 * fj3 * sdcd;
            du[4] = y * p * qrx + alp3 * fj1 * sdcd;
            du[5] = c * p * qrx + alp3 * fk3 * sdcd;
            du[6] = -3 * x / r5 * vy + alp3 * fj1 * sdcd;
            du[7] = -3 * y / r5 * vy - p * qr + alp3 * fj2 * sdcd;
            du[8] = -3 * c / r5 * vy + alp3 * fk1 * sdcd;
            du[9] = -3 * x / r5 * vz - alp3 * fk3 * sdcd;
            du[10] = -3 * y / r5 * vz - alp3 * fk1 * sdcd;
            du[11] = -3 * c / r5 * vz + alp3 * a3 / r3 * sdcd;
            add(u, du, pot2);
        }
        if (pot3 != 0) {
            du[0] = x * q * qr - alp3 * fi3 * sdsd;
            du[1] = y * q * qr - alp3 * fi1 * sdsd;
            du[2] = c * q * qr - alp3 * fi5 * sdsd;
            du[3] = q * qr * a5 - alp3 * fj3 * sdsd;
            du[4] = -y * q * qrx - alp3 * fj1 * sdsd;
            du[5] = -c * q * qrx - alp3 * fk3 * sdsd;
            du[6] = x * qr * wy - alp3 * fj1 * sdsd;
            du[7] = qr * (y * wy + q) - alp3 * fj2 * sdsd;
            du[8] = c * qr * wy - alp3 * fk1 * sdsd;
            du[9] = x * qr * wz + alp3 * fk3 * sdsd;
            du[10] = y * qr * wz + alp3 * fk1 * sdsd;
            du[11] = c * qr * wz - alp3 * a3 / r3 * sdsd;
            add(u, du, pot3);
        }
        if (pot4 != 0) {
            du[0] = alp3 * x / r3;
            du[1] = alp3 * y / r3;
            du[2] = alp3 * d / r3;
            du[3] = alp3 * a3 / r3;
            du[4] = -alp3 * 3 * xy / r5;
            du[5] = -alp3 * 3 * x * d / r5;
            du[6] = du[4];
            du[7] = alp3 * b3 / r3;
            du[8] = -alp3 * 3 * y * d / r5;
            du[9] = -du[5];
            du[10] = -du[8];
            du[11] = -alp3 * c3 / r3;
            add(u, du, pot4);
        }
        return u;
    }

    /** Half-space correction, part C (multiplied by z). */
    private double[] uc0(double x, double y, double d, double z, double pot1, double pot2, double pot3, double pot4) {
        double[] u = new double[12];
        double[] du = new double[12];
        // c again equals the source depth; the caller multiplies this whole result by z and also
        // adds its first three entries to the z derivatives.
        double c = d + z;
        double q2 = q * q;
        // These higher-order factors, up to r^7, appear only in this correction.
        double r7 = r5 * r2;
        double a7 = 1 - 7 * x2 / r2;
        double b5 = 1 - 5 * y2 / r2;
        double b7 = 1 - 7 * y2 / r2;
        double c5 = 1 - 5 * d2 / r2;
        double c7 = 1 - 7 * d2 / r2;
        double d7 = 2 - 7 * q2 / r2;
        double qr5 = 5 * q / r2;
        double qr7 = 7 * q / r2;
        double dr5 = 5 * d / r2;
        if (pot1 != 0) {
            du[0] = -alp4 * a3 / r3 * cd + alp5 * c * qr * a5;
            du[1] = 3 * x / r5 * (alp4 * y * cd + alp5 * c * (sd - y * qr5));
            du[2] = 3 * x / r5 * (-alp4 * y * sd + alp5 * c * (cd + d * qr5));
            du[3] = alp4 * 3 * x / r5 * (2 + a5) * cd - alp5 * c * qrx * (2 + a7);
            du[4] = 3 / r5 * (alp4 * y * a5 * cd + alp5 * c * (a5 * sd - y * qr5 * a7));
            du[5] = 3 / r5 * (-alp4 * y * a5 * sd + alp5 * c * (a5 * cd + d * qr5 * a7));
            du[6] = du[4];
            du[7] = 3 * x / r5 * (alp4 * b5 * cd - alp5 * 5 * c / r2 * (2 * y * sd + q * b7));
            du[8] = 3 * x / r5 * (-alp4 * b5 * sd + alp5 * 5 * c / r2 * (d * b7 * sd - y * c7 * cd));
            du[9] = 3 / r5 * (-alp4 * d * a5 * cd + alp5 * c * (a5 * cd + d * qr5 * a7));
            du[10] = 15 * x / r7 * (alp4 * y * d * cd + alp5 * c * (d * b7 * sd - y * c7 * cd));
            du[11] = 15 * x / r7 * (-alp4 * y * d * sd + alp5 * c * (2 * d * cd - q * c7));
            add(u, du, pot1);
        }
        if (pot2 != 0) {
            du[0] = alp4 * 3 * x * t / r5 - alp5 * c * p * qrx;
            du[1] = -alp4 / r3 * (c2d - 3 * y * t / r2) + alp5 * 3 * c / r5 * (s - y * p * qr5);
            du[2] = -alp4 * a3 / r3 * sdcd + alp5 * 3 * c / r5 * (t + d * p * qr5);
            du[3] = alp4 * 3 * t / r5 * a5 - alp5 * 5 * c * p * qr / r2 * a7;
            du[4] = 3 * x / r5 * (alp4 * (c2d - 5 * y * t / r2) - alp5 * 5 * c / r2 * (s - y * p * qr7));
            du[5] = 3 * x / r5 * (alp4 * (2 + a5) * sdcd - alp5 * 5 * c / r2 * (t + d * p * qr7));
            du[6] = du[4];
            du[7] = 3 / r5 * (alp4 * (2 * y * c2d + t * b5) + alp5 * c * (s2d - 10 * y * s / r2 - p * qr5 * b7));
            du[8] = 3 / r5 * (alp4 * y * a5 * sdcd - alp5 * c * ((3 + a5) * c2d + y * p * dr5 * qr7));
            du[9] = 3 * x / r5 * (-alp4 * (s2d - t * dr5) - alp5 * 5 * c / r2 * (t + d * p * qr7));
            du[10] = 3 / r5 * (-alp4 * (d * b5 * c2d + y * c5 * s2d) - alp5 * c * ((3 + a5) * c2d + y * p * dr5 * qr7));
            du[11] = 3 / r5 * (-alp4 * d * a5 * sdcd - alp5 * c * (s2d - 10 * d * t / r2 + p * qr5 * c7));
            add(u, du, pot2);
        }
        if (pot3 != 0) {
            du[0] = 3 * x / r5 * (-alp4 * s + alp5 * (c * q * qr5 - z));
            du[1] = alp4 / r3 * (s2d - 3 * y * s / r2) + alp5 * 3 / r5 * (c * (t - y + y * q * qr5) - y * z);
            du[2] = -alp4 / r3 * (1 - a3 * sdsd) - alp5 * 3 / r5 * (c * (s - d + d * q * qr5) - d * z);
            du[3] = -alp4 * 3 * s / r5 * a5 + alp5 * (c * qr * qr5 * a7 - 3 * z / r5 * a5);
            du[4] = 3 * x / r5 * (-alp4 * (s2d - 5 * y * s / r2) - alp5 * 5 / r2 * (c * (t - y + y * q * qr7) - y * z));
            du[5] = 3 * x / r5 * (alp4 * (1 - (2 + a5) * sdsd) + alp5 * 5 / r2 * (c * (s - d + d * q * qr7) - d * z));
            du[6] = du[4];
            du[7] = 3 / r5 * (-alp4 * (2 * y * s2d + s * b5) - alp5 * (c * (2 * sdsd + 10 * y * (t - y) / r2 - q * qr5 * b7) + z * b5));
            du[8] = 3 / r5 * (alp4 * y * (1 - a5 * sdsd) + alp5 * (c * (3 + a5) * s2d - y * dr5 * (c * d7 + z)));
            du[9] = 3 * x / r5 * (-alp4 * (c2d + s * dr5) + alp5 * (5 * c / r2 * (s - d + d * q * qr7) - 1 - z * dr5));
            du[10] = 3 / r5 * (alp4 * (d * b5 * s2d - y * c5 * c2d) + alp5 * (c * ((3 + a5) * s2d - y * dr5 * d7) - y * (1 + z * dr5)));
            du[11] = 3 / r5 * (-alp4 * d * (1 - a5 * sdsd) - alp5 * (c * (c2d + 10 * d * (s - d) / r2 - q * qr5 * c7) + z * (1 + c5)));
            add(u, du, pot3);
        }
        // Inflation part: entries 6, 9 and 10 repeat entries 4, 5 and 8.
        if (pot4 != 0) {
            du[0] = alp4 * 3 * x * d / r5;
            du[1] = alp4 * 3 * y * d / r5;
            du[2] = alp4 * c3 / r3;
            du[3] = alp4 * 3 * d / r5 * a5;
            du[4] = -alp4 * 15 * xy * d / r7;
            du[5] = -alp4 * 3 * x / r5 * c5;
            du[6] = du[4];
            du[7] = alp4 * 3 * d / r5 * b5;
            du[8] = -alp4 * 3 * y / r5 * c5;
            du[9] = du[5];
            du[10] = du[8];
            du[11] = alp4 * 3 * d / r5 * (2 + c5);
            add(u, du, pot4);
        }
        return u;
    }
}
