package selrabex;

/**
 * Elastic constants and geometry of the rectangular-source (DC3D) path, after the common block of
 * the same name in Okada (1992). RectangularSource writes the constants; DC3D.initializeSource sets
 * the orientation and the fault extent L1..W2 of the active source, measured from its centre.
 */
public class DCCON2 {

    public static double E = 0;       // Young's modulus
    public static double v = 0;       // Poisson's ratio
    public static double LAMBDA = 0;  // Lame's first parameter
    public static double MYU = 0;     // shear modulus
    public static double ALPHA = 0;   // (LAMBDA+MYU)/(LAMBDA+2*MYU)
    public static double phi = 0;     // porosity

    // extent of the active source along strike (L1..L2) and along dip (W1..W2), from its centre
    public static double L1 = 0;
    public static double L2 = 0;
    public static double W1 = 0;
    public static double W2 = 0;

    // azimuth and dip (degrees) of the active source
    public static double AZIM = 0;
    public static double DIP = 0;

    // observation point in the strike frame of the active source
    public static double ox = 0;
    public static double oy = 0;

    /**
     * Rotates a horizontal offset (dx, dy) from the centre of the active source into its strike
     * frame: the inverse of the local-to-global rotation of RectangularSource.
     */
    public static void setObervationLocation(double dx, double dy, double z) {
        double a = AZIM * Math.PI / 180;
        ox = dx * Math.cos(a) + dy * Math.sin(a);
        oy = -dx * Math.sin(a) + dy * Math.cos(a);
    }
}
