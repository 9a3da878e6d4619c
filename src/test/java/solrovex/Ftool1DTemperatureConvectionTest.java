package solrovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import galmedex.integration.M3rk;
import galmedex.integration.Step;
import galmedex.model.GAPropertiesTemp;
import galmedex.model.ModelComponentContainer;
import galmedex.model.model2d.Grid2Dregular;
import tno.geoenergy.data.Grid;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

class Ftool1DTemperatureConvectionTest {

	private final M3rk m = new M3rk(0.001);
	private final Ftool1DTemperatureConvection ftool = new Ftool1DTemperatureConvection(m);
	private final ModelComponentContainer mcc = new ModelComponentContainer();
	private Property pmodel, pinitial;

	/* the SolroVex properties, and the temperature component that each test's grid carries */
	@BeforeEach
	void temperatureComponent() {
		SolroVexProperties.instantiateProperties(2);
		SolroVexProperties.setProperties();
		pmodel = PropertyFactory.getProperty(SolroVexProperties.IMODELTEMPERATURE);
		pinitial = PropertyFactory.getProperty(SolroVexProperties.IINITIALTEMPERATURE);
		mcc.add(new GAPropertiesTemp(pmodel, pinitial));
	}

	/*
	 * The main's set-up on a coarser grid (20 x 80 cells of 500 x 100 m down to 8000 m): 20000
	 * years of conduction with the test convection between 4000 and 5000 m, whose columns
	 * alternate between upflow (even) and downflow (odd).
	 */
	@Test
	void convectionWarmsUpflowAndCoolsDownflowColumns(@TempDir Path dir) {
		int nx = 20, ny = 80;
		double dy = 100;
		Grid2Dregular g = new Grid2Dregular(mcc, 0, 0, -8000, nx, ny, 500, dy, 100);
		PropertyFactory.updateGeometry(g);
		double[][] modeltemp = PropertyFactory.getValues(pmodel);
		double[][] initialtemp = PropertyFactory.getValues(pinitial);
		double[][] depth = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.IAQUIFERDEPTH));
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++) {
				depth[i][j] = (ny - j + 1) * dy;
				modeltemp[i][j] = initialtemp[i][j] = 10 + depth[i][j] * Ftool1DTemperatureConvection.TEMPGRAD;
			}
		g.initializeValues();
		g.initializeBC();
		g.setUseVelocities(true);
		g.calculateVelfromWP(1);
		m.addftool(ftool);
		Step s = new Step();
		s.update(g, g.timepres, 20000, 20000, ftool.id);
		m.dostepForward(s, g);
		assertEquals(20000, g.timepres, 0);

		double[] t = g.getGeotherm();
		for (int i = 0; i < nx; i++) {
			assertEquals(initialtemp[i][0], t[g.getM3rkIndex(0, i, 0)], 1e-9);
			assertEquals(initialtemp[i][ny - 1], t[g.getM3rkIndex(0, i, ny - 1)], 1e-9);
		}
		int upper = 38, lower = 31; // rows 3800 and 4500 m deep
		assertTrue(t[g.getM3rkIndex(0, 4, upper)] > initialtemp[4][upper] + 1);
		assertTrue(t[g.getM3rkIndex(0, 5, lower)] < initialtemp[5][lower] - 1);
		// the model temperature is taken from the state at the first evaluation of the step
		assertEquals(initialtemp[5][lower], modeltemp[5][lower], 1e-12);

		String fname = dir.resolve("temp").toString();
		g.output(0, false, fname, 0);
		Grid grid = new Grid(fname + ".grd");
		assertEquals(t[g.getM3rkIndex(0, 5, lower)], grid.values[5][lower], 1e-3);
	}

	/*
	 * No flow, thickness growing column by column, and one warm column: the heat that leaves the
	 * warm column is what its two neighbours take up, so the rates times the heat capacities add
	 * up to zero along an inner row.
	 */
	@Test
	void conductionBetweenColumnsOfUnequalThicknessConservesHeat() {
		int nx = 8, ny = 6;
		Grid2Dregular g = new Grid2Dregular(mcc, 0, 0, -600, nx, ny, 500, 100, 100);
		PropertyFactory.updateGeometry(g);
		double[][] h = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ITHICKNESS));
		double[][] depth = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.IAQUIFERDEPTH));
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++) {
				h[i][j] = 50 + 20 * i;
				depth[i][j] = (ny - j) * 100;
			}
		g.initializeValues();
		g.initializeBC();
		m.addftool(ftool);
		Step s = new Step();
		s.update(g, g.timepres, 0, 0, ftool.id);
		m.dostepForward(s, g);
		ftool.prepf();
		double[] fy = g.getGeotherm().clone();
		for (int j = 0; j < ny; j++)
			fy[g.getM3rkIndex(0, 4, j)] += 10;
		ftool.f(fy);
		double[][] overc = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ICALC_T_OVERC));
		int j = 2;
		double sum = 0, out = -fy[g.getM3rkIndex(0, 4, j)] / overc[4][j];
		for (int i = 3; i <= 5; i++)
			sum += fy[g.getM3rkIndex(0, i, j)] / overc[i][j];
		assertTrue(out > 0);
		assertEquals(0, sum, 1e-9 * out);
	}
}
