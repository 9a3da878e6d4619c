/*
 * Stores a 3D cell property as a double array indexed [i][j][k] over a regular grid. Input is
 * attached first through setInputFromEclgrid or setInputFromGrdeclFile, which clear usegrid when
 * the source holds geometry only. initialize, reached through updateGeometry, then copies the
 * grid's dimensions, origin and spacing and fills the array from the input voxet or the default.
 * Voxets store cells as [k][j][i], so loading and exporting transpose the indices, and exports
 * write an unknown marker for cells that defined() rejects.
 */
package tno.geoenergy.properties;

import java.io.File;
import java.util.Arrays;

import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.rosim.RosimData;

public class Grid3DProperty extends Property
{
	/**
	 * Source voxet for the values; it is read only during initialize, so it must be set before
	 * updateGeometry runs.
	 */
	SmartVoxet input = null;
	boolean usegrid = false, geometryOnly = false;
	/**
	 * Indexed [i][j][k] and allocated by initialize; it stays null until then.
	 */
	double values[][][] = null;
	int nx, ny, nz;
	double orx, ory, orz;
	double dx, dy, dz;

	BaseModelGrid geometry = null;

	public Grid3DProperty(String name, String units, BaseModelGrid g, double defaultValue, boolean save)
	{
		super(name, units, g, defaultValue, save);
	}

	@Override
	public int getGeomType()
	{
		return PropertyFactory.IGRID3D;
	}

	@Override
	public void copyValuesFrom(Property property)
	{
		defaultvalue = property.defaultvalue;
		// Bounds come from this grid, and the source is read through getValue, so a plain Property
		// source fills every cell with its default.
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					getValues()[i][j][k] = property.getValue(i, j, k);
	}

	public void setInputFromEclgrid(EclipseGrid eclipseGrid, String propertyName)
	{
		setInputFromEclgrid(eclipseGrid, propertyName, 1.0);
	}

	public void setInputFromEclgrid(EclipseGrid eclipseGrid, String propertyName, double defaultValue)
	{
		setDefaultValue(defaultValue);
		setUsegrid(true);
		setGeometryOnly(false);
		// The input is replaced here; values are reloaded only when initialize runs again.
		input = new SmartVoxet(eclipseGrid, propertyName, "none", false);
		if (input.isGeometry_only())
			setUsegrid(false);
	}

	public void setInputFromGrdeclFile(String grdeclFilePath)
	{
		setInputFromGrdeclFile(grdeclFilePath, 1.0);
	}

	public void setInputFromGrdeclFile(String grdeclFilePath, double defaultValue)
	{
		setDefaultValue(defaultValue);
		setUsegrid(true);
		setGeometryOnly(false);
		input = new SmartVoxet(grdeclFilePath, new File(grdeclFilePath).getName(), false);
		if (input.isGeometry_only())
			setUsegrid(false);
	}

	@Override
	public void initialize()
	{
		geometry = geom;  // set by updateGeometry before initialize is called
		if (geometry != null)
		{
			nx = geometry.getNx();
			ny = geometry.getNy();
			nz = geometry.getNz();
			orx = geometry.getOrx();
			ory = geometry.getOry();
			orz = geometry.getOrz();
			dx = geometry.getDx();
			dy = geometry.getDy();
			dz = geometry.getDz();
			if (RosimData.consoleOutput)
				System.out.println(getName());
			// A fresh array is allocated on each call, so earlier edits made through setValue are
			// discarded.
			values = new double[nx][ny][nz];

			if (usegrid && input != null)
			{
				if (input.getVoxet() != null)
				{
					// The input's unknown marker is taken over, so defined() tests cells against
					// the marker of the loaded voxet.
					unknown = input.getVoxet().getUnknown();
					if (RosimData.consoleOutput)
						System.out.println(getName() + " has an input voxet " + input.getVoxet().getFileNamePath());
					// The voxet is read at [k][j][i], so it must span at least nx by ny by nz
					// cells.
					for (int i = 0; i < nx; i++)
						for (int j = 0; j < ny; j++)
							for (int k = 0; k < nz; k++)
								values[i][j][k] = input.getVoxet().getValues()[k][j][i];
				}
				else
				{
					if (RosimData.consoleOutput)
						System.out.println("warning " + getName() + " has no  input voxet , setting to defaultvalue : " + defaultvalue);
					setValue(defaultvalue);
				}
			}
			else
				setValue(defaultvalue);
		}
	}

