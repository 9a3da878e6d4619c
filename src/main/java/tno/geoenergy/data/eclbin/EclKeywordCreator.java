/*
 * The constructor fills one keyword container in file order, EGRID, INIT, UNRST, SMSPEC, UNSMRY,
 * through add, which wraps each Java array as a keyword of report step 0 by its element type. Cell
 * properties come as [k][j][i] voxet arrays from values, and active compacts them to the ACTNUM>0
 * cells, so their length is nActive. Int headers are built by header from (index, value) pairs.
 */
package tno.geoenergy.data.eclbin;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclbin.EclBinIO.IOType;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.data.rosim.RosimWell;

/**
 * Builds the ECL files of ROSIM's static model from rosimData.eclipseGrid, laid out as OPM Flow
 * writes them: EGRID, INIT, and report step 0 (the start date) of UNRST, SMSPEC and UNSMRY, so that
 * ResInsight shows the model and later steps can be appended. Cell arrays of INIT and UNRST hold the
 * active cells, i fastest, then j, then k.
 */
public class EclKeywordCreator {

	private static final String[] WELL_VECTORS = { "WWIR", "WWIT", "WWPR", "WWPT", "WBHP", "WTPCHEA" };
	/**
	 * Unit n belongs to vector n of WELL_VECTORS, so both arrays must keep the same length and
	 * order.
	 */
	private static final String[] WELL_UNITS = { "SM3/DAY", "SM3", "SM3/DAY", "SM3", "BARSA", "C" };

	private final EclBinKeywordContainer eclKeywordContainer = new EclBinKeywordContainer();
	private final EclipseGrid eg;
	/**
	 * Counted once from ACTNUM; it is the length of every active-cell array written.
	 */
	private final int nActive;

