package tno.geoenergy;

/**
 * Properties of formation water (NaCl brine) from published correlations.
 * <p>
 * Inputs are pressure, temperature in deg C and salinity. By default pressure is in Pa, salinity a
 * mass fraction (kg NaCl per kg brine) and viscosity is returned in Pa.s; the static flags switch
 * to bar, ppm and cP. The flags are global: they hold for every caller until they are reset.
 * <ul>
 * <li>Density: Batzle and Wang (1992), Seismic properties of pore fluids, Geophysics 57(11).</li>
 * <li>Viscosity: Batzle and Wang (1992), or with {@link #useKestinCorrelation} Kestin, Khalifa and
 * Correia (1981), J. Phys. Chem. Ref. Data 10(1), 71-87.</li>
 * <li>Heat capacity: Jamieson et al. (1969) as given by Sharqawy, Lienhard and Zubair (2010),
 * Desalination and Water Treatment 16, 354-380.</li>
 * <li>Mixed lithology conductivity: geometric mean of water and rock conductivity.</li>
 * </ul>
 */
public class TnoWaterProperties {

	/** true: pressure input in bar, false: in Pa */
	public static boolean presInputInBar = false;
	/** true: salinity input in ppm, false: as mass fraction [kg/kg] */
	public static boolean salinityInputInPpm = false;
	/** true: viscosity output in cP, false: in Pa.s */
	public static boolean viscosityOutputInCp = false;
	/** true: viscosity after Kestin et al. (1981), false: after Batzle and Wang (1992) */
	public static boolean useKestinCorrelation = false;

	private static final double MOLAR_MASS_NACL = 58.44; // g/mol

	/** pressure in MPa from the input unit */
	private static double toMPa(double p) {
		return presInputInBar ? p * 0.1 : p * 1.0e-6;
	}

	/** salinity as mass fraction from the input unit */
	private static double toMassFraction(double s) {
		return salinityInputInPpm ? s * 1.0e-6 : s;
	}

	/**
	 * Brine density [kg/m3] after Batzle and Wang (1992), eq. 27a and 27b.
	 * @param p pressure (Pa, or bar with presInputInBar)
	 * @param tC temperature [deg C]
	 * @param s salinity (mass fraction, or ppm with salinityInputInPpm)
	 */
	public static double Density(double p, double tC, double s) {
		double P = toMPa(p);
		double S = toMassFraction(s);
		double T = tC;
		double rhoW = 1 + 1.0e-6 * (-80 * T - 3.3 * T * T + 0.00175 * T * T * T + 489 * P - 2 * T * P
				+ 0.016 * T * T * P - 1.3e-5 * T * T * T * P - 0.333 * P * P - 0.002 * T * P * P);
		double rhoB = rhoW + S * (0.668 + 0.44 * S + 1.0e-6 * (300 * P - 2400 * P * S
				+ T * (80 + 3 * T - 3300 * S - 13 * P + 47 * P * S)));
		return rhoB * 1000.0; // g/cm3 -> kg/m3
	}

	/**
	 * Brine viscosity, Pa.s (or cP with viscosityOutputInCp). Batzle and Wang (1992) eq. 32 has
	 * no pressure term; Kestin et al. (1981) is used when useKestinCorrelation is set.
	 * @param p pressure (Pa, or bar with presInputInBar)
	 * @param tC temperature [deg C]
	 * @param s salinity (mass fraction, or ppm with salinityInputInPpm)
	 */
	public static double Viscosity(double p, double tC, double s) {
		double S = toMassFraction(s);
		double viscCp;
		if (useKestinCorrelation) {
			viscCp = viscosityKestin(toMPa(p), tC, S);
		} else {
			double T = tC;
			double e = 0.42 * Math.pow(Math.pow(S, 0.8) - 0.17, 2) + 0.045;
			viscCp = 0.1 + 0.333 * S + (1.65 + 91.9 * S * S * S) * Math.exp(-e * Math.pow(T, 0.8));
		}
		return viscosityOutputInCp ? viscCp : viscCp * 1.0e-3;
	}

