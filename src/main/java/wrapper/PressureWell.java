package wrapper;

import java.util.logging.Logger;

/**
 * A class that calculates the reservoir pressure based on a continuous point release at constant injection rate.
 */

public class PressureWell {

    private static Logger logger = Logger.getLogger(PressureWell.class.getName());

    public static double HTYPICAL = 0.001;
    public static  double KTYPICAL = 1000; // mD
    public static double VISCTYPICAL = 0.00024; //viscosity (Pas)
    public static double CPTYPICAL = 5.0e-9; // compressibility
    public static  double QTYPICAL = 50;

    double Q = 0.0; //  flow rate in m3/d
    double h = 0.0; //  thickness in  m
    double k = 0.0; //  permeability in mD
    double visc =0.0;  //viscosity (Pas)
    double cp = 0.0; // compressibility [1/Pa]

    double conductivity = 0.0;
    double diffusivity = 0.0;
    double storcap = 0.0;


    public PressureWell(double h, double k, double visc, double cp){
        this.h = h;
        this.k = k;
        this.visc = visc;
        this.cp = cp;
        // Example with the typical values: 1000*1e5/(1e12*0.00024) ≈ 0.417.
        conductivity = k * 100000.0 / (1E12 * visc);
        // This includes the 1e5 factor, as the static getPressure does, so the two methods
        // give the same pressures for equal inputs.
        storcap = 100000.0 * cp/h; //storcap  m-1
        diffusivity =  conductivity/storcap;
    }

    /**
     * time is in hours (multiplied by 3600). A time of 0 gives the log of zero and a result of 0,
     * and radius 0 with time 0 gives NaN.
     */
    public static double getPressure(double time, double radius, double Q, double h,  double k, double visc, double cp) {
        double conductivity = k * 100000.0 / (1E12 * visc);
        double storcap = 100000.0 * cp/h; //storcap  m-1
        double q2m = (Q * 1e-3) / h;

        double diffusivity =  conductivity/storcap;

        double pres = q2m/(12.64 * conductivity) * (Math.log (4 * diffusivity * time*3600.0/(Math.pow( radius,2))) -  0.57772);
        return Math.max(0,pres);
    }

    public double getPressure(double time, double radius, double Q) {
        // This guard keeps a time of 0 away from the log. Radius 0 with a positive time still
        // gives infinity.
        if (time <= 0) return 0.0;
        double q2m = (Q * 1e-3) / h;
        // This is a log approximation that goes negative at early times or large radii, and those
        // values are clamped to 0.
        double pres = q2m/(12.64 * conductivity) * (Math.log (4 * diffusivity * time*3600.0/(Math.pow( radius,2))) -  0.57772);
        pres = Math.max(0,pres);
        if (pres > 0.0) logger.finer("time " + time + " radius " + radius + " pressure calculated " + pres);
        return pres;
    }


    public static PressureWell getTypicalWell() {
        PressureWell pw = new PressureWell(HTYPICAL, KTYPICAL, VISCTYPICAL, CPTYPICAL);
        return pw;
    }

    public static void main(String[] args) {
        PressureWell pw = getTypicalWell();
        double time = 0;
        double Q = QTYPICAL;
        double p=0;
        System.out.println("radius [m]  pressure[bar] ");
        for (int i=0;i<200;i++) {
            p = pw.getPressure(time,i,Q);
            System.out.println(""+i+" "+p);
        }

    }
}
