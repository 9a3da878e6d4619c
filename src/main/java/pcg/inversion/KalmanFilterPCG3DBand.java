/*
 * Couples the sequential Kalman update with the PCG3DBand heat solver. Observations and model
 * parameters are registered first, and each one receives an offset into the shared d0/cd and
 * m0/cm/mper arrays. doKalman then sizes the arrays and solves with the current m0 to record each
 * observation's offset. It builds the data and covariance, solves from the prior so that each
 * parameter can fill the Jacobian g, and applies doKalmanFilter. A final solve with the updated m0
 * stores the post-fit modelled values. All parameters and observations must be added before
 * doKalman, because the array sizes come from nd and nm at that moment.
 */
package pcg.inversion;

import Jama.Matrix;

import javax.vecmath.Vector3d;

import pcg.PCG3DBand;

import tno.geoenergy.data.InputXyzPropData;

public class KalmanFilterPCG3DBand extends KalmanFilter {

    PCG3DBand pcg = null; // model
    int nd = 0;
    int nm = 0;
    private int nmMAX = 20000;
    private int ndMAX = nmMAX / 4;
    public static int PCGminiter = 1;
    public static int PCGmaxiter = 1000;
    ObservationData od = new ObservationData();
    ModelParameterData mpd = new ModelParameterData();
    /**
     * d0 and cd are indexed by observation offset; m0, cm and mper by parameter offset plus
     * element index; g is nd rows by nm columns.
     */
    double[] d0 = null;
    double[] cd = null;
    double[] m0 = null;

    public double[] getM0() {
        return m0;
    }
    double[][] cm = null;
    double[][] g = null;
    double[] mper = null;

    public KalmanFilterPCG3DBand(PCG3DBand pcg1) {
        pcg = pcg1;
        nd = 0;
        nm = 0;
    }

    /**
     * Only the counters and lists are cleared. The arrays keep their size and contents, and
     * setUpKalmanArrays reuses them when they are large enough.
     */
    public void resetModelParamatersObservations() {
        nd = 0;
        nm = 0;
        od.clear();
        mpd.clear();
    }

    public void addObservation(Observation o) {
        // The offset is taken before the increment, so observations get 0, 1, 2 and so on in the
        // order they are added.
        o.setNdOffset(nd);
        nd++;
        od.add(o);
    }

    public void addModelParameter(ModelParameter m) {
        // A parameter occupies getSize() consecutive slots from the current nm. For example, a
        // first parameter of size 4 takes 0..3 and the next one starts at 4.
        m.setNmOffset(nm);
        nm += m.getSize();
        mpd.add(m);
    }

    public void setUpKalmanArrays() {
        boolean okg = false;

        // An array is reused when it already holds at least nd or nm entries. g is replaced
        // whenever either side is reallocated.
        if (d0 == null || d0.length < nd) {
            d0 = new double[nd];
            cd = new double[nd];
            okg = true;
        }
        if (m0 == null || m0.length < nm) {
            m0 = new double[nm];
            cm = new double[nm][nm];
            mper = new double[nm];
            okg = true;
        }

        if (okg) {
            g = new double[nd][nm];
        }
    }

    private void findOffset() {
        for (int i = 0; i < mpd.size(); i++) {
            ModelParameter mp = mpd.getModelParameter(i);
            // initBC(m0,false) applies m0 to the boundary. On a first run m0 has just been
            // allocated and is all zero.
            mp.initBC(m0, false);
        }

        pcg.doPCGrestart(PCGmaxiter, PCGminiter, true,true,true);
        for (int i = 0; i < od.size(); i++) {
            Observation op = od.getObservation(i);
            double mod = op.getModeledValue(pcg);
            op.setDoffset(mod);
        }
    }

    private void constructD() {
        for (int i = 0; i < od.size(); i++) {
            Observation op = od.getObservation(i);
            op.constructD(d0,cd);
        }
    }

    private void constructG() {

        for (int i = 0; i < mpd.size(); i++) {
            ModelParameter mp = mpd.getModelParameter(i);
            // Here initBC fills m0 from the prior and constructM fills cm and mper, so the solve
            // below gives the modelled values at the prior m0.
            mp.initBC(m0, true);
            mp.constructM(m0,cm, mper);
        }

        pcg.doPCGrestart(PCGmaxiter,PCGminiter,false,true,true);
        for (int i = 0; i < od.size(); i++) {
            Observation op = od.getObservation(i);
            double mod = op.getModeledValue(pcg);
            op.setGm0(mod);

        }
        // With no observations g is left untouched, because constructG is only called when at
        // least one observation exists.
        if(od.size()>0){
          for (int i = 0; i < mpd.size(); i++) {
            ModelParameter mp = mpd.getModelParameter(i);
            mp.constructG(od,m0,mper,g);
            }

        }

    }


