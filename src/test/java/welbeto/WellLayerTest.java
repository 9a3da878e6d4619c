/*
 * Tests WellLayer against a two-lithology catalogue written before all tests: a mixed layer must
 * average its lithologies by fraction, a granite's heat production comes from its U, Th and K
 * contents, and an unknown name is refused.
 */
package welbeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WellLayerTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void catalogue() throws Exception {
		Path f = dir.resolve("lithologies.txt");
		// Shale and Sand have rheoid values 21 and 22, which the rheology check at the end mixes.
		Files.writeString(f, "name code colour LAMBDA20 a unit f rho H phi0 k rheoid\n"
				+ "Shale 1 grey 1.64 1.6 - 0.9 2700 1.0 0.70 0.83 21\n"
				+ "Sand 2 yellow 3.95 1.15 - 0.9 2720 0.7 0.41 0.31 22\n");
		LC.init(f.toString());
	}

	/* a 60/40 sand-shale layer mixes the lithologies' values: kz harmonic, kx and A arithmetic */
	@Test
	void layerMixesItsLithologiesByFraction() throws Exception {
		// The name gives 60 % Sand and 40 % Shale over 1000 to 1800 m, a thickness of 800 m.
		WellLayer l = new WellLayer("NU", 1000, 1800, "60_Sand_40_Shale");
		l.setTemperatures(40, 65);
		l.calculatePhi();
		l.calculateConductivities();
		l.calculateRHP();
		Lithology sand = LC.find("Sand"), shale = LC.find("Shale");
		double kzs = sand.calculateKz(1000, 1800, 40, 65), kzh = shale.calculateKz(1000, 1800, 40, 65);
		// kz is the harmonic mean weighted by fraction, as for conduction across the layers in
		// series.
		assertEquals(1 / (0.6 / kzs + 0.4 / kzh), l.getKz(), 1e-12);
		assertEquals(0.6 * sand.calculateKx(1000, 1800, 40, 65) + 0.4 * shale.calculateKx(1000, 1800, 40, 65),
				l.getKx(), 1e-12);
		assertEquals(0.6 * sand.calculateRHP(1000, 1800) + 0.4 * shale.calculateRHP(1000, 1800), l.getA(), 1e-18);
		assertEquals(0.6 * sand.calculatePHI(1000, 1800) + 0.4 * shale.calculatePHI(1000, 1800), l.getPHI(), 1e-12);
		// steady conduction with heat production: base heat flow is qtop - A*thickness
		assertEquals(0.065 - l.getA() * 800, l.calculateTemperature(0.065, 40), 1e-15);
		l.getRheoIdFromTable();
		// 0.6 * 22 + 0.4 * 21 = 21.6, which the int cast truncates to 21.
		assertEquals((int) (0.6 * 22 + 0.4 * 21), l.getRheoId());
	}

	/* a granite given by its uranium, thorium and potassium contents produces heat from them */
	@Test
	void heatProductionFromUraniumThoriumAndPotassium() {
		Lithology granite = new Lithology(3.0, 1.0, 4.0, 15.0, 3.5, 2650, 0.05, 0.0, 0.5, "Granite");
		double phi = granite.calculatePHI(1000, 3000);
		// 9.52 * 4 + 2.56 * 15 + 3.48 * 3.5 = 88.66; times 1e-5 and 2650 that gives about 2.35
		// µW/m³ for solid rock, scaled by (1 - phi) and divided by 1e6 to give W/m³.
		assertEquals(1e-5 * 2650 * (9.52 * 4.0 + 2.56 * 15.0 + 3.48 * 3.5) * (1 - phi) / 1e6,
				granite.calculateRHP(1000, 3000), 1e-15);
	}

	@Test
	void unknownLithologyIsRefused() {
		// Basalt is not in the catalogue, so building the layer throws.
		assertThrows(Exception.class, () -> new WellLayer("X", 0, 100, "50_Sand_50_Basalt"));
	}
}