	/**
	 * Kestin, Khalifa and Correia (1981) viscosity [cP] of NaCl solutions, P in MPa, T in deg C,
	 * S mass fraction. The fit covers 20-150 deg C, 0.1-35 MPa and 0-6 mol/kg; its pure-water part
	 * also holds down to 0 deg C. Inputs are limited to 0-150 deg C, 0.1-35 MPa and 0-6 mol/kg.
	 */
	private static double viscosityKestin(double P, double tC, double S) {
		double T = Math.min(Math.max(tC, 0.0), 150.0);
		double pGPa = Math.min(Math.max(P, 0.1), 35.0) * 1.0e-3;
		double m = 1000.0 * S / (MOLAR_MASS_NACL * (1.0 - S)); // molality [mol/kg water]
		m = Math.min(Math.max(m, 0.0), 6.0);

		// pure water at 0.1 MPa relative to 20 deg C (1002 microPa.s)
		double[] a = { 1.2378, -1.303e-3, 3.06e-6, 2.55e-8 };
		double sum = 0.0;
		double dT = 20.0 - T;
		double pow = 1.0;
		for (int i = 0; i < a.length; i++) {
			pow *= dT;
			sum += a[i] * pow;
		}
		double logRelWater = sum / (96.0 + T);
		double viscWater0 = 1.002 * Math.pow(10.0, logRelWater);

		// salt effect at 0.1 MPa
		double A = 3.324e-2 * m + 3.624e-3 * m * m - 1.879e-4 * m * m * m;
		double B = -3.96e-2 * m + 1.02e-2 * m * m - 7.02e-4 * m * m * m;
		double visc0 = viscWater0 * Math.pow(10.0, A + B * logRelWater);

		// pressure coefficient [1/GPa]
		double betaW = -1.297 + 5.74e-2 * T - 6.97e-4 * T * T + 4.47e-6 * T * T * T - 1.05e-8 * T * T * T * T;
		double betaSE = 0.545 + 2.8e-3 * T - betaW;
		double mSat = 6.044 + 2.8e-3 * T + 3.6e-5 * T * T;
		double mr = m / mSat;
		double betaStar = 2.5 * mr - 2.0 * mr * mr + 0.5 * mr * mr * mr;
		double beta = betaSE * betaStar + betaW;

		return visc0 * (1.0 + beta * pGPa);
	}

	/**
	 * Brine heat capacity [J/(kg K)] at constant pressure, after Jamieson et al. (1969), whatever the
	 * unit flags; no pressure term. The fit covers 0-180 deg C and 0-180 g/kg, to which the inputs are
	 * limited.
	 * @param p pressure (unused)
	 * @param tC temperature [deg C]
	 * @param s salinity (mass fraction, or ppm with salinityInputInPpm)
	 */
	public static double HeatCapacity(double p, double tC, double s) {
		double S = Math.min(Math.max(toMassFraction(s), 0.0), 0.18) * 1000.0; // g/kg
		double T = Math.min(Math.max(tC, 0.0), 180.0) + 273.15; // K
		double A = 5.328 - 9.76e-2 * S + 4.04e-4 * S * S;
		double B = -6.913e-3 + 7.351e-4 * S - 3.15e-6 * S * S;
		double C = 9.6e-6 - 1.927e-6 * S + 8.23e-9 * S * S;
		double D = 2.5e-9 + 1.666e-9 * S - 7.125e-12 * S * S;
		return 1000.0 * (A + B * T + C * T * T + D * T * T * T); // kJ -> J
	}

	/**
	 * Bulk conductivity [W/(m K)] of water-filled rock: geometric mean kw^phi * kr^(1-phi).
	 */
	public static double getMixedLithologyConductivity(double waterCond, double rockCond, double porosity) {
		return Math.pow(waterCond, porosity) * Math.pow(rockCond, 1.0 - porosity);
	}
}
