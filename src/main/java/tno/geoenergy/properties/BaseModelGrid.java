/*
 * Describes a regular model grid: the cell counts, origin and cell size along x, y and z.
 */
package tno.geoenergy.properties;

public interface BaseModelGrid {

	public int getNx();
	public int getNy();
	public int getNz();
	public double getOrx();
	public double getOry();
	public double getOrz();
	public double getDx();
	public double getDy();
	public double getDz();

}
