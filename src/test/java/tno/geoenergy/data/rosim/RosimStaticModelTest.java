/*
 * Builds a layered static model in RosimData and checks the resulting Eclipse grid, properties and
 * well connections. The helper model writes ARC grids for one layer's base and porosity, adds two
 * layers from semicolon rows, and places a vertical injector and a deviated producer. The main
 * test then runs a set order of steps: computing perforation coordinates, building the grid,
 * initial pressures, well indices, and EGRID, well-geometry, COMPDAT and serialized outputs. Other
 * tests cover a kelly bushing offset, a short section inside one cell, and layer rows that are
 * rejected.
 */
package tno.geoenergy.data.rosim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.gui.ProgressTrackerConsole;
import tno.geoenergy.hexgrid.HexGrid2dCell;
import tno.geoenergy.hexgrid.HexNode;
import tno.geoenergy.properties.Grid2DProperty;

/**
 * A model of two layers (the second with its base and porosity from grid files) on 20 x 20 cells of
 * 50 m, with a vertical injector and a deviated producer whose columns are refined to 10 m.
 */
class RosimStaticModelTest {

	@TempDir
	Path dir;

	private RosimData model(String aquiferRow) throws Exception {
		// ARC grids of 6 x 6 nodes 200 m apart: base 2300 + 0.1 x, porosity 0.15 + 0.0001 y
		String header = "ncols 6\nnrows 6\nxllcenter 0\nyllcenter 0\ncellsize 200\nNODATA_value -9999\n";
		StringBuilder base = new StringBuilder(header), poro = new StringBuilder(header);
		// Rows go from j 5 down to 0 because the ARC file lists the northern row first. Base rises
		// 20 per 200 m node step, or 0.1 per metre in x; porosity rises 0.02 per node, or 0.0001
		// per metre in y.
		for (int j = 5; j >= 0; j--)
			for (int i = 0; i < 6; i++) {
				base.append(2300 + 20 * i).append(i == 5 ? "\n" : " ");
				poro.append(0.15 + 0.02 * j).append(i == 5 ? "\n" : " ");
			}
		Files.writeString(dir.resolve("base.asc"), base);
		Files.writeString(dir.resolve("poro.asc"), poro);
		RosimData r = new RosimData(new ProgressTrackerConsole());
		r.nx = r.ny = 20;
		r.dx = r.dy = 50;
		r.modelTopDepthProperty = new Grid2DProperty(2000);
		r.model3DDir = dir.toFile();
		r.startDate = LocalDate.of(2020, 1, 1);
		r.endDate = LocalDate.of(2022, 1, 1);
		r.initRefDepth = 2300;
		r.initRefPres = 230;
		r.addModelLayer(Arrays.asList("top;5;thickness;200;1;11;31;0.1;1;10;10;1;2.5;0.6;70000;900;2600".split(";")));
		// The second layer row is supplied by each test, so one helper serves good and bad layer
		// definitions.
		r.addModelLayer(Arrays.asList(aquiferRow.split(";")));
		RosimWell inj = r.addWell("INJ", "G1", 325, 475, 0, 2250, 2330, 8.5, 0, 10, 2);
		inj.addDeviationPoint(0, 0, 0);
		inj.addDeviationPoint(2500, 0, 0);
		RosimWell prod = r.addWell("PROD", "G1", 675, 525, 0, 2250, 2380, 8.5, 0, 10, 2);
		prod.addDeviationPoint(0, 0, 0);
		prod.addDeviationPoint(2000, 0, 0);
		// The producer deviates 150 m in x between MD 2000 and 2500, so it crosses several
		// columns.
		prod.addDeviationPoint(2500, 150, 0);
		return r;
	}

