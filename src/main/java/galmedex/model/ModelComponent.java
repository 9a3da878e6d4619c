/*
 * Bundles one modelled quantity: the modelled and initial property sets it is given, and its own
 * boundary-condition list, created empty in the constructor. The default is read from the initial
 * set but written to both, so the two agree after setDefaultvalue.
 */
package galmedex.model;

import tno.geoenergy.properties.Property;

//this class collects all component specific info
public class ModelComponent
{
	protected ModelBCContainer bcContainer = null; // keeps the boundaryconditions for this component (the injection/ production wells also)
	Property modeledvalues = null;
	Property initialvalues = null;
	public ModelComponent(Property pmodel, Property pinitial) {
		super();
		modeledvalues = pmodel;
		initialvalues = pinitial;
		bcContainer = new ModelBCContainer();
		
	}
	
	public Property getModeledvalues() {
		return modeledvalues;
	}
	public Property getInitialvalues() {
		return initialvalues;
	}
	
	public void addModelBoundaryCondition(ModelBC wp) {
		bcContainer.add(wp);

	}

	public ModelBCContainer getBcContainer() {
		return bcContainer;
	}
	/**
	 * Replaces the list; conditions added to the old list are no longer reached through this
	 * component.
	 */
	public void setBcContainer(ModelBCContainer bcContainer) {
		this.bcContainer = bcContainer;
	}
	
	public double getDefaultvalue() {
		return initialvalues.getDefaultValue();
	}

	public void setDefaultvalue(double defaultvalue) {
		this.initialvalues.setDefaultValue(defaultvalue);
		this.modeledvalues.setDefaultValue(defaultvalue);
	}
	
	
	
}
