package galmedex.model;

import tno.geoenergy.properties.Property;

//this class contains the Geothermal aquifer special properties
public class GAPropertiesTemp extends ModelComponent {

	
	/**
	 * Adds no fields of its own; only the model and initial properties are kept.
	 */
	public GAPropertiesTemp(Property pmodel, Property pinitial) {
		super(pmodel, pinitial);
		
	}
}
