package quamevan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import galmedex.model.ModelComponentContainer;
import galmedex.model.model3d.Grid3Dregular;
import properties.AquiferProperties;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.EclipseGridWriter;
import tno.geoenergy.properties.PropertyFactory;

class ModifyPerm2OneLayerTest {

	/*
	 * Layers 0 and 3 are active: the cells between them become active with a thousandth of the
	 * largest permeability (223 mD); column (2,1), active in layer 0 only, keeps its inactive
	 * cells. The main's read-modify-write round trip.
	 */
	@Test
	void fillsTheGapBetweenActiveLayers(@TempDir Path dir) throws Exception {
		EclipseGrid egr = new EclipseGrid(Path.of(getClass().getResource("/models/tweelagen.GRDECL").toURI()).toString());
		ModifyPerm2OneLayer.modify(egr);
		String out = dir.resolve("copy.GRDECL").toString();
		new EclipseGridWriter(out, egr);
		EclipseGrid copy = new EclipseGrid(out);
		float[][][] act = copy.getPropertyVoxet("ACTNUM").getValues();
		float[][][] perm = copy.getPropertyVoxet("PERMEABILITYXY").getValues();
		float[][][] permz = copy.getPropertyVoxet("PERMZ").getValues();
		for (int k = 0; k < 4; k++) {
			assertEquals(1, act[k][0][1], 0);
			assertEquals(k == 0 ? 1 : 0, act[k][1][2], 0);
		}
		assertEquals(0.223, perm[1][0][1], 1e-6);
		assertEquals(0.223, permz[2][1][0], 1e-6);
		assertEquals(213, perm[3][0][1], 0);
		assertEquals(20, permz[0][0][0], 0);
	}

	/*
	 * The same on the aquifer properties: the inactive cell between two active layers gets a
	 * thousandth of the largest horizontal permeability (500 mD) in both permeabilities.
	 */
	@Test
	void fillsTheGapInTheAquiferProperties() {
		AquiferProperties.instantiateProperties(3);
		PropertyFactory.updateGeometry(new Grid3Dregular(new ModelComponentContainer(), 0, 0, 0, 0, 1, 1, 3, 100, 100, 25));
		double[][][] act = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUM), (double[][][]) null);
		act[0][0][1] = 0;
		ModifyPerm2OneLayer.modify();
		assertEquals(1, act[0][0][1], 0);
		assertEquals(0.5, PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI), (double[][][]) null)[0][0][1], 1e-12);
		assertEquals(0.5, PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYK), (double[][][]) null)[0][0][1], 1e-12);
	}
}
