/*
 * Evaluates the elastic field of one rectangular dislocation, with all state held in static
 * fields. initializeSource writes the orientation and the half-extents to DCCON2, and
 * calculateAtObservation passes the point to displacementDerivatives. That method makes two passes
 * over the four fault corners: first the direct source with only the full-space term ua, then the
 * image source with ua, ub and the z-weighted uc. For each corner, corners sets the edge
 * coordinates, and dccon2 fills the shared geometry fields that ua, ub and uc read. Each call
 * overwrites the public result fields, so they must be read before the next call.
 */
package selrabex;

/**
 * Displacement, strain and stress of a finite rectangular dislocation in an elastic half-space
 * z &lt;= 0, after Okada (1992, BSSA 82, 1018-1040, subroutine DC3D).
 * <p>
 * initializeSource activates a source (orientation, and its extent from its centre in DCCON2);
 * calculateAtObservation evaluates it at a point given in the strike frame of that source (x along
 * strike, z absolute), with the source centre at depth 'depth'. ALPHA, LAMBDA and MYU come from DCCON2.
 * DISL1, DISL2 and DISL3 are the strike-slip, dip-slip (positive up-dip) and tensile components.
 * <p>
 * The plane is the one StressSource.init_v describes: in the strike frame it rises toward -y, the
 * side that the local-to-global rotation of RectangularSource maps to the up-dip direction. Okada's
 * formulas hold for any dip, so they are evaluated with the dip 180-dip.
 * <p>
 * Outputs are in the strike frame: displacement UX, UY, UZ, strain (UZZ is the zz strain) and
 * stress by Hooke's law, tension positive. A point above the surface or on a fault edge gives zeros.
 */
public class DC3D {

    /**
     * Results of the last calculateAtObservation, left at zero when the point was rejected.
     */
    public static double UX, UY, UZ;
    /**
     * Symmetric strain: the diagonal terms are the plain derivatives, and the shear terms are half
     * the sum of the two cross derivatives.
     */
    public static double exx, eyy, UZZ, exy, exz, eyz;
    public static double Sxx, Syy, Szz, Sxy, Sxz, Syz;

    /**
     * Each corner term is divided by this in add.
     */
    private static final double PI2 = 2 * Math.PI;
    /**
     * Coordinates and cosines smaller than this are snapped to exactly zero, so the singular
     * branches compare against 0.
     */
    private static final double EPS = 1.0E-6;

    // constants (Okada's common block C0)
    private static double alp1, alp2, alp3, alp4, alp5, sd, cd, sdsd, cdcd, sdcd;
    // geometry of one corner of the fault (common block C2)
    private static double xi2, et2, q2, r, r2, r3, r5, y, d, tt, alx, ale, x11, y11, x32, y32;
    /**
     * Set by dccon2 for the current corner and read by ua, ub and uc, which therefore must run
     * after dccon2 for the same corner.
     */
    private static double ey, ez, fy, fz, gy, gz, hy, hz;

    /**
     * Activates a source: its orientation (degrees) and its extent, centred on the reference point.
     */
    public static void initializeSource(double x, double y, double z, double azim, double dip, double length, double width) {
        DCCON2.AZIM = azim;
        DCCON2.DIP = dip;
        // The source is symmetric about its reference point; for example, length 1000 gives L1 =
        // -500 and L2 = 500, and width works the same way.
        DCCON2.L1 = -0.5 * length;
        DCCON2.L2 = 0.5 * length;
        DCCON2.W1 = -0.5 * width;
        DCCON2.W2 = 0.5 * width;
    }

