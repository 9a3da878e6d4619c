/*
 * Checks that PomPropertiesReader for "rosim" gives the name ROSIM and a dotted numeric version,
 * with an optional -SNAPSHOT suffix.
 */
package tno.geoenergy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PomPropertiesReaderTest {

	@Test
	void nameAndVersionComeFromThePom() {
		PomPropertiesReader pom = new PomPropertiesReader("rosim");
		assertEquals("ROSIM", pom.getProperty("name"));
		assertTrue(pom.getProperty("version").matches("\\d+(\\.\\d+)*(-SNAPSHOT)?"), pom.getProperty("version"));
	}
}
