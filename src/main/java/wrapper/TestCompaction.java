/*
 * Runs a compaction stress check. It sets elastic constants, places a 100 by 100 grid of point
 * compaction sources over a 2000 m square at depth 2000, and builds observation planes and lines
 * around it. It then computes stresses at all of them and writes results under basename. Sources
 * and observation points must exist before calculateAll runs, and output comes after calculation.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class TestCompaction {
    static public double E = 1.8e10;
    static public double v = 0.18;

    static public void testb() {


        ObservationPointData observationPointData = new ObservationPointData();
        String basename = "C:/Users/Public/wees/data/tests/selrabex/compaction/";

        //instantiate source
        double compaction = .16;   //total m
        double length = 2000.;    //m
        Vector3d xx = new Vector3d(0., 0., 2000);
        double x = xx.x;
        double y = xx.y;
        double depth = xx.z;
        int NXSOURCE = 100;
        int NYSOURCE = 100;
        // Source cell size: 2000/100 = 20 m.
        double dxdy = length / NXSOURCE;
        PointSource.setStressParameters(E, v);

        double GH = (1 - 2 * v) / (1 - v);
        SetupSources.setPointStressSources(x, y, depth, length, NXSOURCE, NYSOURCE, compaction, null, 0);

        //instantiate observations
        int NX = 20;
        int NY = NX;

        // An offset of 1.2*20/2 = 12 m, a bit over half a cell, so the planes at -2000 +/- 12 sit
        // off the source level.
        double ddepth = 1.2 * dxdy / 2;   //be sure that observation points don't fall in source pannels
        // A 40 m square from -20 to 20, one cell either side of the origin.
        Vector3d xys = new Vector3d(-1 * dxdy, -1 * dxdy, -2000 + ddepth);
        Vector3d xye = new Vector3d(1 * dxdy, 1 * dxdy, -2000 + ddepth);
        ObservationPoint[][] gopXY1 = ObservationPoint.getObservationPointArray(xys, xye, 2, NX, NY, observationPointData);
        Vector3d xys2 = new Vector3d(-100, -100, -2000 - ddepth);
        Vector3d xye2 = new Vector3d(100, 100, -2000 - ddepth);
        ObservationPoint[][] gopXY2 = ObservationPoint.getObservationPointArray(xys2, xye2, 2, NX, NY, observationPointData);

        Vector3d xzs = new Vector3d(-2000, 0, -4000);
        Vector3d xze = new Vector3d(2000, 0, 0);
        ObservationPoint[][] gopXZ = ObservationPoint.getObservationPointArray(xzs, xze, 0, NX, NY, observationPointData);
        SourceFactory.getStressSourceData().calculateAll(observationPointData);

        int loadnumber = 1;
        ObservationPointData.outputPlane(gopXY1, 2, basename, "XY", loadnumber);
        ObservationPointData.outputPlane(gopXY2, 2, basename, "XY", loadnumber);
        ObservationPointData.outputPlane(gopXZ, 0, basename, "XZ", loadnumber);

        // Vertical line through the origin from 0 down to -3000.
        ObservationPointDataLine oplmidres = new ObservationPointDataLine("MIDRES_VERT", new Vector3d(0, 0, 0), new Vector3d(0, 0, -3000), 25,0,0,50,50,10);
        // Short horizontal line at -2025 from 950 to 1050, across x = 1000, half of the 2000 m
        // length.
        ObservationPointDataLine oplfault = new ObservationPointDataLine("EDGERES_VERT", new Vector3d(950, 0, -2025), new Vector3d(1050, 0, -2025), 1);


        SourceFactory.getStressSourceData().calculateAll(oplmidres);
        SourceFactory.getStressSourceData().calculateAll(oplfault);
        oplfault.output();
        oplmidres.output();
    }


    public static void main(String args[]) {

        testb();
    }
}
