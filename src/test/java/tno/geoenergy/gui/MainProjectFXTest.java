/*
 * Round-trips project settings through XML. The test edits properties held in the static
 * PropertyFactory registry, writes them with writeXml, resets the registry to defaults and reads
 * the file back through getRootElement and readProperties. Because the registry is shared static
 * state, every test starts from freshly instantiated defaults. The other tests feed hand-written
 * XML to check that missing per-well spreadsheet entries get filled in, and that empty, malformed
 * or non-numeric files raise an exception.
 */
package tno.geoenergy.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.SpreadsheetProperty;
import tno.geoenergy.properties.StringProperty;
import tno.geoenergy.properties.WellProperty;
import tno.geoenergy.properties.WellSpreadsheetProperty;
import tno.geoenergy.properties.WellStringProperty;
import tno.gui.RosimProperties;

class MainProjectFXTest {

	private final MainProjectFX project = new MainProjectFX();

	@BeforeEach
	void rosimDefaults() {
		// The hand-written XML below uses ';' between well names and between the cells of a row.
		PropertyFactory.setXMLSEPARATOR(";");
		PropertyFactory.setITYPEVECTOR(2);
		new RosimProperties().instantiateProperties();
	}

	private void read(File xml) throws Exception {
		project.readProperties(project.getRootElement(xml));
	}

	@Test
	void writesTheSettingsAndReadsThemBack(@TempDir File dir) throws Exception {
		PropertyFactory.getProperty(RosimProperties.INX).setDefaultValue(80);
		((StringProperty) PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR)).setInput("/data/my rosim");
		// The well count goes up to 3 first, and updateVector resizes the per-well properties, so
		// that they can take three values.
		PropertyFactory.setITYPEVECTOR(3);
		PropertyFactory.updateVector();
		((WellStringProperty) PropertyFactory.getProperty(RosimProperties.IWELLNAME)).setValues(new String[] { "INJ", "PROD", "OBS" });
		((WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLHEADX)).setValues(new double[] { 1000, 2000, 1500.5 });
		List<List<String>> layers = ((SpreadsheetProperty) PropertyFactory.getProperty(RosimProperties.IMODEL3DLAYERS)).getValues();
		// The default layer sheet has three rows; after one is removed the asserts expect two.
		layers.remove(2);
		layers.get(1).set(1, "25");
		WellSpreadsheetProperty deviation = (WellSpreadsheetProperty) PropertyFactory.getProperty(RosimProperties.IWELLDEVIATION);
		// The third well's deviation is replaced by a single all-zero row, and a second row is
		// then appended to that well only.
		deviation.getValues().set(2, new java.util.ArrayList<>(List.of(Arrays.asList("0", "0", "0", "0", "0"))));
		deviation.addRowValues(2, Arrays.asList("2500", "100", "50", "2500", "2502.5"));
		File saved = new File(dir, "settings.xml");
		project.writeXml(saved.getPath());

		// Going back to two wells and default values means anything asserted below can only have
		// come from the file.
		PropertyFactory.setITYPEVECTOR(2);
		new RosimProperties().instantiateProperties();
		read(saved);

		assertEquals(80.0, PropertyFactory.getProperty(RosimProperties.INX).getDefaultValue());
		assertEquals("/data/my rosim", PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR).getInput());
		// The well count itself is restored from the file.
		assertEquals(3, PropertyFactory.getITYPEVECTOR());
		assertArrayEquals(new String[] { "INJ", "PROD", "OBS" },
				((WellStringProperty) PropertyFactory.getProperty(RosimProperties.IWELLNAME)).getValues());
		assertArrayEquals(new double[] { 1000, 2000, 1500.5 },
				((WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLHEADX)).getValues());
		layers = ((SpreadsheetProperty) PropertyFactory.getProperty(RosimProperties.IMODEL3DLAYERS)).getValues();
		assertEquals(2, layers.size());
		assertEquals("25", layers.get(1).get(1));
		deviation = (WellSpreadsheetProperty) PropertyFactory.getProperty(RosimProperties.IWELLDEVIATION);
		assertEquals(3, deviation.getValues().size());
		assertEquals(List.of("2500", "100", "50", "2500", "2502.5"), deviation.getValues().get(2).get(1));
		// The flow profile was never edited, yet the second well's entry comes back with one row.
		assertEquals(1, ((WellSpreadsheetProperty) PropertyFactory.getProperty(RosimProperties.IWELLFLOWPROFILE)).getValues().get(1).size());
		// everything else came back too: the same state writes the same file
		File again = new File(dir, "again.xml");
		project.writeXml(again.getPath());
		// Comparing two whole writes catches every property that failed to survive, not just the
		// ones checked above.
		assertEquals(Files.readString(saved.toPath()), Files.readString(again.toPath()));
	}

	@Test
	void wellsMissingFromAWellSpreadsheetTakeTheFirstWellsRows(@TempDir File dir) throws Exception {
		File xml = new File(dir, "batch.xml");
		// The file names three wells. The first well gets one flow row, the second an empty well
		// element, and the third no element at all.
		Files.writeString(xml.toPath(), "<project type_id=\"2\"><well_name>A;B;C</well_name>"
				+ "<flow_profile><well><row>2020;1;1;300;260;30</row></well><well/></flow_profile></project>");
		read(xml);
		List<List<List<String>>> flow = ((WellSpreadsheetProperty) PropertyFactory.getProperty(RosimProperties.IWELLFLOWPROFILE)).getValues();
		assertEquals(3, flow.size());
		// The explicitly empty well stays empty, the missing third well copies the first well's
		// rows, and the well-head x values grow to three wells.
		assertEquals(0, flow.get(1).size());
		assertEquals(flow.get(0), flow.get(2));
		assertEquals(3, ((WellProperty) PropertyFactory.getProperty(RosimProperties.IWELLHEADX)).getValues().length);
	}

	@Test
	void emptyAndMalformedFilesAreRefused(@TempDir File dir) throws Exception {
		File empty = new File(dir, "empty.xml");
		Files.writeString(empty.toPath(), "");
		// An empty document and an unclosed tag both fail in the XML parser. Text that is not a
		// number fails later, when the value is parsed.
		assertThrows(SAXException.class, () -> read(empty));
		File broken = new File(dir, "broken.xml");
		Files.writeString(broken.toPath(), "<project><x_number_of_cells>60</project>");
		assertThrows(SAXException.class, () -> read(broken));
		File notANumber = new File(dir, "nan.xml");
		Files.writeString(notANumber.toPath(), "<project><x_number_of_cells>sixty</x_number_of_cells></project>");
		assertThrows(NumberFormatException.class, () -> read(notANumber));
	}
}
