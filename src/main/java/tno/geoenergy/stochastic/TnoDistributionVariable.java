package tno.geoenergy.stochastic;

import java.util.Random;

/**
 * A probability distribution that a stochastic variable draws its realisations from.
 */
public abstract class TnoDistributionVariable {

	protected Random random = new Random();

	/**
	 * Draws n independent samples.
	 */
	public abstract double[] generateSamples(int n);
}
