package tno.geoenergy.data.eclipsegrid;

import java.io.Serializable;

/**
 * The ZCORN depths of one cell column (i,j) at its four corners. zc1 lies on pillar (i,j), zc2 on
 * (i+1,j), zc3 on (i,j+1) and zc4 on (i+1,j+1). Each array has 2*nz entries: 2k is the top of
 * layer k and 2k+1 its bottom. The arrays are kept as given, so changes made through them show in
 * the grid.
 */
public class ZcornLine implements Serializable {

	private static final long serialVersionUID = 1L;

	public double[] zc1, zc2, zc3, zc4;

	public ZcornLine(int nz, double[] zc1, double[] zc2, double[] zc3, double[] zc4) {
		this.zc1 = zc1;
		this.zc2 = zc2;
		this.zc3 = zc3;
		this.zc4 = zc4;
	}

	/**
	 * The corner line on pillar (i+di, j+dj) of this column, di and dj 0 or 1.
	 */
	public double[] get(int di, int dj) {
		return dj == 0 ? (di == 0 ? zc1 : zc2) : (di == 0 ? zc3 : zc4);
	}
}
