/*
 * Keeps a per-well property's values as text, one per well, filled from numeric or text well
 * properties; removeWell drops one well's entry.
 */
package tno.geoenergy.properties.guicomponents;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.WellProperty;
import tno.geoenergy.properties.WellStringProperty;

/**
 * State of a per-well property: one text value per well.
 */
public class GuiWellProperty extends GuiProperty {

	public String[] value = new String[0];

	public GuiWellProperty() {
	}

	public GuiWellProperty(Property p) {
		super(p);
		value = wellValues(p);
	}

	private static String[] wellValues(Property p) {
		if (p instanceof WellProperty) {
			double[] v = ((WellProperty) p).getValues();
			String[] s = new String[v.length];
			for (int i = 0; i < v.length; i++)
				s[i] = Double.toString(v[i]);
			return s;
		}
		// Cloned, so editing this array leaves the property's own array unchanged.
		if (p instanceof WellStringProperty)
			return ((WellStringProperty) p).getValues().clone();
		// Any other kind of property gives no wells.
		return new String[0];
	}

	@Override
	public void updateValuesFromProperty(Property p) {
		super.updateValuesFromProperty(p);
		value = wellValues(p);
	}

	public void setEnabled(Boolean b, int well) {
	}

	/** drops the value of one well; later wells move down one index */
	public void removeWell(int well) {
		// well must lie in 0..value.length-1; with {a, b, c} and well 1 the result is {a, c}.
		String[] v = new String[value.length - 1];
		System.arraycopy(value, 0, v, 0, well);
		System.arraycopy(value, well + 1, v, well, value.length - well - 1);
		value = v;
	}
}
