/*
 * An ordered list of ModelParameter blocks, fetched by position through getModelParameter.
 */
package pcg.inversion;

import java.util.Vector;

public class ModelParameterData extends Vector<ModelParameter> {

	private static final long serialVersionUID = 1L;

	public ModelParameter getModelParameter(int i) {
		return get(i);
	}
}
