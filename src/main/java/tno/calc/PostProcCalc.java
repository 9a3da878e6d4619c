/*
 * Turns flow-simulation results into grids of stress changes, in-situ stresses, vertical strain
 * and shear capacity utilization per report step. Either calculate or calculateBatch first fills
 * the file fields and per-layer rock-property maps (through readPropertyValues or
 * getGuiInputBatch), then calculateBase reads the grid and, for each report step, pressure and
 * temperature. For each step calculateSxy converts the changes since the first step into
 * horizontal and vertical stress changes and vertical strain, and calculateSCU adds these to a
 * depth-based in-situ stress and evaluates it on a fault plane. The results are packed over active
 * cells and written as seven extra per-step keywords into the output file set. progressTracker
 * must be assigned before the loading step because input errors are logged through it.
 */
package tno.calc;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import tno.ROSIMBatch;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.data.eclbin.EclBinIO;
import tno.geoenergy.data.eclbin.EclBinKeyword;
import tno.geoenergy.data.eclbin.EclBinKeywordContainer;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.gui.Calculation;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.gui.ProgressTrackerFX;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.SpreadsheetProperty;
import tno.gui.RosimDialog;
import tno.gui.RosimFilesUtil;
import tno.gui.RosimProperties;

import wrapper.TectonicStress;

/** Post processing by means of an empiric stress model
 * 
 * */
public class PostProcCalc implements Calculation {

    /**
     * Receives error, finish and progress messages; read in readPropertyValues and
     * getGuiInputBatch, so it has to be set before either runs.
     */
    private ProgressTracker progressTracker;

    private File outputDir;
    private File grdeclInputFile;
    private File egridInputFile;
    private File egridOutputFile;
    /**
     * Selects which simulation's EGRID file is read as input: 0, 1 or 2, as mapped in
     * readPropertyValues.
     */
    private int  postProcSimVersion;
    private boolean showInResInsight;

    /**
     * Per-layer properties keyed by SATNUM layer index starting at 1, rebuilt on every load; a
     * layer index with no entry makes get return null, and unboxing that throws.
     */
    private Map<Integer, Double> youngModMap;
    private Map<Integer, Double> poissonMap;
    private Map<Integer, Double> uniThermExpMap;

    private Map<Integer, Double> cohesionMap;
    private Map<Integer, Double> k0Map;
    private Map<Integer, Double> k1Map;
    private Map<Integer, Double> fricAngleMap;
    private Map<Integer, Double> faultdipMap;

    /**
     * Holds every keyword read from the input files plus the added result keywords; calculateBase
     * fills it and writes it out as a whole.
     */
    private EclBinKeywordContainer eclKeywordContainer;

    /**
     * Keyword names are padded with spaces to eight characters, the same padding as the "TEMP    "
     * name read in calculateBase.
     */
    public static String SHMAX = "SHMAX   ";
    public static String SHMIN = "SHMIN   ";
    public static String SZZ = "SZZ     ";
    public static String DSH = "DSH     ";
    public static String DSZ = "DSZ     ";
    public static String SCU = "SCU     ";
    public static String EZZ = "EZZ     ";

    // dimensions of grid
    int nx;
    int ny;
    int nz;