    /**
     * The first four columns of bcd are read as x, y, z and the observed value. A parse failure is
     * printed and leaves any observations added so far in place.
     */
    public void setObservationsfromdata(InputXyzPropData bcd, double uncertainty, boolean morethanone, int imindist, double gradient) {

        if (od == null) {
            od = new ObservationData();
        }

        try {

            double[] x = bcd.parseDouble(bcd.getColNames()[0], true);
            double[] y = bcd.parseDouble(bcd.getColNames()[1], true);
            double[] z = bcd.parseDouble(bcd.getColNames()[2], true);
            double[] p = bcd.parseDouble(bcd.getColNames()[3], true);

            for (int ii = 0; ii < x.length; ii++) {

                int i = pcg.getI(x[ii]);
                int j = pcg.getJ(y[ii]);
                int k = pcg.getK(i, j, z[ii]);
                double zres = pcg.getZres(i, j, k, z[ii]);
                // For example, a zres of 20 with a gradient of 0.031 subtracts 0.62 from the
                // observed value.
                double offset = zres * gradient;
                // Points with i or j equal to -1 are skipped; k is not checked.
                if (i > -1 && j > -1) {
                    boolean ok2add = true;
                    if (!morethanone) {
                        if (od.contains(i, j, k, imindist)) {
                            ok2add = false;
                        }
                    }

                    if (ok2add) {
                        Vector3d location = new Vector3d(x[ii], y[ii], z[ii]);
                        Observation o = new Observation(i, j, k, k, Observation.POTENTIAL, p[ii]-offset, uncertainty, location);

                        this.addObservation(o);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doKalman(boolean  outputConsole) {


        setUpKalmanArrays();


        findOffset();
        constructD();

        constructG();

        // doKalmanFilter updates m0 and cm in place, processing one observation at a time.
        KalmanFilter.doKalmanFilter(nd, nm, d0, cd, m0, cm, g);


        // The updated m0 is written back to the boundary and the model is solved again, so each
        // observation's modelled value reflects the posterior.
        for (int i = 0; i < mpd.size(); i++) {
            ModelParameter mp = mpd.getModelParameter(i);
            mp.initBC(m0, false);

        }


        pcg.doPCGrestart(PCGmaxiter, PCGminiter, false, true, true);
        for (int i = 0; i < od.size(); i++) {
            Observation op = od.getObservation(i);
            double mod = op.getModeledValue(pcg);
            op.setGm0(mod);

        }

        if(outputConsole){
            outputVector("m0 ", m0);

            double [] v = od.getValues();
            double [] res = od.getModMisfit();
            Vector3d [] locs = od.getLocations() ;
            outputVector("dmod-dobs ",locs, v,res);
            double sum = 0;
            double ave = 0;

            // With no observations v.length is zero, so both the RMS and the average print NaN.
            for(int i = 0;i<v.length;i++){
                ave += res[i];
                sum += res[i]*res[i];
            }
            System.out.println("RMS (mod-data) "+ Math.pow(sum/v.length,0.5));
            System.out.println("average (mod-data) " + ave/v.length);
            od.getDoffset();


        }

    }

    public void outputMatrix2(Matrix m) {

        for (int i = 0; i < m.getRowDimension(); i++) {
            for (int j = 0; j < m.getColumnDimension(); j++) {
                System.out.print(" " + m.get(i, j));
            }
            System.out.println();
        }
    }

    public void outputMatrix(String name, double[][] g) {

        Matrix m = new Matrix(g);
        System.out.println("matrix " + name);

        outputMatrix2(m);

    }

    public void outputVector(String name, double[] v) {

        // A single-column matrix is built so that outputMatrix2 prints one value per line.
        double[][] g = new double[v.length][1];

        for (int i = 0; i < v.length; i++) {
            g[i][0] = v[i];
        }

        Matrix m = new Matrix(g);
        System.out.println("matrix " + name);

        outputMatrix2(m);

    }

    public void outputVector(String name,Vector3d [] locs, double[] v, double[] res) {

        // Each printed row holds x, y, z, the observed value and the misfit.
        double[][] g = new double[v.length][5];

        for (int i = 0; i < v.length; i++) {
            g[i][0] = locs[i].x;
            g[i][1] = locs[i].y;
            g[i][2] = locs[i].z;
            g[i][3] = v[i];
            g[i][4] = res[i];
        }

        Matrix m = new Matrix(g);
        System.out.println("matrix " + name);

        outputMatrix2(m);

    }
}
