package tno.geoenergy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Expected values are the published correlations worked out by hand; the measured values they
 * approximate are given beside them.
 */
class TnoWaterPropertiesTest {

	@BeforeEach
	void defaultFlags() {
		TnoWaterProperties.presInputInBar = false;
		TnoWaterProperties.salinityInputInPpm = false;
		TnoWaterProperties.viscosityOutputInCp = false;
		TnoWaterProperties.useKestinCorrelation = false;
	}

	@Test
	void densityBatzleWangInPaAndMassFractionOrBarAndPpm() {
		// 20 degC, 0.1 MPa: fresh water 997.14 (measured 998.2), 10 wt% NaCl 1067.96 (measured 1070.7)
		assertEquals(997.14, TnoWaterProperties.Density(0.1e6, 20, 0), 0.01);
		assertEquals(1067.96, TnoWaterProperties.Density(0.1e6, 20, 0.1), 0.01);
		TnoWaterProperties.presInputInBar = true;
		TnoWaterProperties.salinityInputInPpm = true;
		assertEquals(1067.96, TnoWaterProperties.Density(1.0, 20, 100000), 0.01);
	}

	@Test
	void viscosityBatzleWangOrKestinInPasOrCp() {
		// Batzle & Wang, 80 degC fresh water: 0.3461 cP (measured 0.355), no pressure term
		assertEquals(0.3461e-3, TnoWaterProperties.Viscosity(20e6, 80, 0), 1e-7);
		TnoWaterProperties.viscosityOutputInCp = true;
		assertEquals(0.5218, TnoWaterProperties.Viscosity(20e6, 80, 0.1), 1e-4);

		TnoWaterProperties.useKestinCorrelation = true;
		// 1 mol/kg NaCl (mass fraction 58.44/1058.44) at 20 degC, 0.1 MPa: 1.0903 cP (Kestin's table 1.091)
		assertEquals(1.0903, TnoWaterProperties.Viscosity(0.1e6, 20, 58.44 / 1058.44), 1e-4);
		// fresh water at 20 degC, 30 MPa: 0.9902 cP, the pressure lowers it at low temperature
		assertEquals(0.9902, TnoWaterProperties.Viscosity(30e6, 20, 0), 1e-4);
		// outside the fit (290 degC) the 150 degC value holds: 0.1869 cP
		assertEquals(0.1869, TnoWaterProperties.Viscosity(20e6, 290, 0), 1e-4);
	}

	@Test
	void heatCapacityInJoulePerKgKelvinWithSalinityLimitedToTheFit() {
		// 20 degC: fresh water 4189.4 (measured 4182), seawater 35 g/kg 3998.9 (tabulated 3993)
		assertEquals(4189.4, TnoWaterProperties.HeatCapacity(0.1e6, 20, 0), 0.1);
		assertEquals(3998.9, TnoWaterProperties.HeatCapacity(0.1e6, 20, 0.035), 0.1);
		TnoWaterProperties.salinityInputInPpm = true;
		assertEquals(3438.4, TnoWaterProperties.HeatCapacity(200, 80, 348000), 0.1);
	}

	@Test
	void mixedLithologyConductivityIsGeometricMean() {
		// 0.6^0.2 * 3^0.8
		assertEquals(2.1743, TnoWaterProperties.getMixedLithologyConductivity(0.6, 3.0, 0.2), 1e-4);
	}
}
