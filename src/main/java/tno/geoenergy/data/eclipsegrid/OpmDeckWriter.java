/*
 * Builds an OPM Flow input deck as text from a RosimData model. writeFile appends one section
 * after another to the strBuff buffer inherited from DeckWriter, between openFileOutput and
 * closeFileOutput. The deck type selects one of three decks: a NOSIM deck with no summary or
 * schedule, a check deck with one schedule date, or a full deck over every report date. The mode
 * decides whether oil and gas phases and their tables are added. Most property keywords write one
 * table per model layer, and the schedule keywords depend on the sign of each well's rate
 * constraint on each date.
 */
package tno.geoenergy.data.eclipsegrid;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetWriter;
import tno.geoenergy.data.rosim.CompdatLine;
import tno.geoenergy.data.rosim.ModelLayer;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.data.rosim.RosimWell;
import tno.geoenergy.data.rosim.WellConstraint;

public class OpmDeckWriter extends DeckWriter {
	
	/**
	 * Source of layers, grid, wells and schedule dates; every section reads from it, and it must
	 * already hold a built grid and wells before writeFile runs.
	 */
	private RosimData rosimData;
	/**
	 * Grid file path relative to the deck; it is used in the GRID INCLUDE and in the header.
	 */
	private String grdeclRelFilePath;
	
	/**
	 * Per-layer average pressure, average temperature and salinity. addPropsSection fills these
	 * arrays before any table is written, and the water property keywords read them by layer
	 * index.
	 */
	private double[] layersRefPres;
	private double[] layersRefTemp;
	private double[] layersSalinity;
	
	/**
	 * Temperature rows for the WATVISCT and SPECHEAT tables: 21 values from 0 to 200 in steps of
	 * 10. The count must stay within TABDIMS_maxNrOfTableEntries, which is 30, or the tables
	 * exceed what RUNSPEC declares.
	 */
	private double[] tableTemps = new double[] { 0.0, 10.0, 20.0, 30.0, 40.0, 50.0, 60.0, 70.0, 80.0, 90.0,
		100.0, 110.0, 120.0, 130.0, 140.0, 150.0, 160.0, 170.0, 180.0, 190.0, 200.0 };
	
	/**
	 * Written as items 3 and 4 of TABDIMS, the maximum number of rows in any saturation or fluid
	 * table; it must be at least the longest table written, which is 21 rows.
	 */
	private String TABDIMS_maxNrOfTableEntries = "30";
	
	private String VISCREF_RS = "0.5";
	
	private String PVTW_Bw = "1.0";
	private String PVTW_wComp = "4.41E-5";
	private String PVTW_wViscomp = "0.0";
	
	private String PVCDO_refPres ="50.0";
	private String PVCDO_Bo = "1.0";
	private String PVCDO_oComp = "0.0";
	private String PVCDO_oVisc= "1";
	private String PVCDO_oViscomp = "0.0";
	
	/**
	 * PVDG_refPres, PVDG_gfvf and PVDG_gVisc are read in parallel by index, so all three arrays
	 * must keep the same length; the same holds within the SWOF_ group and within the SGOF_ group.
	 */
	private String[] PVDG_refPres = new String[] {"1.0", "100"};
	private String[] PVDG_gfvf = new String[] {"1.0", "0.99"};
	private String[] PVDG_gVisc = new String[] {"0.008", "0.386"};
	
	private String SPECHEAT_oilSHeat = "0.5";
	private String SPECHEAT_gasSHeat = "0.25";
	
	private String[] SWOF_sWat = new String[] {"0.1", "0.9", "1.0"};
	private String[] SWOF_krw = new String[] {"0", "0.9", "1.0"};
	private String[] SWOF_kro = new String[] {"0.3", "0", "0"};
	private String[] SWOF_pcwo = new String[] {"0", "0", "0"};
	
	private String[] SGOF_sGas = new String[] {"0", "0.6"};
	private String[] SGOF_krg = new String[] {"0", "0.3"};
	private String[] SGOF_kro = new String[] {"0.3", "0"};
	private String[] SGOF_pcog = new String[] {"0", "0"};
	
	private String DENSITY_oilDen = "859.5";
	/**
	 * Standard conditions used for the surface water density in DENSITY: 1 bar and 15 degrees C,
	 * passed to TnoWaterProperties.Density with each layer's salinity.
	 */
	public final static double DENSITY_pres_standcond = 1.0; 	//bar
	public final static double DENSITY_temp_standcond = 15.0; //deg C
	private String DENSITY_gasDen = "0.854";

	private String ROCK_refPres = "50.0";
	private String ROCK_rComp = "1E-5";
	
	/**
	 * Two temperature rows per SPECROCK table; both rows get the same rock heat value, so each
	 * table is flat over temperature.
	 */
	private String[] SPECROCK_temp = new String[] { "0", "100" };
	
	private String EQUIL_watCont = "0.01";
	private String EQUIL_watCap = "0.0";
	private String EQUIL_gasCont = "0.0";
	private String EQUIL_gasCap = "0.0";
	private String EQUIL_eqlOpt1 = "1";
	private String EQUIL_eqlOpt2 = "0";
	private String EQUIL_eqlOpt3 = "-5";

	private String RPTRST_basic = "BASIC=2";
	 
	
	/**
	 * Deck type selectors for writeFile: FULL writes a schedule over every report date, FLOW_CHECK
	 * writes a schedule with only the start date, and WICALC adds NOSIM and drops WELLDIMS,
	 * SUMMARY and SCHEDULE.
	 */
	public static final int DECK_TYPE_FULL              =0;
	public static final int DECK_TYPE_FLOW_CHECK        =1;
	public static final int DECK_TYPE_WICALC            =2;
	
	/**
	 * Mode selectors: ONEPHASE_ENERGY writes water only, and FLOW adds BLACKOIL, GAS and OIL
	 * together with the PVCDO, PVDG, SWOF and SGOF tables.
	 */
	public static final int OPM_MODE_FLOW_ONEPHASE_ENERGY	=0; // flow_onephase_energy
	public static final int OPM_MODE_FLOW					=1; // flow (3 phase)

	/**
	 * Display texts indexed by the OPM_MODE_ constants, so their order must follow those values.
	 */
	public static String[] opmModesTexts = {
		"flow_onephase_energy",
		"flow (3 phase)"
	};
	
	
	public OpmDeckWriter(String filename, String grdeclRelFilePath, RosimData rosimData) {
		this.filename = filename;
		this.grdeclRelFilePath = grdeclRelFilePath;
		this.rosimData = rosimData;
	}
	