    /**
     * AL1, AL2, AW1 and AW2 are the edge positions along strike and along dip relative to the
     * centre, as set in DCCON2 by initializeSource.
     */
    public static void calculateAtObservation(double x, double y, double z, double depth,
            double AL1, double AL2, double AW1, double AW2, double DISL1, double DISL2, double DISL3) {
        // Layout of u: 0..2 is displacement; 3, 4 and 5 are the x-derivatives of UX, UY and UZ;
        // 6..8 are the y-derivatives; 9..11 are the z-derivatives.
        double[] u = new double[12];
        // A fresh zeroed array is needed because displacementDerivatives only adds to u; a
        // rejected point leaves all outputs at zero.
        if (z > 0 || !displacementDerivatives(x, y, z, depth, AL1, AL2, AW1, AW2, DISL1, DISL2, DISL3, u))
            java.util.Arrays.fill(u, 0);
        UX = u[0];
        UY = u[1];
        UZ = u[2];
        exx = u[3];
        eyy = u[7];
        UZZ = u[11];
        exy = 0.5 * (u[4] + u[6]);
        exz = 0.5 * (u[5] + u[9]);
        eyz = 0.5 * (u[8] + u[10]);
        // With exx = eyy = UZZ = 1e-6 and LAMBDA = MYU = 30e9, tr is 90e3 and Sxx = 90e3 + 60e3 =
        // 150e3.
        double tr = DCCON2.LAMBDA * (exx + eyy + UZZ);
        Sxx = tr + 2 * DCCON2.MYU * exx;
        Syy = tr + 2 * DCCON2.MYU * eyy;
        Szz = tr + 2 * DCCON2.MYU * UZZ;
        Sxy = 2 * DCCON2.MYU * exy;
        Sxz = 2 * DCCON2.MYU * exz;
        Syz = 2 * DCCON2.MYU * eyz;
    }

    /**
     * Okada's DC3D: u[0..2] displacement, u[3..5] x-derivatives, u[6..8] y-, u[9..11] z-derivatives.
     * Returns false for a singular point.
     */
    private static boolean displacementDerivatives(double x, double y, double z, double depth,
            double AL1, double AL2, double AW1, double AW2, double DISL1, double DISL2, double DISL3, double[] u) {
        // For example, DIP 60 is evaluated as 120, with sd = 0.866 and cd = -0.5.
        setConstants(DCCON2.ALPHA, 180.0 - DCCON2.DIP);
        // xi is the distance of the point along strike from each strike edge; near-zero values
        // snap to 0 so the edge tests in corners work.
        double[] xi = { x - AL1, x - AL2 };
        for (int i = 0; i < 2; i++) if (Math.abs(xi[i]) < EPS) xi[i] = 0;
        double[] du = new double[12];
        double[] et = new double[2];
        int[] kxi = new int[2];
        int[] ket = new int[2];
        // source seen directly: the full-space term
        double dd = depth + z;
        double q = corners(y, dd, AW1, AW2, xi, et, kxi, ket);
        // Returns before anything is added to u.
        if (Double.isNaN(q)) return false;
        for (int k = 0; k < 2; k++) {
            for (int j = 0; j < 2; j++) {
                // kxi is indexed by the eta edge and ket by the xi edge, because corners computes
                // each flag along the opposite edge.
                dccon2(xi[j], et[k], q, kxi[k], ket[j]);
                double[] dua = ua(xi[j], et[k], q, DISL1, DISL2, DISL3);
                // For each triple, the strike component is negated, and the two dip-plane
                // components are rotated by the dip into y and z.
                for (int i = 0; i < 12; i += 3) {
                    du[i] = -dua[i];
                    du[i + 1] = -dua[i + 1] * cd + dua[i + 2] * sd;
                    du[i + 2] = -dua[i + 1] * sd - dua[i + 2] * cd;
                }
                du[9] = -du[9];
                du[10] = -du[10];
                du[11] = -du[11];
                // Corners (0,0) and (1,1) add and the mixed corners subtract, which forms the
                // difference over both edge pairs.
                for (int i = 0; i < 12; i++) u[i] += (j + k != 1) ? du[i] : -du[i];
            }
        }
        // image source and the half-space corrections
        dd = depth - z;
        // q and eta are recomputed for the image depth, and the singular-edge test runs again for
        // it.
        q = corners(y, dd, AW1, AW2, xi, et, kxi, ket);
        if (Double.isNaN(q)) return false;
        for (int k = 0; k < 2; k++) {
            for (int j = 0; j < 2; j++) {
                dccon2(xi[j], et[k], q, kxi[k], ket[j]);
                double[] dua = ua(xi[j], et[k], q, DISL1, DISL2, DISL3);
                double[] dub = ub(xi[j], et[k], q, DISL1, DISL2, DISL3);
                double[] duc = uc(xi[j], et[k], q, z, DISL1, DISL2, DISL3);
                for (int i = 0; i < 12; i += 3) {
                    // uc enters multiplied by z; its y and z parts carry +z in the y row and -z in
                    // the z row, matching the sign pattern of the rotation.
                    du[i] = dua[i] + dub[i] + z * duc[i];
                    du[i + 1] = (dua[i + 1] + dub[i + 1] + z * duc[i + 1]) * cd
                            - (dua[i + 2] + dub[i + 2] + z * duc[i + 2]) * sd;
                    du[i + 2] = (dua[i + 1] + dub[i + 1] - z * duc[i + 1]) * sd
                            + (dua[i + 2] + dub[i + 2] - z * duc[i + 2]) * cd;
                }
                // The z-derivatives of z times uc also gain uc itself (product rule), rotated like
                // the displacement triple.
                du[9] += duc[0];
                du[10] += duc[1] * cd - duc[2] * sd;
                du[11] -= duc[1] * sd + duc[2] * cd;
                for (int i = 0; i < 12; i++) u[i] += (j + k != 1) ? du[i] : -du[i];
            }
        }
        return true;
    }

