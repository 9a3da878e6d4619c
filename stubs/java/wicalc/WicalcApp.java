package wicalc;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.data.eclbin.EclBinIO;
import tno.geoenergy.data.eclbin.EclBinKeywordContainer;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.EclipseGridIntersect;
import tno.geoenergy.data.rosim.CellWell;
import tno.geoenergy.data.rosim.WiCalc;

/**
 * Stand-in for the well-index calculator wicalc_app of the OPM/WICALC Docker image, started by
 * stubs/bin/wicalc_app as
 * <pre>wicalc_app --grid CASE.EGRID --well-filedef WELLGEOM.txt --compdat</pre>
 * It reads the grid (CASE.EGRID, with PERMX and PERMY from CASE.INIT beside it, as OPM Flow writes
 * them) and the well-geometry file WicalcWellGeomWriter writes (tab separated, a header, then per
 * open section: well x1 y1 z1 x2 y2 z2 MD1 MD2 radius skin), and prints on standard output a
 * COMPDAT keyword with one connection per active cell that the sections of a well pass (in the
 * order the well passes them), as WicalcCompdatReader reads it. Its connection factor is
 * Peaceman's, as WiCalc.calcCWC computes it, with the length of the section inside the cell as
 * thickness h, the cell's sizes along i and j, and kx*h, ky*h as transmissibilities, times 0.008527
 * for metric units; sections through the same cell add up. Net-to-gross is left out: ROSIM
 * applies it when it reads the file back (RosimData.readCompdatFile).
 */
public class WicalcApp {

	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		System.setOut(System.err); // the project's readers log on standard output
		String grid = null, wells = null;
		boolean compdat = false;
		for (int n = 0; n < args.length; n++) {
			if (args[n].equals("--grid") && n + 1 < args.length)
				grid = args[++n];
			else if (args[n].equals("--well-filedef") && n + 1 < args.length)
				wells = args[++n];
			else if (args[n].equals("--compdat"))
				compdat = true;
		}
		if (grid == null || wells == null || !compdat) {
			System.err.println("usage: wicalc_app --grid CASE.EGRID --well-filedef WELLGEOM.txt --compdat");
			System.exit(1);
		}
		for (String f : new String[] { grid, wells, grid.replaceAll("EGRID$", "INIT") })
			if (!new File(f).isFile()) {
				System.err.println("wicalc_app: file not found: " + f);
				System.exit(1);
			}

		EclBinKeywordContainer container = new EclBinKeywordContainer();
		EclBinIO.readEclFile(new File(grid), container);
		EclBinIO.readEclFile(new File(grid.replaceAll("EGRID$", "INIT")), container);
		EclipseGrid eg = new EclipseGrid();
		eg.readGeomFromEGRID(container);
		eg.readPropertyFromEGRID(container, new String[] { "PERMX", "PERMY" });
		float[][][] actnum = eg.getActnum_f();
		float[][][] permx = eg.getPropertyVoxet("PERMX").getValues();
		float[][][] permy = eg.getPropertyVoxet("PERMY").getValues();

		// per well, per cell (compound index): i, j, k, connection factor, diameter
		Map<String, Map<Integer, double[]>> connections = new LinkedHashMap<>();
		for (String line : Files.readAllLines(new File(wells).toPath())) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.trim().split("\t");
			Vector3d xs = new Vector3d(Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]));
			Vector3d xe = new Vector3d(Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6]));
			double rw = Double.parseDouble(f[9]);
			double skin = Double.parseDouble(f[10]);
			Map<Integer, double[]> well = connections.computeIfAbsent(f[0], w -> new LinkedHashMap<>());

			EclipseGridIntersect intersect = new EclipseGridIntersect(eg);
			intersect.findintersect(xs, xe, 0);
			List<CellWell> cells = new ArrayList<>(intersect.getCellWells().values());
			cells.sort(Comparator.comparingDouble(cw -> distance(xs, cw.getXs())));
			for (CellWell cw : cells) {
				int i = cw.getI(), j = cw.getJ(), k = cw.getK();
				if (actnum != null && actnum[k][j][i] <= 0f)
					continue;
				Vector3d[] base = eg.getBaseVec(i, j, k);
				double h = cw.getLength();
				double cf = 0.008527 * WiCalc.calcCWC(base[0].length(), base[1].length(), rw, permx[k][j][i] * h,
						permy[k][j][i] * h, skin);
				well.computeIfAbsent(eg.getCompoundIndex(i, j, k), c -> new double[] { i + 1, j + 1, k + 1, 0, 2 * rw })[3] += cf;
			}
		}

		StringBuilder s = new StringBuilder("COMPDAT\n");
		for (Map.Entry<String, Map<Integer, double[]>> well : connections.entrySet())
			for (double[] c : well.getValue().values())
				s.append(String.format(Locale.ROOT, " '%s' %d %d %d %d 'OPEN' 1* %.5f %.5f /%n", well.getKey(), (int) c[0],
						(int) c[1], (int) c[2], (int) c[2], c[3], c[4]));
		out.print(s.append("/\n"));
		out.flush();
	}

	private static double distance(Tuple3d a, Tuple3d b) {
		Vector3d d = new Vector3d(b);
		d.sub(a);
		return d.length();
	}
}