    /** Calculate stresses in x-direction
	 * 
	 * @param actnum gridded actnum values 
	 * @param satnum gridded layer indices, or null to use layer 1
	 * @param tempini initial temperatures 
	 * @param temp current temperatures
	 * @param lithpres initial pressures
	 * @param pres current pressures 
	 * @param youngModMap map with layer index and corresponding young's modulus 
	 * @param poissonMap map with layer index and corresponding Poisson's ratio 
	 * @param uniThermExpMap map with layer index and corresponding thermal expension coefficient
	 * @param dshvalues calculated array of stresses
	 * @param dszvalues calculated array of stresses
	 * @param ezzqvalues calculated array of strains
	 */
    private void calculateSxy( float [ ][][] actnum, float [ ][][] satnum, float[][][] tempini, float[][][] temp, float[][][] lithpres, float[][][] pres,
                        Map<Integer, Double> youngModMap, Map<Integer, Double> poissonMap, Map<Integer, Double> uniThermExpMap,
                        float[][][] dshvalues, float[][][] dszvalues, float[][][] ezzqvalues )
    {
        int j = 0;
        int k = 0;
        // Stays 1 for every cell when satnum is null, so all cells then use the first layer's
        // properties.
        int satNumValue = 1;

        for (int i = 0; i < nx; i++)
            for (int l = 0; l < ny; l++)
                for (int n = 0; n < nz; n++)
                {
                    // Arrays are indexed [z][y][x]; inactive cells are skipped and keep the zeros
                    // the caller allocated.
                    int iact = (int)actnum[n][l][i];
                    if (iact > 0)
                    {
                        if (satnum != null)
                            satNumValue = (int)satnum[n][l][i];
                        // Temperature change relative to the first report step.
                        double dt = temp[n][l][i] - tempini[n][l][i];

                        if (dt < -30)
                            k = 1;

                        // pressures in bar, converted to Pa
                        double dp = (pres[n][l][i] - lithpres[n][l][i])*1e5;

                        // Young's modulus is multiplied by 1e9, so the table holds it in GPa and E
                        // is in Pa.
                        double E = youngModMap.get(satNumValue) * 1e9;
                        double v = poissonMap.get(satNumValue); // Poisson ratio [-]
                        double tempalfa = uniThermExpMap.get(satNumValue); // thermal expansion of rock [1/K]

                        // Vertical strain from thermal expansion plus pressure change. Example
                        // with v=0.25, alpha=1e-5, dt=-50 and dp=0: ezz = 1.25*(-50)*1e-5/0.75 =
                        // -8.33e-4.
                        double ezz = (1 + v ) * dt * tempalfa / (1-v );
                        ezz     += dp * (1 - v - 2 * v * v) / ((1 - v) * E );

                        // Continuing the example with E=20e9 Pa: sxx = -8.33e-4*20e9/1.25 =
                        // -1.33e7 Pa, which is stored as -13.3 after the division by 1e6 below.
                        double sxx = ezz * E / (1 + v ) - dp;
                        double szz = -dp ;

                        // Stresses are stored in MPa (Pa divided by 1e6); strain is stored as it
                        // is.
                        dshvalues[n][l][i]= (float)(sxx/1e6 );
                        dszvalues[n][l][i]= (float)(szz/1e6 );
                        ezzqvalues[n][l][i] = (float)ezz;
                    }
                }

    }