    /**
     * Fills eta of the two fault edges and the flags for the singular logarithms; returns q, or NaN
     * for a point on a fault edge.
     */
    private static double corners(double y, double dd, double AW1, double AW2, double[] xi, double[] et, int[] kxi, int[] ket) {
        // p is the point's coordinate along dip in the fault plane, and q is its distance normal
        // to the plane.
        double p = y * cd + dd * sd;
        double q = y * sd - dd * cd;
        et[0] = p - AW1;
        et[1] = p - AW2;
        if (Math.abs(q) < EPS) q = 0;
        for (int i = 0; i < 2; i++) if (Math.abs(et[i]) < EPS) et[i] = 0;
        // On the fault plane (q = 0), a point on an edge line within the span of the other edge
        // pair is singular.
        if (q == 0 && ((xi[0] * xi[1] <= 0 && et[0] * et[1] == 0) || (et[0] * et[1] <= 0 && xi[0] * xi[1] == 0)))
            return Double.NaN;
        kxi[0] = kxi[1] = ket[0] = ket[1] = 0;
        double r12 = Math.sqrt(xi[0] * xi[0] + et[1] * et[1] + q * q);
        double r21 = Math.sqrt(xi[1] * xi[1] + et[0] * et[0] + q * q);
        double r22 = Math.sqrt(xi[1] * xi[1] + et[1] * et[1] + q * q);
        // When r + xi is near zero (xi negative and the point on the edge's extension), log(r +
        // xi) would diverge, so the flag makes dccon2 use -log(r - xi) instead.
        if (xi[0] < 0 && r21 + xi[1] < EPS) kxi[0] = 1;
        if (xi[0] < 0 && r22 + xi[1] < EPS) kxi[1] = 1;
        if (et[0] < 0 && r12 + et[1] < EPS) ket[0] = 1;
        if (et[0] < 0 && r22 + et[1] < EPS) ket[1] = 1;
        return q;
    }

    private static void setConstants(double alpha, double dip) {
        // alp3 divides by alpha, so ALPHA must be nonzero.
        alp1 = (1 - alpha) / 2;
        alp2 = alpha / 2;
        alp3 = (1 - alpha) / alpha;
        alp4 = 1 - alpha;
        alp5 = alpha;
        double rad = dip * Math.PI / 180;
        sd = Math.sin(rad);
        cd = Math.cos(rad);
        // A near-vertical dip is made exactly vertical; for example, DIP 90 gives 180 - 90 = 90,
        // so cd is 0 and sd is 1, which selects the vertical branch in ub.
        if (Math.abs(cd) < EPS) {
            cd = 0;
            sd = sd > 0 ? 1 : -1;
        }
        sdsd = sd * sd;
        cdcd = cd * cd;
        sdcd = sd * cd;
    }