	public double[][][] getValues()
	{
		return values;
	}

	public void setValues(double[][][] values)
	{
		this.values = values;
	}

	public void setValue(double value)
	{
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					values[i][j][k] = value;
	}

	@Override
	public double getValue(int i, int j, int k)  // actual grid indices
	{
		return values[i][j][k];
	}

	@Override
	public double getValue(double x, double y, double z)  // coordinates
	{
		// get the indices for grid arrays
		int i = (int) ((x - orx) / dx);  // i-direction (aligned with x)
		i = Math.max(0, Math.min(i, nx - 1));
		int j = (int) ((y - ory) / dy);  // j-direction (aligned with y)
		j = Math.max(0, Math.min(j, ny - 1));
		int k = (int) ((z - orz) / dz);  // k-direction (aligned with z)
		k = Math.max(0, Math.min(k, nz - 1));
		// return property value at current (x, y, z)
		return values[i][j][k];
	}

	@Override
	public void setValue(int ii, int jj, int kk, double d)  // actual grid indices
	{
		values[ii][jj][kk] = d;
	}

	/************************************
	 * exports a property as a voxet
	 * 
	 * @return
	 ************************************/
	public Voxet getVoxetValues(BaseModelGrid m)
	{
		Voxet v = new Voxet();
		dx = m.getDx();
		dy = m.getDy();
		dz = m.getDz();
		orx = m.getOrx();
		ory = m.getOry();
		orz = m.getOrz();
		v.setDx((float) dx);
		v.setDy((float) dy);
		v.setDz((float) dz);
		v.setNx(nx);
		v.setNy(ny);
		v.setNz(nz);
		v.setOriginx((float) orx);
		v.setOriginy((float) ory);
		v.setOriginz((float) orz);
		v.setUnknown(99999.0f);
		v.setPropName(getName());
		// The array is laid out as [z][y][x], with nx, ny and nz from this property and spacing
		// and origin from m.
		float[][][] newvalues = new float[v.getNz()][v.getNy()][v.getNx()];
		v.setValues(newvalues);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					if (defined(values[i][j][k]))
						v.getValues()[k][j][i] = (float) values[i][j][k];
					else
						v.getValues()[k][j][i] = v.getUnknown();
		return v;
	}

	/************************************
	 * get a single voxet value, or the default value if no grid is used
	 * 
	 * @param i
	 * @param j
	 * @param k
	 * @return
	 ************************************/
	public float getVoxetValue(int i, int j, int k, int nx, int ny, int nz)
	{
		if (!usegrid)  // or is only a geometry
			return (float) getDefaultValue();
		return getInput().getVoxet().getValues()[k][j][i];
	}

	/************************************
	 * get 2D grid slice at k
	 * 
	 * @param k
	 * @return
	 ************************************/
	public SmartGrid getGridValues(int k)
	{
		SmartGrid grid = new SmartGrid();
		// Indexed [i][j] for layer k; k must lie in 0..nz-1.
		grid.values = new float[nx][ny];
		grid.originx = (float) orx;
		grid.originy = (float) ory;
		grid.dx = (float) dx;
		grid.dy = (float) dy;
		grid.nx = nx;
		grid.ny = ny;
		grid.unknown = (float) unknown;
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				if (defined(values[i][j][k]))
					grid.values[i][j] = (float) values[i][j][k];
				else
					grid.values[i][j] = grid.unknown;

		grid.m_Grid.originx = grid.originx;
		grid.m_Grid.originy = grid.originy;
		grid.m_Grid.dx = grid.dx;
		grid.m_Grid.dy = grid.dy;
		grid.m_Grid.nx = grid.nx;
		grid.m_Grid.ny = grid.ny;
		grid.m_Grid.unknown = grid.unknown;
		// The inner grid shares the same array object, so writing to either grid changes both.
		grid.m_Grid.values = grid.values;

		return grid;
	}

