/*
 * Computes depth- and temperature-dependent rock properties for one named layer: porosity, bulk
 * density, pressure, radiogenic heat production, vertical and horizontal thermal conductivity, and
 * strength under compression, strike-slip and extension. Every calculation takes the layer's top
 * and bottom depths and works at their midpoint. The porosity from calculatePHI is shared by the
 * conductivity, heat production and density results. The layer name chooses special branches:
 * exactly "CSSalt" for salt, and the prefixes "KmUC", "KmLC" and "KmLM" for crystalline layers.
 * The strength methods combine a brittle limit from calculateP with a ductile creep limit chosen
 * by the RHEOID returned from getRheoIdFromTable.
 */
package welbeto;

public class Lithology {

    /**
     * PHI0 and PHI1 are the porosity at zero depth and the limit porosity at great depth in
     * calculatePHI, k is the decay rate of that curve, and a scales the horizontal conductivity in
     * calculateKxRM. U, Th and K are read only when useH is false. T0 is written only by getT0.
     */
    protected double PHI0, PHI1, T0, a, k, LAMBDA20, U, Th, K, H,RHO;
    protected String name;
    protected double kw = 0.65;  // water conductivity, recalculated from temperature in calculateKz/calculateKx
    protected double alpha = 5.0;
    /**
     * Base of the compaction correction in calculateKCompCorr; the value -1 marks a lithology that
     * the conductivity methods reject for the sediment formula.
     */
    protected double f;
    /**
     * Selects the heat production source in calculateRHP: true uses H directly, false derives it
     * from U, Th, K and RHO.
     */
    protected boolean useH = false;
    protected int RHEOID;  // = id value (21,22,...) for single rheologic model for a lithology used for crust

    /**
     * Sets useH to true so H is the heat production, and stores f and RHEOID; U, Th and K stay
     * 0.0.
     */
    public Lithology(double LAMBDA20, double a, double H, double RHO, double PHI0, double PHI1, double k, double f, String name, int RHEOID) {
        this.LAMBDA20 = LAMBDA20;
        this.a = a;
        this.RHO = RHO;
        this.PHI0 = PHI0;
        this.PHI1 = PHI1;
        this.k = k;
        this.name = name;
        this.H = H;
        useH = true;
        this.RHEOID = RHEOID;
        this.f = f;

    }

    /**
     * Sets useH to false so heat production comes from U, Th and K. f, H and RHEOID keep their
     * default 0.0 and 0, so getRheoIdFromTable returns 0 and none of the rheology branches in the
     * strength methods apply.
     */
    public Lithology(double LAMBDA20, double a, double U, double Th, double K, double RHO, double PHI0, double PHI1, double k, String name) {
        this.LAMBDA20 = LAMBDA20;
        this.a = a;
        this.U = U;
        this.Th = Th;
        this.K = K;
        this.RHO = RHO;
        this.PHI0 = PHI0;
        this.PHI1 = PHI1;
        this.k = k;
        this.name = name;
        useH = false;
    }

    //constructor for crust and mantle where f is not needed
    public Lithology(double LAMBDA20, double a, double H, double RHO, double PHI0, double PHI1, double k, String name, int RHEOID) {
        this.LAMBDA20 = LAMBDA20;
        this.a = a;
        this.RHO = RHO;
        this.PHI0 = PHI0;
        this.PHI1 = PHI1;
        this.k = k;
        this.name = name;
        this.H = H;
        useH = true;
        this.RHEOID = RHEOID;

    }

    public double getPHI0() {
        return PHI0;
    }

    public void setPHI0(double PHI0) {

    }

    public double getPHI1() {
        return PHI1;
    }

    public void setPHI1(double PHI1) {

    }

    /**
     * Returns 15.0 on every call and writes that value into T0 as a side effect.
     */
    public double getT0() {
        T0 = 15.0;  // temperature at top of sediment pile 
        return T0;
    }

    public void setT0(double T0) {
        T0 = 15.0;
    }

    /**
     * The gradient is a fixed 0.031 and does not depend on any field.
     */
    public double getGrad() {
        return 0.031;
    }

    public void setGrad(double grad) {
        grad = 0.031;
    }

    public double geta() {
        return a;
    }

    public void seta(double a) {
    }

    public double getk() {
        return k;
    }