	public EclKeywordCreator(RosimData rosimData) throws IOException {
		eg = rosimData.eclipseGrid;
		nActive = eg.getNactnum();
		LocalDate start = rosimData.startDate;

		// EGRID
		add(EclBinKeywordContainer.EGRID, "FILEHEAD", header(100, 0, 3, 1, 2007, 6, 1));
		add(EclBinKeywordContainer.EGRID, "GRIDUNIT", new String[] { "METRES", "" });
		// The pairs set index 0 to 1, indices 1 to 3 to nx, ny and nz, and index 24 to 1;
		// EclipseGrid reads nx, ny, nz back from indices 1 to 3.
		add(EclBinKeywordContainer.EGRID, "GRIDHEAD", header(100, 0, 1, 1, eg.nx, 2, eg.ny, 3, eg.nz, 24, 1));
		// Six values per pillar, top x,y,z then bottom x,y,z, pillars i fastest: a 2 by 3 grid has
		// 12 pillars and 72 values.
		float[] coord = new float[6 * (eg.nx + 1) * (eg.ny + 1)];
		int n = 0;
		for (int j = 0; j <= eg.ny; j++)
			for (int i = 0; i <= eg.nx; i++) {
				double[] p = { eg.coordLine[i][j].p1.x, eg.coordLine[i][j].p1.y, eg.coordLine[i][j].p1.z,
						eg.coordLine[i][j].p2.x, eg.coordLine[i][j].p2.y, eg.coordLine[i][j].p2.z };
				for (double v : p)
					coord[n++] = (float) v;
			}
		add(EclBinKeywordContainer.EGRID, "COORD", coord);
		float[] zcorn = new float[8 * eg.nx * eg.ny * eg.nz];
		n = 0;
		// Each axis runs over twice the cell count; i/2 picks the column and i%2 its side, so i=3
		// is column 1, side 1, the order EclipseGrid.setGeometry reads back.
		for (int k = 0; k < 2 * eg.nz; k++)
			for (int j = 0; j < 2 * eg.ny; j++)
				for (int i = 0; i < 2 * eg.nx; i++)
					zcorn[n++] = (float) eg.zcornLine[i / 2][j / 2].get(i % 2, j % 2)[k];
		add(EclBinKeywordContainer.EGRID, "ZCORN", zcorn);
		add(EclBinKeywordContainer.EGRID, "ACTNUM", toInts(eg.getPropertyVoxet("ACTNUM").get1DFoatArrayValuesForEgrid()));
		add(EclBinKeywordContainer.EGRID, "ENDGRID", new int[0]);

		// INIT
		int[] intehead = header(411, 2, 1, 8, eg.nx, 9, eg.ny, 10, eg.nz, 11, nActive, 14, 2, 64, start.getDayOfMonth(),
				65, start.getMonthValue(), 66, start.getYear(), 94, 100);
		add(EclBinKeywordContainer.INIT, "INTEHEAD", intehead);
		add(EclBinKeywordContainer.INIT, "LOGIHEAD", new boolean[121]);
		add(EclBinKeywordContainer.INIT, "DOUBHEAD", new double[229]);
		// One value per cell, not per active cell; inactive cells stay 0, all stay 0 without PORO,
		// and a missing NTG counts as 1. Example: bulk volume 1000, PORO 0.2, NTG 0.5 give 100.
		float[] porv = new float[eg.nx * eg.ny * eg.nz];
		float[][][] poro = values("PORO"), ntg = values("NTG");
		n = 0;
		for (int k = 0; k < eg.nz; k++)
			for (int j = 0; j < eg.ny; j++)
				for (int i = 0; i < eg.nx; i++, n++)
					if (eg.actnum_f[k][j][i] > 0 && poro != null)
						porv[n] = eg.bulkvolume_f[k][j][i] * poro[k][j][i] * (ntg == null ? 1f : ntg[k][j][i]);
		add(EclBinKeywordContainer.INIT, "PORV", porv);
		add(EclBinKeywordContainer.INIT, "DEPTH", active(eg.getCenterz_f()));
		add(EclBinKeywordContainer.INIT, "DX", active(values("DX")));
		add(EclBinKeywordContainer.INIT, "DY", active(values("DY")));
		add(EclBinKeywordContainer.INIT, "DZ", active(values("THICKNESS")));
		for (String key : eg.keywords) {
			// PRESSURE goes to UNRST instead; names over eight characters are left out because pad
			// only widens names.
			if (key.startsWith("ACTNUM") || key.equals("PRESSURE") || key.length() > 8)
				continue;
			float[] v = active(values(key));
			if (key.endsWith("NUM"))
				add(EclBinKeywordContainer.INIT, key, toInts(v));
			else
				add(EclBinKeywordContainer.INIT, key, v);
		}

		// UNRST, report step 0
		add(EclBinKeywordContainer.UNRST, "SEQNUM", new int[] { 0 });
		// A copy, so the UNRST header is a separate array from the INIT one.
		add(EclBinKeywordContainer.UNRST, "INTEHEAD", intehead.clone());
		add(EclBinKeywordContainer.UNRST, "LOGIHEAD", new boolean[121]);
		add(EclBinKeywordContainer.UNRST, "DOUBHEAD", new double[229]);
		// A null value makes add write a MESS keyword with no values.
		add(EclBinKeywordContainer.UNRST, "STARTSOL", null);
		float[][][] pressure = values("PRESSURE"), temp = values("TEMPI");
		// Without PRESSURE or TEMPI the arrays are zeros, one per active cell.
		add(EclBinKeywordContainer.UNRST, "PRESSURE", pressure == null ? new float[nActive] : active(pressure));
		add(EclBinKeywordContainer.UNRST, "TEMP", temp == null ? new float[nActive] : active(temp));
		add(EclBinKeywordContainer.UNRST, "ENDSOL", null);

		// SMSPEC and UNSMRY: TIME, YEARS and the well vectors, each over all wells in turn
		List<String> keywords = new ArrayList<String>(), wgnames = new ArrayList<String>(), units = new ArrayList<String>();
		keywords.add("TIME");
		keywords.add("YEARS");
		wgnames.add(":+:+:+:+");
		wgnames.add(":+:+:+:+");
		units.add("DAYS");
		units.add("YEARS");
		for (int v = 0; v < WELL_VECTORS.length; v++)
			for (RosimWell well : rosimData.wells) {
				keywords.add(WELL_VECTORS[v]);
				wgnames.add(well.name);
				units.add(WELL_UNITS[v]);
			}
		int nVectors = keywords.size();
		add(EclBinKeywordContainer.SMSPEC, "INTEHEAD", new int[] { 1, 100 });
		add(EclBinKeywordContainer.SMSPEC, "RESTART", new String[9]);
		add(EclBinKeywordContainer.SMSPEC, "DIMENS", new int[] { nVectors, eg.nx, eg.ny, eg.nz, 0, 0 });
		add(EclBinKeywordContainer.SMSPEC, "KEYWORDS", keywords.toArray(new String[0]));
		add(EclBinKeywordContainer.SMSPEC, "WGNAMES", wgnames.toArray(new String[0]));
		add(EclBinKeywordContainer.SMSPEC, "NUMS", new int[nVectors]);
		add(EclBinKeywordContainer.SMSPEC, "UNITS", units.toArray(new String[0]));
		add(EclBinKeywordContainer.SMSPEC, "STARTDAT", new int[] { start.getDayOfMonth(), start.getMonthValue(), start.getYear(), 0, 0, 0 });
		add(EclBinKeywordContainer.UNSMRY, "SEQHDR", new int[] { 1 });
		add(EclBinKeywordContainer.UNSMRY, "MINISTEP", new int[] { 0 });
		// All vectors are 0 at report step 0.
		add(EclBinKeywordContainer.UNSMRY, "PARAMS", new float[nVectors]);
	}