    /** Calculate in-situ stresses and the shear capacity utilization
	 * 
	 * @param actnum gridded actnum values 
	 * @param satnum gridded layer indices, or null to use layer 1
	 * @param depth depth pressure will be calculated for
	 * @param lithgrad lithostatic gradient
	 * @param pres pressures calculated by simulation - in bar
	 * @param cohesionMap map with layer index and corresponding cohesion parameter
	 * @param k0Map map with layer index and corresponding ratio of minimum horizontal to vertical stress
	 * @param k1Map map with layer index and corresponding ratio of maximum horizontal to vertical stress
	 * @param frictionanglemap map with layer index and corresponding friction angle
	 * @param faultdipmap map with layer index and corresponding fault dip beta
	 * @param dshvalues horizontal stress changes
	 * @param dszvalues vertical stress changes
	 * @param scuvalues calculated array of shear capacity utilization
	 * @param shminvalues calculated array of minimum horizontal stresses
	 * @param shmaxvalues calculated array of maximum horizontal stresses
	 * @param szzvalues calculated array of vertical stresses
	 */
    private void calculateSCU(float [ ][][] actnum, float [ ][][] satnum, float[][][] depth,double lithgrad, float[][][] pres,
            Map<Integer, Double> cohesionMap, Map<Integer, Double> k0Map, Map<Integer, Double> k1Map,
            Map<Integer, Double> frictionanglemap, Map<Integer, Double> faultdipmap,
            float[][][] dshvalues, float[][][] dszvalues, float[][][] scuvalues,
            float[][][] shminvalues, float[][][] shmaxvalues, float[][][] szzvalues
                            )
    {
        // As in calculateSxy, layer 1 is used for every cell when satnum is null.
        int satNumValue = 1;

        for (int i = 0; i < nx; i++)
        for (int l = 0; l < ny; l++)
            for (int n = 0; n < nz; n++)
            {
                int iact = (int)actnum[n][l][i];
                if (iact > 0)
                {
                    if (satnum != null)
                        satNumValue = (int)satnum[n][l][i];
                    //stress stuff
                    Matrix3d sigma_tectonic = new Matrix3d();
                    // Only the zz entry is 1, so after scaling, ts carries only a vertical stress.
                    sigma_tectonic.m22 = 1.0;
                    Matrix3d ts = new Matrix3d(sigma_tectonic);

                // depth is negative
                    double d = depth[n][l][i]*0.001;

                    // Vertical stress is lithgrad times the absolute depth after the 0.001
                    // scaling. Example: depth -2000 and lithgrad 22.6 give 45.2.
                    ts.mul(lithgrad * Math.abs(d)  );

                    Matrix3d insitu_stress = new Matrix3d();

                    // Bar to MPa (1 bar = 0.1 MPa), the same unit as the stored stress changes.
                    // Example: 200 bar gives 20.
                    double p = pres[n][l][i]*0.1;

                    // Sets insitu_stress to ts minus the pressure in the zz entry; with the
                    // numbers above, 45.2 - 20 = 25.2.
                    insitu_stress.add(ts, new Matrix3d(0., 0., 0., 0., 0., 0., 0., 0., -p));

                    double k0 = k0Map.get(satNumValue);
                    double k1 = k1Map.get(satNumValue);

                    // Horizontal stresses are the vertical value times the layer ratios; with
                    // k0=0.7 and k1=0.9 this gives 17.64 and 22.68. They have to be set before the
                    // change stresses are added, because the additions must not be scaled.
                    insitu_stress.m00 = k0 * insitu_stress.m22;
                    insitu_stress.m11 = k1 * insitu_stress.m22;

                    double sxx = dshvalues[n][l][i];
                    double szz = dszvalues[n][l][i];

                    // Adds the horizontal change to both horizontal entries and the vertical
                    // change to zz; all of these are zero at the first report step.
                    Matrix3d gw_stress = new Matrix3d(sxx, 0., 0., 0., sxx, 0., 0., 0., szz);
                    insitu_stress.add(gw_stress);

                    shminvalues[n][l][i]=(float)(insitu_stress.m00);
                    shmaxvalues[n][l][i]=(float)(insitu_stress.m11);
                    szzvalues[n][l][i]=(float)(insitu_stress.m22);

                    // Compute faulting indicator
                    double phi = frictionanglemap.get(satNumValue) *  Math.PI/180.;

                    // A negative dip selects the plane angle 45° - phi/2 (for phi = 30° that is
                    // 30°); otherwise the angle is 90° minus the given dip.
                    double zeta = faultdipmap.get(satNumValue)*  Math.PI/180.;
                    if (zeta < 0.)
                        zeta = Math.PI/4. - 0.5 * phi;
                    else
                        zeta = Math.PI/2. - zeta;

                    // Unit normal in the x-z plane, so the plane strikes along y.
                    Vector3d norm = new Vector3d(Math.cos(zeta), 0.0, Math.sin(zeta));
                    Vector3d t  = new Vector3d();

                    // t is used as the traction on the plane: its projection on norm gives the
                    // normal stress sn and the remainder gives the shear magnitude ss.
                    TectonicStress.getStress(norm, insitu_stress, t);
                    double sn  = t.dot(norm);
                    double ss  = Math.sqrt(t.lengthSquared() - sn*sn);

                    double cc = cohesionMap.get(satNumValue);

                    // Shear stress over Mohr-Coulomb strength. Example: ss=8, sn=20, c=2 and
                    // phi=30° give 8/(2+0.577*20) = 0.59.
                    double scuval = ss/(cc + Math.tan(phi) * sn);

                    // Cells whose minimum horizontal stress is negative get -1 instead of a ratio.
                    if (shminvalues[n][l][i] < 0)
                        scuval = -1.;

                    scuvalues[n][l][i]=(float)scuval;
                }
            }
    }