    /** Geometry of one corner (xi, eta) of the fault. */
    private static void dccon2(double xi, double et, double q, int kxi, int ket) {
        xi2 = xi * xi;
        et2 = et * et;
        q2 = q * q;
        r2 = xi2 + et2 + q2;
        r = Math.sqrt(r2);
        r3 = r * r2;
        r5 = r3 * r2;
        y = et * cd + q * sd;
        d = et * sd - q * cd;
        // The angle term is set to zero on the plane (q = 0), avoiding a division by zero.
        tt = (q == 0) ? 0 : Math.atan(xi * et / (q * r));
        // With the flag set, the substitute logarithm is used, and the terms that would divide by
        // r + xi are zeroed.
        if (kxi == 1) {
            alx = -Math.log(r - xi);
            x11 = 0;
            x32 = 0;
        } else {
            double rxi = r + xi;
            alx = Math.log(rxi);
            x11 = 1 / (r * rxi);
            x32 = (r + rxi) * x11 * x11 / r;
        }
        if (ket == 1) {
            ale = -Math.log(r - et);
            y11 = 0;
            y32 = 0;
        } else {
            double ret = r + et;
            ale = Math.log(ret);
            y11 = 1 / (r * ret);
            y32 = (r + ret) * y11 * y11 / r;
        }
        ey = sd / r - y * q / r3;
        ez = cd / r + d * q / r3;
        fy = d / r3 + xi2 * y32 * sd;
        fz = y / r3 + xi2 * y32 * cd;
        gy = 2 * x11 * sd - y * q * x32;
        gz = 2 * x11 * cd + d * q * x32;
        hy = d * q * x32 + xi * q * y32 * sd;
        hz = y * q * x32 + xi * q * y32 * cd;
    }

    /**
     * Adds one component's term, scaled by its dislocation and divided by 2π.
     */
    private static void add(double[] u, double[] du, double disl) {
        for (int i = 0; i < 12; i++) u[i] += disl / PI2 * du[i];
    }

    /** Full-space part. */
    private static double[] ua(double xi, double et, double q, double disl1, double disl2, double disl3) {
        double[] u = new double[12];
        double[] du = new double[12];
        // These terms come from the fields dccon2 set for the current corner.
        double xy = xi * y11;
        double qx = q * x11;
        double qy = q * y11;
        // Each block overwrites all 12 entries of du before add, so reusing du does not carry
        // values from one component to the next.
        if (disl1 != 0) {
            du[0] = tt / 2 + alp2 * xi * qy;
            du[1] = alp2 * q / r;
            du[2] = alp1 * ale - alp2 * q * qy;
            du[3] = -alp1 * qy - alp2 * xi2 * q * y32;
            du[4] = -alp2 * xi * q / r3;
            du[5] = alp1 * xy + alp2 * xi * q2 * y32;
            du[6] = alp1 * xy * sd + alp2 * xi * fy + d / 2 * x11;
            du[7] = alp2 * ey;
            du[8] = alp1 * (cd / r + qy * sd) - alp2 * q * fy;
            du[9] = alp1 * xy * cd + alp2 * xi * fz + y / 2 * x11;
            du[10] = alp2 * ez;
            du[11] = -alp1 * (sd / r - qy * cd) - alp2 * q * fz;
            add(u, du, disl1);
        }
        if (disl2 != 0) {
            du[0] = alp2 * q / r;
            du[1] = tt / 2 + alp2 * et * qx;
            du[2] = alp1 * alx - alp2 * q * qx;
            du[3] = -alp2 * xi * q / r3;
            du[4] = -qy / 2 - alp2 * et * q / r3;
            du[5] = alp1 / r + alp2 * q2 / r3;
            du[6] = alp2 * ey;
            du[7] = alp1 * d * x11 + xy / 2 * sd + alp2 * et * gy;
            du[8] = alp1 * y * x11 - alp2 * q * gy;
            du[9] = alp2 * ez;
            du[10] = alp1 * y * x11 + xy / 2 * cd + alp2 * et * gz;
            du[11] = -alp1 * d * x11 - alp2 * q * gz;
            add(u, du, disl2);
        }
        if (disl3 != 0) {
            du[0] = -alp1 * ale - alp2 * q * qy;
            du[1] = -alp1 * alx - alp2 * q * qx;
            du[2] = tt / 2 - alp2 * (et * qx + xi * qy);
            du[3] = -alp1 * xy + alp2 * xi * q2 * y32;
            du[4] = -alp1 / r + alp2 * q2 / r3;
            du[5] = -alp1 * qy - alp2 * q * q2 * y32;
            du[6] = -alp1 * (cd / r + qy * sd) - alp2 * q * fy;
            du[7] = -alp1 * y * x11 - alp2 * q * gy;
            du[8] = alp1 * (d * x11 + xy * sd) + alp2 * q * hy;
            du[9] = alp1 * (sd / r - qy * cd) - alp2 * q * fz;
            du[10] = alp1 * d * x11 - alp2 * q * gz;
            du[11] = alp1 * (y * x11 + xy * cd) + alp2 * q * hz;
            add(u, du, disl3);
        }
        return u;
    }

