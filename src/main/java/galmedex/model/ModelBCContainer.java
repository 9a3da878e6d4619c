/*
 * Raw Vector of boundary conditions; the getter casts the element at an index.
 */
package galmedex.model;

import java.util.Vector;

public class ModelBCContainer extends Vector {

	public ModelBCContainer() {
		super();
	}

	public ModelBC getModelBoundaryCondition(int i) {
		return (ModelBC) get(i);
	}

}
