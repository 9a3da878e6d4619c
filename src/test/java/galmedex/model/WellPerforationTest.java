/*
 * Tests well perforations in two galmedex grids: a 2D doublet whose well rates, initial well-cell
 * temperatures and summary file are checked, and a 1D radial grid checked for its velocities, for
 * a deactivated well and for a temperature map. Every test first calls
 * AquiferProperties.instantiateProperties(2), because the temperature and pressure components are
 * built from properties looked up in PropertyFactory. The 2D test keeps this order: properties,
 * components, grid, updateGeometry, wells, initializeWellBC for each component, and only then rate
 * checks, initial values and output.
 */
package galmedex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import galmedex.model.model1d.Grid1D;
import galmedex.model.model2d.Grid2Dregular;
import properties.AquiferProperties;
import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.PropertyFactory;

class WellPerforationTest {

	/*
	 * A producer and an injector in a 2D model: the rate source of each well cell gives the
	 * target rate back through WellFunctions, only the injector fixes its cell's temperature,
	 * and the well summary file adds up the thermal power of both wells.
	 */
	@Test
	void doubletConditionsRatesAndSummary(@TempDir Path dir) throws Exception {
		AquiferProperties.instantiateProperties(2);
		GAPropertiesTemp temp = new GAPropertiesTemp(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE),
				PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE));
		GAPropertiesPres pres = new GAPropertiesPres(PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE),
				PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE));
		ModelComponentContainer mcc = new ModelComponentContainer();
		mcc.add(temp);
		Grid2Dregular g = new Grid2Dregular(mcc, 0, 0, 0, 5, 5, 100, 100, 50);
		PropertyFactory.updateGeometry(g);
		// A negative rate marks the producer and a positive rate the injector; 35 is the
		// temperature that later appears in the injector's cell.
		WellPerforation prod = new WellPerforation("P", 100, 200, 1, 2, -0.02, 35);
		WellPerforation inj = new WellPerforation("I", 300, 200, 3, 2, 0.02, 35);
		for (WellPerforation wp : new WellPerforation[] { prod, inj }) {
			// 50 * 100 * 100 = 500000 is the volume of one cell of this grid: 100 m by 100 m, 50 m
			// thick.
			wp.cellvolume = 50 * 100 * 100;
			wp.cwc = 1.e-3;
			g.addWellPerforation(wp);
		}
		WellPerforationContainer wpc = g.getWpContainer();
		// Both components get their well conditions, pressure first, so the pressure container
		// passed to WellFunctions below holds the rate sources.
		wpc.initializeWellBC(pres, 1);
		wpc.initializeWellBC(temp, 1);

		double[][] h = new double[5][5], p = new double[5][5];
		for (double[] r : h) java.util.Arrays.fill(r, 50);
		// The well cells get unequal pressures on an otherwise uniform head of 50, yet the rates
		// below must still come back as exactly -0.02 and 0.02.
		p[1][2] = -3;
		p[3][2] = 4;
		WellFunctions.getCalculatedWellData(pres.getBcContainer(), wpc, 100, 100, h, p, true);
		assertEquals(-0.02, prod.getQ_calculated(), 1e-15);
		assertEquals(0.02, inj.getQ_calculated(), 1e-15);

		g.initializeValues();
		g.initializeBC();
		// The producer cell keeps 75 while the injector cell is set to 35, so only the injector
		// fixes its cell's temperature.
		assertEquals(75, g.getGeotherm()[g.getM3rkIndex(0, 1, 2)], 0);
		assertEquals(35, g.getGeotherm()[g.getM3rkIndex(0, 3, 2)], 0);

		Grid2DProperty tp = (Grid2DProperty) PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE);
		g.getValues(0, tp.getValues());
		double[][] ptot = new double[5][5];
		for (double[] r : ptot) java.util.Arrays.fill(r, 200);
		SmartGrid grid = tp.getGridValues();
		// Each pass records the well temperatures at a 200 bar total pressure and closes one
		// output time, giving three data lines after two header lines.
		for (int it = 0; it < 3; it++) {
			wpc.setOutput(WellPerforation.TEMPERATURECOMPONENT, grid, null, 0, ptot);
			wpc.setOutputTime(it);
		}
		wpc.outputHtoEfficiency2File(dir.toString());
		List<String> lines = Files.readAllLines(dir.resolve("HtoEfficiency.txt"));
		assertEquals(2 + 3, lines.size());
		// Power in the first data row is rate * CPWATER * 1e-6 * (75 * density at 75 degrees - 35
		// * density at 35 degrees), both densities taken at 200e5 Pa; it is read from the second
		// column.
		double power = 0.02 * WellPerforation.CPWATER * 1.e-6 * (75 * TnoWaterProperties.Density(200e5, 75, 0)
				- 35 * TnoWaterProperties.Density(200e5, 35, 0));
		assertEquals(power, Double.parseDouble(lines.get(2).trim().split(" +")[1]), 0.01);
	}

	/* a 1D radial grid of 20 cells with the aquifer tool's temperature component */
	private static Grid1D radialGrid() {
		AquiferProperties.instantiateProperties(2);
		ModelComponentContainer mcc = new ModelComponentContainer();
		mcc.add(new GAPropertiesTemp(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE),
				PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE)));
		return new Grid1D(mcc, 0, 20, 0.1, 1, 1.3, 50);
	}

	/* the radial velocities around an injector in a 1D radial grid fall off as 1/r */
	@Test
	void radialGridTakesTheStreamlineVelocityOfItsWell() {
		Grid1D g = radialGrid();
		WellPerforation wp = new WellPerforation("I", 0, 0, 0, 0, 0.01, 35);
		g.addWellPerforation(wp);
		g.calculateVelfromWP(0);
		for (int i = 0; i < 20; i++)
			assertEquals(0.01 / (2 * Math.PI * g.getR()[i] * wp.thickness * wp.porosity), g.getVelx()[i], 1e-15);
		wp.setDischargemode(WellPerforation.INACTIVE);
		// After deactivation the well conditions are set up again, and cell 0 must then have no
		// boundary condition.
		g.getWpContainer().initializeWellBC(g.getGpContainer().getModelComponent(0), 1);
		assertNull(g.getBC(g.getGpContainer().getModelComponent(0))[0]);
	}

	/* a map wider than the radial grid: columns beyond its last radius take the default temperature */
	@Test
	void radialTemperatureOnAMapBeyondTheLastRadius() {
		Grid1D g = radialGrid();
		// The map has 30 columns and 3 rows, so it reaches past the 20 radial cells.
		tno.geoenergy.data.Grid map = new tno.geoenergy.data.Grid(0f, 0f, 0f, 100f, 10f, 30, 3, -999f);
		g.getTemperature(map);
		double t0 = g.getGpContainer().getModelComponent(0).getDefaultvalue();
		// The last column, beyond the final radius, holds the default value of the temperature
		// component.
		assertEquals(t0, map.values[29][0], 1e-6);
	}
}