    public void setk(double k) {
    }

    public double getLAMBDA20() {
        return LAMBDA20;
    }

    public void setLAMBDA20(double LAMBDA20) {
    }

    public double getRHO() {
        return RHO;
    }

    public void setRHO(double RHO) {
    }

    public double getU() {
        return U;
    }

    public void setU(double U) {
    }

    public double getTh() {
        return Th;
    }

    public void setTh(double Th) {
    }

    public double getK() {
        return K;
    }

    public void setK(double K) {
    }

    public double getH() {
        return H;
    }

    public void setH(double H) {
    }

    public void setBottom(double bottom) {
    }

    public String getName() {
        return name;
    }

    public void setName() {
    }

    /**
     * Exponential decay from PHI0 toward PHI1, evaluated at the layer midpoint scaled by 0.001.
     * Example: PHI0 0.5, PHI1 0.05, k 0.5, top 1000, bottom 3000 gives midpoint 2000, scaled 2,
     * exp(-1) 0.368, so PHI = 0.05 + 0.45 * 0.368 = 0.2155.
     */
    public double calculatePHI(double top, double bottom) {
        double PHI = PHI1 + (PHI0 - PHI1) * Math.exp(-k * (((bottom + top) * 0.5) * 0.001));
        return PHI;
    }

    /**
     * Raises f to the power PHI/PHI0, so the correction is LAMBDA20 * f at zero depth and
     * approaches LAMBDA20 * f^(PHI1/PHI0) deep down. Example: LAMBDA20 2.5, f 0.8, PHI/PHI0 0.431
     * gives 2.5 * 0.908 = 2.27. PHI0 must be non-zero.
     */
    public double calculateKCompCorr(double top, double bottom)
    {
        double PHI = calculatePHI(top, bottom);
        double PHIfactor = PHI / PHI0;
        double L_phi_20 = LAMBDA20 * Math.pow(f, PHIfactor);
        return L_phi_20;
    }

    //sediments use the compaction corrected matrix conductivity;
    //salt and the crystalline blocks (KmUC, KmLC, KmLM) override it
    public double calculateKzRM(double top, double bottom, double temperatureTop, double temperatureBase) {
        double KzRM = 1.6;
        double tempAverage = 0.5 * (temperatureTop + temperatureBase);
        double P = calculateP(top, bottom);

        // For f == -1 only a message is printed and KzRM stays at the 1.6 default. Example: Lv
        // 2.27 at a mean of 50 degrees gives 1.84 + 358 * 0.4395 * (1/323 - 0.00068) = 2.22.
        if (f != -1) {
            double Lv_phi_20 = calculateKCompCorr(top, bottom);
            KzRM = 1.84 + 358 * (1.0227 * Lv_phi_20 - 1.882) * (1 / (tempAverage + 273) - 0.00068);
        } else {
            System.out.println(" Error: Basement lithology used for sediments");
        }

        // Uses equals, not startsWith, so only the exact name "CSSalt" selects the salt
        // polynomial.
        if (name.equals("CSSalt")) {
            // Capping at 99.99 keeps the mean temperature inside the polynomial's range, so the
            // salt branch below always runs.
            tempAverage = Math.min(tempAverage, 99.99);
            if (tempAverage < 100) {
                KzRM = 6.58e-5 * tempAverage * tempAverage - 23e-3 * tempAverage + 6.93;
                if (tempAverage > 100) {
                    System.out.println("Error: no accurate conductivity calculation on Salt");
                }
            }

        }  //end if salt

        //check for crystalline block
        if (name.startsWith("KmUC")) {
            // Rises linearly with pressure and falls with temperature. Example: P 100 at a mean of
            // 300 degrees gives 3.0 * 1.0053 / 1.45 = 2.08.
            double k0 = 3.0;
            double blc = 0.0015;
            double c = 5.3e-5;
            KzRM = k0 * (1 + c * P) / (1 + blc * tempAverage);
        }
        if (name.startsWith("KmLC")) {
            double k0 = 2.6;
            double blc = 0.0001;
            double c = 5.3e-5;
            KzRM = k0 * (1 + c * P) / (1 + blc * tempAverage);
        }
        if (name.startsWith("KmLM")) {
            double k0 = 4.13;
            // Lattice term scaled by the square root of 298 over absolute temperature plus a small
            // pressure term; krad adds a radiative term that grows with the cube of absolute
            // temperature. Example: mean 1000 degrees and P 1000 give klat 4.13 * 0.484 * 1.032 =
            // 2.06 and krad 0.368e-9 * 1273^3 = 0.76, so 2.82 in total.
            double klat = k0 * Math.pow((298 / (tempAverage + 273)), 0.5) * (1 + 0.032 * P * 0.001);
            double krad = 0.368 * Math.pow(10, -9) * Math.pow((tempAverage + 273), 3);
            double keff = klat + krad;
            KzRM = keff;
        }

        return KzRM;
    }