	/**
	 * Default entry point: a full deck for the single-phase energy mode.
	 */
	public void writeFile() {
		writeFile(DECK_TYPE_FULL, OPM_MODE_FLOW_ONEPHASE_ENERGY);
	}

	/**
	 * The sections are appended in the keyword section order the deck format requires; moving a
	 * call would put keywords in the wrong section. WICALC decks stop after SOLUTION.
	 */
	public void writeFile(int deckType, int opmMode) {
		openFileOutput();
		
		addHeaderSection();
		addRunspecSection(deckType, opmMode);
		addGridSection();
		addPropsSection(opmMode);
		addRegionsSection();
		addSolutionSection();
		if (deckType != DECK_TYPE_WICALC) {
			addSummarySection();
			addScheduleSection(deckType);
		}
		
		closeFileOutput();
	}
	
	private void addHeaderSection() {
		// FULL localized format in the system zone, so the header timestamp text depends on the
		// machine's locale and time zone.
		DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.FULL).withZone(ZoneId.systemDefault());
		strBuff.append("-- Generated [ " + newL);
		strBuff.append("-- Format           : ROSIM properties (ASCII) " + newL);
		strBuff.append("-- Exported by      : ROSIM deck generator " + newL);
		strBuff.append("-- Date             : " + dtf.format(LocalDateTime.now()) + newL);
		// The project name is the deck file name with its .DATA extension stripped, e.g.
		// rosimMain.DATA gives rosimMain.
		strBuff.append("-- Project          : ROSIM project - " + new File(filename).getName().replaceAll(".DATA", "") + newL);
		strBuff.append("-- Grid File Needed :  " + new File(grdeclRelFilePath).getName() + newL);
		strBuff.append("-- Generated ] " + newL + newL);
	}
	
	private void addRunspecSection(int deckType, int opmMode) {
		strBuff.append("-- -------------------------------------------------------------------------" + newL);
		strBuff.append("RUNSPEC" + newL);
		strBuff.append("-- -------------------------------------------------------------------------" + newL + newL);
		strBuff.append("TITLE" + newL);
		strBuff.append(" RoSim - " + new File(filename).getName().replaceAll(".DATA", "")+ newL+newL);
		
		// EQLDIMS with a lone slash keeps every item at its default.
		strBuff.append("EQLDIMS" + newL + "/" + newL + newL);
		addTABDIMS();
		// THERMAL is written in both modes, so temperature is always solved; the oil and gas
		// phases appear only in OPM_MODE_FLOW, and WATER always follows.
		strBuff.append("THERMAL" + newL);
		if (opmMode == OPM_MODE_FLOW) {
			strBuff.append("BLACKOIL" + newL + newL);
			strBuff.append("GAS" + newL);
			strBuff.append("OIL" + newL);
		}
		strBuff.append("WATER" + newL + newL);
		strBuff.append("METRIC" + newL + newL);
		strBuff.append("UNIFOUT" + newL + newL);
		// NOSIM lets the deck be read and initialized without running the simulation; WELLDIMS is
		// then skipped because no schedule is written.
		if (deckType == DECK_TYPE_WICALC) {
			strBuff.append("NOSIM" + newL + newL);
		}
		addSTART();
		if (deckType != DECK_TYPE_WICALC) {
			addWELLDIMS();
		}
	}
	
	private void addGridSection() {
		strBuff.append("-- -------------------------------------------------------------------------" + newL);
		strBuff.append("GRID" + newL);
		strBuff.append("-- -------------------------------------------------------------------------" + newL + newL);
		strBuff.append("INIT" + newL + newL);
		strBuff.append("INCLUDE" + newL);
		// Path is quoted and prefixed with ./ so it resolves beside the deck; the slash ends the
		// INCLUDE record.
		strBuff.append(" './" + grdeclRelFilePath + "' /" + newL + newL);
	}
	
	private void addPropsSection(int opmMode) {
		strBuff.append("-- -------------------------------------------------------------------------" + newL);
		strBuff.append("PROPS" + newL);
		strBuff.append("-- -------------------------------------------------------------------------" + newL + newL);
		
		// These static TnoWaterProperties settings are switched on for all water property calls in
		// this section and switched off at the end. Every table below that calls
		// TnoWaterProperties must therefore run between the two blocks.
		TnoWaterProperties.presInputInBar = true;
		TnoWaterProperties.salinityInputInPpm = true;
		TnoWaterProperties.viscosityOutputInCp = true;
		
		// The three arrays are sized by the layer count and filled before any table call, because
		// PVTW, VISCREF, WATVISCT, SPECHEAT and DENSITY all index them by layer.
		layersRefPres = new double[rosimData.modelLayers.size()];
		layersRefTemp = new double[rosimData.modelLayers.size()];
		layersSalinity = new double[rosimData.modelLayers.size()];
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			// Pressure and temperature are averages the layer computes over rosimData.eclipseGrid,
			// so the grid must already be built.
			layersRefPres[iLayer] = rosimData.modelLayers.get(iLayer).getAveragePressure(rosimData.eclipseGrid);
			layersRefTemp[iLayer] = rosimData.modelLayers.get(iLayer).getAverageTemperature(rosimData.eclipseGrid);
			layersSalinity[iLayer] = rosimData.modelLayers.get(iLayer).salinity;
		}	
		
		// PVTW is always written; VISCREF and WATVISCT follow only when water viscosity is
		// temperature dependent, because WATVISCT tables are scaled against the VISCREF reference.
		addPVTW();
		if (rosimData.waterViscTempDep) {
			addVISCREF();
			addWATVISCT();
		}
		if (rosimData.waterDensTempDep) {
		}

		// Oil and gas tables are needed only when the run declares those phases in RUNSPEC.
		if (opmMode == OPM_MODE_FLOW) {
			addPVCDO();
			addPVDG();
			addSWOF();
			addSGOF();
		}

		addSPECHEAT();
		addDENSITY();
		addROCK();
		addSPECROCK();
		
		TnoWaterProperties.presInputInBar = false;
		TnoWaterProperties.salinityInputInPpm = false;
		TnoWaterProperties.viscosityOutputInCp = false;
	}
	
	private void addRegionsSection() {
		strBuff.append("-- -------------------------------------------------------------------------" + newL);
		strBuff.append("REGIONS" + newL);
		strBuff.append("-- -------------------------------------------------------------------------" + newL + newL);
		// SATNUM and PVTNUM are written as full grid properties from the grid's voxets, as
		// integers.
		addSATNUM();
		addPVTNUM();
	}
	
	private void addSolutionSection() {
		strBuff.append("-- -------------------------------------------------------------------------" + newL);
		strBuff.append("SOLUTION" + newL);
		strBuff.append("-- -------------------------------------------------------------------------" + newL + newL);
		addEQUIL();
		addTEMPI();
	}
	
	private void addSummarySection() {
		strBuff.append("-- -------------------------------------------------------------------------" + newL);
		strBuff.append("SUMMARY" + newL);
		strBuff.append("-- -------------------------------------------------------------------------" + newL + newL);
		addOutputData();
	}
	
	private void addScheduleSection(int deckType) {
		strBuff.append("-- -------------------------------------------------------------------------" + newL);
		strBuff.append("SCHEDULE" + newL);
		strBuff.append("-- -------------------------------------------------------------------------" + newL + newL);
		addRPTRST();
		addWELSPECS();
		addCOMPDAT();
		
		// FLOW_CHECK writes a schedule for the start date alone; FULL uses every report date from
		// rosimData.
		List<LocalDate> dates = null;
		if (deckType == DECK_TYPE_FLOW_CHECK) {
			dates = new ArrayList<LocalDate>();
			dates.add(rosimData.startDate);
		} else if (deckType == DECK_TYPE_FULL) {
			dates = rosimData.getReportDates();
		}
		// For each date the keywords come in this order: DATES, then production and injection
		// controls, which set wconInitiated on each well they write, and then WTEMP and WELOPEN,
		// which only consider wells with that flag already set.
		for (LocalDate date : dates) {
			addDATE(date);
			addWCONPROD(date);
			addWCONINJE(date);
			addWTEMP(date);
			addWELOPEN(date);
		}
		
		strBuff.append("END" + newL);
	}
	
	private void addSTART() {
		// START is one day before the model start date, so a start on the first of a month is
		// written as the last day of the previous month; the first DATES step then advances to the
		// real start.
		LocalDate date = rosimData.startDate.minusDays(1);
		strBuff.append("START" + newL);
		// Month is the short English name in upper case, e.g. JAN, quoted as the deck format
		// expects.
		strBuff.append(date.getDayOfMonth() + " '" + date.getMonth().getDisplayName(TextStyle.SHORT, Locale.US).toUpperCase() + "' " + date.getYear() + " ");
		strBuff.append("/" + newL + newL);
	}
	
	private void addTABDIMS()
	{	
		strBuff.append("TABDIMS" + newL);
		String comment = "-- Maximum number of tables for a given table type dataset." + newL
				+ "-- Item (1) rel perm maximum number of table sets (SATNUM)" + newL 
				+ "--      (2) fluid property maximum number of table sets (PVTNUM)" + newL 
				+ "--      (3) maximum number of rel perm table entries (SATNUM)" + newL 
				+ "--      (4) maximum number of fluid property table entries (PVTNUM)" + newL
				+ "-- MAX    MAX   MAX    MAX   MAX   MAX   E300" + newL
				+ "-- NTSFUN NTPVT NSSFUN NPPVT NTFIP NRPVT BLANK NTEND";
		strBuff.append(comment + newL);
		// Items 1 and 2, the saturation and fluid table counts, equal the layer count because
		// every table keyword below writes one table per layer.
		strBuff.append(rosimData.modelLayers.size() + " ");
		strBuff.append(rosimData.modelLayers.size() + " ");
		strBuff.append(TABDIMS_maxNrOfTableEntries + " ");
		strBuff.append(TABDIMS_maxNrOfTableEntries + " ");		
		// Each 1* defaults one item (NTFIP, NRPVT and the blank item); the final 1 is NTEND.
		strBuff.append("1* ");
		strBuff.append("1* ");
		strBuff.append("1* ");
		strBuff.append("1 ");
		strBuff.append("/" + newL + newL);
	}
	
	private void addVISCREF() {
		strBuff.append("VISCREF" + newL);
		String comment = "-- Water properties for various regions in the model." + newL + 
				"-- Item (1) reference pressure for the viscosity and temperature tables (Barsa)" + newL + 
				"--      (2)  reference gas-oil ratio for when the model contains gas dissolved(-)" + newL + 
				"-- REFPRES   REFGOR";
		strBuff.append(comment + newL);
		// One record per layer: that layer's average pressure and the fixed gas-oil ratio. Each
		// record ends with its own slash, giving as many tables as TABDIMS declares.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			strBuff.append(layersRefPres[iLayer] + " ");
			strBuff.append(VISCREF_RS + " ");
			strBuff.append("/" + newL);
		}
		strBuff.append(newL);
	}

	private void addPVTW() {
		strBuff.append("PVTW" + newL);
		String comment = "-- Water properties for various regions in the model." + newL + 
				"-- Item (1) water reference pressure (barsa)" + newL + 
				"--      (2) water formation volume factor (Bw) at the water reference pressure. (rm3/sm3)" + newL + 
				"--      (3): WCOMP is a real number defining the water compressibility (Cw) at the water reference pressure default is 0.00004 (1/barsa)" + newL + 
				"--      (4): water viscosity (mu w) at the water reference pressure (cP)" + newL + 
				"--      (5): water viiscosibility (mu wc) at the water reference pressure, default is 0 (1/barsa)" + newL + 
				"-- REFPRES   BW      CW     VISC   VISC" + newL + 
				"--  BAR     RB/STB  1/BAR  CPOISE  GRAD";
		strBuff.append(comment + newL);
		
		// One record per layer. Only the viscosity varies; it is computed from the layer's average
		// pressure, temperature and salinity. Bw, compressibility and viscosibility are the fixed
		// strings.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			strBuff.append(layersRefPres[iLayer] + " ");
			strBuff.append(PVTW_Bw + " ");
			strBuff.append(PVTW_wComp + " ");
			strBuff.append(TnoWaterProperties.Viscosity(layersRefPres[iLayer], layersRefTemp[iLayer], layersSalinity[iLayer]) + " ");
			strBuff.append(PVTW_wViscomp + " ");
			strBuff.append("/" + newL);
		}
		strBuff.append(newL);
	}
	
	private void addWATVISCT() {
		strBuff.append("WATVISCT" + newL);
		String comment = "-- Water properties for various regions in the model." + newL + 
				"-- Item (1) temperature (deg C)" + newL + 
				"--      (2) water viscosity (cP)" + newL + 
				"-- WATERTEMP   WATERVISC";
		strBuff.append(comment + newL);
		
		// For each layer, one table of 21 rows, one per tableTemps entry, at the layer's reference
		// pressure and salinity. With 3 layers this gives 63 rows in 3 tables.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			
			for (int iTemp=0; iTemp<tableTemps.length; iTemp++) {
				strBuff.append(tableTemps[iTemp] + " ");
				strBuff.append(TnoWaterProperties.Viscosity(layersRefPres[iLayer], tableTemps[iTemp], layersSalinity[iLayer]) + " ");
				// Only the last row of each table gets the slash, which ends that layer's table;
				// rows before it continue the same table.
				if (iTemp == tableTemps.length - 1) {
					strBuff.append("/");
				}
				strBuff.append(newL);
			}
		}
		strBuff.append(newL);
	}

	private void addPVCDO() {
		strBuff.append("PVCDO" + newL);
		String comment = "-- PVT properties for dead oil (Dummy values)" + newL + 
				"-- Item #: (1) PRS: oil reference pressure (barsa)" + newL + 
				"--\t   (2) OFVF: oil formation volume factor (Boo) (rm3/sm3]" + newL + 
				"--\t   (3) OCOMP: oil compressibility (Co) [1/barsa]" + newL + 
				"--\t   (4) OVISC: oil viscosity [cP]" + newL + 
				"--\t   (5) OVISCOMP: oil viiscosibility [1/barsa]" + newL + 
				"--     1      2      3        4       5" + newL + 
				"--  REFPRES   BO     CO      VISC    VISC" + newL + 
				"--   BARSA   M3/M3 1/BARSA  CPOISE   GRAD";
		strBuff.append(comment + newL);
		// Identical fixed records are repeated once per layer so the table count matches NTPVT in
		// TABDIMS.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			strBuff.append(PVCDO_refPres + " ");
			strBuff.append(PVCDO_Bo + " ");
			strBuff.append(PVCDO_oComp + " ");
			strBuff.append(PVCDO_oVisc + " ");
			strBuff.append(PVCDO_oViscomp + " ");
			strBuff.append("/" + newL);
		}	
		strBuff.append(newL);
	}
	
	private void addPVDG() {
		strBuff.append("PVDG" + newL);
		String comment = "-- PVT properties for dry gas" + newL + 
				"-- Item #: (1) PRS: oil reference pressure (barsa)" + newL + 
				"--\t   (2) OFVF: oil formation volume factor (Boo) (rm3/sm3]" + newL + 
				"--\t   (3) OCOMP: oil compressibility (Co) [1/barsa]" + newL + 
				"--\t   (4) OVISC: oil viscosity [cP]" + newL + 
				"--\t   (5) OVISCOMP: oil viiscosibility [1/barsa]" + newL + 
				"--     1      2      3        4       5" + newL + 
				"--  REFPRES   BO     CO      VISC    VISC" + newL + 
				"--   BARSA   M3/M3 1/BARSA  CPOISE   GRAD";
		strBuff.append(comment + newL);
		// Two rows per layer from the PVDG_ arrays, with a slash after the second row to close
		// each layer's table.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			for (int i=0; i<PVDG_refPres.length; i++) {
				strBuff.append(PVDG_refPres[i] + " ");
				strBuff.append(PVDG_gfvf[i] + " ");
				strBuff.append(PVDG_gVisc[i] + " ");
				if (i == PVDG_refPres.length - 1) {
					strBuff.append("/");
				}
				strBuff.append(newL);
			}	
		}	
		strBuff.append(newL);
	}
	
	private void addSPECHEAT() {
		strBuff.append("SPECHEAT" + newL);
		String comment = "-- Specific heat of oil water and gas phases" + newL + 
				"-- Column 1: Temperature [deg C]" + newL + 
				"-- Column 2: Specific heat capacity of oil [kJ/kg/K]" + newL + 
				"-- Column 3: Specific heat capacity of water [kJ/kg/K]" + newL + 
				"-- Column 4: Specific heat capacity of gas [kJ/kg/K]";
		strBuff.append(comment + newL);
		
		// Oil and gas heat capacities are the fixed strings, and only the water column varies with
		// temperature. The TnoWaterProperties result is scaled by 0.001 to match the kJ/kg/K
		// header, so 4180.0 becomes 4.18.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {	
			for (int iTemp=0; iTemp<tableTemps.length; iTemp++) {
				strBuff.append(tableTemps[iTemp] + " ");
				strBuff.append(SPECHEAT_oilSHeat + " ");
				strBuff.append(0.001*TnoWaterProperties.HeatCapacity(layersRefPres[iLayer], tableTemps[iTemp],  layersSalinity[iLayer]) + " ");
				strBuff.append(SPECHEAT_gasSHeat + " ");
				if (iTemp == tableTemps.length - 1) {
					strBuff.append("/");
				}
				strBuff.append(newL);
			}
		}
		
		strBuff.append(newL);
	}
	
	private void addSWOF() {
		strBuff.append("SWOF" + newL);
		String comment = "-- Water-Oil saturation tables" + newL + 
				"-- Column 1: water saturation" + newL + 
				"-- Column 2: water relative permeability" + newL + 
				"-- Column 3: oil relative permeability when only oil and water are present" + newL + 
				"-- Column 4: corresponding water-oil capillary pressure (bars)";
		strBuff.append(comment + newL);
		// Three rows per layer from the SWOF_ arrays, and the slash on the last row ends each
		// table; saturation must rise row by row for the table to be valid.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			for (int i=0; i<SWOF_sWat.length; i++) {
				strBuff.append(SWOF_sWat[i] + " ");
				strBuff.append(SWOF_krw[i] + " ");
				strBuff.append(SWOF_kro[i] + " ");
				strBuff.append(SWOF_pcwo[i] + " ");
				if (i == SWOF_sWat.length - 1) {
					strBuff.append("/");
				}
				strBuff.append(newL);
			}	
		}	
		strBuff.append(newL);
	}

	private void addSGOF() {
		strBuff.append("SGOF" + newL);
		String comment = "-- Gas-Oil saturation tables" + newL + 
				"-- Column 1: gas saturation" + newL + 
				"-- Column 2: gas relative permeability" + newL + 
				"-- Column 3: oil relative permeability when oil, gas and connate water are present" + newL + 
				"-- Column 4: oil-gas capillary pressure (bars)";
		strBuff.append(comment + newL);
		// Two rows per layer from the SGOF_ arrays, closed the same way as SWOF.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			for (int i=0; i<SGOF_sGas.length; i++) {
				strBuff.append(SGOF_sGas[i] + " ");
				strBuff.append(SGOF_krg[i] + " ");
				strBuff.append(SGOF_kro[i] + " ");
				strBuff.append(SGOF_pcog[i] + " ");
				if (i == SGOF_sGas.length - 1) {
					strBuff.append("/");
				}
				strBuff.append(newL);
			}	
		}	
		strBuff.append(newL);
	}
	
	private void addDENSITY() {
		strBuff.append("DENSITY" + newL);
		
		String comment = "-- Surface densities of the fluids oil, water and gas" + newL + 
				"-- Item 1: surface oil density (kg/m3)"+ newL + 
				"-- Item 2: surface water density (kg/m3)"+ newL + 
				"-- Item 3: surface gas density (kg/m3)";
		strBuff.append(comment + newL);
		// Surface water density differs per layer only through salinity, because pressure and
		// temperature are fixed at the standard conditions.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			strBuff.append(DENSITY_oilDen + " ");
			strBuff.append(TnoWaterProperties.Density(DENSITY_pres_standcond, DENSITY_temp_standcond,  layersSalinity[iLayer])+ " ");
			strBuff.append(DENSITY_gasDen + " ");	
			strBuff.append("/" + newL);
		}	
		strBuff.append(newL);
	}
	
	private void addROCK() {
		strBuff.append("ROCK" + newL);
		
		String comment = "-- Rock compressibility" + newL + 
				"-- Item 1: reference pressure (barsa)" + newL + 
				"-- Item 2: rock compressibility (1/barsa)";
		strBuff.append(comment + newL);
		// The same fixed reference pressure and compressibility are repeated once per layer,
		// giving one ROCK record per table region.
		for (int iLayer=0; iLayer<rosimData.modelLayers.size(); iLayer++) {
			strBuff.append(ROCK_refPres + " ");
			strBuff.append(ROCK_rComp + " ");
			strBuff.append("/" + newL);
		}
		strBuff.append(newL);
	}
	
	private void addSPECROCK() {
		strBuff.append("SPECROCK" + newL);
		String comment = "-- Specific heat of reservoir rock" + newL +
				"-- Column 1: Temperature [deg C]" + newL +
				"-- Column 2: Specific heat of the reservoir rock [kJ/m3/K]";
		strBuff.append(comment + newL);
		// Volumetric heat capacity per layer: the layer's heat capacity times its density, scaled
		// by 0.001. For example, 1000 and 2500 give 2500.0, written on both temperature rows.
		for (ModelLayer modelLayer : rosimData.modelLayers) {
			for (int i=0; i<SPECROCK_temp.length; i++) {
				strBuff.append(SPECROCK_temp[i] + " ");
				strBuff.append(0.001*modelLayer.rockHeatCapacity*modelLayer.rockDensity + " ");
				if (i == SPECROCK_temp.length - 1) {
					strBuff.append("/");
				}
				strBuff.append(newL);
			}	
		}
		strBuff.append(newL);
	}
	
	private void addSATNUM() {
		write3DProperty("SATNUM", true);
	}
	
	private void addPVTNUM() {
		write3DProperty("PVTNUM", true);
	}
	
	/**
	 * A single record for the whole model. Datum depth and pressure come from rosimData, and the
	 * contact items are the fixed EQUIL_ strings.
	 */
	private void addEQUIL() {
		strBuff.append("EQUIL" + newL);
		
		String comment = "-- Define equilibration initialization data (contacts)" + newL + 
				"-- Item 1: datum depth (m)" + newL + 
				"-- Item 2: pressure at datum depth (barsa)" + newL + 
				"-- Item 3: depth of water-oil contact (m)" + newL + 
				"-- Item 4: oil-water capillary pressure at the water oil contact (barsa)" + newL + 
				"-- Item 5: depth of gas-oil contact (m)" + newL + 
				"-- Item 6: gas-oil capillary pressure at gas-oil contact (barsa)" + newL + 
				"-- Item 7: EQLOPT1: initialization option for when dissolved gas is present in the run, as activated by the DISGAS keyword" + newL + 
				"-- Item 8: EQLOPT2: initialization option for when vaporized oil (condensate) is present" + newL + 
				"-- Item 9: EQLOPT3: sets the initialization accuracy options for the equilibration calculation (0)" + newL + 
				"--   1     2     3    4     5     6     7  8    9" + newL + 
				"-- DATUM DATUM  OWC  PCOW  GOC   PCGO  RS  RV   N" + newL + 
				"-- DEPTH PRESS DEPTH ---- DEPTH  ----  OPT OPT OPT";
		
		strBuff.append(comment + newL);
		strBuff.append(rosimData.initRefDepth + " ");
		strBuff.append(rosimData.initRefPres + " ");
		strBuff.append(EQUIL_watCont + " ");
		strBuff.append(EQUIL_watCap + " ");
		strBuff.append(EQUIL_gasCont + " ");
		strBuff.append(EQUIL_gasCap + " ");
		strBuff.append(EQUIL_eqlOpt1 + " ");
		strBuff.append(EQUIL_eqlOpt2 + " ");
		strBuff.append(EQUIL_eqlOpt3 + " ");
		strBuff.append("/" + newL + newL);
	}
	
	private void addTEMPI() {
		// Initial temperature is written per cell from the grid's TEMPI voxet as real values
		// rather than integers.
		write3DProperty("TEMPI", false);
	}
	
	private void addRPTRST() {
		strBuff.append("RPTRST" + newL);
		strBuff.append("-- control the output of data to the Restart file" + newL);
		strBuff.append(RPTRST_basic + " ");
		strBuff.append("/" + newL + newL);
	}
	
	private void addWELLDIMS() {
		strBuff.append("WELLDIMS" + newL);
		String comment = "-- Item 1: maximum number of wells in the model" + newL + 
				"-- Item 2: maximum number of grid blocks connected to any one well" + newL + 
				"-- Item 3: maximum number of groups in the model" + newL + 
				"-- \t   - we are dealing with only one 'group'" + newL + 
				"-- Item 4: maximum number of wells in any one group" + newL + 
				"-- \t   - there must be two wells in a group as there are two wells in total";
		strBuff.append(comment + newL);
		
		// Items 1 and 4 both equal the number of wells in the grid because all wells go in one
		// group. Item 2 takes the larger of the blocks any well passes through and the configured
		// connection limit.
		strBuff.append(rosimData.getNrOfWellsInGrid() + " ");
		strBuff.append(Math.max(rosimData.getMaxNumberOfGridBlocksInAnyWell(), rosimData.maxNrOfConnectionsPerWell) + " ");
		strBuff.append("1 ");
		strBuff.append(rosimData.getNrOfWellsInGrid() + " ");
		strBuff.append("/" + newL + newL);
	}
	
	private void addWELSPECS() {
		strBuff.append("WELSPECS" + newL);
		String comment = "-- Item #: (1) WELNAME | (2)GRPNAME" + newL + 
				"-- \t   (3) I: defines the wellhead location for a vertical or deviated well, or the heel for a horizontal well in the I-direction" + newL + 
				"--         (4) J: wellhead location for a vertical or deviated well, or the heel for a horizontal well in the J-direction" + newL + 
				"--         (5) BHPREF: depth for reporting the bottom hole pressure for the well (If defaulted by 1* or set to a value less than or equal to zero, then the mid-point of shallowest connection defined by the COMPDAT keyword will be used) [m]" + newL + 
				"--         (6) TYPE: defines the 'main' phase for the well (GAS, OIL, WAT, LIQ)" + newL + 
				"--         (7) DRADIUS: well drainage radius for the well (default of zero results in the pressure equivalent radius of the grid blocks containing the well connections are used)[m]" + newL + 
				"--         (8) INFLOW: inflow equation to be used for the well in calculating the well's flow rates (default: STD)" + newL + 
				"--         (9) AUTO: automatic action to be taken if the economic WCUT, GOR, or WGR limits are violated and the well is to cease production (STOP, SHUT)" + newL + 
				"--         (10) XFLOW: cross flow within the wellbore (default: YES)" + newL + 
				"-- Item #: 1\t  2\t  3\t   4\t   5\t   6      7      8      9     10" + newL + 
				"--        WELL   GROUP LOCATION    BHP   PHASE   DRAIN  INFLOW  OPEN  CROSS   PVT" + newL + 
				"--        NAME   NAME   I    J    DEPTH  FLUID   AREA   EQUANS  SHUT  FLOW   TABLE" + newL;
		strBuff.append(comment);
		
		for(RosimWell opmWell: rosimData.wells) {
			if (opmWell.compdatLines != null) {
				strBuff.append("'" +opmWell.name+ "' ");
				strBuff.append("'" +opmWell.group+ "' ");
				strBuff.append(opmWell.compdatLines.get(0).i+ " ");
				strBuff.append(opmWell.compdatLines.get(0).j+ " ");
				// 1* defaults the BHP reference depth, drainage radius, automatic shut-in action
				// and PVT table; 'WAT' makes water the main phase of every well.
				strBuff.append("1* ");
				strBuff.append("'WAT' ");
				strBuff.append("1* ");
				strBuff.append("STD ");
				strBuff.append("1* ");
				strBuff.append("YES ");
				strBuff.append("1* ");
				strBuff.append("/" + newL);
			}
		}
		// The lone slash ends the WELSPECS keyword after the per-well records.
		strBuff.append("/" + newL + newL);
	}
	
	private void addCOMPDAT() {
		strBuff.append("COMPDAT" + newL);
		String comment = "-- Item #:   | (1) WELLNAME | (2)i | (3)j | (4)K1 (Upper connection) | (5)K2 (Lower connection) | (6)STATUS |" + newL + 
				"--           | (7)saturation table number to be used for flow between the reservoir gird block and the well connections | " + newL + 
				"--           | (8)transmissibility connection factor between the well bore and the reservoir grid block | " + newL + 
				"--           | (9)well bore diameter of the connections for the well [m] |" + newL +
				"--           | (10)effective KH (permeability x length) for the connections [mD.m] |" + newL +
				"--           | (11)the connections dimensionless skin factor." + newL +
				"--           | (12)" + newL +
				"--           | (13) orientation of the connections and should be set to either X, Y, or Z." + newL +
				"--        1      2   3   4  5     6       7     8     9         10    11   12   13" + newL +
				"--      WELL --- LOCATION ---   OPEN      SAT   CONN  WELL      KH   SKIN  D    DIR" + newL +
				"--      NAME       II  JJ  K1 K2  SHUT     TAB   FACT  DIA      FACT  FACT FACT  PEN" + newL;
		strBuff.append(comment);
		
		for(RosimWell opmWell: rosimData.wells) {
			if (opmWell.compdatLines != null) {
				// One record per connection line, with items 1 to 9 written; the early slash
				// leaves the remaining items at their defaults.
				for (CompdatLine compdatLine : opmWell.compdatLines) {
					strBuff.append("'" +compdatLine.wellName+ "' ");
					strBuff.append(compdatLine.i+ " ");
					strBuff.append(compdatLine.j+ " ");
					strBuff.append(compdatLine.k1+ " ");
					strBuff.append(compdatLine.k2+ " ");
					strBuff.append(compdatLine.status+ " ");
					strBuff.append(compdatLine.satNum+ " ");
					strBuff.append(compdatLine.conFact+ " ");
					strBuff.append(compdatLine.diameter+ " ");
					strBuff.append("/" + newL);
				}
			}
		}
		strBuff.append("/" + newL + newL);
	}
	
	private void addDATE(LocalDate date) {
		strBuff.append("DATES" + newL);
		// The date uses the same day, quoted short month and year layout as START; the first slash
		// ends the record and the second ends the keyword.
		strBuff.append(date.getDayOfMonth() + " '" + date.getMonth().getDisplayName(TextStyle.SHORT, Locale.US).toUpperCase() + "' " + date.getYear() + " ");
		strBuff.append("/" + newL);
		strBuff.append("/" + newL + newL);
	}
	
	private void addWCONPROD(LocalDate date) {
		// Records go into a separate buffer and are copied to strBuff only when at least one
		// producer matched, so no empty WCONPROD keyword is written.
		boolean prodFound = false;
		StringBuffer prodBuffer = new StringBuffer();
		prodBuffer.append("WCONPROD" + newL);
		String comment = "-- Item #: (1) WELLNAME | (2) STATUS |" + newL +
				"--         (3) TARGET sets the target production phase for the well" + newL + 
				"--         (4) ORAT: maximum surface oil production rate target or constraint [sm3/day]" + newL + 
				"--         (5) WRAT: maximum surface water production rate target or constraint [sm3/day]" + newL + 
				"--         (6) GRAT: maximum surface gas production rate target or constraint [sm3/day]" + newL + 
				"--         (7) LRAT: maximum surface liquid (oil plus water) production rate target or constraint [sm3/day]" + newL + 
				"--         (8) RESV: maximum reservoir volume production rate target or constraint [sm3/day]" + newL + 
				"--         (9) BHP: minimum bottom-hole pressure target or constraint [barsa]" + newL + 
				"--         (10) THP: minimum tubing head pressure target or constraint [barsa]" + newL + 
				"--         (11) VFPTAB: vertical lift performance tables to be used for calculating the tubing head pressure for the well" + newL + 
				"--         (12) ALQ-WELL" + newL + 
				"-- Item #: 1\t 2\t3    4\t  5     6     7     8     9     10    11    12" + newL + 
				"--        WELL  OPEN/ CNTL  OIL  WAT   GAS   LIQ   RES   BHP   THP   VFP   VFP" + newL + 
				"--        NAME  SHUT  MODE  RATE RATE  RATE  RATE  RATE  PRES  PRES  TABLE ALFQ" + newL;
		prodBuffer.append(comment);
		for(RosimWell opmWell: rosimData.wells) {
			if (opmWell.compdatLines != null) {
				// Only constraints whose key equals this exact schedule date are written; a
				// constraint keyed to a date outside the report dates never appears.
				if (opmWell.constraintsMap.containsKey(date)) {
					WellConstraint wellConstraint = opmWell.constraintsMap.get(date);
					double maxRate = wellConstraint.maxRate;
					// A negative maxRate marks a producer on this date. The rate is written as the
					// positive water rate target times 24, so -160 becomes 3840.0.
					if (maxRate < 0.0) {
						prodFound = true;
						// The flag lets WTEMP and WELOPEN treat this well as controlled from now
						// on.
						opmWell.wconInitiated = true;
						prodBuffer.append("'" + opmWell.name + "' ");
						prodBuffer.append("'OPEN' ");
						prodBuffer.append("'WRAT' ");
						// Items 4 and 6 to 8 are defaulted; item 9 is the constraint's bottom hole
						// pressure limit.
						prodBuffer.append("1* "); //DEF
						prodBuffer.append(-maxRate * 24 + " "); //maximum production flow
						prodBuffer.append("1* "); //3 DEF
						prodBuffer.append("1* "); //3 DEF
						prodBuffer.append("1* "); //3 DEF
						prodBuffer.append(wellConstraint.minOrMaxBhp + " ");
						prodBuffer.append("/" + newL);
					}
				}
			}
		}
		prodBuffer.append("/" + newL + newL);
		if (prodFound) {
			strBuff.append(prodBuffer);
		}
	}
	
	private void addWCONINJE(LocalDate date) {
		boolean injFound = false;
		StringBuffer injBuffer = new StringBuffer();
		injBuffer.append("WCONINJE" + newL);
		String comment = "-- WELL INJECTION CONTROLS\t" + newL +
				"-- Item #: (1) WELLNAME | (2) TYPE (GAS, OIL, WAT) | (3) STATUS" + newL + 
				"--         (4) TARGET sets the target production phase for the well" + newL + 
				"--         (5) RATE: maximum surface injection rate target or constraint [sm3/day]" + newL + 
				"--         (6) RESV: maximum reservoir volume injection rate target or constraint [sm3/day]" + newL + 
				"--         (7) BHP: maximum bottom-hole pressure target or constraint [barsa]" + newL + 
				"--         (8) THP: maximum tubing head pressure target or constraint [barsa]" + newL + 
				"--         (9) VFPTAB: vertical lift performance tables to be used for calculating the tubing head pressure for the well" + newL + 
				"--   1\t    2\t   3     4     5    6      7       8     9    " + newL +
				"-- WELL   FLUID  OPEN/  CNTL  SURF RESV   BHP      THP   VFP" + newL +
				"-- NAME   TYPE   SHUT   MODE  RATE RATE  PRSES    PRES TABLE" + newL;

		injBuffer.append(comment);
		for(RosimWell opmWell: rosimData.wells) {
			if (opmWell.compdatLines != null) {
				// Mirrors WCONPROD: only wells with connection lines and an exact-date constraint
				// are written, and the keyword goes out only if one was found.
				if (opmWell.constraintsMap.containsKey(date)) {
					WellConstraint wellConstraint = opmWell.constraintsMap.get(date);
					double maxRate = wellConstraint.maxRate;
					// A positive maxRate marks a water injector. The surface rate is maxRate times
					// 24, so 3840.0 becomes 92160.0, and the bottom hole pressure limit goes in
					// item 7.
					if (maxRate > 0.0) {
						injFound = true;
						opmWell.wconInitiated = true;
						injBuffer.append("'" + opmWell.name + "' ");
						injBuffer.append("'WAT' ");
						injBuffer.append("'OPEN' ");
						injBuffer.append("'RATE' ");
						injBuffer.append(maxRate * 24 + " ");
						injBuffer.append("1* "); //DEF
						injBuffer.append(wellConstraint.minOrMaxBhp + " ");
						
						injBuffer.append("1* "); //DEF
						injBuffer.append("1* "); //DEF
						injBuffer.append("/" + newL);
					}
				}
			}
		}
		injBuffer.append("/" + newL + newL);
		if (injFound) {
			strBuff.append(injBuffer);
		}
	}

	private void addWELOPEN(LocalDate date) {
		boolean shutFound = false;
		StringBuffer shutBuffer = new StringBuffer();
		shutBuffer.append("WELOPEN" + newL);
		for(RosimWell opmWell: rosimData.wells) {
			// Only wells that already received a production or injection control can be shut; a
			// well whose first constraint is zero is never written here.
			if (opmWell.wconInitiated) {
				if (opmWell.constraintsMap.containsKey(date)) {
					WellConstraint wellConstraint = opmWell.constraintsMap.get(date);
					double maxRate = wellConstraint.maxRate;
					// A rate of exactly zero on this date shuts the well; a later nonzero
					// constraint writes a new WCONPROD or WCONINJE control for it.
					if (maxRate == 0.0) {
						shutFound = true;
						shutBuffer.append("'" + opmWell.name + "' ");
						shutBuffer.append("'SHUT' ");
						shutBuffer.append("/" + newL);
					}
				}
			}
		}
		shutBuffer.append("/" + newL + newL);
		//only write used field 
		if (shutFound) {
			strBuff.append(shutBuffer);
		}
	}
	
	private void addWTEMP(LocalDate date) {
		boolean injFound = false;
		StringBuffer injBuffer = new StringBuffer();
		injBuffer.append("WTEMP" + newL);
		String comment = "-- well injection temperature (C)" + newL;
		injBuffer.append(comment);
		for(RosimWell opmWell: rosimData.wells) {
			// Runs after WCONINJE for the same date, so a well flagged on this very date still
			// gets its injection temperature.
			if (opmWell.wconInitiated) {
				if (opmWell.constraintsMap.containsKey(date)) {
					WellConstraint wellConstraint = opmWell.constraintsMap.get(date);
					double maxRate = wellConstraint.maxRate;
					// Only injecting constraints carry a temperature; producers and shut wells on
					// this date are left out.
					if (maxRate > 0.0) {
						injFound = true;
						injBuffer.append("'" + opmWell.name + "' ");
						injBuffer.append(wellConstraint.injTemperature+ " ");
						injBuffer.append("/" + newL);
					}
				}
			}
		}
		injBuffer.append("/" + newL + newL);
		//only write used field 
		if (injFound) {
			strBuff.append(injBuffer);
		}
	}
	
	private void addOutputData() {
		strBuff.append("-- Bottom hole pressure" + newL);
		strBuff.append("WBHP" + newL);
		// WBHP lists only wells with connection lines by name, while the rate, total and
		// temperature keywords below use '*' for all wells.
		for (RosimWell opmWell: rosimData.wells) {
			if (opmWell.compdatLines != null) {
				strBuff.append("'"+opmWell.name+"'"+newL);
			}
		}
		strBuff.append("/" + newL + newL);
		
		strBuff.append("-- Well water injection rate" + newL);
		strBuff.append("WWIR" + newL + "'*'" + newL + "/" + newL + newL);
		
		strBuff.append("-- Well water production rate" + newL);
		strBuff.append("WWPR" + newL + "'*'" + newL + "/" + newL + newL);
		
		strBuff.append("-- Well water production cumulative total" + newL);
		strBuff.append("WWPT" + newL + "'*'" + newL + "/" + newL + newL);

		strBuff.append("-- Well water injection cumulative total" + newL);
		strBuff.append("WWIT" + newL + "'*'" + newL + "/" + newL + newL);
		
		strBuff.append("-- Well production temperature" + newL);
		strBuff.append("WTPCHEA" + newL + "'*'" + newL + "/" + newL + newL);
		
		strBuff.append("-- Well injection temperature" + newL);
		strBuff.append("WTICHEA" + newL + "'*'" + newL + "/" + newL + newL);
		
		strBuff.append("-- Well energy production rate" + newL);

		strBuff.append("-- Field water injection cumulative total" + newL);
		strBuff.append("FWIT" + newL);
	
		strBuff.append("-- Field water production cumulative total" + newL);
		strBuff.append("FWPT" + newL);	
		
		strBuff.append("/" + newL + newL);
	}

	/**
	 * The buffer is handed to appendStringBuffer before strBuff is replaced by the property text
	 * from VoxetWriter, since after the assignment the field no longer refers to the keywords
	 * built so far. The property text is handed over the same way before the trailing newline
	 * starts the next buffer.
	 */
	private void write3DProperty(String propertyName, boolean saveAsInt) {
        Voxet v = rosimData.eclipseGrid.getPropertyVoxet(propertyName);
	
		appendStringBuffer();
		strBuff = VoxetWriter.StringBufferEclProperty(v, saveAsInt, true, true);
		appendStringBuffer();
		strBuff.append(newL);
	}
	
	/**
	 * Builds a small model with one producer and one injector on a custom grid and writes a full
	 * deck from it. The grid is built before initial pressures are calculated and connection lines
	 * are read, and every checked failure is rethrown unchecked.
	 */
	private static void test_rosimWrite() {

		String dirEclipse = "C:\\Users\\someuser\\Projects\\RoSim\\AppTest\\";
		String grdeclFilePath = ".\\rosimTest.GRDECL";

		
		LocalDate startDate = LocalDate.of(2015, 1, 1);
		LocalDate endDate = LocalDate.of(2035, 1, 1);
		int reportStep = 0;
		int reportStepIncr = 2;
		
		
		String well1Name = "myprod1";
		String well1Group = "G1";
		int well1HeadX = 2;
		int well1HeadY = 2;
		double well1TopPerf = 1500.0;
		double well1BasePerf = 1520;
		double well1Skin = 0.0;
		double well1Diam = 7.0;

		LocalDate well1date1 = LocalDate.of(2015, 1, 1);
		LocalDate well1date2 = LocalDate.of(2015, 6, 1);
		
		LocalDate well1date3 = LocalDate.of(2016, 7, 1);
		
		// Negative rates make well 1 a producer. It is later shut with a zero rate and then
		// reopened at -2000.0, while well 2 injects at a positive rate with an injection
		// temperature.
		double well1MaxRate1 = -3840; 
		double well1MinBhp1  = 10.0;
		double well1InjTemp1 = -1.0;
		
		String well2Name = "myinj1";
		String well2Group = "G1";
		int well2HeadX = 4;
		int well2HeadY = 4;
		double well2TopPerf = 1500.0;
		double well2BasePerf = 1520;
		double well2Skin = 0.0;
		double well2Diam = 7.0;

		LocalDate well2date1 = LocalDate.of(2015, 1, 1); 
		double well2MaxRate1 = 3840.0; 
		double well2MaxBhp1  = 75.0; 
		double well2InjTemp1 = 30.0;
		
		RosimData rosimData = new RosimData(null);
		
		rosimData.startDate = startDate;
		rosimData.endDate = endDate;
		rosimData.reportStepTimeUnit = reportStep;
		rosimData.reportStepIncr = reportStepIncr;
		
		try {
			RosimWell opmWell1 = rosimData.addWell(well1Name, well1Group, well1HeadX, well1HeadY, 0.0, well1TopPerf, well1BasePerf, well1Diam, well1Skin, 0.0, 0);
			opmWell1.addFlowConstraintChange(well1date1, well1MaxRate1, well1MinBhp1, well1InjTemp1);
			opmWell1.addFlowConstraintChange(well1date2, 0.0, well1MinBhp1, well1InjTemp1);
			opmWell1.addFlowConstraintChange(well1date3, -2000.0, well1MinBhp1, well1InjTemp1);
			RosimWell opmWell2 = rosimData.addWell(well2Name, well2Group, well2HeadX, well2HeadY, 0.0, well2TopPerf, well2BasePerf, well2Diam, well2Skin, 0.0, 0);
			opmWell2.addFlowConstraintChange(well2date1, well2MaxRate1, well2MaxBhp1, well2InjTemp1);
			// the grid and the well connections: a custom grid and compdat file beside the deck
			rosimData.initRefDepth = well1TopPerf;
			rosimData.initRefPres = 150.0;
			rosimData.addCustomGrdeclFile(new File(dirEclipse + grdeclFilePath));
			rosimData.buildEclipseGrid();
			rosimData.calcInitPressures();
			rosimData.readCompdatFile(new File(dirEclipse + "rosimTest_compdat.txt"), false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		String fnew = dirEclipse + "rosimMain.DATA";
		new OpmDeckWriter(fnew, grdeclFilePath, rosimData).writeFile();
		
	}
	
	 /**
	  * Runs the sample deck generation.
	  */
	 public static void main(String[] args) {
		 test_rosimWrite();
	 }
}