	@Test
	void modelFromLayersAndWells() throws Exception {
		RosimData r = model("aquifer;4;base;base.asc;1;11;31;poro.asc;0.9;400;400;40;3;0.6;70000;1000;2700");
		r.calcXYZMdPerfs();
		r.buildEclipseGrid();
		r.calcInitPressures();
		EclipseGrid eg = r.eclipseGrid;
		// Five cells from the first layer and four from the second.
		assertEquals(9, eg.nz);
		HexGrid2dCell c = r.hexGrid2d.findCell(new HexNode(new Vector3d(325, 475, 0)));
		// The injector's column is refined to a 10 m cell centred on the well at x 325.
		assertEquals(10, c.p[1].x - c.p[0].x, 1e-6);
		assertEquals(325, c.getCenter().x, 1e-6);
		int i = c.icel, j = c.jcel;
		// layer 2 (k 5..8) runs from 2200 down to the gridded base, 2332 at the cell corner x = 320
		assertEquals(2332, eg.zcornLine[i][j].zc1[17], 1e-3);
		// k 6 lies in the second layer, which gets SATNUM 2.
		assertEquals(2, eg.getPropertyVoxet("SATNUM").getValues()[6][j][i]);
		// At y 475 the gridded porosity is 0.15 + 0.0475; k 4 lies in the first layer, which has a
		// fixed 0.1.
		assertEquals(0.15 + 0.0001 * 475, eg.getPropertyVoxet("PORO").getValues()[6][j][i], 1e-4);
		assertEquals(0.1, eg.getPropertyVoxet("PORO").getValues()[4][j][i], 1e-6);
		assertEquals(11 + 31 * 2.02, eg.getPropertyVoxet("TEMPI").getValues()[0][j][i], 1e-3);
		assertEquals(2.5 * 86.4, eg.getPropertyVoxet("THCROCK").getValues()[0][j][i], 1e-3);
		assertTrue(eg.getPropertyVoxet("PRESSURE").getValues()[0][j][i] < 230 - 20);

		// Connection factors are computed once with the vertical-well route and once without it,
		// and the two must agree within 0.1 %.
		r.wiCalcAllWells();
		List<Float> vertical = new ArrayList<>();
		for (CompdatLine l : r.findEclWell("INJ").compdatLines) {
			assertEquals(i + 1, l.i);
			vertical.add(l.conFact);
		}
		// perforated 2250-2330: the lower part of k 6, k 7 and most of k 8 (1-based 7, 8, 9)
		assertEquals(3, vertical.size());
		// k1 is 1-based, so 7 is grid layer k 6.
		assertEquals(7, r.findEclWell("INJ").compdatLines.get(0).k1);
		r.useWicalcVerticalWells = false;
		r.wiCalcAllWells();
		for (int n = 0; n < 3; n++)
			assertEquals(vertical.get(n), r.findEclWell("INJ").compdatLines.get(n).conFact, 1e-3 * vertical.get(n));
		List<CompdatLine> prod = r.findEclWell("PROD").compdatLines;
		// Because of its deviation, the producer's last connection has a larger i than its first.
		assertTrue(prod.size() > 3 && prod.get(prod.size() - 1).i > prod.get(0).i);

		File egrid = dir.resolve("MODEL.EGRID").toFile();
		r.writeEgrid(egrid);
		EclipseGrid back = new EclipseGrid();
		back.readGeomFromEGRID(egrid.getPath());
		// Every cell of the built model is active in the EGRID file.
		assertEquals(eg.nx * eg.ny * eg.nz, back.getNactnum());

		String geom = dir.resolve("well_geom.txt").toString();
		new WicalcWellGeomWriter(geom, r, r.progressTracker).writeFile();
		// The fields are name, start x y z, end x y z, MD start and end, 0.10795 (8.5 x 0.0254 /
		// 2), and a trailing 0.
		assertEquals("INJ\t325.0\t475.0\t2250.0\t325.0\t475.0\t2330.0\t2250.0\t2330.0\t0.10795\t0.0",
				Files.readAllLines(Path.of(geom)).get(1));

		// the connections as the well-index program lists them, read back with NTG (0.9) applied
		StringBuilder compdat = new StringBuilder("COMPDAT\n");
		for (CompdatLine l : prod)
			compdat.append(" '" + l.wellName + "' " + l.i + " " + l.j + " " + l.k1 + " " + l.k2 + " 'OPEN' 1* " + l.conFact + " " + l.diameter + " /\n");
		compdat.append("/\n");
		Files.writeString(dir.resolve("compdat.txt"), compdat);
		float cf = prod.get(0).conFact;
		// Passing true applies the layer NTG of 0.9 to each connection factor read; only PROD is
		// listed, so one well is counted in the grid.
		r.readCompdatFile(dir.resolve("compdat.txt").toFile(), true);
		assertEquals(1, r.nrOfWellsInGrid);
		assertEquals(prod.size(), r.findEclWell("PROD").compdatLines.size());
		assertEquals(0.9 * cf, r.findEclWell("PROD").compdatLines.get(0).conFact, 1e-4 * cf);

		File dcInput = dir.resolve("MODEL.DCINPUT").toFile();
		r.writeDoubletCalcInputFile(dcInput);
		// The DCINPUT file holds a Java-serialized RosimData, read back here with
		// ObjectInputStream.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dcInput))) {
			RosimData read = (RosimData) in.readObject();
			assertEquals(prod.size(), read.findEclWell("PROD").compdatLines.size());
		}
		// one line over three layers is scaled once
		Files.writeString(dir.resolve("compdat.txt"), "COMPDAT\n 'PROD' 2 2 7 9 'OPEN' 1* 100 0.2159 /\n/\n");
		r.readCompdatFile(dir.resolve("compdat.txt").toFile(), true);
		// 100 x 0.9 gives 90.
		assertEquals(90, r.findEclWell("PROD").compdatLines.get(0).conFact, 1e-4);
	}

	/** a kelly bushing of 10 m: the open section at MD 2110-2310 is at depth 2100-2300 for wicalc_app */
	@Test
	void kellyBushingWellGeometry() throws Exception {
		RosimData r = new RosimData(new ProgressTrackerConsole());
		RosimWell w = r.addWell("INJ", "G1", 325, 475, 10, 2110, 2310, 8.5, 0, 10, 2);
		w.addDeviationPoint(0, 0, 0);
		w.addDeviationPoint(2500, 0, 0);
		r.calcXYZMdPerfs();
		String geom = dir.resolve("well_geom.txt").toString();
		// With the kelly bushing, depths are MD minus 10, while the MD columns keep 2110 and 2310.
		new WicalcWellGeomWriter(geom, r, r.progressTracker).writeFile();
		assertEquals("INJ\t325.0\t475.0\t2100.0\t325.0\t475.0\t2300.0\t2110.0\t2310.0\t0.10795\t0.0",
				Files.readAllLines(Path.of(geom)).get(1));
	}

	/** a section in between inside one cell (MD 2260-2280 in the cell 2250-2300) starts where the one before it ends */
	@Test
	void sectionInOneCellConnects() throws Exception {
		RosimData r = model("aquifer;4;thickness;200;1;11;31;0.2;0.9;400;400;40;3;0.6;70000;1000;2700");
		RosimWell w = r.addWell("OBS", "G1", 175, 175, 0, 2210, 2360, 8.5, 0, 0, 2);
		w.addDeviationPoint(0, 0, 0);
		w.addDeviationPoint(2260, 0, 0);
		w.addDeviationPoint(2280, 0, 0);
		w.addDeviationPoint(2500, 0, 0);
		r.calcXYZMdPerfs();
		r.buildEclipseGrid();
		String geom = dir.resolve("well_geom.txt").toString();
		new WicalcWellGeomWriter(geom, r, r.progressTracker).writeFile();
		// Only the OBS lines are kept and split on tabs, so indices 1 to 3 are the start point, 4
		// to 6 the end point, and 7 and 8 the MDs.
		List<String[]> obs = Files.readAllLines(Path.of(geom)).stream().filter(l -> l.startsWith("OBS")).map(l -> l.split("\t")).toList();
		assertEquals(3, obs.size());
		// x2, y2, z2, MD2 of each line are x1, y1, z1, MD1 of the next, and the open section ends at 2360
		for (int n = 0; n < 2; n++)
			assertEquals(List.of(obs.get(n)[4], obs.get(n)[5], obs.get(n)[6], obs.get(n)[8]),
					List.of(obs.get(n + 1)[1], obs.get(n + 1)[2], obs.get(n + 1)[3], obs.get(n + 1)[7]));
		// The last line ends at the bottom of the open section, MD 2360.
		assertEquals("2360.0", obs.get(2)[8]);
	}

	@Test
	void badLayerRowIsLoggedAndLeftOut() throws Exception {
		// The rows have an unknown thickness keyword ("slab"), a porosity grid file that does not
		// exist, and one field too few.
		for (String row : new String[] { "aquifer;4;slab;100;1;11;31;0.1;0.9;400;400;40;3;0.6;70000;1000;2700",
				"aquifer;4;thickness;100;1;11;31;missing.asc;0.9;400;400;40;3;0.6;70000;1000;2700",
				"aquifer;4;thickness;100;1;11;31;0.1;0.9;400;400;40;3;0.6;70000;1000" }) {
			RosimData r = model(row);
			// A rejected row leaves only the first layer, whose 5 cells set nz.
			assertEquals(1, r.modelLayers.size(), row);
			assertEquals(5, r.nz);
		}
	}
}