    /**
     * Horizontal counterpart of calculateKzRM with the same default, override order and name
     * tests. It differs in the matrix value fed to the temperature formula and in the salt branch.
     */
    public double calculateKxRM(double top, double bottom, double temperatureTop, double temperatureBase) {
        double KxRM = 1.6;
        double tempAverage = 0.5 * (temperatureTop + temperatureBase);
        double P = calculateP(top, bottom);

        if (f != -1) {
            double Lv_phi_20 = calculateKCompCorr(top, bottom);
            // Derives the horizontal matrix value from LAMBDA20, the factor a and the vertical
            // value. Example: LAMBDA20 2.5, a 1.1, Lv 2.27 gives 0.5 * (2.5 + 5.5 - 2.27) = 2.865.
            double Lh_phi_20 = 0.5 * (LAMBDA20 + 2 * LAMBDA20 * a - Lv_phi_20);
            KxRM = (358 * (1.0227 * Lh_phi_20 - 1.882) * (1 / (tempAverage + 273) - 0.00068) + 1.84);
        } else {
            System.out.println(" Error: Basement lithology used for sediments");
        }

        // The salt polynomial is multiplied by a and has no temperature cap here. At a mean of 100
        // or more, a message is printed and KxRM keeps the value from the sediment step or the
        // default.
        if (name.equals("CSSalt")) {
            if (tempAverage < 100) {
                KxRM = (6.58e-5 * tempAverage * tempAverage - 23e-3 * tempAverage + 6.93) * a;
            } else {
                System.out.println("Error: no accurate conductivity calculation on Salt");
            }

        }

        //check for crystalline block
        if (name.startsWith("KmUC")) {
            double k0 = 3.0;
            double blc = 0.0015;
            double c = 5.3e-5;
            KxRM = k0 * (1 + c * P) / (1 + blc * tempAverage);
        }
        if (name.startsWith("KmLC")) {
            double k0 = 2.6;
            double blc = 0.0001;
            double c = 5.3e-5;
            KxRM = k0 * (1 + c * P) / (1 + blc * tempAverage);
        }
        if (name.startsWith("KmLM")) {
            double k0 = 4.13;
            double klat = k0 * Math.pow((298 / (tempAverage + 273)), 0.5) * (1 + 0.032 * P * 0.001);
            double krad = 0.368 * Math.pow(10, -9) * Math.pow((tempAverage + 273), 3);
            double keff = klat + krad;
            KxRM = keff;
        }
        return KxRM;
    }

    /**
     * Water conductivity from a quadratic in the base temperature. Callers pass the base
     * temperature first.
     */
    public double calculateKW(double temperatureBase, double temperatureTop) {
        double KW = 0;
        // Capped at 120 before the quadratic. Example: base 60 gives 0.1 * (5.62 + 1.2132 -
        // 0.2963) = 0.654.
        temperatureBase = Math.min(temperatureBase, 120);
        if (temperatureBase < 137) {
            KW = 0.1 * (5.62 + 0.02022 * temperatureBase - 0.0000823 * (temperatureBase * temperatureBase));
        } else {
            KW = 0.602 - 0.0013100000000000002 * temperatureBase - 5.139999999999999e-06 * temperatureBase * temperatureBase;
        }
        return KW;
    }

