package tno.geoenergy.stochastic;

/**
 * Settings shared by a stochastic run.
 */
public class TnoRunControl {

	/** number of realisations a new TnoStochasticVariable(name, units, idType) draws */
	public static int numSamples = 1000;
}
