/*
 * Keeps a fracture property's values as text, one per fracture, for its widget.
 */
package tno.geoenergy.properties.guicomponents;

import tno.geoenergy.properties.FracProperty;
import tno.geoenergy.properties.Property;

/**
 * State of a fracture property: one text value per fracture.
 */
public class GuiFracProperty extends GuiProperty {

	public String[] value = new String[0];

	public GuiFracProperty(Property p) {
		super(p);
		// Runs after super so that the field initializer does not reset the texts; a property that
		// is not a FracProperty leaves value empty.
		updateValues(p);
	}

	private void updateValues(Property p) {
		if (p instanceof FracProperty) {
			double[] v = ((FracProperty) p).getValues();
			value = new String[v.length];
			for (int i = 0; i < v.length; i++)
				value[i] = Double.toString(v[i]);
		}
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		updateValues(p);
	}
}
