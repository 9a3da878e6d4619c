package properties;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

/**
 * A project's own copies of the properties that change during a run (time step unit,
 * permeability multipliers, active cells), so that several projects do not share the global
 * AquiferProperties entries.
 */
public class DynamicProperties {

	private static int count=0;

	public Property timeStepUnitProp, permMultiplierProp, actnumProp, actnumflowProp;

	/** copies the global properties, with their geometry and present values, under new names */
	public DynamicProperties() {
		String s=" "+(++count);
		timeStepUnitProp=PropertyFactory.getProperty(AquiferProperties.ITIMESTEPUNIT).copy("time step unit"+s);
		permMultiplierProp=PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).copy("permeability multipliers"+s);
		actnumProp=PropertyFactory.getProperty(AquiferProperties.IACTNUM).copy("active cells"+s);
		actnumflowProp=PropertyFactory.getProperty(AquiferProperties.IACTNUMFLOW).copy("active flow cells"+s);
	}
}