    /** Half-space correction, part B. */
    private static double[] ub(double xi, double et, double q, double disl1, double disl2, double disl3) {
        double[] u = new double[12];
        double[] du = new double[12];
        double rd = r + d;
        double d11 = 1 / (r * rd);
        double aj2 = xi * y / rd * d11;
        double aj5 = -(d + y * y / rd) * d11;
        double ai3, ai4, ak1, ak3, aj3, aj6;
        // A nonvertical dip uses the general forms, which divide by cd and cd²; cd == 0 (only
        // after the snap in setConstants) uses the vertical limits below.
        if (cd != 0) {
            // At xi = 0, ai4 is set to 0 instead of evaluating an atan argument that divides by
            // xi.
            if (xi == 0) {
                ai4 = 0;
            } else {
                double x = Math.sqrt(xi2 + q2);
                ai4 = 1 / cdcd * (xi / rd * sdcd + 2 * Math.atan((et * (x + q * cd) + x * (r + x) * sd) / (xi * (r + x) * cd)));
            }
            ai3 = (y * cd / rd - ale + sd * Math.log(rd)) / cdcd;
            ak1 = xi * (d11 - y11 * sd) / cd;
            ak3 = (q * y11 - y * d11) / cd;
            aj3 = (ak1 - aj2 * sd) / cd;
            aj6 = (ak3 - aj5 * sd) / cd;
        } else {
            // Vertical-dip forms, which avoid the division by cd.
            double rd2 = rd * rd;
            ai3 = (et / rd + y * q / rd2 - ale) / 2;
            ai4 = xi * y / rd2 / 2;
            ak1 = xi * q / rd * d11;
            ak3 = sd / rd * (xi2 * d11 - 1);
            aj3 = -xi / rd2 * (q2 * d11 - 0.5);
            aj6 = -y / rd2 * (xi2 * d11 - 0.5);
        }
        double xy = xi * y11;
        double ai1 = -xi / rd * cd - ai4 * sd;
        double ai2 = Math.log(rd) + ai3 * sd;
        double ak2 = 1 / r + ak3 * sd;
        double ak4 = xy * cd - ak1 * sd;
        double aj1 = aj5 * cd - aj6 * sd;
        double aj4 = -xy - aj2 * cd + aj3 * sd;
        double qx = q * x11;
        double qy = q * y11;
        if (disl1 != 0) {
            du[0] = -xi * qy - tt - alp3 * ai1 * sd;
            du[1] = -q / r + alp3 * y / rd * sd;
            du[2] = q * qy - alp3 * ai2 * sd;
            du[3] = xi2 * q * y32 - alp3 * aj1 * sd;
            du[4] = xi * q / r3 - alp3 * aj2 * sd;
            du[5] = -xi * q2 * y32 - alp3 * aj3 * sd;
            du[6] = -xi * fy - d * x11 + alp3 * (xy + aj4) * sd;
            du[7] = -ey + alp3 * (1 / r + aj5) * sd;
            du[8] = q * fy - alp3 * (qy - aj6) * sd;
            du[9] = -xi * fz - y * x11 + alp3 * ak1 * sd;
            du[10] = -ez + alp3 * y * d11 * sd;
            du[11] = q * fz + alp3 * ak2 * sd;
            add(u, du, disl1);
        }
        if (disl2 != 0) {
            du[0] = -q / r + alp3 * ai3 * sdcd;
            du[1] = -et * qx - tt - alp3 * xi / rd * sdcd;
            du[2] = q * qx + alp3 * ai4 * sdcd;
            du[3] = xi * q / r3 + alp3 * aj4 * sdcd;
            du[4] = et * q / r3 + qy + alp3 * aj5 * sdcd;
            du[5] = -q2 / r3 + alp3 * aj6 * sdcd;
            du[6] = -ey + alp3 * aj1 * sdcd;
            du[7] = -et * gy - xy * sd + alp3 * aj2 * sdcd;
            du[8] = q * gy + alp3 * aj3 * sdcd;
            du[9] = -ez - alp3 * ak3 * sdcd;
            du[10] = -et * gz - xy * cd - alp3 * xi * d11 * sdcd;
            du[11] = q * gz - alp3 * ak4 * sdcd;
            add(u, du, disl2);
        }
        if (disl3 != 0) {
            du[0] = q * qy - alp3 * ai3 * sdsd;
            du[1] = q * qx + alp3 * xi / rd * sdsd;
            du[2] = et * qx + xi * qy - tt - alp3 * ai4 * sdsd;
            du[3] = -xi * q2 * y32 - alp3 * aj4 * sdsd;
            du[4] = -q2 / r3 - alp3 * aj5 * sdsd;
            du[5] = q * q2 * y32 - alp3 * aj6 * sdsd;
            du[6] = q * fy - alp3 * aj1 * sdsd;
            du[7] = q * gy - alp3 * aj2 * sdsd;
            du[8] = -q * hy - alp3 * aj3 * sdsd;
            du[9] = q * fz + alp3 * ak3 * sdsd;
            du[10] = q * gz + alp3 * xi * d11 * sdsd;
            du[11] = -q * hz + alp3 * ak4 * sdsd;
            add(u, du, disl3);
        }
        return u;
    }

