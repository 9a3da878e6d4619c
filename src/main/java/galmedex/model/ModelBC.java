/*
 * Describes one boundary condition: a type code, a value, a well id and an inclusive i/j/k index
 * box. The convert methods put a reference to it into every CellBC of a 1D, 2D or 3D array within
 * the box, creating a holder only where a slot is still null. For Q-P conditions the pressure is
 * read back from the well's perforation once one has been set there.
 */
package galmedex.model;

import galmedex.model.model1d.Grid1D;
import galmedex.model.model2d.Grid2D;

import tno.geoenergy.data.rosim.RosimData;

//this class stores the specific properies of the aquifer, like:
//injection and production rates
//boundaries
public class ModelBC {
	
	/**
	 * Codes 0 to 9 also index CellBC's ten-slot array, so a cell keeps one condition per code and
	 * a later condition with the same code replaces the earlier one.
	 */
	public static final int CELLVALUE = 0;
	public static final int BACKWARDI = 1;
	public static final int FORWARDI = 2;
	public static final int BACKWARDJ = 3;
	public static final int FORWARDJ = 4;
	public static final int BACKWARDK = 5;
	public static final int FORWARDK = 6;
	// at a cell, where Source / generation is happening
	public static final int SOURCEVALUE = 7;
	public static final int HWELL = 8;
	public static final int CELLWELLGRADUALVALUE = 9;
	public boolean isFirstPerfCell = false;
	double value;
	double cwc;
	//if this is a Q-P boundary condition, value = Q and the simulator must decide what the P should be.
	double Q_calculated = 0;
	int wellid;
	int type;
	int ncomponent;
	/**
	 * Inclusive bounds; the 1D conversion reads only i, the 2D one i and j, the 3D one all three,
	 * and every index in the box must lie inside the target array.
	 */
	int ilow;
	int ihigh;
	int jlow;
	int jhigh;
	int klow;
	int khigh;
	
	
	
	public int getWellid() {
		return wellid;
	}
	public int getIlow() {
		return ilow;
	}
	public int getJlow() {
		return jlow;
	}
	public int getKlow() {
		return klow;
	}
	/**
	 * Leaves the index box at 0, so a conversion registers this condition only at index 0 in each
	 * dimension.
	 */
	public ModelBC(int wellid,int type,double value) {
		
		this.wellid = wellid;
		this.value = value;
		cwc = 0;
		this.type = type;
		
	}
	

	public ModelBC(int wellid,int type, double value,  int ilow, int ihigh,
			int jlow, int jhigh, int klow, int khigh) {

		this.wellid = wellid;
		this.value = value;
		this.type = type;
		this.ilow = ilow;
		this.ihigh = ihigh;
		this.jlow = jlow;
		this.jhigh = jhigh;
		this.klow = klow;
		this.khigh = khigh;
	}
	
	public void convert2CellBC(CellBC[][] r)
	{
		
		for (int i = ilow; i <= ihigh; i++)
			for (int j = jlow; j <= jhigh; j++) {
				if (r[i][j] == null)
					r[i][j] = new CellBC();
				r[i][j].addModelBC(this);

			}
		
	}
	
	public void convert1CellBC(CellBC[] r)
	{
		for (int i = ilow; i <= ihigh; i++) {
			if (r[i] == null)
				r[i] = new CellBC();
			r[i].addModelBC(this);
		}
	}
	
	public void convert3CellBC(CellBC[][][] r) {
		
		for (int k = klow; k <= khigh; k++) {
			for (int i = ilow; i <= ihigh; i++)
				for (int j = jlow; j <= jhigh; j++) {
					
					if (RosimData.consoleOutput)
					System.out.println("adding BC in grid" + i+","+j+","+k+" type "+
							type+" value "+ getValue());
					
					if (r[i][j][k] == null)
						r[i][j][k] = new CellBC();
					r[i][j][k].addModelBC(this);

				}
		}
	}

	public double getValue() {
		return value;
	}

	public double getCwc() {
		return cwc;
	}

	public void setCwc(double cwc) {
		this.cwc = cwc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public double getQ_calculated() {
		return Q_calculated;
	}
	public void setQ_calculated(double qCalculated) {
		Q_calculated = qCalculated;
	}
	
	
	
	/**
	 * Looks up the perforation by wellid; a negative perforation pressure counts as not set, so
	 * the stored value is returned, otherwise the perforation's pressure is used.
	 */
	public double getPresfromQValue(Grid2D g)
	{
		WellPerforation wp = g.getWpContainer().getWellPerforation(this.wellid);
		if (wp.getNewPcell()<0)
			return this.value;
		else
			return wp.getNewPcell();
	}

	public double getPresfromQValue(Grid1D g)
	{
		WellPerforation wp = g.getWpContainer().getWellPerforation(this.wellid);
		if (wp.getNewPcell()<0)
			return this.value;
		else
			return wp.getNewPcell();
	}
	
	public void setFirstPerfCell(boolean b) {
		
	}

}