    @Override
    /**
     * Reads the input and output files and the layer properties from the project properties.
     */
    public void readPropertyValues() throws Exception
    {
        // Locates the scenario folder from the output directory and scenario name, then derives
        // every input and output path from it.
        File projectOutputDir = new File(PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput().toString());
        String scenName = PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME).getInput().toString();
        File scenDir = new File(projectOutputDir, scenName + RosimFilesUtil.getOutputFolderExtension());
        this.grdeclInputFile = RosimFilesUtil.getDoubletCalcGrdeclFile(scenDir, scenName);

        outputDir = RosimFilesUtil.getPostProcDir(scenDir, scenName);
        outputDir.mkdir();

        egridOutputFile = RosimFilesUtil.getPostProcEgridFile(scenDir, scenName);

        // A version other than 0, 1 or 2 leaves egridInputFile unchanged, which on a fresh object
        // is null.
        this.postProcSimVersion = (int) PropertyFactory.getProperty(RosimProperties.IPOSTPROCSIMVERSION).getDefaultValue();
        if (this.postProcSimVersion == 0)
            this.egridInputFile = RosimFilesUtil.getDoubletCalcEgridFile(scenDir, scenName);
        else if (this.postProcSimVersion == 1)
            this.egridInputFile = RosimFilesUtil.getOpmOnePhaseEgridFile(scenDir, scenName);
        else if (this.postProcSimVersion == 2)
            this.egridInputFile = RosimFilesUtil.getOpmEgridFile(scenDir, scenName);

        // Logs the problem but keeps going; the missing file will surface again when calculateBase
        // reads it.
        if (!this.egridInputFile.exists())
            this.progressTracker.setLogError("The " + RosimDialog.flowResultsTexts[postProcSimVersion] + " simulation results are not available. The following file does not exist:\n" + this.egridInputFile.toPath());

        youngModMap = new HashMap<>();
        poissonMap = new HashMap<>();
        uniThermExpMap = new HashMap<>();
        cohesionMap = new HashMap<>();
        k0Map = new HashMap<>();
        k1Map = new HashMap<>();
        fricAngleMap = new HashMap<>();
        faultdipMap = new HashMap<>();

        List<List<String>> postProcPropList = ((SpreadsheetProperty) PropertyFactory.getProperty(RosimProperties.ILAYERPOSTPROCPROPS)).getValues();

        // TODO take a faster way to get the max number of layers
        SmartVoxet satNumSmartvoxet = new SmartVoxet(this.grdeclInputFile.getPath() + "*" + "SATNUM", "name", false);
        // The highest SATNUM value is taken as the model's layer count and checked against the
        // number of table rows; a mismatch is logged, not thrown.
        int maxSatNum = (int) satNumSmartvoxet.getVoxet().getMaxValue();
        if (maxSatNum != postProcPropList.size())
            this.progressTracker.setLogError("The number of layers in 'layer properties' is not equal to the number of layers in the 3D static model: " + maxSatNum);

