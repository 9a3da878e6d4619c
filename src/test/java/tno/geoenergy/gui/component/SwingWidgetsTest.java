/*
 * Checks Swing widgets bound to properties through a SwingHost. The host's toProject and toGui run
 * over the links map, so updateGUIFromProject fills every widget from its property and
 * updateProjectFromGUI writes every widget back. The first test loads the widgets, edits each of
 * them, adds a well and checks the properties. The second test shows that cancelling the property
 * selector leaves the chosen property in place. The well count and geometry type are static in
 * PropertyFactory, so they are saved and restored around each test.
 */
package tno.geoenergy.gui.component;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.InputXyzPropData;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.gui.SwingHost;
import tno.geoenergy.gui.TestData;
import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.StringProperty;
import tno.geoenergy.properties.WellProperty;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/** Needs a display (CI: Maven under xvfb-run); skipped when headless. */
class SwingWidgetsTest {

	/**
	 * JUnit builds a new instance for each test, so these hold the settings as they were before
	 * the test changed them.
	 */
	final int wells = PropertyFactory.getITYPEVECTOR(), geom = PropertyFactory.getITYPEGEOM();
	/**
	 * Insertion order decides the order in which widgets are filled and read back.
	 */
	final Map<Property, GuiProperty> links = new LinkedHashMap<>();

	@AfterEach
	void restore() {
		PropertyFactory.setITYPEVECTOR(wells);
		PropertyFactory.setITYPEGEOM(geom);
	}

	Property property(String name, int type, double value) {
		// Registers a numeric property with unit "m" and returns the registered object.
		return PropertyFactory.getProperty(PropertyFactory.generateProperty(name, "m", type, value, 99999, true));
	}

	@Test
	void widgetsShowTheirPropertyAndWriteEditsBack(@TempDir Path dir) throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		PropertyFactory.setITYPEGEOM(2);
		PropertyFactory.setITYPEVECTOR(2);
		Property por = property("porosity", PropertyFactory.ISCALAR, 0.2);
		Property depth = property("depth", PropertyFactory.IGRID2D, 2000);
		Property thick = property("thickness", PropertyFactory.IGRID2D, 100);
		Property top = property("top", PropertyFactory.IGRID2D, 0);
		Property conv = property("convection", PropertyFactory.ISCALAR, 1);
		Property rate = property("rate", PropertyFactory.IVECTOR, 150);
		String xyz = dir.resolve("t.txt").toString();
		// A header line and one data row of four columns.
		java.nio.file.Files.writeString(Path.of(xyz), "X(m) Y(m) Z(m) property\n1 2 3 4\n");
		Property table = PropertyFactory.getProperty(PropertyFactory.generateProperty("data", "", PropertyFactory.ISTRING, xyz, true));
		// thickness is given this ARC grid and set to use it, so its radio widget should show the
		// file name and enable Show.
		String asc = TestData.grid(dir.resolve("top.asc").toString());
		((Grid2DProperty) thick).setInput(new SmartGrid(asc, "top.asc"));
		((Grid2DProperty) thick).setUsegrid(true);