    /** Half-space correction, part C (multiplied by z). */
    private static double[] uc(double xi, double et, double q, double z, double disl1, double disl2, double disl3) {
        double[] u = new double[12];
        double[] du = new double[12];
        // c combines the depth-like term d with z; uc uses it together with z-dependent terms such
        // as h, so the result depends on the evaluation depth.
        double c = d + z;
        double x53 = (8 * r2 + 9 * r * xi + 3 * xi2) * x11 * x11 * x11 / r2;
        double y53 = (8 * r2 + 9 * r * et + 3 * et2) * y11 * y11 * y11 / r2;
        // h measures q along the vertical minus the observation z; z32 and z53 use it to correct
        // the y32 and y53 kernels.
        double h = q * cd - z;
        double z32 = sd / r3 - h * y32;
        double z53 = 3 * sd / r5 - h * y53;
        double y0 = y11 - xi2 * y32;
        double z0 = z32 - xi2 * z53;
        double ppy = cd / r3 + q * y32 * sd;
        double ppz = sd / r3 - q * y32 * cd;
        double qq = z * y32 + z32 + z0;
        double qqy = 3 * c * d / r5 - qq * sd;
        double qqz = 3 * c * y / r5 - qq * cd + q * y32;
        double xy = xi * y11;
        double qx = q * x11;
        double qy = q * y11;
        double qr = 3 * q / r5;
        double cdr = (c + d) / r3;
        double yy0 = y / r3 - y0 * cd;
        if (disl1 != 0) {
            du[0] = alp4 * xy * cd - alp5 * xi * q * z32;
            du[1] = alp4 * (cd / r + 2 * qy * sd) - alp5 * c * q / r3;
            du[2] = alp4 * qy * cd - alp5 * (c * et / r3 - z * y11 + xi2 * z32);
            du[3] = alp4 * y0 * cd - alp5 * q * z0;
            du[4] = -alp4 * xi * (cd / r3 + 2 * q * y32 * sd) + alp5 * c * xi * qr;
            du[5] = -alp4 * xi * q * y32 * cd + alp5 * xi * (3 * c * et / r5 - qq);
            du[6] = -alp4 * xi * ppy * cd - alp5 * xi * qqy;
            du[7] = alp4 * 2 * (d / r3 - y0 * sd) * sd - y / r3 * cd - alp5 * (cdr * sd - et / r3 - c * y * qr);
            du[8] = -alp4 * q / r3 + yy0 * sd + alp5 * (cdr * cd + c * d * qr - (y0 * cd + q * z0) * sd);
            du[9] = alp4 * xi * ppz * cd - alp5 * xi * qqz;
            du[10] = alp4 * 2 * (y / r3 - y0 * cd) * sd + d / r3 * cd - alp5 * (cdr * cd + c * d * qr);
            du[11] = yy0 * cd - alp5 * (cdr * sd - c * y * qr - y0 * sdsd + q * z0 * cd);
            add(u, du, disl1);
        }
        if (disl2 != 0) {
            du[0] = alp4 * cd / r - qy * sd - alp5 * c * q / r3;
            du[1] = alp4 * y * x11 - alp5 * c * et * q * x32;
            du[2] = -d * x11 - xy * sd - alp5 * c * (x11 - q2 * x32);
            du[3] = -alp4 * xi / r3 * cd + alp5 * c * xi * qr + xi * q * y32 * sd;
            du[4] = -alp4 * y / r3 + alp5 * c * et * qr;
            du[5] = d / r3 - y0 * sd + alp5 * c / r3 * (1 - 3 * q2 / r2);
            du[6] = -alp4 * et / r3 + y0 * sdsd - alp5 * (cdr * sd - c * y * qr);
            du[7] = alp4 * (x11 - y * y * x32) - alp5 * c * ((d + 2 * q * cd) * x32 - y * et * q * x53);
            du[8] = xi * ppy * sd + y * d * x32 + alp5 * c * ((y + 2 * q * sd) * x32 - y * q2 * x53);
            du[9] = -q / r3 + y0 * sdcd - alp5 * (cdr * cd + c * d * qr);
            du[10] = alp4 * y * d * x32 - alp5 * c * ((y - 2 * q * sd) * x32 + d * et * q * x53);
            du[11] = -xi * ppz * sd + x11 - d * d * x32 - alp5 * c * ((d - 2 * q * cd) * x32 - d * q2 * x53);
            add(u, du, disl2);
        }
        if (disl3 != 0) {
            du[0] = -alp4 * (sd / r + qy * cd) - alp5 * (z * y11 - q2 * z32);
            du[1] = alp4 * 2 * xy * sd + d * x11 - alp5 * c * (x11 - q2 * x32);
            du[2] = alp4 * (y * x11 + xy * cd) + alp5 * q * (c * et * x32 + xi * z32);
            du[3] = alp4 * xi / r3 * sd + xi * q * y32 * cd + alp5 * xi * (3 * c * et / r5 - 2 * z32 - z0);
            du[4] = alp4 * 2 * y0 * sd - d / r3 + alp5 * c / r3 * (1 - 3 * q2 / r2);
            du[5] = -alp4 * yy0 - alp5 * (c * et * qr - q * z0);
            du[6] = alp4 * (q / r3 + y0 * sdcd) + alp5 * (z / r3 * cd + c * d * qr - q * z0 * sd);
            du[7] = -alp4 * 2 * xi * ppy * sd - y * d * x32 + alp5 * c * ((y + 2 * q * sd) * x32 - y * q2 * x53);
            du[8] = -alp4 * (xi * ppy * cd - x11 + y * y * x32) + alp5 * (c * ((d + 2 * q * cd) * x32 - y * et * q * x53) + xi * qqy);
            du[9] = -et / r3 + y0 * cdcd - alp5 * (z / r3 * sd - c * y * qr - y0 * sdsd + q * z0 * cd);
            du[10] = alp4 * 2 * xi * ppz * sd - x11 + d * d * x32 - alp5 * c * ((d - 2 * q * cd) * x32 - d * q2 * x53);
            du[11] = alp4 * (xi * ppz * cd + y * d * x32) + alp5 * (c * ((y - 2 * q * sd) * x32 + d * et * q * x53) + xi * qqz);
            add(u, du, disl3);
        }
        return u;
    }
}
