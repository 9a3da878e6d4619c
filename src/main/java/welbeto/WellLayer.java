/*
 * Models one depth interval of a well that is built from lithology sublayers, and derives its bulk
 * properties as fraction-weighted averages. Either constructor fills lithLayer with sublayers
 * whose fractions run from 0 to 1. Each calculate method asks every sublayer for its value over
 * top to bottom, and the thermal and strength methods also pass the stored temperatures; the
 * results are combined into a field. calculateTemperature uses kz from the last
 * calculateConductivities call (2.0 before any), while conductivities use the last temperatures
 * set. Getters and print methods read the cached fields, and the setters for top and bottom do not
 * refresh them.
 */
package welbeto;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WellLayer {

    /**
     * Public and mutable; every calculate method walks this list in order, and the parallel
     * sub-arrays rely on its size not changing mid-call.
     */
    public ArrayList<LithologyLayer> lithLayer = new ArrayList<LithologyLayer>();
    protected String name;
    protected double top;
    protected double bottom;
    double temperatureBase = 0.0;
    double temperatureTop = 0.0;
    protected double kx = 2.0;
    protected double kz = 2.0;
    protected double kzmix = 2.0;            // geometric mean of the vertical conductivities of the sublayers
    protected int RHEOID;

    public int getRheoId() {
        return RHEOID;
    }

    public double getKzmix() {
        return kzmix;
    }

    public double getKx() {
        return kx;
    }

    public double getKz() {
        return kz;
    }

    public double getKzRM() {
        return KzRM;
    }

    public double getKxRM() {
        return KxRM;
    }

    public double getA() {
        return A;
    }

    public double getPcomp() {
        return Pcomp;
    }

    public double getPss() {
        return Pss;
    }

    public double getPex() {
        return Pex;
    }
    protected double KzRM = 2.0;
    protected double KxRM = 2.0;
    protected double KW = 0.65;
    protected double PHI = 0.5;                 // dimensionless porosity
    protected double A = 1.0e-6;                 // volumetric heat production
    protected double Ptot = 10.0;                 // density 
    protected double Pcomp = 1.0;                 // strength compressive
    protected double Pss = 1.0;                 // strength strike-slip
    protected double Pex = 1.0;                 // strength extensional
    protected double kVel = 0.0;         // velocity parameter
    protected double v0Vel = 0.0;         // velocity parameter

    /**
     * Expects alternating fraction and name tokens split on '_', e.g. "60_X_40_Y" gives two
     * sublayers with fractions 0.6 and 0.4; a trailing fraction with no name is parsed but adds
     * nothing.
     */
    public WellLayer(String name, double top, double bottom, String lithologies) throws Exception {
        this.name = name;
        this.top = top;
        this.bottom = bottom;
        StringTokenizer st = new StringTokenizer(lithologies, "_");
        boolean readfraction = true;
        double sumfraction = 0.0;
        double fraction = 0.0;

        while (st.hasMoreTokens()) {
            Lithology l = null;
            String token = st.nextToken();
            // The flag starts true, so the first token must be a number; a non-numeric token there
            // is rethrown as a plain Exception.
            if (readfraction) {
                try {
                    fraction = Double.parseDouble(token);
                } catch (Exception e) {
                    System.out.println("fraction could not be read");
                    e.printStackTrace();
                    throw new Exception("fraction could not be read");
                }
            } else {
                // A null from LC.find aborts the constructor, so no half-built layer is returned
                // for an unknown name.
                l = LC.find(token);
                if (l == null) {
                    throw new Exception("lithology not found in catalogue " + token);
                }
                // The fraction read on the previous token is still held here and is scaled from
                // percent to 0–1.
                LithologyLayer ll = new LithologyLayer(fraction/100.0, l);
                lithLayer.add(ll);
                sumfraction += fraction;
            }
            readfraction = !readfraction;              // toggle the flag

        }
        // Only a warning: a sum of 99.5 passes silently and 95 prints but still builds the layer.
        if (Math.abs(sumfraction - 100.0) > 1.0) {
            System.out.println("error in sum of fraction not equal to 100%");
        }

    }

    
    // make a welllayer with a list of lithologies (each with non-zero fraction) 
    public WellLayer(String name, double top, double bottom, int layerNum, double shale, double sst, double coal, double silt, double chalk, double marl, double LST, double salt, double anhy) {
        this.name = name;
        this.top = top;
        this.bottom = bottom;
        
        // Indices 0 to 8 are written below, so LC.size() must be at least nine or these
        // assignments throw.
        double [] fractions = new double[LC.size()];
        fractions[0] = shale /100.0;        // percent fraction to fraction
        fractions[1] = sst/100.0;
        fractions[2] = coal/100.0;
        fractions[3] = silt/100.0;
        fractions[4] = chalk/100.0;
        fractions[5] = marl/100.0;
        fractions[6] = LST/100.0;
        fractions[7] = salt/100.0;
        fractions[8] = anhy/100.0;
        
        initNonZeroLayers(fractions);
    }
    
    /**
     * Weighted mean of the sublayer ids, truncated; e.g. 0.5*2 + 0.5*3 = 2.5 gives RHEOID 2.
     */
    public void getRheoIdFromTable() {
        int [] rheoid = new int [lithLayer.size()];
        double rheoSum = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            rheoid[i] = ll.getRheoIdFromTable(top, bottom);
            rheoSum += ll.fraction*rheoid[i];
        }
        // The small margin keeps e.g. 0.3*3+0.7*3 = 2.9999999999999996 at 3.
        RHEOID = (int) (rheoSum + 1e-9);
    }
    
    private void initNonZeroLayers (double [] fractions) {
        // The array index doubles as the position passed to LithologyLayer, so zero fractions are
        // skipped without shifting the others.
        for (int i = 0; i < fractions.length; i++) {
            if (fractions[i]> 0.0) {                // only sublayers with non-zero fractions
                LithologyLayer l = new LithologyLayer(fractions[i], i );
                lithLayer.add(l);
            }
        }
    }

    
    public void setTemperatures(double ttop, double tbase) {
        temperatureTop = ttop;
        temperatureBase = tbase;
    }

    /**
     * Arithmetic mean of sublayer porosities weighted by fraction; an empty list leaves PHI at 0.
     */
    public void calculatePhi() {
        double[] phi = new double[lithLayer.size()];
        PHI = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            phi[i] = ll.calculatePHI(top, bottom);
            PHI += ll.fraction * phi[i];

        }
    }
    
    /**
     * Reads temperatureTop and temperatureBase, so setTemperatures or calculateTemperature must
     * run first for non-zero temperatures.
     */
    public void calculateConductivities() {
        double[] kzsub = new double[lithLayer.size()];
        double[] kxsub = new double[lithLayer.size()];
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            kxsub[i] = ll.calculateKx(top, bottom, temperatureTop, temperatureBase);
            // A NaN is only reported; it still flows into kx below.
            if (Double.isNaN(kxsub[i])) {System.out.println("calculate conductivities: this should not happen");}
            kzsub[i] = ll.calculateKz(top, bottom, temperatureTop, temperatureBase);
            
        }
        kx = 0.0;
        kz = 0.0;
        kzmix = 1.0;
        // kz is the series (harmonic) mean, kx the parallel (arithmetic) mean, kzmix the weighted
        // geometric mean; e.g. halves of 2 and 4 give kz 2.667, kx 3, kzmix 2.83.
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            kz += ll.fraction / kzsub[i];
            kx += ll.fraction * kxsub[i];
            kzmix *= Math.pow(kzsub[i], ll.fraction);
        }
        // A zero sublayer kz, or an empty list, makes this division give Infinity.
        kz = 1.0/kz;
    }

    /**
     * Same harmonic averaging as kz, applied to the sublayer KzRM values.
     */
    public void calculateKzRM() {
        double[] KzRMsub = new double[lithLayer.size()];
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            KzRMsub[i] = ll.calculateKzRM(top, bottom, temperatureTop, temperatureBase);
            
        }
        KzRM = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            KzRM += ll.fraction/KzRMsub[i];
        }
        KzRM = 1.0/KzRM;
    }

    /**
     * Same arithmetic averaging as kx; note there is no final inversion here.
     */
    public void calculateKxRM() {
    	 double[] KxRMsub = new double[lithLayer.size()];
         for (int i = 0; i < lithLayer.size(); i++) {
             LithologyLayer ll = lithLayer.get(i);
             KxRMsub[i] = ll.calculateKxRM(top, bottom, temperatureTop, temperatureBase);
             
         }
         KxRM = 0.0;
         for (int i = 0; i < lithLayer.size(); i++) {
             LithologyLayer ll = lithLayer.get(i);
             KxRM += ll.fraction*KxRMsub[i];
         }
    }

    /**
     * Passes base temperature before top, the reverse of the conductivity calls.
     */
    public void calculateKW() {
        double[] KWsub = new double[lithLayer.size()];
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            KWsub[i] = ll.calculateKW(temperatureBase, temperatureTop);
            
        }
        KW = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            KW += ll.fraction*KWsub[i];
        }
    }


    /**
     * Writes the same Ptot as calculateDensity, so whichever of the two ran last sets it.
     */
    public void calculateP() {
        double[] Psub = new double[lithLayer.size()];
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Psub[i] = ll.calculateP( top,  bottom);
        }
        Ptot = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Ptot += ll.fraction*Psub[i];
        }
    }
 
    /**
     * Fraction-weighted arithmetic mean of sublayer heat production, stored in A and used by
     * calculateTemperature.
     */
    public void calculateRHP() {
        double[] Qsub = new double[lithLayer.size()];
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Qsub[i] = ll.calculateRHP(top, bottom);
        }
        A = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            A += ll.fraction*Qsub[i];
        }
    }

    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }
    
    public void printCharacteristics() {
        // One tab-separated row; the fourth column is the mean of top and base temperature, and
        // the three strengths are separated by spaces.
        System.out.println(name + "\t"+ temperatureTop +"\t" + temperatureBase  +"\t" + 0.5*(temperatureBase + temperatureTop) + "\t" + KW +"\t" +kz  + "\t" + kx + "\t" + PHI +"\t" + top + "\t" + bottom + "\t" + KzRM + "\t" + KxRM + "\t" + A + "\t" + Pcomp + " " + Pss + " " + Pex);
    }
    
    public void printCharacteristics2() {
        System.out.println(name + "\t"+ temperatureTop +"\t" + temperatureBase + "\t" + (temperatureBase + temperatureTop)*0.5  + "\t" +kz  + "\t" + kx + "\t" + PHI +"\t" + top + "\t" + bottom + "\t" + KzRM + "\t" + KxRM + "\t" + A);
    }



    /**
     * Integrates steady conduction with internal heat production downward through the layer, so
     * calling it on successive layers with the returned flux chains the temperature profile.
     */
    public double calculateTemperature(double qtop, double ttop) {
        temperatureTop = ttop;
        double thick = bottom - top;
        // e.g. ttop 10, qtop 0.06, thick 1000, kz 2, A 1e-6: 10 + 30 - 0.25 gives temperatureBase
        // 39.75.
        temperatureBase = ttop + qtop*(thick)/kz - 0.5*A*(thick*thick)/kz;
        // Returns qtop minus A*thick, which is 0.059 in the example above.
        return qtop -A*thick;
    }
    
    public void printLayerSpecs () {
    	System.out.println("Layer "+ name);
    	System.out.println("top    " + top);
    	System.out.println("bottom "  + bottom);
    	System.out.println("temperatureTop    " + temperatureTop);
    	System.out.println("temperatureBase "  + temperatureBase);
    	System.out.println("horizontal conductivity KX    " + kx);
    	System.out.println("vertical   conductivity KZ    " + kz);
    	System.out.println("heat production    " + A);
    	System.out.println("compressive strength "+ Pcomp);
    	System.out.println("strike-slip strength "+ Pss);
    	System.out.println("extensional strength "+ Pex);
    }
    
    /**
     * Only moves the bounds; derived properties keep their old values until the calculate methods
     * run again.
     */
    public void setTopBase (double top, double base) {
        bottom = base;
        this.top = top;
    }
    /**
     * Fraction-weighted mean of sublayer densities over the current top and bottom.
     */
    public double calculateDensity () {
        double[] dens = new double[lithLayer.size()];
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            dens[i] = ll.calculateDensity(top, bottom); 
        }
        Ptot = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Ptot += ll.fraction *dens[i];
        }
        return Ptot;
    }

    public double getPHI() {
    	return PHI;
    }
    
    /**
     * Like the other strength methods, passes base before top temperature and caches the weighted
     * mean for the getters.
     */
    public double calculateStrengthComp() {
        double[] Psub = new double[lithLayer.size()];
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Psub[i] = ll.calculateStrengthComp(top, bottom, temperatureBase, temperatureTop); 
        }
        Pcomp = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Pcomp += ll.fraction *Psub[i];
        }
        return Pcomp;
    }

    /**
     * Weighted mean of sublayer strike-slip strengths, stored in Pss and returned.
     */
    public double calculateStrengthSS() {
        double[] Psub = new double[lithLayer.size()];
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Psub[i] = ll.calculateStrengthSS(top, bottom, temperatureBase, temperatureTop); 
        }
        Pss = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Pss += ll.fraction *Psub[i];
        }
        return Pss;
    }
    
    /**
     * Weighted mean of sublayer extensional strengths; an empty list gives 0.
     */
    public double calculateStrengthEX() {
        double[] Psub = new double[lithLayer.size()];
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Psub[i] = ll.calculateStrengthEX(top, bottom, temperatureBase, temperatureTop); 
        }
        Pex = 0.0;
        for (int i = 0; i < lithLayer.size(); i++) {
            LithologyLayer ll = lithLayer.get(i);
            Pex += ll.fraction *Psub[i];
        }
        return Pex;
    } 
}
