package galmedex.model.model2d;

import galmedex.model.CellBC;
import galmedex.model.ModelBC;
import galmedex.model.ModelComponent;
import galmedex.model.ModelComponentContainer;
import galmedex.model.WellPerforation;

import tno.geoenergy.data.Grid;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Regular 2D grid of nx by ny cells of dx by dy, with cell nodes at orx+i*dx, ory+j*dy and a
 * uniform thickness dz.
 */
public class Grid2Dregular extends Grid2D {

	/** fault id per cell, -1 where no fault line crosses the cell */
	protected int[][] faultid = null;

	public Grid2Dregular(ModelComponentContainer gp, double starttime, double orx, double ory,
			int nx, int ny, double dx, double dy, double dz) {
		super(gp, starttime, orx, ory, nx, ny);
		// one layer of cells, dz thick
		this.nz = 1;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}

	/** the boundary conditions of component mc per cell; cells without one stay null */
	public CellBC[][] getBC(ModelComponent mc) {
		CellBC[][] r = new CellBC[nx][ny];
		for (int i = 0; i < mc.getBcContainer().size(); i++) {
			ModelBC mbc = mc.getBcContainer().getModelBoundaryCondition(i);
			mbc.convert2CellBC(r);
		}
		return r;
	}

	/** every component from its initial values property */
	public void initializeValues() {
		for (int i = 0; i < getGpContainer().size(); i++) {
			initializeValues(i, getGpContainer().getModelComponent(i).getInitialvalues());
		}
	}

	public void initializeBC() {
		for (int i = 0; i < getGpContainer().size(); i++) {
			initializeBCValues(i, getBC(getGpContainer().getModelComponent(i)));
		}
	}

	/**
	 * Allocates velx and vely; mode 0 fills them with the analytic streamline velocities of all
	 * well perforations, any other mode leaves them zero for the caller to fill.
	 */
	public void calculateVelfromWP(int mode) {
		velx = new double[nx][ny];
		vely = new double[nx][ny];
		if (mode == 0) {
			for (int iw = 0; iw < getWpContainer().size(); iw++) {
				WellPerforation wp = getWpContainer().getWellPerforation(iw);
				for (int i = 0; i < nx; i++) {
					for (int j = 0; j < ny; j++) {
						double[] v = wp.getStreamlineVelocity(orx + i * dx, ory + j * dy);
						velx[i][j] += v[0];
						vely[i][j] += v[1];
					}
				}
			}
		}
	}

	/** writes one component, present or initial values, as grid file fname+extension of format */
	public void output(int component, boolean initial, String fname, int format) {
		float unknown = (float) PropertyFactory.UNKNOWN;
		Grid grid = new Grid((float) orx, (float) ory, 0f, (float) dx, (float) dy, nx, ny, unknown);
		double[] v = initial ? inigeotherm : geotherm;
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				grid.values[i][j] = (float) v[getM3rkIndex(component, i, j)];
			}
		}
		grid.setFileName(fname + PropertyFactory.GRIDEXTENSION[format]);
		grid.setDataFormat(PropertyFactory.GRIDDATAFORMAT[format]);
		try {
			grid.write();
		} catch (Exception e) {
			throw new RuntimeException("Cannot write grid file " + fname, e);
		}
	}

	/**
	 * Marks the cells that the segment (x1,y1)-(x2,y2) passes through with fault id, sampling the
	 * segment at a quarter of the smaller cell size.
	 */
	public void initializeFault(double x1, double y1, double x2, double y2, int id) {
		if (faultid == null) {
			faultid = new int[nx][ny];
			for (int[] col : faultid) java.util.Arrays.fill(col, -1);
		}
		double len = Math.hypot(x2 - x1, y2 - y1);
		int nstep = 1 + (int) (4 * len / Math.min(dx, dy));
		for (int s = 0; s <= nstep; s++) {
			double f = (double) s / nstep;
			int i = (int) Math.round((x1 + f * (x2 - x1) - orx) / dx);
			int j = (int) Math.round((y1 + f * (y2 - y1) - ory) / dy);
			if (i >= 0 && i < nx && j >= 0 && j < ny) faultid[i][j] = id;
		}
	}

	public int[][] getFaultid() {
		return faultid;
	}
}
