/*
 * Constant keys naming the temperature and pressure regular 2D grid variants.
 */
package galmedex.model.model2d;

public interface FtoolNames {
	
	public static final String GRID2DREGULAR_TEMP = "grid2dregular_temp";
	public static final String GRID2DREGULAR_PRES = "grid2dregular_pres";

}
