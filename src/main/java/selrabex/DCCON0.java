package selrabex;

/**
 * Elastic constants of the point-source (DC3D0) path, after the common block of the same name in
 * Okada (1992). StressSource and PointSource write them, the point sources and TectonicStress read them.
 */
public class DCCON0 {

    public static double E = 0;       // Young's modulus
    public static double v = 0;       // Poisson's ratio
    public static double LAMBDA = 0;  // Lame's first parameter
    public static double MYU = 0;     // shear modulus
    public static double ALPHA = 0;   // (LAMBDA+MYU)/(LAMBDA+2*MYU)
}
