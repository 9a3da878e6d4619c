/*
 * Loads polygon vertices from a table file with Vert, X and Y columns and tests points against the
 * polygon with an even-odd crossing count.
 */
package tno.geoenergy.data;

import tno.geoenergy.tableutil.TableFD;

public class Polygon 
{
	int vert_id[];
	double vertex_x[];
	double vertex_y[];
	/**
	 * 
	 * @param filename
	 * containing vert_id, vertex_x and vertex_y
	 * 01	242518	594969
	 *	02	241575	594951
	 */
	public Polygon(String filename)
	{
		// A load failure is rethrown as IllegalArgumentException, so no polygon is built without
		// vertex arrays.
		try
		{
			loadData(filename);
		} 
		catch (Exception e)
		{
			throw new IllegalArgumentException("Cannot load polygon from " + filename, e);
		}
	}

	/**
	 * Leaves the vertex arrays unset, so isInside needs a polygon built from a file.
	 */
	public Polygon() 
	{
		
	}
	
	/**
	 * check if point is inside polygon
	 */
	public boolean isInside(double x,double y)
	{
	    boolean inside = false;
	    // j trails i by one vertex, starting at the last, so the edge from the last vertex back to
	    // the first is included.
	    for (int i = 0, j = vertex_x.length-1; i < vertex_x.length; j = i++)
	    {
	
	      // Counts the edges that straddle the point's y and cross the horizontal ray to its
	      // right; an odd count means inside. The straddle test also keeps the division from
	      // seeing two equal y values.
	      if (((vertex_y[i] > y) != (vertex_y[j] > y)) &&
	          (x < (vertex_x[j] - vertex_x[i]) * (y - vertex_y[i]) / (vertex_y[j] - vertex_y[i]) + vertex_x[i])) 
	      {
	        inside = !inside;
	      }
	    }
	    return inside;

	}
	private void loadData(String input) throws Exception
	{
		TableFD data=new TableFD(input);
		int[] v=null;
		double[] x=null;
		double[] y=null;
			try
			{
				v=data.parseInt("Vert", true);
				x=data.parseDouble("X", true);
				y=data.parseDouble("Y", true);
			} 
			catch (Exception e)
			{
				throw e;
			}
		int n=x.length;
		vert_id=new int[n];
		vertex_x=new double[n];
		vertex_y=new double[n];
		for(int i=0;i<n;i++)
		{
			vert_id[i]=v[i];
			vertex_x[i]=x[i];
			vertex_y[i]=y[i];
		}
	}
	
	public static void main(String[] args)
	{
		String poly="D:\\Projects\\ERP-Complexity\\groningen\\GRO_2015_V27\\modelrun_18052017\\Field.csv";
		double x[]={242518.,233802.};
		double y[]={594969.,596127.};
		Polygon p=new Polygon(poly);
		for(int i=0;i<x.length;i++)
		{
			System.out.println(p.isInside(x[i], y[i]));
		}
	}
}
