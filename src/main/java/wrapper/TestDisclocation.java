/*
 * Builds rectangular dislocation sources on a plane dipping 60 degrees at 2000 m depth, with unit
 * slip along negative y. It uses a 3 by 3 grid or a single source, depending on multiplesource. It
 * then evaluates them on three orthogonal observation grids and writes each grid to basename. All
 * three grids share one ObservationPointData, so a single calculateAll covers them before output.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class TestDisclocation
{
	/**
	 * Public and static, so callers can change the elastic modulus, Poisson ratio and source mode
	 * before calling testa.
	 */
	public static double E = 1.e10;
	public static double v = 0.35;
	public static boolean multiplesource = true;

	public static void testa()
	{

		ObservationPointData opd = new ObservationPointData();
		String basename = "C:/Users/Public/modeler/testdata/dislocation/";
		double compaction = 0.0;
		double length = 2000.0, width = 2000.0,
				azim = 90.0, dip = 60.0, depth = 2000.0;

		Vector3d u = new Vector3d();

		u.x = 0;
		u.y = -1.0; // left lateral strike slip
		u.z = 0;

		double x = 0.0, y = 0.0;

		RectangularSource.setStressParameters(E, v);

		int NXSOURCE = 3, NYSOURCE = 3;
		if (multiplesource)
		{
			// Each source is 2000/50 = 40 m long, so the length passed is much shorter than the
			// width.
			SetupSources.setRectStressSources(x, y, depth, length / 50.0, width,
					NXSOURCE, NYSOURCE, compaction,
					azim, dip, u,
					StressSource.SOURCE_RECTANGULAR, 0.0, 0.0);
		} else
		{

			Vector3d rupturePlane = new Vector3d(x, y, depth);
			SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y, rupturePlane.z, length / 50.0, width,
					1, 1, compaction,
					azim, dip, u,
					StressSource.SOURCE_RECTANGULAR, 0.0, 0.0);
		}

		int NX = 100;
		int NY = 100;
		int NZ = 50;
		 
		// fill obs points xy
		Vector3d xys = new Vector3d(-2000., -2000., -depth);
		Vector3d xye = new Vector3d(2000., 2000., -depth);
		ObservationPoint[][] gopXY = ObservationPoint.getObservationPointArray
				(xys, xye,
						2, NX, NY, opd);

		// fill obs points yz
		Vector3d yzs = new Vector3d( 0., -2000., -4000.);
		Vector3d yze = new Vector3d(0., 2000., 0.);
		ObservationPoint[][] gopYZ = ObservationPoint.getObservationPointArray
				(
						yzs, yze,
						1, NY, NZ, opd);
		 
		// fill obs points xz
		Vector3d xzs = new Vector3d(-2000., 0.0, -4000.);
		Vector3d xze = new Vector3d(2000., 0.0, 0.);
		ObservationPoint[][] gopXZ = ObservationPoint.getObservationPointArray
				(xzs, xze,
						0, NX, NZ, opd);
		 
		// Runs only after all three grids are registered in opd, so one pass fills every point.
		SourceFactory.getStressSourceData().calculateAll(opd);

		int loadnumber = 1;
		ObservationPointData.outputPlane(gopXY, 2, basename, "XY", loadnumber);
		ObservationPointData.outputPlane(gopXZ, 0, basename, "XZ", loadnumber);
		ObservationPointData.outputPlane(gopYZ, 1, basename, "YZ", loadnumber);

	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args)
	{
		testa();
	}

}
