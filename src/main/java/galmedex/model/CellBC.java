package galmedex.model;

// This class gathers all boundary conditions with respect to a certain cell
public class CellBC {
	
	ModelBC types[] = null;
	
	
	public CellBC()
	{
		// One slot per ModelBC type constant, so types 0 through 9 fit.
		types = new ModelBC[10];
	}
	
	//this method collects boundaryconditions put into celledge for the certain component
	public void addModelBC(ModelBC p)
	{
		// A later condition of the same type replaces the earlier one in this cell.
		types[p.type] = p;
	}

	public ModelBC[] getTypes() {
		return types;
	}
	
	
	
}