	/************************************
	 * get 2D grid slice at j from axial grid, fixed one meter spacing in x direction
	 * 
	 * @param j
	 * @return
	 ************************************/
	public SmartGrid getGridValuesAxi(int j, double[] axisumdx, int aquiferstopcell)
	{
		j = 0;
		int ngridx = 200;
		double deltax = 1.0;
		// Column i of the slice reads axial cell idx[i], e.g. 200 one-metre columns.
		int[] idx = findGridIndex(axisumdx, ngridx, deltax);

		SmartGrid grid = new SmartGrid();
		// The depth range covers the cells down to aquiferstopcell plus 50 m, e.g. dz=10 and
		// aquiferstopcell=20 give 250 m and nzVisual=25, which must not exceed nz.
		double zVisualRange = (aquiferstopcell * dz) + 50.0;  // 50 meter overshoot in depth
		int nzVisual = (int) (zVisualRange / dz);
		grid.values = new float[ngridx][nzVisual];
		grid.originx = (float) orx;
		// The origin is shifted down by the full visual depth so that the flipped rows sit below
		// orz.
		grid.originy = (float) (orz - (nzVisual * dz));
		grid.dx = (float) deltax;
		grid.dy = (float) dz;
		grid.nx = ngridx;
		grid.ny = nzVisual;
		grid.unknown = (float) unknown;
		for (int i = 0; i < ngridx; i++)
			for (int k = 0; k < nzVisual; k++)
				if (defined(values[idx[i]][j][nzVisual - 1 - k]))
					grid.values[i][k] = (float) values[idx[i]][j][nzVisual - 1 - k];  // top is 0 so flip it vertically
				else
					grid.values[i][k] = grid.unknown;

		grid.m_Grid.originx = grid.originx;
		grid.m_Grid.originy = grid.originy;
		grid.m_Grid.dx = grid.dx;
		grid.m_Grid.dy = grid.dy;
		grid.m_Grid.nx = grid.nx;
		grid.m_Grid.ny = grid.ny;
		grid.m_Grid.unknown = grid.unknown;
		grid.m_Grid.values = grid.values;

		return grid;
	}

	// maps regularly spaced x positions to the axial grid cells
	public int[] findGridIndex(double[] axisumdelr, int xgrids, double dx)
	{
		int rlength = axisumdelr.length;
		int[] idx = new int[xgrids];
		double[] xcoords = new double[xgrids];
		// Sample points sit at cell centres, halfdx + i*dx, e.g. 0.5, 1.5, 2.5 for dx=1.
		double halfdx = dx / 2.0;

		for (int i = 0; i < xgrids; i++)
		{
			if (i == 0)
				xcoords[i] = halfdx;
			else
				xcoords[i] = halfdx + (i * dx);
		}

		for (int i = 0; i < xgrids; i++)
		{
			for (int j = 0; j < rlength; j++)
			{
				// For each later point, idx takes the first j whose cumulative radius exceeds the
				// point, e.g. axisumdelr {2,5,10}: x=1.5 gives 0 and x=2.5 gives 1; a point beyond
				// the last radius keeps 0.
				if (i == 0)
					idx[i] = 0;
				else
					if (xcoords[i] < axisumdelr[j])
					{
						idx[i] = j;
						break;
					}
			}
		}

		System.out.println("Array axisumdelr      (size " + axisumdelr.length + ") is: " + Arrays.toString(axisumdelr));
		System.out.println("Array xcoords         (size " + xcoords.length + ") is: " + Arrays.toString(xcoords));
		System.out.println("Array idx             (size " + idx.length + ") is: " + Arrays.toString(idx));

		return idx;
	}

	@Override
	public SmartVoxet getInput()
	{
		return input;
	}

	public void setInput(SmartVoxet input)
	{
		this.input = input;
	}

	public boolean isUsegrid()
	{
		return usegrid;
	}

	public void setUsegrid(boolean usegrid)
	{
		this.usegrid = usegrid;
	}

	public boolean isGeometryOnly()
	{
		return geometryOnly;
	}

	public void setGeometryOnly(boolean geometryOnly)
	{
		this.geometryOnly = geometryOnly;
	}
}
