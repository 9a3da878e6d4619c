/*
 * Grid geometry for the model: cell counts, origin and cell sizes, uniform or per cell through
 * optional [i][j][k] arrays, plus a parallel set of axi-prefixed arrays for an axisymmetric model.
 * The axisymmetricmodel flag chooses which set getNx, getNy, getNz and getDx(i,j,k) read, so the
 * matching set must be filled before they are queried. It also carries an aquifer cell range, a
 * permeability fraction, a depth array and an optional EclipseGrid, and inherits time and
 * container state from ModelRealisation.
 */
package galmedex.model;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.properties.BaseModelGrid;

/**
 * This class describes the dimensions of the grid
 *
 */

public class ModelGrid extends ModelRealisation implements BaseModelGrid{

	// dimenstions of the grid in three directions
	
	@Override
	public int getNx() {
		// The else-if covers every remaining case, so the result is axinx for an axisymmetric
		// model and nx otherwise, and 0 if that field was never set.
		int value = 0;

		if (axisymmetricmodel)
			value = axinx;
		else if (!axisymmetricmodel)
			value = nx;
		return value;
	}

	protected EclipseGrid egr = null;

	public void setEgr(EclipseGrid egr) {
		this.egr = egr;
	}

	public EclipseGrid getEgr() {
		return egr;
	}

	@Override
	public int getNy() {
		int value = 0;
		if (axisymmetricmodel)
			value = axiny;
		else if (!axisymmetricmodel)
			value = ny;
		return value;
	}

	@Override
	public int getNz() {
		int value = 0;
		if (axisymmetricmodel)
			value = axinz;
		else if (!axisymmetricmodel)
			value = nz;
		return value;
	}

	@Override
	public double getOrx() {
		return orx;
	}

	@Override
	public double getOry() {
		return ory;
	}

	@Override
	public double getOrz() {
		return orz;
	}

	@Override
	public double getDx() {
		return dx;
	}

	// the left bottom corner and the sizes of the element
	protected int nx = 0;
	protected int ny = 0;
	protected int nz = 0;
	protected double orx = 0;
	protected double ory = 0;
	protected double orz = 0;
	protected double dx = 0;
	// declare additional variables to use for z axis
	// replace the dy,dz with an array. at this stage we assume that dy and dz
	// has no gradient
	public double getDx(int i, int j, int k) {
		// Cartesian grids use dxarray when present and the uniform dx when it is null; in the
		// axisymmetric case only i counts, e.g. getDx(3,7,2) returns axidx[3].
		double returnvalue = 0;
		if (!axisymmetricmodel) {
			if (dxarray == null)
				return getDx();
			else
				returnvalue = dxarray[i][j][k];
		} else if (axisymmetricmodel)
			returnvalue = axidx[i];

		return returnvalue;
	}

	public double[][][] getDxarray() {
		return dxarray;
	}

	public void setDxarray(double[][][] dxarray) {
		this.dxarray = dxarray;
	}

	public double[][][] getDyarray() {
		return dyarray;
	}

	public void setDyarray(double[][][] dyarray) {
		this.dyarray = dyarray;
	}

	public double[][][] getDzarray() {
		return dzarray;
	}

	public void setDzarray(double[][][] dzarray) {
		this.dzarray = dzarray;
	}

	/**
	 * Per-cell sizes indexed [i][j][k], null by default; when set they must span every index a
	 * caller passes to the matching getter.
	 */
	protected double[][][] dxarray = null;
	protected double[][][] dyarray = null;
	protected double[][][] dzarray = null;
	protected double dy = 0;

	@Override
	public double getDy() {

		return dy;
	}

	/**
	 * Unlike getDx, this ignores the axisymmetric flag: it returns dyarray[i][j][k] when present,
	 * else the uniform dy, never axidy.
	 */
	public double getDy(int i, int j, int k) {
		if (dyarray == null)
			return getDy();
		else
			return dyarray[i][j][k];
	}

	/**
	 * dz is the public field inherited from ModelRealisation; getDz(i,j,k) below falls back to it
	 * when dzarray is null and, like getDy, ignores the axisymmetric flag.
	 */
	@Override
	public double getDz() {
		return dz;
	}

	public double getDz(int i, int j, int k) {
		if (dzarray == null)
			return getDz();
		else
			return dzarray[i][j][k];
	}

	//************ data for vFACTORS AXI SYMMETRIC MODEL ******************
	
	public double[] getAxidx() {
		return axidx;
	}

	public double  getAxidx(int i) {
		return axidx[i];
	}
	
	public double[] getAxisumdx() {
		return axisumdx;
	}

	public double  getAxisumdx(int i) {
		return axisumdx[i];
	}
	
	public double[] getAxifactor() {
		return axifactor;
	}

	public double  getAxifactor(int i) {
		return axifactor[i];
	}
	
	public double[] getAxicellmid() {
		return axicellmid;
	}

	public double  getAxicellmid(int i) {
		return axicellmid[i];
	}
	
	public double getAxiorx() {
		return axiorx;
	}

	public double getAxiory() {
		return axiory;
	}
	
	public double getAxiorz() {
		return axiorz;
	}
	public int getAxinx() {
		return axinx;
	}
	public int getAxiny() {
		return axiny;
	}
	public int getAxinz() {
		return axinz;
	}
	