        // Columns 1 to 8 of each row hold the eight properties in fixed order; column 0 is not
        // read.
        for (int iLayer=0; iLayer < postProcPropList.size(); iLayer++)
        {
            youngModMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(1))); // iLayer starts with 0. But the layerindices in satnum start with 1
            poissonMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(2)));
            uniThermExpMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(3)));
            cohesionMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(4)));
            k0Map.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(5)));
            k1Map.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(6)));
            fricAngleMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(7)));
            faultdipMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(8)));
        }

        this.showInResInsight = PropertyFactory.getProperty(RosimProperties.IOUTPUTRESINPOSTPROC).getDefaultValue() == 1.0;
    }


    /**
     * Packs the active cells in z, then y, then x order (x varies fastest) into an array of length
     * nactnum, which must equal the number of cells with actnum > 0.
     */
    public float [ ] get1DFoatArrayValuesForEgrid(float [ ][][] values, float [ ][][] actnum, int nactnum)
    {
        float [ ] values1DFloat = new float[nactnum];
        int floatIndex = 0;

        for (int k = 0; k < nz; k++)
            for (int j = 0; j < ny; j++)
                for (int i = 0; i < nx; i++)
                    if (actnum[k][j][i] > 0)
                    {
                        values1DFloat[floatIndex] = values[k][j][i];
                        floatIndex++;
                    }

        return values1DFloat;
    }

    @Override
    public void calculate(ProgressTracker progressTracker) throws Exception
    {
        // Assigned first because readPropertyValues may log through it.
        this.progressTracker = progressTracker;

        // read the data
        readPropertyValues();

        calculateBase();

        // view in ResInsight if indicated
        if (this.showInResInsight)
        {
            // Opens the written output file for viewing only when the project property asks for
            // it.
            ViewModel viewModel = new ViewModel();
            viewModel.setInput(this.egridOutputFile, this.showInResInsight, false);
            viewModel.calculate(progressTracker);
        }

        if (progressTracker != null)
            progressTracker.setLogFinished();
    }

    /**
     * Batch entry point: takes explicit file paths instead of the scenario folder and does not
     * open a viewer or report completion.
     */
    public void calculateBatch(String grdeclInput, String egridInput, String egridOutput) throws Exception
    {
        getGuiInputBatch(grdeclInput, egridInput, egridOutput);
        calculateBase();
    }

    /**
     * Fills the same fields as readPropertyValues from given paths; a null grdeclInput skips the
     * layer-count check and later makes every cell use layer 1.
     */
    public void getGuiInputBatch(String grdeclInput, String egridInput, String egridOutput) throws Exception
    {
        if (grdeclInput != null)
            this.grdeclInputFile = new File(grdeclInput);
        else
            this.grdeclInputFile = null;

        this.egridInputFile = new File(egridInput);
        this.egridOutputFile = new File(egridOutput);

        // postProcSimVersion is not set in batch mode, so the message uses its current value (0 on
        // a new instance).
        if (!this.egridInputFile.exists())
            this.progressTracker.setLogError("The " + RosimDialog.flowResultsTexts[postProcSimVersion] + " simulation results are not available. The following file does not exist:\n" + this.egridInputFile.toPath());

        youngModMap = new HashMap<>();
        poissonMap = new HashMap<>();
        uniThermExpMap = new HashMap<>();
        cohesionMap = new HashMap<>();
        k0Map = new HashMap<>();
        k1Map = new HashMap<>();
        fricAngleMap = new HashMap<>();
        faultdipMap = new HashMap<>();

        List<List<String>> postProcPropList = ((SpreadsheetProperty) PropertyFactory.getProperty(RosimProperties.ILAYERPOSTPROCPROPS)).getValues();

        if (grdeclInput != null)
        {
            // TODO take a faster way to get the max number of layers
            SmartVoxet satNumSmartvoxet = new SmartVoxet(grdeclInputFile.getPath() + "*" + "SATNUM", "name", false);
            int maxSatNum = (int) satNumSmartvoxet.getVoxet().getMaxValue();
            if (maxSatNum != postProcPropList.size())
                this.progressTracker.setLogError("The number of layers in 'layer properties' is not equal to the number of layers in the 3D static model: " + maxSatNum);
        }

        for (int iLayer=0; iLayer < postProcPropList.size(); iLayer++)
        {
            youngModMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(1))); // iLayer starts with 0. But the layerindices in satnum start with 1
            poissonMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(2)));
            uniThermExpMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(3)));
            cohesionMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(4)));
            k0Map.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(5)));
            k1Map.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(6)));
            fricAngleMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(7)));
            faultdipMap.put(iLayer+1, Double.valueOf(postProcPropList.get(iLayer).get(8)));
        }
    }

    private void calculateBase() throws Exception
    {
        EclipseGrid egr = new EclipseGrid();
        eclKeywordContainer = new EclBinKeywordContainer();
        egr.readGeomFromEGRID(egridInputFile.getPath());
        EclBinIO.readAllEclFiles(egridInputFile, eclKeywordContainer);
        // The number of float arrays stored for PRESSURE in the restart data is used as the number
        // of report steps.
        EclBinKeyword eclBinKeyword = eclKeywordContainer.findKeyword("PRESSURE", "UNRST" );
        int ntimesteps = eclBinKeyword.valuesFloat.size();

        // Stays null without a grid file, which calculateSxy and calculateSCU treat as layer 1
        // everywhere.
        float[][][] satnum = null;
        if (grdeclInputFile != null)
        {
            SmartVoxet satNumSmartvoxet = new SmartVoxet(grdeclInputFile.getPath() + "*" + "SATNUM", "name", false);
            satnum = satNumSmartvoxet.getVoxet().getValues();
        }
        float[][][] depth = egr.getCenterz_f();
        float[][][] actnum = egr.getActnum_f();

        // Grid dimensions come from the actnum array, ordered [z][y][x]; they must be set before
        // the loops in the other methods run.
        nz = actnum.length;
        ny = actnum[0].length;
        nx = actnum[0][0].length;

        float[][][] presinitial = null;
        float[][][] tempinitial = null;

        double lithgrad = PropertyFactory.getProperty(RosimProperties.IPOSTPROCLITHGRAD).getDefaultValue();

        // Step 0 is the reference state; every later step is compared against it.
        for (int it=0; it < ntimesteps; it++)
        {
            int timeStep = it;

            String keyWordNames[] = {"PRESSURE", "TEMP    "};
            String outputKeyWordNames[] = {"PRES" + timeStep, "TEMP" + timeStep};

            // Reads from the file whose path has "EGRID" replaced by "UNRST", storing the values
            // under names that carry the step number so that steps stay apart.
            egr.readGridPropsFromBin(egridInputFile.getPath().replace("EGRID", "UNRST"), keyWordNames, timeStep, outputKeyWordNames);

            float[][][] pres = egr.getPropertyVoxet("PRES" + timeStep).getValues();
            float[][][] temp = egr.getPropertyVoxet("TEMP" + timeStep).getValues();

            // The first step's arrays are kept as the reference, and the seven result keywords are
            // created once before any values are added.
            if (it==0)
            {
                presinitial=pres;
                tempinitial=temp;
                // add empty keywords that will be filled with float arrays for each report step
                eclKeywordContainer.addNew4DKeyword(SHMIN);
                eclKeywordContainer.addNew4DKeyword(SHMAX);
                eclKeywordContainer.addNew4DKeyword(SZZ);
                eclKeywordContainer.addNew4DKeyword(DSH);
                eclKeywordContainer.addNew4DKeyword(DSZ);
                eclKeywordContainer.addNew4DKeyword(EZZ);
                eclKeywordContainer.addNew4DKeyword(SCU);
            }

            // Freshly zeroed each step, so inactive cells and the first step's change arrays stay
            // 0.
            float [ ][][] shminvalues = new float[nz][ny][nx];
            float [ ][][] shmaxvalues = new float[nz][ny][nx];
            float [ ][][] szzvalues = new float[nz][ny][nx];
            float [ ][][] dshvalues = new float[nz][ny][nx];
            float [ ][][] dszvalues = new float[nz][ny][nx];
            float [ ][][] ezzvalues = new float[nz][ny][nx];
            float [ ][][] scuvalues = new float[nz][ny][nx];

            // Skipped at step 0, which leaves the change arrays at zero, so that step's in-situ
            // stresses and SCU reflect the undisturbed state.
            if (it != 0)
            {
                calculateSxy(actnum, satnum, tempinitial, temp, presinitial, pres,
                                youngModMap, poissonMap, uniThermExpMap,
                                dshvalues, dszvalues, ezzvalues
                            );
            }

            // Receives the first step's pressures, so the pressure term in the in-situ stress is
            // the same for every step and only the change arrays vary over time.
            calculateSCU( actnum, satnum, depth, lithgrad, presinitial,
                                cohesionMap, k0Map, k1Map,
                                fricAngleMap, faultdipMap,
                                dshvalues, dszvalues,
                                scuvalues, shminvalues, shmaxvalues, szzvalues
                                );

            // The last argument is false only for step 0, telling the container whether the values
            // belong to a later report step.
            int nactnum = egr.getNactnum();
            eclKeywordContainer.setValuesLastReportStep( get1DFoatArrayValuesForEgrid(shminvalues, actnum, nactnum), SHMIN, it != 0);
            eclKeywordContainer.setValuesLastReportStep( get1DFoatArrayValuesForEgrid(shmaxvalues, actnum, nactnum), SHMAX, it != 0);
            eclKeywordContainer.setValuesLastReportStep( get1DFoatArrayValuesForEgrid(szzvalues, actnum, nactnum), SZZ, it != 0);
            eclKeywordContainer.setValuesLastReportStep( get1DFoatArrayValuesForEgrid(dshvalues, actnum, nactnum), DSH, it != 0);
            eclKeywordContainer.setValuesLastReportStep( get1DFoatArrayValuesForEgrid(dszvalues, actnum, nactnum), DSZ, it != 0);
            eclKeywordContainer.setValuesLastReportStep( get1DFoatArrayValuesForEgrid(scuvalues, actnum, nactnum), SCU, it != 0);
            eclKeywordContainer.setValuesLastReportStep( get1DFoatArrayValuesForEgrid(ezzvalues, actnum, nactnum), EZZ, it != 0);
        }

        EclBinIO.writeAllEclFiles(egridOutputFile, eclKeywordContainer);
    }

    
     /**
      * Command-line runner: four arguments are settings XML, grid file, input EGRID and output
      * EGRID; three arguments leave out the grid file; any other count keeps the built-in paths.
      */
     public static void main(String[] args) throws Exception
     {
        System.out.println("PostProcCalc");

        String xmlFilePath = "\\\\fileserver.example\\data\\projects\\demo\\users\\user1\\batch_stress_MSD.xml";
        String grdeclInput = null;
        String egridInput = "\\\\fileserver.example\\data\\projects\\demo\\users\\user1\\MSD\\MSD.EGRID";
        String egridOutput = "\\\\fileserver.example\\data\\projects\\demo\\users\\user1\\MSD\\MSDOUT.EGRID";

        // With three arguments grdeclInput stays null, so no SATNUM is read and layer 1 is used
        // everywhere.
        if( args.length == 4)
        {
            xmlFilePath = args[0];
            grdeclInput = args[1];
            egridInput  = args[2];
            egridOutput = args[3];
        }
        else if( args.length == 3)
        {
            xmlFilePath = args[0];
            egridInput  = args[1];
            egridOutput = args[2];
        }

     	System.out.println("xml:" + xmlFilePath);
        System.out.println("grdeclInput:" + grdeclInput);
        System.out.println("egridInput:"  + egridInput);
        System.out.println("egridOutput:" + egridOutput);

        File file = new File(xmlFilePath);
        ROSIMBatch.createRosimProperties();
        ROSIMBatch.getRosimProperties().instantiateProperties();
        PropertyFactory.setXMLSEPARATOR(";");
        // Built only for its side effect of loading the XML values into the shared properties that
        // the calculation reads through PropertyFactory.
        new RosimProject(file);
        PostProcCalc calc = new PostProcCalc();
        calc.progressTracker = new ProgressTrackerFX();
        calc.calculateBatch(grdeclInput, egridInput, egridOutput);
     }
}
