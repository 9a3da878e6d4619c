package quamevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import properties.AquiferProperties;
import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.data.Grid;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.WellProperty;

class AquiferProjectTest {

	private static void set(int iprop, double v) {
		PropertyFactory.getProperty(iprop).setDefaultValue(v);
	}

	private static void wells(double[] x, double[] y, double[] rate) {
		((WellProperty) PropertyFactory.getProperty(AquiferProperties.IWELLX)).setValues(x);
		((WellProperty) PropertyFactory.getProperty(AquiferProperties.IWELLY)).setValues(y);
		((WellProperty) PropertyFactory.getProperty(AquiferProperties.IWELLRATE)).setValues(rate);
	}

	/** column c of the line of time t in a well file */
	private static double wellValue(Path file, int t, int c) throws Exception {
		return Double.parseDouble(Files.readAllLines(file).get(t + 1).trim().split(" +")[c]);
	}

	/*
	 * AQUIFERMAIN batch on a saved 2D doublet (800 m apart, 150 m3/h): the results land beside
	 * the project file; the first step's well pressure difference is the Thiem value of a doublet,
	 * the injector cell holds the injection temperature, the cold front moves out from it and the
	 * surface subsides above it.
	 */
	@Test
	void batchRunOfA2DDoublet(@TempDir Path dir) throws Exception {
		AquiferProject p = new AquiferProject(2);
		set(AquiferProperties.INX, 25);
		set(AquiferProperties.INY, 17);
		set(AquiferProperties.INUMBEROFTIMESTEPS, 4);
		set(AquiferProperties.IOUTPUTINTERVAL, 2);
		set(AquiferProperties.ICALCSUBSIDENCE, 1);
		wells(new double[] { 800, 1600 }, new double[] { 800, 800 }, new double[] { 150, -150 });
		File xml = dir.resolve("doublet.xml").toFile();
		p.saveProject(xml.getPath(), null);

		AQUIFERMAIN.main(new String[] { "batch", xml.getPath() });
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof AQUIFERMAIN)
				t.join(120000);

		for (String f : new String[] { "INJ.txt", "PROD.txt", "HtoEfficiency.txt", "temp2.grd", "temp4.grd", "pres4.grd" })
			assertTrue(dir.resolve(f).toFile().exists(), f);
		double pinit = 1.01325 + TnoWaterProperties.Density(1e5, 15, 0.1) * 9.80665 * 2050 * 1e-5;
		double mu = TnoWaterProperties.Viscosity(pinit * 1e5, 75, 0.1);
		double kh = 500 * 9.869233e-16 * 100 / mu * 1e5;
		double thiem = 2 * (150 / 3600.) / (2 * Math.PI * kh) * Math.log(800 / 0.1);
		double dp = wellValue(dir.resolve("INJ.txt"), 1, 4) - wellValue(dir.resolve("PROD.txt"), 1, 4);
		assertEquals(thiem, dp, 0.05 * thiem);
		assertEquals(35, wellValue(dir.resolve("INJ.txt"), 4, 1), 1e-6);
		assertEquals(75, wellValue(dir.resolve("PROD.txt"), 4, 1), 0.5);

		Grid t2 = new Grid(dir.resolve("temp2.grd").toString()), t4 = new Grid(dir.resolve("temp4.grd").toString());
		assertTrue(t4.values[10][8] < t2.values[10][8] && t2.values[10][8] < 74, "cold front at 200 m from the injector");
		assertEquals(75, t4.values[0][8], 1e-3);
		// the cooled rock contracts: the surface subsides most above the injector
		Grid s = new Grid(dir.resolve("subs4.grd").toString());
		assertTrue(s.values[8][8] < 0 && s.values[8][8] < s.values[24][0], "subsidence above the injector");
	}

	/*
	 * A 3D project of three layers and three wells, saved, replaced by another project and read
	 * back, keeps its geometry, sizes and wells; its vertical injector puts the injection
	 * temperature in all its layers and the voxets are written at the aquifer's depth (top 2000 m,
	 * layers of 20 m: nodes at the cell centres, 2010, 2030, 2050 m).
	 */
	@Test
	void savedAndReloaded3DProjectRuns(@TempDir Path dir) throws Exception {
		AquiferProject p = new AquiferProject(3);
		set(AquiferProperties.INX, 13);
		set(AquiferProperties.INY, 9);
		set(AquiferProperties.INZ, 3);
		set(AquiferProperties.IDX, 200);
		set(AquiferProperties.IDY, 200);
		set(AquiferProperties.INUMBEROFTIMESTEPS, 2);
		set(AquiferProperties.IOUTPUTINTERVAL, 1);
		PropertyFactory.setITYPEVECTOR(3);
		PropertyFactory.updateVector();
		wells(new double[] { 800, 1600, 1600 }, new double[] { 800, 800, 1200 }, new double[] { 120, -80, -40 });
		String file = dir.resolve("p3.xml").toString();
		p.saveProject(file, null);
		new AquiferProject(2);

		AquiferProject read = new AquiferProject(new File(file), null);
		read.updateInput();
		assertEquals(3, PropertyFactory.getITYPEGEOM());
		assertEquals(3, read.getWellsX().length);
		assertEquals(13, PropertyFactory.getProperty(AquiferProperties.INX).getDefaultValue(), 0);
		read.calculate(dir.toString(), null);

		Voxet t = VoxetReader.read(dir.resolve("temp2.vo").toString());
		for (int k = 0; k < 3; k++) {
			assertEquals(35, t.getValues()[k][4][4], 1e-4);
			assertEquals(2010 + 20 * k, t.getZ(4, 4, k), 1e-3);
		}
		assertEquals(75, t.getValues()[1][0][12], 1e-3);
		assertEquals(3, Files.readAllLines(dir.resolve("well_3.txt")).size() - 1);
	}
}
