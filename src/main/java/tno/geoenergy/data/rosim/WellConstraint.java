package tno.geoenergy.data.rosim;

import java.io.Serializable;

/**
 * Objects of the class WellConstraint contain the relevant constraints,
 * depending on the flow type,temperature of the injection fluid.
 *
 */
public class WellConstraint implements Serializable {
	private static final long serialVersionUID = 1L;
	// Immutable, doesn't change after construction
	public final double maxRate;
	/**
	 * A single field holds either a minimum or a maximum bottom-hole pressure. This class does not
	 * record which bound applies.
	 */
	public final double minOrMaxBhp;
	public final double injTemperature;

	/**
	 * @param maxRate target rate for the specific valve
	 * @param minOrMaxBhp      bhp constraint for the specific valve
	 * @param injTemperature   temperature of the injection fluid (for injectors
	 *                         only)
	 */
	public WellConstraint(double maxRate, double minOrMaxBhp, double injTemperature) {
		this.maxRate = maxRate;
		this.minOrMaxBhp = minOrMaxBhp;
		this.injTemperature = injTemperature;
	}
}
