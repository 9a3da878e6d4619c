package wrapper;

import javax.vecmath.Vector3d;

/**
 * Makes point and rectangular sources and keeps them in one shared list, which SetupSources fills
 * and the callers copy, evaluate and clear.
 */
public class SourceFactory {

	private static StressSourceData stressSourceData = new StressSourceData();

	public static StressSourceData getStressSourceData() {
		return stressSourceData;
	}

	/**
	 * A source of type StressSource.SOURCE_POINT or SOURCE_RECTANGULAR centred at x (z negative
	 * below the surface), added to the shared list.
	 */
	public static StressSource createSource(int type, Vector3d x, double azim, double dip, double length, double width,
			double height, Vector3d u, double volstrain, boolean checkdist) {
		StressSource ss;
		if (type == StressSource.SOURCE_POINT) {
			ss = new PointSource(x, azim, dip, length, width, height, u, volstrain, checkdist);
		} else {
			ss = new RectangularSource(x, azim, dip, length, width, height, u);
			ss.setCheckDist(checkdist);
		}
		stressSourceData.add(ss);
		return ss;
	}

	/** A source of the given type in the place and orientation of template, with slip u. */
	public static StressSource createSource(int type, StressSource template, Vector3d u, double volstrain, boolean checkdist) {
		return createSource(type, new Vector3d(template.x), template.azim, template.dip, template.length, template.width,
				template.height, u, volstrain, checkdist);
	}
}