    /**
     * Call order matters: the matrix value is computed first, then kw is refreshed in the field,
     * and both are mixed by porosity.
     */
    public double calculateKz(double top, double bottom, double temperatureTop, double temperatureBase) {
        double KzRM = calculateKzRM(top, bottom, temperatureTop, temperatureBase);
        this.kw = calculateKW(temperatureBase, temperatureTop);
        double PHI = calculatePHI(top, bottom);
        double PHIrev = 1 - PHI;
        // Weighted geometric mean: matrix to the power 1 - PHI times water to the power PHI.
        // Example: 2.22, 0.654 and PHI 0.2155 give about 1.71.
        double kz = Math.pow(KzRM, PHIrev) * Math.pow(this.kw, PHI);
        return kz;
    }

    /**
     * Same mixing as calculateKz, using the horizontal matrix value. It also overwrites the kw
     * field.
     */
    public double calculateKx(double top, double bottom, double temperatureTop, double temperatureBase) {
        double KxRM = calculateKxRM(top, bottom, temperatureTop, temperatureBase);
        this.kw = calculateKW(temperatureBase, temperatureTop);
        double PHI = calculatePHI(top, bottom);
        double PHIrev = 1 - PHI;
        double kx = Math.pow(KxRM, PHIrev) * Math.pow(kw, PHI);
        return kx;
    }

    /**
     * Pressure from this lithology's own RHO only, times 9.81 and the midpoint depth, divided by
     * 1e6. Example: RHO 2700 at midpoint 10000 gives 264.87.
     */
    public double calculateP(double top, double bottom) {
        double reflevel = 0.5 * (top + bottom);
        double P = this.RHO * (reflevel * 9.81) / 1000000;
        return P;
    }

    /**
     * Returns heat production reduced by the solid fraction 1 - PHI and divided by 1e6.
     */
    public double calculateRHP(double top, double bottom) {
        double Q = 0.0;
        double A = 0.0;

        if (!useH) {
            // Example: RHO 2700, U 2, Th 10, K 2 gives 1e-5 * 2700 * 51.6 = 1.393. With PHI 0.2, A
            // is then 1.114e-6.
            Q = 0.00001 * this.RHO * ((9.52 * U) + (2.56 * Th) + (3.48 * K));
        } else {
            Q = H;
        }
        double PHI = calculatePHI(top, bottom);
        A = (Q * (1 - PHI)) / 1000000;
        return A;
    }

    public double calculateDensity(double top, double bottom) {
        double r = 0.0;
        double f = calculatePHI(top, bottom);
        // Bulk density mixes RHO with the water density LC.RHOWATER (1066), weighted by porosity. The local f shadows the field f.
        // Example: RHO 2650 and porosity 0.2 give 2120 + 213.2 = 2333.2.
        r = ((1 - f) * this.RHO) + (f * LC.RHOWATER);
        return r;
    }

