/*
 * Holds a regular 3D grid for a model with several components: the constructor fixes the origin
 * and cell counts and allocates a per-component value array, and velocity arrays are supplied from
 * outside along with a flag. The initializers fill the inherited flat arrays geotherm and
 * inigeotherm, using getM3rkIndex for addressing, from a constant, a property or boundary
 * conditions.
 */
package galmedex.model.model3d;

import galmedex.model.CellBC;
import galmedex.model.ModelBC;
import galmedex.model.ModelComponentContainer;
import galmedex.model.ModelGrid;
import galmedex.model.ModelRealisation;

import logging.Logger;

import tno.geoenergy.properties.Property;

public class Grid3D extends ModelGrid {

	protected double	values[][][][] = null;	// values per component and cell
	protected double	velx[][][] = null;
	protected double	vely[][][] = null;
	protected double	velz[][][] = null;
	protected boolean	useVelocities = false;

	private static Logger	logger = Logger.getLogger(Grid3D.class.getName());




	public Grid3D(ModelComponentContainer gp, double starttime,
			double orx, double ory, double orz, int nx, int ny, int nz) {
		super(gp, starttime);
		// When the node count exceeds the limit, only an error is logged. Origin, sizes and values
		// keep their defaults, and maxnodes below is computed from the sizes actually stored.
		if ((nx*ny*nz) > ModelRealisation.MAXNODES) {
			logger.error("nx*ny > " + ModelRealisation.MAXNODES);
		} else {
			this.orx = orx;
			this.ory = ory;
			this.orz = orz;
			this.nx = nx;
			this.ny = ny;
			this.nz = nz;
			this.values = new double[gp.getNcomponents()][nx][ny][nz];
		}
		maxnodes = gp.getNcomponents() * this.nx * this.ny * this.nz;
	}

	public double[][][][] getValues() {
		return values;
	}


	public double[][][] getVelz() {
		return velz;
	}

	public void setVelz(double[][][] velz) {
		this.velz = velz;
	}

	public double[][][] getVelx() {
		return velx;
	}

	public void setVelx(double[][][] velx) {
		this.velx = velx;
	}

	public double[][][] getVely() {
		return vely;
	}

	public void setVely(double[][][] vely) {
		this.vely = vely;
	}

	public boolean isUseVelocities() {
		return useVelocities;
	}

	public void setUseVelocities(boolean useVelocities) {
		this.useVelocities = useVelocities;
	}

	/**
	 * Writes the same value into both the current and the initial array, so each cell of this
	 * component starts with identical values in both.
	 */
	protected void initializeValues(int component, double value) {

		for (int i = 0; i < getNx(); i++) {
			for (int j = 0; j < getNy(); j++) {
				for (int k = 0; k < getNz(); k++) {

					geotherm[getM3rkIndex(component, i, j, k)] = value;
					inigeotherm[getM3rkIndex(component, i, j, k)] = value;
				}
			}
		}
		String testString = "testString";


	}

	/**
	 * Reads the property cell by cell at grid indices (i, j, k), so the property must cover at
	 * least nx by ny by nz cells.
	 */
	protected void initializeValues(int component, Property p) {

		for (int i = 0; i < getNx(); i++) {
			for (int j = 0; j < getNy(); j++) {
				for (int k = 0; k < getNz(); k++) {
					int n = getM3rkIndex(component, i, j, k);
					this.geotherm[n] = p.getValue(i, j, k);
					this.inigeotherm[n] = p.getValue(i, j, k);
				}
			}
		}
		String testString = "testString";
	}


	/**
	 * Cells that are null, or that have neither slot 0 nor slot 8 set, keep their earlier values.
	 */
	public void initializeBCValues(int component, CellBC[][][] cellBC) {

		for (int i = 0; i < getNx(); i++) {
			for (int j = 0; j < getNy(); j++) {
				for (int k = 0; k < getNz(); k++) {
					CellBC cbc = cellBC[i][j][k];
					if(cbc != null && cbc.getTypes()[0]!=null){
						ModelBC mbc = cbc.getTypes()[0];
						geotherm[getM3rkIndex(component, i, j, k)]	= mbc.getValue();
						inigeotherm[getM3rkIndex(component, i, j, k)]=mbc.getValue();
					}
					// Runs after the slot 0 check, so when both slots are set, the halved slot 8
					// value overwrites the slot 0 value.
					if(cbc != null && cbc.getTypes()[8]!=null){
						ModelBC mbc = cbc.getTypes()[8];
						geotherm[getM3rkIndex(component, i, j, k)]=mbc.getValue()/2;
						inigeotherm[getM3rkIndex(component, i, j, k)]=mbc.getValue()/2;
					}

				}
			}
		}
		String testString = "testString";
	}


	/**
	 * The result is 1-based, with j varying fastest, then i, then k, then component; e.g. nx=2,
	 * ny=3, nz=4, component 1, i=1, j=2, k=3 gives 24+18+3+2+1=48.
	 */
	public int getM3rkIndex(int component, int i, int j, int k) {
		return component * nx * ny * nz + k * nx * ny + i * ny + j+ 1;
	}






}
