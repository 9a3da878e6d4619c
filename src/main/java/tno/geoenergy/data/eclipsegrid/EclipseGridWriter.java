package tno.geoenergy.data.eclipsegrid;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tno.geoenergy.data.VoxetWriter;
import tno.geoenergy.data.eclipsegrid.faults.FaultFace;

/**
 * Writes an EclipseGrid as a GRDECL file on construction: SPECGRID, COORD, ZCORN, the properties
 * in keyword order and the FAULTS. Mode DOUBLETCALC (0) writes every property and the pillars in
 * map coordinates, so that EclipseGrid(String) reads the same grid back. Mode OPM (1) writes the
 * grid that the OPM deck includes in its GRID section: only the properties OPM Flow accepts there,
 * and a grid with MAPAXES gets them back, with the pillars along their axes.
 */
public class EclipseGridWriter extends DeckWriter {

	public static final int DOUBLETCALC = 0, OPM = 1;

	/** The grid-section arrays OPM Flow accepts; SATNUM, PVTNUM and TEMPI go in other sections. */
	public static final List<String> OPM_GRID_KEYWORDS = Arrays.asList("ACTNUM", "PORO", "PERMX", "PERMY", "PERMZ",
			"NTG", "THCROCK", "THCWATER", "MULTX", "MULTY", "MULTZ", "MULTPV");

	private static final DecimalFormat NUMBER = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US));

	public EclipseGridWriter(String file, EclipseGrid egr) {
		this(file, egr, DOUBLETCALC, null);
	}

	public EclipseGridWriter(String file, EclipseGrid egr, int mode, ArrayList<FaultFace> faults) {
		filename = file;
		openFileOutput();
		boolean mapaxes = mode == OPM && egr.use_mapaxes && egr.mapaxes != null;
		if (mapaxes) {
			strBuff.append("MAPAXES" + newL);
			for (double v : egr.mapaxes)
				strBuff.append(" " + NUMBER.format(v));
			strBuff.append(" /" + newL + newL);
		}
		strBuff.append("SPECGRID" + newL + " " + egr.nx + " " + egr.ny + " " + egr.nz + " 1 F /" + newL + newL);

		strBuff.append("COORD" + newL);
		for (int j = 0; j <= egr.ny; j++)
			for (int i = 0; i <= egr.nx; i++) {
				CoordLine cl = egr.coordLine[i][j];
				double[] p1 = { cl.p1.x, cl.p1.y }, p2 = { cl.p2.x, cl.p2.y };
				if (mapaxes) {
					p1 = egr.mapaxesTransform(p1[0], p1[1], true);
					p2 = egr.mapaxesTransform(p2[0], p2[1], true);
				}
				strBuff.append(" " + NUMBER.format(p1[0]) + " " + NUMBER.format(p1[1]) + " " + NUMBER.format(cl.p1.z) + " "
						+ NUMBER.format(p2[0]) + " " + NUMBER.format(p2[1]) + " " + NUMBER.format(cl.p2.z) + newL);
			}
		strBuff.append(" /" + newL + newL);
		appendStringBuffer();

		strBuff.append("ZCORN" + newL);
		double[] zcorn = new double[8 * egr.nx * egr.ny * egr.nz];
		int n = 0;
		for (int k = 0; k < 2 * egr.nz; k++)
			for (int j = 0; j < 2 * egr.ny; j++)
				for (int i = 0; i < 2 * egr.nx; i++)
					zcorn[n++] = egr.zcornLine[i / 2][j / 2].get(i % 2, j % 2)[k];
		appendRuns(zcorn);
		strBuff.append(" /" + newL + newL);
		appendStringBuffer();

		for (String key : egr.keywords) {
			if (mode == OPM && !OPM_GRID_KEYWORDS.contains(key))
				continue;
			strBuff.append(VoxetWriter.StringBufferEclProperty(egr.getPropertyVoxet(key), key.endsWith("NUM") || key.startsWith("ACTNUM"), true, true));
			strBuff.append(newL);
			appendStringBuffer();
		}

		if (faults != null && !faults.isEmpty()) {
			strBuff.append("FAULTS" + newL);
			for (FaultFace f : faults)
				strBuff.append(" '" + f.name + "' " + (f.i + 1) + " " + (f.i + 1) + " " + (f.j + 1) + " " + (f.j + 1) + " " + (f.k1 + 1)
						+ " " + (f.k2 + 1) + " '" + f.face + "' /" + newL);
			strBuff.append("/" + newL + newL);
		}
		closeFileOutput();
	}

	/** Values as count*value runs, ten tokens a line. */
	private void appendRuns(double[] values) {
		int tokens = 0;
		for (int n = 0; n < values.length;) {
			int m = n + 1;
			while (m < values.length && values[m] == values[n])
				m++;
			strBuff.append(" " + (m - n > 1 ? (m - n) + "*" : "") + NUMBER.format(values[n]));
			if (++tokens % 10 == 0)
				strBuff.append(newL);
			n = m;
		}
	}
}
