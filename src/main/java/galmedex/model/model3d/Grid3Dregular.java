package galmedex.model.model3d;

import galmedex.model.CellBC;
import galmedex.model.ModelBC;
import galmedex.model.ModelComponent;
import galmedex.model.ModelComponentContainer;

/**
 * Regular 3D grid of nx by ny by nz cells of dx by dy by dz.
 */
public class Grid3Dregular extends Grid3D {

	public Grid3Dregular(ModelComponentContainer gp, double starttime, double orx, double ory,
			double orz, int nx, int ny, int nz, double dx, double dy, double dz) {
		super(gp, starttime, orx, ory, orz, nx, ny, nz);
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}

	/** the boundary conditions of component mc per cell [i][j][k]; cells without one stay null */
	public CellBC[][][] getBC(ModelComponent mc) {
		CellBC[][][] r = new CellBC[nx][ny][nz];
		for (int i = 0; i < mc.getBcContainer().size(); i++) {
			ModelBC mbc = mc.getBcContainer().getModelBoundaryCondition(i);
			mbc.convert3CellBC(r);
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
}
