package wrapper;

import java.util.Random;

import javax.vecmath.Vector3d;

/**
 * Adds sets of sources to the shared list of SourceFactory: planes tiled with rectangles (flat or
 * rough faults) and reservoirs made of point compaction sources. Depths are positive downward.
 */
public class SetupSources {

	private static Random ran = new Random();

	/**
	 * NX by NY rectangles tiling a length by width plane centred at (x, y, -depth), NX along strike
	 * and NY up the dip; source i*NY+j is cell (i, j). Each gets its own copy of the slip u.
	 * compaction is not used here.
	 */
	public static void setRectStressSources(double x, double y, double depth, double length, double width, int NX, int NY,
			double compaction, double azim, double dip, Vector3d u, int type) {
		setRectStressSources(x, y, depth, length, width, NX, NY, compaction, azim, dip, u, type, 0.0, 0.0);
	}

	/**
	 * As above, with each source's azimuth and dip varied at random by at most noiseazim and
	 * noisedip degrees.
	 */
	public static void setRectStressSources(double x, double y, double depth, double length, double width, int NX, int NY,
			double compaction, double azim, double dip, Vector3d u, int type, double noiseazim, double noisedip) {
		CoordinateTransformation ct = new CoordinateTransformation(new AzimDip(azim, dip), new Vector3d(x, y, -depth));
		double dl = length / NX;
		double dw = width / NY;
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				Vector3d xc = new Vector3d(-0.5 * length + (i + 0.5) * dl, -0.5 * width + (j + 0.5) * dw, 0);
				ct.transformVector(true, xc);
				SourceFactory.createSource(type, xc, azim + noiseazim * (2 * ran.nextDouble() - 1),
						dip + noisedip * (2 * ran.nextDouble() - 1), dl, dw, 0.0, new Vector3d(u), 0.0, false);
			}
		}
	}

	/**
	 * Multiplies the slip of every source by a random factor between minu and maxu.
	 */
	public static void setScale(StressSourceData s, double minu, double maxu) {
		for (int i = 0; i < s.size(); i++) {
			s.get(i).u.scale(minu + ran.nextDouble() * (maxu - minu));
		}
	}
}
