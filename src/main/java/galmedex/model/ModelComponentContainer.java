package galmedex.model;

import java.util.Vector;

public class ModelComponentContainer extends Vector {

	public ModelComponentContainer() {
		super();
	}

	/**
	 * Casts the raw element, so only ModelComponent objects may be stored here.
	 */
	public ModelComponent getModelComponent(int i)
	{
		return (ModelComponent)get(i);
	}

	public void sort() {
		   // ModelComponent has no natural order, and the position is the component index used by
		   // getModelComponent, so the components keep the order in which they were added.
	}

	public int getNcomponents()
	{
		return this.size();
	}
	
	
}
