/*
 * Deactivating one cell in the project's own dynamic ACTNUM must show up in its flow ACTNUM after
 * ConvectionTest.modifyEclGridActnum, while the global IACTNUMFLOW property keeps its default of
 * 1.
 */
package quamevan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import galmedex.model.ModelComponentContainer;
import galmedex.model.model3d.Grid3Dregular;
import properties.AquiferProperties;
import properties.DynamicProperties;
import tno.geoenergy.properties.PropertyFactory;

class ConvectionTestTest {

	/*
	 * Active flow cells are copied from the active cells of the project's own dynamic properties,
	 * leaving the global ones as they were.
	 */
	@Test
	void flowCellsFollowTheProjectsActiveCells() {
		AquiferProperties.instantiateProperties(3);
		Grid3Dregular g = new Grid3Dregular(new ModelComponentContainer(), 0, 0, 0, 0, 3, 2, 4, 100, 100, 25);
		PropertyFactory.updateGeometry(g);
		DynamicProperties dp = new DynamicProperties();
		double[][][] act = PropertyFactory.getValues(dp.actnumProp, (double[][][]) null);
		// Only this cell of the project's ACTNUM is set inactive, so the copy must carry a 0 here
		// and a 1 elsewhere.
		act[1][1][2] = 0;
		ConvectionTest.modifyEclGridActnum(g, dp);
		double[][][] flow = PropertyFactory.getValues(dp.actnumflowProp, (double[][][]) null);
		double[][][] global = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUMFLOW),
				(double[][][]) null);
		assertEquals(0, flow[1][1][2], 0);
		assertEquals(1, flow[2][1][3], 0);
		// The same cell in the global flow property still reads 1, so the copy went only into dp.
		assertEquals(1, global[1][1][2], 0);
	}
}