	public double getAxidy() {
		return axidy;
	}
	
	public double getAxidz() {
		return axidz;
	}
	
	
	public double[] getAxicellh() {
		return axicellh;
	}

	public double getAxicellh(int k) {
		return axicellh[k];
	}
	
	public double getAxicellmiddepth(int k) {
		return axicellmiddepth[k];
	}
	
	
	public void setAxicellmiddepth(double[] axicellmiddepth) {
		this.axicellmiddepth = axicellmiddepth;
	}
	
	public double[][][] getAxiCX() {
		return axiCX;
	}

	public double[][][] getAxiCY() {
		return axiCY;
	}

	public double[][][] getAxiCZ() {
		return axiCZ;
	}

	public void setAxiCX(double[][][] axiCX) {
		this.axiCX = axiCX;
	}

	public void setAxiCY(double[][][] axiCY) {
		this.axiCY = axiCY;
	}

	public void setAxiCZ(double[][][] axiCZ) {
		this.axiCZ = axiCZ;
	}
	
	public double getAxiTCX(int i) {
		return axiTCX[i];
	}

	public double getAxiTCY(int j) {
		return axiTCY[j];
	}

	public double getAxiTCZ(int k) {
		return axiTCZ[k];
	}

	/**
	 * Writes one entry in place; axiCX must first be assigned through setAxiCX(double[][][]) or
	 * the public field, since it starts null.
	 */
	public void setAxiCX(int i,int j, int k, double d) {
		axiCX[i][j][k] = d;
	}

	public void setAxiCY(int i,int j, int k, double d) {
		axiCY[i][j][k] = d;
	}

	public void setAxiCZ(int i,int j, int k, double d) {
		axiCZ[i][j][k] = d;
	}
	
	/**
	 * Only i is used as the index and j and k are ignored, so setAxiTCY and setAxiTCZ also index
	 * by their first argument; the axiTC arrays start null and have no whole-array setter, so they
	 * must be assigned through the public fields first.
	 */
	public void setAxiTCX(int i,int j, int k, double d) {
		axiTCX[i] = d;
	}

	public void setAxiTCY(int i,int j, int k, double d) {
		axiTCY[i] = d;
	}

	public void setAxiTCZ(int i,int j, int k, double d) {
		axiTCZ[i] = d;
	}	

	public double getAxiRwell() {
		return axiRwell;
	}

	public void setAxiRwell(double axiRwell) {
		this.axiRwell = axiRwell;
	}
	
	public double getAxitoparea(int i) {
		return axitoparea[i];
	}
	
	public double getAxiKT(int i)
	{
		return axiKT[i];
	}
	
	public double[] getAxiPOR() {
		return axiPOR;
	}

	public double  getAxiPOR(int i) {
		return axiPOR[i];
	}

	public void setAxiPOR(double[] axiPOR) {
		this.axiPOR = axiPOR;
	}
	
	public boolean getAxisymmetricmodel() {
		return axisymmetricmodel;
	}

	public int getAquiferStartCell() {
		return AquiferStartCell;
	}
	public int getAquiferStopCell() {
		return AquiferStopCell;
	}
	
	public double getPermeabilityFraction() {
		return PermeabilityFraction;
	}

	public void setAquiferStartCell(int aquiferStartCell) {
		AquiferStartCell = aquiferStartCell;
	}

	public void setAquiferStopCell(int aquiferStopCell) {
		AquiferStopCell = aquiferStopCell;
	}

	public void setPermeabilityFraction(double permeabilityFraction) {
		PermeabilityFraction = permeabilityFraction;
	}
	public double[][][] getDeptharray() {
		return deptharray;
	}

	public void setDeptharray(double[][][] deptharray) {
		this.deptharray = deptharray;
	}

	protected double[][][] deptharray = null;

	
	// special variables related to axisymmetric model
	// they start with axi
	public double axiorx = 0;
	public double axiory = 0;
	public double axiorz = 0;
	/**
	 * Radial cell widths indexed by i only, read by getDx(i,j,k) when the model is axisymmetric.
	 */
	public double [] axidx = null;
	public double [] axisumdx = null;
	public double [] axifactor = null;
	public double [] axicellmid = null;
	public double [] axitoparea = null;
	public int axinx =0;
	public int axiny =0;
	public int axinz =0;
	public double axidy = 0;
	public double axidz = 0;
	public double[] axicellh = null;
	public double [] axicellmiddepth = null;
	public double [] axiPOR = null;
	public double [][][] axiCX = null;
	public double [][][] axiCY = null;
	public double [][][] axiCZ = null;
	public double [] axiKT = null;
	public double [] axiTCX = null;
	public double [] axiTCY = null;
	public double [] axiTCZ = null;
	public double axiRwell = 0;
	/**
	 * Not set by the constructor, so a grid is treated as Cartesian until a caller sets it true.
	 */
	public boolean axisymmetricmodel = false;
	public boolean restPeriod = false;
	
	public int AquiferStartCell;
	public int AquiferStopCell;
	public double PermeabilityFraction;
	

	/**
	 * Only forwards to ModelRealisation; counts, sizes and axi data stay at 0 or null until
	 * assigned.
	 */
	public ModelGrid(ModelComponentContainer gp,double starttime) {
		super(gp,starttime);

	}


}