    /**
     * Strength under compression is the smaller of a frictional brittle limit and a ductile creep
     * limit. Both are computed at the layer midpoint, with the mean of the two temperatures used
     * for creep.
     */
    public double calculateStrengthComp(double top, double bottom, double temperatureTop, double temperatureBase) {

        // Gas constant in kJ per mol per kelvin, matching the activation energies EP and ED.
        double RGAS = 0.0083144621;
        // crustal environment for calculating strength values
        double Lambda = 0.4; // pore pressure ratio (normally hydrostatic)
        double FCC = 3.0; //friction coefficient for upper/middle crust under compression

        // upper crust: dislocation creep flow law parameters
        double N_UC_QUARTZ = 2.72;
        double N_UC_GRAN = 3.3;
        //parameters for middle crust: phase transitions into granulite / eclogite
        double N_LC_MGRAN = 4.2; //granulite
        double N_LC_DIO = 2.4; //dioritic gneiss
        //parameters for lower crust gabbroic rock: diabase
        double N_LC_DIAB = 3.04; //anorthite (plagioclase end member of diabase); dry
        // upper mantle: dislocation creep flow law parameters
        double N_LM_OL = 3.0; //olivine

        double EP_UC_QUARTZ = 134.0; //quartzite
        double EP_UC_GRAN = 186.0; //granite
        double EP_LC_MGRAN = 445.0; //granulite
        double EP_LC_DIO = 212.0; //dioritic gneiss
        double EP_LC_DIAB = 276.0; //anorthite diabase
        double EP_LM_OL = 510.0; //olivine dry

        double ED_LM_OL = 535.0; //olivine dry
        double ED_LM_OL_NEW = 450.0; //olivine dry

        double AP_UC_QUARTZ = 6.0299999999999995e-24;
        double AP_UC_GRAN = 3.16e-26;
        double AP_LC_MGRAN = 8.83e-22;
        double AP_LC_DIO = 1.26e-16;
        double AP_LC_DIAB = 6.309999999999999e-20;
        double AP_LM_OL = 70e-15;

        double AD_LM_OL = 5.7e11;
        double AD_LM_OL_NEW = 1e6;

        double SD_LM_OL = 8.5e9;
        double SD_LM_OL_NEW = 15e9;

        // The ductile limit starts at 99999. When no name or rheology id below matches, the
        // brittle limit is returned unless it is larger than that.
        double sductile = 99999;
        double epsilon = 0.1e-13;
        double slitho = 0.0;
        double sbrittle = 0.0;

        double tempAverage = 0.5 * (temperatureTop + temperatureBase);
        double P = calculateP(top, bottom);
        double rhoe = calculateDensity(top, bottom);
        double reflevel = 0.5 * (top + bottom);

        // Returns the constructor's RHEOID whatever the depth range is.
        int rheoid = getRheoIdFromTable(top, bottom);

        slitho = P; // lithostatic pressure

        //check for crystalline crustal layers
        if (name.startsWith("KmUC")) {
            slitho = P; // lithostatic pressure
            // upper crust
            if (rheoid == 21) {
                double AP_UC = AP_UC_QUARTZ;
                double N_UC = N_UC_QUARTZ;
                double EP_UC = EP_UC_QUARTZ;
                // Power-law creep stress: (epsilon/A)^(1/n) * exp(E/(n R T)) / 1e6. Example:
                // quartzite at a mean of 300 degrees gives about 2452 * 30977 / 1e6 = 76.0. A
                // brittle limit of 1.8 * 100 = 180 means 76.0 is returned.
                sductile = (Math.pow((epsilon / AP_UC), (1.0 / N_UC))
                        * Math.exp(EP_UC / (N_UC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
            if (rheoid == 22) {
                double AP_UC = AP_UC_GRAN;
                double N_UC = N_UC_GRAN;
                double EP_UC = EP_UC_GRAN;
                sductile = (Math.pow((epsilon / AP_UC), (1.0 / N_UC))
                        * Math.exp(EP_UC / (N_UC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
            if (rheoid == 23) {
                double AP_UC = AP_LC_DIAB;
                double N_UC = N_LC_DIAB;
                double EP_UC = EP_LC_DIAB;
                sductile = (Math.pow((epsilon / AP_UC), (1.0 / N_UC))
                        * Math.exp(EP_UC / (N_UC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }

        }

        if (name.startsWith("KmLC")) {
            slitho = P; // lithostatic pressure
            // middle crust
            if (rheoid == 31) {
                double AP_LC = AP_LC_MGRAN;
                double N_LC = N_LC_MGRAN;
                double EP_LC = EP_LC_MGRAN;
                sductile = (Math.pow((epsilon / AP_LC), (1.0 / N_LC))
                        * Math.exp(EP_LC / (N_LC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }

            if (rheoid == 32) {
                double AP_LC = AP_LC_DIO;
                double N_LC = N_LC_DIO;
                double EP_LC = EP_LC_DIO;
                sductile = (Math.pow((epsilon / AP_LC), (1.0 / N_LC))
                        * Math.exp(EP_LC / (N_LC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
            if (rheoid == 33) {
                double AP_LC = AP_LC_DIAB;
                double N_LC = N_LC_DIAB;
                double EP_LC = EP_LC_DIAB;

                sductile = (Math.pow((epsilon / AP_LC), (1.0 / N_LC))
                        * Math.exp(EP_LC / (N_LC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
        }

        if (name.startsWith("KmLM")) {
            // lithosphere
            slitho = P; // lithostatic pressure
            // dislocation creep of olivine
            double ma = (Math.pow((epsilon / AP_LM_OL), (1.0 / N_LM_OL))
                    * Math.exp(EP_LM_OL / (N_LM_OL * RGAS * (tempAverage + 273.0)))) / 1000000;
            // low temperature plasticity of olivine
            double madorn = 0.0;
            // At a mean of 846.3 or above, madorn is 0, so the minimum, and with it the returned
            // strength, becomes 0.
            if (tempAverage < 846.3) {
                // The log of epsilon/AD_LM_OL_NEW is negative, so the negated product under the
                // square root is positive. Example: a mean of 500 degrees gives sqrt(0.6577) =
                // 0.811, then 15e9 * 0.189^2 / 1e6, which is about 536.
                madorn = (SD_LM_OL_NEW * Math.pow((1 - Math.sqrt(
                        -(((RGAS * (tempAverage + 273.0)) / ED_LM_OL_NEW) * (Math.log(epsilon / AD_LM_OL_NEW))))), 2)) / 1000000;
            } else {
                madorn = 0.0;

            }
            // The weaker of dislocation creep and low-temperature plasticity controls. Negative
            // values are clamped to 0.
            double mamin = Math.min(ma, madorn);
            if (mamin < 0.0) {
                mamin = 0.0;
            }

            sductile = mamin;
        }

        // Brittle limit is P * 0.6 * 3.0 = 1.8 P; P 100 gives 180.
        sbrittle = slitho * (1 - Lambda) * FCC;
        double Pcomp = Math.min(sbrittle, sductile);
        return Pcomp;
    }

    /**
     * Same structure as calculateStrengthComp with friction coefficient 1.2, so the brittle limit
     * is 0.72 P. For KmUC only ids 21 and 22 set a ductile value; any other id leaves 99999, so
     * the brittle value is returned.
     */
    public double calculateStrengthSS(double top, double bottom, double temperatureTop, double temperatureBase) {

        double RGAS = 0.0083144621;
        // crustal environment for calculating strength values
        double Lambda = 0.4; // pore pressure ratio (normally hydrostatic)
        double FCSS = 1.2; //friction coefficient for upper/middle crust under strike-slip

        // upper crust: dislocation creep flow law parameters
        double N_UC_QUARTZ = 2.72;
        double N_UC_GRAN = 3.3;
        //parameters for middle crust: phase transitions into granulite / eclogite
        double N_LC_MGRAN = 4.2; //granulite
        double N_LC_DIO = 2.4; //dioritic gneiss
        //parameters for lower crust gabbroic rock: diabase
        double N_LC_DIAB = 3.04; //anorthite (plagioclase end member of diabase); dry
        // upper mantle: dislocation creep flow law parameters
        double N_LM_OL = 3.0; //olivine

        double EP_UC_QUARTZ = 134.0; //quartzite
        double EP_UC_GRAN = 186.0; //granite
        double EP_LC_MGRAN = 445.0; //granulite
        double EP_LC_DIO = 212.0; //dioritic gneiss
        double EP_LC_DIAB = 276.0; //anorthite diabase
        double EP_LM_OL = 510.0; //olivine dry

        double ED_LM_OL = 535.0; //olivine dry
        double ED_LM_OL_NEW = 450.0; //olivine dry

        double AP_UC_QUARTZ = 6.0299999999999995e-24;
        double AP_UC_GRAN = 3.16e-26;
        double AP_LC_MGRAN = 8.83e-22;
        double AP_LC_DIO = 1.26e-16;
        double AP_LC_DIAB = 6.309999999999999e-20;
        double AP_LM_OL = 70e-15;

        double AD_LM_OL = 5.7e11;
        double AD_LM_OL_NEW = 1e6;

        double SD_LM_OL = 8.5e9;
        double SD_LM_OL_NEW = 15e9;

        double sductile = 99999;
        double epsilon = 0.1e-13;
        double slitho = 0.0;
        double sbrittle = 0.0;

        double tempAverage = 0.5 * (temperatureTop + temperatureBase);
        double P = calculateP(top, bottom);
        double rhoe = calculateDensity(top, bottom);
        double reflevel = 0.5 * (top + bottom);

        int rheoid = getRheoIdFromTable(top, bottom);

        slitho = P; // lithostatic pressure

        //check for crystalline crustal layers
        if (name.startsWith("KmUC")) {
            slitho = P; // lithostatic pressure
            // upper crust
            if (rheoid == 21) {
                double AP_UC = AP_UC_QUARTZ;
                double N_UC = N_UC_QUARTZ;
                double EP_UC = EP_UC_QUARTZ;
                sductile = (Math.pow((epsilon / AP_UC), (1.0 / N_UC))
                        * Math.exp(EP_UC / (N_UC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
            if (rheoid == 22) {
                double AP_UC = AP_UC_GRAN;
                double N_UC = N_UC_GRAN;
                double EP_UC = EP_UC_GRAN;
                sductile = (Math.pow((epsilon / AP_UC), (1.0 / N_UC))
                        * Math.exp(EP_UC / (N_UC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }

        }

        if (name.startsWith("KmLC")) {
            slitho = P; // lithostatic pressure
            // middle crust
            if (rheoid == 31) {
                double AP_LC = AP_LC_MGRAN;
                double N_LC = N_LC_MGRAN;
                double EP_LC = EP_LC_MGRAN;
                sductile = (Math.pow((epsilon / AP_LC), (1.0 / N_LC))
                        * Math.exp(EP_LC / (N_LC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }

            if (rheoid == 32) {
                double AP_LC = AP_LC_DIO;
                double N_LC = N_LC_DIO;
                double EP_LC = EP_LC_DIO;
                sductile = (Math.pow((epsilon / AP_LC), (1.0 / N_LC))
                        * Math.exp(EP_LC / (N_LC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
            if (rheoid == 33) {
                double AP_LC = AP_LC_DIAB;
                double N_LC = N_LC_DIAB;
                double EP_LC = EP_LC_DIAB;

                sductile = (Math.pow((epsilon / AP_LC), (1.0 / N_LC))
                        * Math.exp(EP_LC / (N_LC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
        }

        if (name.startsWith("KmLM")) {
            // lithosphere
            slitho = P; // lithostatic pressure
            // dislocation creep of olivine
            double ma = (Math.pow((epsilon / AP_LM_OL), (1.0 / N_LM_OL))
                    * Math.exp(EP_LM_OL / (N_LM_OL * RGAS * (tempAverage + 273.0)))) / 1000000;
            // low temperature plasticity of olivine
            double madorn = 0.0;
            if (tempAverage < 846.3) {
                madorn = (SD_LM_OL_NEW * Math.pow((1 - Math.sqrt(
                        -(((RGAS * (tempAverage + 273.0)) / ED_LM_OL_NEW) * (Math.log(epsilon / AD_LM_OL_NEW))))), 2)) / 1000000;
            } else {
                madorn = 0.0;

            }
            double mamin = Math.min(ma, madorn);
            if (mamin < 0.0) {
                mamin = 0.0;
            }

            sductile = mamin;
        }

        sbrittle = slitho * (1 - Lambda) * FCSS;
        double Pss = Math.min(sbrittle, sductile);
        return Pss;
    }

    /**
     * Same structure as calculateStrengthSS with friction coefficient 0.75, so the brittle limit
     * is 0.45 P. Example: P 100 gives 45, which is below the 76.0 quartzite creep value at 300
     * degrees.
     */
    public double calculateStrengthEX(double top, double bottom, double temperatureTop, double temperatureBase) {

        double RGAS = 0.0083144621;
        // crustal environment for calculating strength values
        double Lambda = 0.4; // pore pressure ratio (normally hydrostatic)
        double FCE = 0.75; //friction coefficient for upper/middle crust under extension

        // upper crust: dislocation creep flow law parameters
        double N_UC_QUARTZ = 2.72;
        double N_UC_GRAN = 3.3;
        //parameters for middle crust: phase transitions into granulite / eclogite
        double N_LC_MGRAN = 4.2; //granulite
        double N_LC_DIO = 2.4; //dioritic gneiss
        //parameters for lower crust gabbroic rock: diabase
        double N_LC_DIAB = 3.04; //anorthite (plagioclase end member of diabase); dry
        // upper mantle: dislocation creep flow law parameters
        double N_LM_OL = 3.0; //olivine

        double EP_UC_QUARTZ = 134.0; //quartzite
        double EP_UC_GRAN = 186.0; //granite
        double EP_LC_MGRAN = 445.0; //granulite
        double EP_LC_DIO = 212.0; //dioritic gneiss
        double EP_LC_DIAB = 276.0; //anorthite diabase
        double EP_LM_OL = 510.0; //olivine dry

        double ED_LM_OL = 535.0; //olivine dry
        double ED_LM_OL_NEW = 450.0; //olivine dry

        double AP_UC_QUARTZ = 6.0299999999999995e-24;
        double AP_UC_GRAN = 3.16e-26;
        double AP_LC_MGRAN = 8.83e-22;
        double AP_LC_DIO = 1.26e-16;
        double AP_LC_DIAB = 6.309999999999999e-20;
        double AP_LM_OL = 70e-15;

        double AD_LM_OL = 5.7e11;
        double AD_LM_OL_NEW = 1e6;

        double SD_LM_OL = 8.5e9;
        double SD_LM_OL_NEW = 15e9;

        double sductile = 99999;
        double epsilon = 0.1e-13;
        double slitho = 0.0;
        double sbrittle = 0.0;

        double tempAverage = 0.5 * (temperatureTop + temperatureBase);
        double P = calculateP(top, bottom);
        double rhoe = calculateDensity(top, bottom);
        double reflevel = 0.5 * (top + bottom);

        int rheoid = getRheoIdFromTable(top, bottom);

        slitho = P; // lithostatic pressure

        //check for crystalline crustal layers
        if (name.startsWith("KmUC")) {
            slitho = P; // lithostatic pressure
            // upper crust
            if (rheoid == 21) {
                double AP_UC = AP_UC_QUARTZ;
                double N_UC = N_UC_QUARTZ;
                double EP_UC = EP_UC_QUARTZ;
                sductile = (Math.pow((epsilon / AP_UC), (1.0 / N_UC))
                        * Math.exp(EP_UC / (N_UC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
            if (rheoid == 22) {
                double AP_UC = AP_UC_GRAN;
                double N_UC = N_UC_GRAN;
                double EP_UC = EP_UC_GRAN;
                sductile = (Math.pow((epsilon / AP_UC), (1.0 / N_UC))
                        * Math.exp(EP_UC / (N_UC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }

        }

        if (name.startsWith("KmLC")) {
            slitho = P; // lithostatic pressure
            // middle crust
            if (rheoid == 31) {
                double AP_LC = AP_LC_MGRAN;
                double N_LC = N_LC_MGRAN;
                double EP_LC = EP_LC_MGRAN;
                sductile = (Math.pow((epsilon / AP_LC), (1.0 / N_LC))
                        * Math.exp(EP_LC / (N_LC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }

            if (rheoid == 32) {
                double AP_LC = AP_LC_DIO;
                double N_LC = N_LC_DIO;
                double EP_LC = EP_LC_DIO;
                sductile = (Math.pow((epsilon / AP_LC), (1.0 / N_LC))
                        * Math.exp(EP_LC / (N_LC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
            if (rheoid == 33) {
                double AP_LC = AP_LC_DIAB;
                double N_LC = N_LC_DIAB;
                double EP_LC = EP_LC_DIAB;

                sductile = (Math.pow((epsilon / AP_LC), (1.0 / N_LC))
                        * Math.exp(EP_LC / (N_LC * RGAS * (tempAverage + 273.0)))) / 1000000;
            }
        }

        if (name.startsWith("KmLM")) {
            // lithosphere
            slitho = P; // lithostatic pressure
            // dislocation creep of olivine
            double ma = (Math.pow((epsilon / AP_LM_OL), (1.0 / N_LM_OL))
                    * Math.exp(EP_LM_OL / (N_LM_OL * RGAS * (tempAverage + 273.0)))) / 1000000;
            // low temperature plasticity of olivine
            double madorn = 0.0;
            if (tempAverage < 846.3) {
                madorn = (SD_LM_OL_NEW * Math.pow((1 - Math.sqrt(
                        -(((RGAS * (tempAverage + 273.0)) / ED_LM_OL_NEW) * (Math.log(epsilon / AD_LM_OL_NEW))))), 2)) / 1000000;
            } else {
                madorn = 0.0;

            }
            double mamin = Math.min(ma, madorn);
            if (mamin < 0.0) {
                mamin = 0.0;
            }

            sductile = mamin;
        }

        sbrittle = slitho * (1 - Lambda) * FCE;
        double Pex = Math.min(sbrittle, sductile);
        return Pex;
    }

    /**
     * The depth arguments are not read. Ids 21 to 23 and 31 to 33 are the values the strength
     * methods test for.
     */
    public int getRheoIdFromTable(double top, double bottom) {

        int rheoid = RHEOID;

        return rheoid;
    }

}