	public EclBinKeywordContainer getKeywordContainer() {
		return eclKeywordContainer;
	}

	private float[][][] values(String key) {
		// DX, DY and THICKNESS are always served by the grid though absent from its keywords; any
		// other key not in the keywords gives null, which the callers test for.
		return eg.keywords.contains(key) || key.equals("DX") || key.equals("DY") || key.equals("THICKNESS")
				? eg.getPropertyVoxet(key).getValues() : null;
	}

	/** The values of the active cells, i fastest, then j, then k. */
	private float[] active(float[][][] values) {
		// Same order as EclipseGrid.toGrid uses to spread active-cell values back over the grid.
		float[] a = new float[nActive];
		int n = 0;
		for (int k = 0; k < eg.nz; k++)
			for (int j = 0; j < eg.ny; j++)
				for (int i = 0; i < eg.nx; i++)
					if (eg.actnum_f[k][j][i] > 0)
						a[n++] = values[k][j][i];
		return a;
	}

	private static int[] toInts(float[] v) {
		int[] a = new int[v.length];
		for (int n = 0; n < v.length; n++)
			a[n] = Math.round(v[n]);
		return a;
	}

	/** An int header of the given length with the value pairs (index, value) set. */
	private static int[] header(int length, int... pairs) {
		int[] h = new int[length];
		// Pairs must come in even number and every index must be below length, or the array access
		// throws.
		for (int n = 0; n < pairs.length; n += 2)
			h[pairs[n]] = pairs[n + 1];
		return h;
	}

	/** A keyword with one report step; names and strings are padded to eight characters. */
	private void add(String fileType, String name, Object values) throws IOException {
		EclBinKeyword kw;
		// Any other object, null included, gives a MESS keyword with no values.
		if (values instanceof int[]) {
			kw = new EclBinKeyword(pad(name), IOType.INTE, ((int[]) values).length);
			kw.valuesInteger.set(0, (int[]) values);
		} else if (values instanceof float[]) {
			kw = new EclBinKeyword(pad(name), IOType.REAL, ((float[]) values).length);
			kw.valuesFloat.set(0, (float[]) values);
		} else if (values instanceof double[]) {
			kw = new EclBinKeyword(pad(name), IOType.DOUB, ((double[]) values).length);
			kw.valuesDouble.set(0, (double[]) values);
		} else if (values instanceof boolean[]) {
			kw = new EclBinKeyword(pad(name), IOType.LOGI, ((boolean[]) values).length);
			kw.valuesBoolean.set(0, (boolean[]) values);
		} else if (values instanceof String[]) {
			String[] s = (String[]) values;
			kw = new EclBinKeyword(pad(name), IOType.CHAR, s.length);
			for (int n = 0; n < s.length; n++)
				kw.valuesString.get(0)[n] = pad(s[n] == null ? "" : s[n]);
		} else
			kw = new EclBinKeyword(pad(name), IOType.MESS, 0);
		eclKeywordContainer.addKeyword(kw, fileType, 0);
	}

	private static String pad(String s) {
		// Left-justified with trailing spaces; strings of eight or more characters are kept whole.
		return String.format("%-8s", s);
	}
}