		SwingUtilities.invokeAndWait(() -> {
			SwingHost host = new SwingHost();
			// setGuiProperty copies a widget into its property, and updateValuesFromProperty
			// copies the other way.
			host.toProject = () -> links.forEach(PropertyFactory::setGuiProperty);
			host.toGui = () -> links.forEach((p, g) -> g.updateValuesFromProperty(p));
			GuiPropertyField field = new GuiPropertyField(host);
			GuiPropertyFieldButton fieldButton = new GuiPropertyFieldButton(host);
			GuiPropertyFieldButtonRadio fieldRadio = new GuiPropertyFieldButtonRadio(host);
			GuiPropertyButtonRadio radio = new GuiPropertyButtonRadio(host);
			GuiPropertyCombo combo = new GuiPropertyCombo(host);
			GuiPropertyTableFD tab = new GuiPropertyTableFD(host, new InputXyzPropData());
			GuiWellPropertyField wellField = new GuiWellPropertyField(host);
			GuiWellButton wellButton = new GuiWellButton(host);
			// After a well is added, the well field is rebuilt with one text field per well and
			// then refilled from the project.
			host.onRefreshWells = () -> {
				wellField.initialize();
				host.updateGUIFromProject();
			};
			links.put(por, field);
			links.put(depth, fieldButton);
			links.put(thick, fieldRadio);
			links.put(top, radio);
			links.put(conv, combo);
			links.put(table, tab);
			links.put(rate, wellField);
			host.updateGUIFromProject();

			assertEquals("0.2", field.textValue.getText());
			assertEquals("2000.0", fieldButton.textValue.getText());
			assertEquals("top.asc", fieldRadio.grid.getText());
			assertTrue(fieldRadio.usegrid.isSelected() && fieldRadio.show.isEnabled());
			assertEquals("choose file", radio.grid.getText());
			// A value of 1 shows as index 1 in the combo.
			assertEquals(1, combo.switchcalc.getSelectedIndex());
			assertEquals("t.txt", tab.tablefd.getText());
			assertEquals("150.0", wellField.columndata.get(1).getText());

			field.textValue.setText("0.25");
			fieldButton.textValue.setText("2500");
			fieldRadio.usegrid.doClick(); // back to the value: the grid file is kept aside
			radio.usegrid.doClick();
			combo.switchcalc.setSelectedIndex(0);
			// With 2 wells the click makes 3. The new well gets the default 150 and is then edited
			// to 75, which gives {150, 150, 75}.
			wellButton.waddbutton.doClick(); // stores the edits, adds a well, refreshes the wells
			assertEquals(1, host.wellRefreshes);
			assertEquals(3, wellField.columndata.size());
			wellField.columndata.get(2).setText("75");
			host.updateProjectFromGUI();
		});
		assertEquals(0.25, por.getDefaultValue());
		assertEquals(2500, depth.getDefaultValue());
		// Each radio click toggles usegrid: off for thickness, which used the grid, and on for
		// top, which did not.
		assertFalse(((Grid2DProperty) thick).isUsegrid());
		assertTrue(((Grid2DProperty) top).isUsegrid());
		assertEquals(0, conv.getDefaultValue());
		assertEquals(xyz, ((StringProperty) table).getInput());
		assertArrayEquals(new double[] { 150, 150, 75 }, ((WellProperty) rate).getValues());
	}

	/* cancelling the property selector keeps the property already chosen, in both field widgets */
	@Test
	void cancelledPropertySelectorKeepsTheSelection() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			SwingHost host = new SwingHost();
			GuiPropertyButtonRadio model = new GuiPropertyButtonRadio(host);
			model.fileName = "model.GRDECL";
			GuiPropertyFieldButtonRadio field = new GuiPropertyFieldButtonRadio(host, model);
			field.options = new String[] { "PERMX", "PORO" };
			GuiPropertyButton plainModel = new GuiPropertyButton(host);
			plainModel.fileName = "model.GRDECL";
			GuiPropertyFieldButton plain = new GuiPropertyFieldButton(host, plainModel);
			plain.options = field.options;
			for (GuiProperty f : new GuiProperty[] { field, plain }) {
				// fileName has the form file*property, and options lists the properties the
				// selector can offer.
				f.fileName = "model.GRDECL*PORO";
				f.useGrid = true;
				f.updateUseGrid();
				// The Swing timer fires on the event thread while the modal selector runs its own
				// event loop. Disposing the showing dialog acts as a cancel, which lets doClick
				// return.
				Timer cancel = new Timer(500, e -> {
					for (java.awt.Window w : java.awt.Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							w.dispose();
				});
				cancel.setRepeats(false);
				cancel.start();
				(f == field ? field.grid : plain.grid).doClick();
				assertEquals("model.GRDECL*PORO", f.fileName);
			}
		});
	}
}
