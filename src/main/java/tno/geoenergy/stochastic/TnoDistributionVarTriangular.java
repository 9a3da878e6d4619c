package tno.geoenergy.stochastic;

/**
 * Triangular distribution between min and max with its peak at mode, sampled through the inverse
 * of its cumulative distribution.
 */
public class TnoDistributionVarTriangular extends TnoDistributionVariable {

	private double min;
	private double mode;
	private double max;

	public TnoDistributionVarTriangular(double min, double mode, double max) {
		this.min = min;
		this.mode = mode;
		this.max = max;
	}

	@Override
	public double[] generateSamples(int n) {
		double[] s = new double[n];
		for (int i = 0; i < n; i++)
			s[i] = inverseCdf(random.nextDouble());
		return s;
	}

	/**
	 * Value with cumulative probability u (0..1).
	 */
	private double inverseCdf(double u) {
		double range = max - min;
		if (range == 0)
			return min;
		double fc = (mode - min) / range;
		if (u < fc)
			return min + Math.sqrt(u * range * (mode - min));
		return max - Math.sqrt((1 - u) * range * (max - mode));
	}
}
