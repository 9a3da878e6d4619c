package tno.geoenergy.stochastic;

/**
 * Base of the stochastic quantities: a name, its units, a type id, and how values are shown
 * (a unit factor and the number of decimals).
 */
public class TnoStochasticObject {

	protected String name = "";
	protected String units = "-";
	protected int idType = 0;
	/** values are multiplied by this factor in format */
	protected double unitFactor = 1.0;
	/** number of decimals kept by format; a negative number keeps all */
	protected int round = -1;

	public TnoStochasticObject() {
	}

	public TnoStochasticObject(String name, String units, int idType) {
		this.name = name;
		this.units = units;
		this.idType = idType;
	}

	/**
	 * Applies the unit factor and rounds to round decimals, e.g. 1234.567 with factor 0.001 and
	 * round 2 gives 1.23.
	 */
	public double format(double v) {
		double f = v * unitFactor;
		if (round < 0 || Double.isNaN(f) || Double.isInfinite(f))
			return f;
		return java.math.BigDecimal.valueOf(f).setScale(round, java.math.RoundingMode.HALF_UP).doubleValue();
	}
}
