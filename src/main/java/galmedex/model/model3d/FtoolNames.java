package galmedex.model.model3d;

/**
 * Constants only; implementing classes inherit these output names unqualified.
 */
public interface FtoolNames {
	/**
	 * Static variables voor standaard M3RK output
	 */
	public static final String	GRID3DREGULAR_TEMP					= "grid3dregular_temp";
	public static final String	GRID3DREGULAR_PRES					= "grid3dregular_pres";
}
