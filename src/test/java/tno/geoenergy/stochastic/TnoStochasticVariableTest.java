/*
 * Builds a porosity variable from a triangular distribution and checks its sample statistics
 * against the closed-form values.
 */
package tno.geoenergy.stochastic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TnoStochasticVariableTest {

	@Test
	void drawsFromTheTriangularDistribution() {
		// The sample count is static and is read by buildRealisations, so it must be set before
		// that call.
		TnoRunControl.numSamples = 20000;
		TnoStochasticVariable v = new TnoStochasticVariable("porosity", "%", 0, 100.0, 1);
		v.setDistribution(new TnoDistributionVarTriangular(0.1, 0.2, 0.4));
		v.buildRealisations();

		assertEquals(20000, v.size());
		assertTrue(v.calcMin() >= 0.1 && v.calcMax() <= 0.4);
		// mean (0.1+0.2+0.4)/3; median 0.4 - sqrt(0.5*0.3*0.2) = 0.2268
		assertEquals(0.7 / 3, v.calcMean(), 0.003);
		assertEquals(0.2268, v.calcMedian(), 0.004);
		// P90 lies below P10; format applies the unit factor and rounds to one decimal
		assertTrue(v.calcPValue(90) < v.calcPValue(10));
		// The unit factor 100 turns a median of 0.2268 into 22.68, which the format rounds to
		// 22.7.
		assertEquals(Math.round(v.calcMedian() * 1000) / 10.0, v.calcPValueForm(50), 1e-9);
	}
}
