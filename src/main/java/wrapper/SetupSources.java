package wrapper;

import java.util.Random;

import javax.vecmath.Vector3d;

import selrabex.DCCON0;

import tno.geoenergy.data.Grid;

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
	 * As above on a rough fault: the roughness (or a new one, made with r, beta and IMODE and
	 * written under basename) is laid over the plane, and with followRoughness each rectangle is
	 * moved onto the rough surface and takes its local orientation. Returns the roughness.
	 */
	public static FaultRoughness setRectStressSources(double x, double y, double depth, double length, double width, int NX, int NY,
			double compaction, double azim, double dip, Vector3d u, int type, FaultRoughness roughness, double beta, double r,
			int IMODE, String basename, boolean followRoughness) {
		double dl = length / NX;
		double dw = width / NY;
		FaultRoughness fr = roughness;
		if (fr == null) {
			fr = new FaultRoughness(NX, NY, dl, dw, basename, r, beta, IMODE);
		}
		AzimDip ad = new AzimDip(azim, dip);
		fr.setAzimdip(ad);
		// the fault-plane coordinates of the roughness start at a corner of the plane
		Vector3d corner = new Vector3d(-0.5 * length, -0.5 * width, 0);
		new CoordinateTransformation(ad, new Vector3d(x, y, -depth)).transformVector(true, corner);
		fr.setOriginglobal(corner);
		fr.fillTile();
		fr.output2file();
		Vector3d normal = new Vector3d(0, 0, 1);
		fr.getTransform().transformNormal(true, normal);
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				Vector3d xc = new Vector3d((i + 0.5) * dl, (j + 0.5) * dw, 0);
				fr.getTransform().transformVector(true, xc);
				AzimDip adc = ad;
				if (followRoughness) {
					xc = fr.getGlobalShift(xc, normal);
					adc = fr.getAdcenter()[i][j];
				}
				SourceFactory.createSource(type, xc, adc.getAzim(), adc.getDip(), dl, dw, 0.0, new Vector3d(u), 0.0, false);
			}
		}
		return fr;
	}

	/**
	 * Copies of the patches (i, j) of ssdr with i1 &lt;= i &lt;= i2 and j1 &lt;= j &lt;= j2, with slip u:
	 * the load sources of the rupture tests.
	 */
	public static void setRectStressSourcesCopyRow(StressSourceDataRupture ssdr, int NX, int NY, int i1, int i2, int j1, int j2, Vector3d u) {
		for (int i = i1; i <= i2; i++) {
			for (int j = j1; j <= j2; j++) {
				SourceFactory.createSource(StressSource.SOURCE_RECTANGULAR, ssdr.get(ssdr.getIseed(i, j)), new Vector3d(u), 0.0, false);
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

	/**
	 * NX by NY point sources tiling a horizontal length by length square centred at (x + xshift, y,
	 * -depth), together compacting by compaction metres (times the value of load at each source,
	 * when load is given).
	 */
	public static void setPointStressSources(double x, double y, double depth, double length, int NX, int NY,
			double compaction, Grid load, double xshift) {
		double dl = length / NX;
		double dw = length / NY;
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				Vector3d xc = new Vector3d(x + xshift - 0.5 * length + (i + 0.5) * dl, y - 0.5 * length + (j + 0.5) * dw, -depth);
				double c = compaction;
				if (load != null) c *= load.getValueAtxy((float) xc.x, (float) xc.y);
				createCompactionSource(xc, 0.0, 0.0, dl, dw, Math.sqrt(dl * dw), c);
			}
		}
	}

	/**
	 * Point compaction sources of a reservoir of the given thickness centred at reservoirDepth,
	 * NX by NY columns over a length by width block centred at (x + xshift, y), on the side of the
	 * fault (fr, or its rough surface with followRoughness) where the block centre lies. Each column
	 * compacts by factor times the value of load at it; a column the fault cuts is split into
	 * layers, of which those on the block's side are kept.
	 */
	public static void setPointStressSourcesCompactAtZSplit(double x, double y, double z, double azim, double dip,
			double reservoirDepth, double length, double width, int NX, int NY, double thickness, double factor, Grid load,
			double xshift, FaultRoughness fr, boolean followRoughness, String basename, int imode) {
		double dl = length / NX;
		double dw = width / NY;
		int NZ = Math.max(1, (int) Math.round(thickness / Math.sqrt(dl * dw)));
		double dh = thickness / NZ;
		boolean side = faultSide(fr, followRoughness, new Vector3d(x + xshift, y, -reservoirDepth));
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				Vector3d xc = new Vector3d(x + xshift - 0.5 * length + (i + 0.5) * dl, y - 0.5 * width + (j + 0.5) * dw, -reservoirDepth);
				double c = factor;
				if (load != null) c *= load.getValueAtxy((float) xc.x, (float) xc.y);
				boolean top = faultSide(fr, followRoughness, new Vector3d(xc.x, xc.y, xc.z + 0.5 * thickness));
				boolean bottom = faultSide(fr, followRoughness, new Vector3d(xc.x, xc.y, xc.z - 0.5 * thickness));
				if (top == side && bottom == side) {
					createCompactionSource(xc, azim, dip, dl, dw, thickness, c);
				} else if (top == side || bottom == side) {
					for (int k = 0; k < NZ; k++) {
						Vector3d xk = new Vector3d(xc.x, xc.y, xc.z - 0.5 * thickness + (k + 0.5) * dh);
						if (faultSide(fr, followRoughness, xk) == side) createCompactionSource(xk, azim, dip, dl, dw, dh, c * dh / thickness);
					}
				}
			}
		}
	}

	/** true when p lies above the fault plane (or its rough surface) in the fault's own frame */
	private static boolean faultSide(FaultRoughness fr, boolean followRoughness, Vector3d p) {
		Vector3d local = new Vector3d(p);
		fr.getTransform().transformVector(false, local);
		double surface = 0;
		if (followRoughness) {
			float s = fr.getGfault().getValueAtxy((float) local.x, (float) local.y);
			if (fr.getGfault().defined(s)) surface = s;
		}
		return local.z > surface;
	}

	/**
	 * NX by NY unit point compaction sources (volume strain CompactionFaultKernel.VOLSTRAINDEFAULT)
	 * tiling a horizontal lx by ly element centred at (x, y, -depth2), each lx high: the element a
	 * fault kernel is made for.
	 */
	public static void setPointStressSourcesForKernel(double x, double y, double depth, double azim, double dip, double depth2,
			double lx, double ly, int NX, int NY) {
		double dl = lx / NX;
		double dw = ly / NY;
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				Vector3d xc = new Vector3d(x - 0.5 * lx + (i + 0.5) * dl, y - 0.5 * ly + (j + 0.5) * dw, -depth2);
				SourceFactory.createSource(StressSource.SOURCE_POINT, xc, azim, dip, dl, dw, lx, new Vector3d(), CompactionFaultKernel.VOLSTRAINDEFAULT, true);
			}
		}
	}

	/**
	 * A point source for a block of dl by dw by height whose thickness shortens by compaction
	 * metres: its isotropic potency is that of a uniaxially compacting element (the Geertsma nucleus).
	 */
	private static void createCompactionSource(Vector3d xc, double azim, double dip, double dl, double dw, double height, double compaction) {
		double volstrain = -compaction / height * (2. + DCCON0.LAMBDA / DCCON0.MYU);
		SourceFactory.createSource(StressSource.SOURCE_POINT, xc, azim, dip, dl, dw, height, new Vector3d(), volstrain, true);
	}
}
