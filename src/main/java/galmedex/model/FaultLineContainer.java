/*
 * Ordered fault list where each added line's id is its index at insertion (0, 1, 2...);
 * initializeFaults hands each line to the grid in that order.
 */
package galmedex.model;

import galmedex.model.model2d.Grid2Dregular;

import java.util.Vector;

public class FaultLineContainer extends Vector {

	public FaultLine getFaultLine(int i)
	{
		return (FaultLine)this.get(i);
	}
	
	public void addFaultLine(FaultLine p)
	{
		p.setId(this.size());
		this.add(p);
	}
	
	public static void main(String args[])
	{
		
	}
	
	public void initializeFaults(Grid2Dregular g)
	{
		for (int i=0;i<size();i++)
		{
			getFaultLine(i).initializeFault(g);
		}
	}
	
}
