package selrabex;

/**
 * Static version of SelrabexDC3DPointNonStatic (Okada's point source in a half-space): the results
 * of the last calculateAtObservation are left in the static fields.
 */
public class SelrabexDC3DPoint {

    public static double UX, UY, UZ;
    public static double exx, eyy, ezz, exy, exz, eyz;
    public static double Sxx, Syy, Szz, Sxy, Sxz, Syz;

    private static final SelrabexDC3DPointNonStatic POINT = new SelrabexDC3DPointNonStatic();

    public static void calculateAtObservation(double x, double y, double z, double depth,
            double POT1, double POT2, double POT3, double POT4, double ALPHA, double E, double v) {
        SelrabexDC3DPointNonStatic p = POINT;
        p.calculateAtObservation(x, y, z, depth, POT1, POT2, POT3, POT4, ALPHA, E, v);
        UX = p.UX;
        UY = p.UY;
        UZ = p.UZ;
        exx = p.exx;
        eyy = p.eyy;
        ezz = p.ezz;
        exy = p.exy;
        exz = p.exz;
        eyz = p.eyz;
        Sxx = p.Sxx;
        Syy = p.Syy;
        Szz = p.Szz;
        Sxy = p.Sxy;
        Sxz = p.Sxz;
        Syz = p.Syz;
    }
}
