/*
 * Runs each panel of the voxet analysis dialog against small voxets and grids written to a
 * temporary folder. The test sets the input names straight on the panels and presses the panel's
 * calculate button on the Swing thread. It then reads the files that calculate wrote beside the
 * inputs. Results are checked against TestData.value for the expected cell.
 */
package tno.geoenergy.gui.voxettools;

import static org.junit.jupiter.api.Assertions.*;
import static tno.geoenergy.gui.TestData.*;

import java.awt.Button;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.InputXyzPropData;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetReader;

/** Needs a display (CI: Maven under xvfb-run); skipped when headless. */
class VoxetAnalysisDialogTest {

	@TempDir
	Path dir;
	VoxetAnalysisDialog dlg;

	@BeforeEach
	void open() throws Exception {
		// Without a display the test is aborted before the dialog exists, which is why close
		// checks dlg for null.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> dlg = new VoxetAnalysisDialog());
	}

	@AfterEach
	void close() throws Exception {
		if (dlg != null)
			SwingUtilities.invokeAndWait(dlg::dispose);
	}

	// a button press, delivered as AWT delivers it to a Button without listeners
	void press(Button b) throws Exception {
		SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
	}

	String path(String name) {
		return dir.resolve(name).toString();
	}

	@Test
	void gridSamplesEveryPropertyAtGridDepth() throws Exception {
		// The voxet carries a T property and a Z property, so one calculate writes one output grid
		// per property.
		dlg.setVoxetname(voxet(path("v"), 1f, "T", "Z"));
		dlg.gridPanel.setInputGridname(grid(path("top.asc")));
		dlg.gridPanel.zProfileField.setText("1");
		press(dlg.gridPanel.calculate);
		// Output grids are named after the input grid with the property appended: top.asc gives
		// top_T.asc.
		Grid t = new Grid(path("top_T.asc"));
		// node (1,2) lies on a cell centre at depth 1005+5+10 = 1020, i.e. layer k = 2
		assertEquals(value(1, 2, 2, 1f), t.values[1][2], 1e-3);
		// Sampling the Z property returns the depth itself, so this grid confirms the sampling
		// depth of 1020.
		assertEquals(1020f, new Grid(path("top_Z.asc")).values[1][2], 1e-3);
	}

	@Test
	void gridBelowTheVoxetGetsUnknown() throws Exception {
		dlg.setVoxetname(voxet(path("v"), 1f, "T", "Z"));
		dlg.gridPanel.setInputGridname(grid(path("top.asc")));
		dlg.gridPanel.zProfileField.setText("2000"); // below the voxet's base at 1040
		press(dlg.gridPanel.calculate);
		assertFalse(new Grid(path("top_T.asc")).defined(1, 2));
	}

	@Test
	void xyzFileGetsVoxetValues() throws Exception {
		String xyz = path("pts.txt");
		// The first line is a header; the point at 9000, 9000 lies outside the voxet's extent.
		Files.writeString(Path.of(xyz), "X(m) Y(m) Z(m) property\n1200 2100 1030 0\n9000 9000 1010 0\n");
		dlg.setVoxetname(voxet(path("v"), 1f, "T"));
		dlg.xyzPanel.setInputxyzname(xyz);
		press(dlg.xyzPanel.calculate);
		// The output file takes the input name with the property appended, and column 3 holds the
		// sampled value.
		String[][] out = new InputXyzPropData(path("pts_T.txt")).getData();
		assertEquals(value(2, 1, 3, 1f), Float.parseFloat(out[0][3]), 1e-3);
		assertEquals(99999f, Float.parseFloat(out[1][3])); // outside the voxet
	}

	@Test
	void sumSubtractsTheResidualVoxet() throws Exception {
		new File(path("in")).mkdir();
		dlg.sumPanel.setInputkxname(voxet(path("in/temp"), 1f, "T"));
		// The residual is built with factor 0.25, so subtracting it from the factor-1 voxet leaves
		// 0.75 of each value.
		dlg.sumPanel.setInputkyname(voxet(path("in/resid"), 0.25f, "T"));
		press(dlg.sumPanel.calculate);
		Voxet merged = VoxetReader.read(path("in/temperature_merged.vo"));
		// The merged voxet is indexed [k][j][i], so [4][2][3] is the cell i=3, j=2, k=4.
		assertEquals(0.75f * value(3, 2, 4, 1f), merged.getValues()[4][2][3], 1e-3);
	}

	@Test
	void divideWritesOneScaleGridPerIdLayer() throws Exception {
		new File(path("in")).mkdir();
		// Only v1 carries the ID property, which splits the layers into the groups that each get
		// their own scale grid.
		dlg.dividePanel.setInputkxname(voxet(path("in/v1"), 1f, "KV", "ID"));
		dlg.dividePanel.setInputkyname(voxet(path("in/v2"), 0.5f, "KV"));
		// Only the property named here is divided; with factors 1 and 0.5 the ratio is 1 / 0.5 =
		// 2.
		dlg.dividePanel.propStringField.setText("KV");
		press(dlg.dividePanel.calculate);
		// ID 1 covers layers 0-2 and ID 2 layers 3-4; the ratio is 2 everywhere (cell 0,0,0 is 0/0)
		assertEquals(2f, new Grid(path("scalegrids/scale_KV_ID1.asc")).values[2][1], 1e-4);
		assertEquals(2f, new Grid(path("scalegrids/scale_KV_ID2.asc")).values[2][1], 1e-4);
	}
}
