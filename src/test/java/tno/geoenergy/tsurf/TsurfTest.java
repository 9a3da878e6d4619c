/*
 * Tests the Tsurf reader and writer on GOCAD surfaces and Petrel pillar files, and the GOCAD file
 * that Stress3D writes. Each test writes its input into a temporary folder and checks the counts
 * of nodes, triangles and properties read from it, or from the copy written back.
 */
package tno.geoenergy.tsurf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TsurfTest {

	@TempDir
	Path dir;

	@Test
	void stress3DWritesPropertiesThatReadBack() throws Exception {
		// plane dipping 60 degrees: unit normal (0, -0.866, -0.5), below the 1000 m transition depth
		Path in = dir.resolve("fault.ts");
		// Two triangles share the edge from vertex 2 to vertex 3, making one planar rectangle 100
		// m wide along x.
		Files.writeString(in, "GOCAD TSurf 1\nHEADER {\nname:fault\n}\nTFACE\n"
				+ "VRTX 1 0 577.35 -1000\nVRTX 2 100 577.35 -1000\nVRTX 3 0 635.085 -1100\nVRTX 4 100 635.085 -1100\n"
				+ "TRGL 1 3 2\nTRGL 2 3 4\nEND\n");
		// Stress3D writes its result next to the input, under the input name followed by "0.ts".
		Stress3D.main(new String[] { in.toString() });

		// the fault and its shifted copy, with PROPERTIES, NO_DATA_VALUES, PROPERTY_CLASSES and ESIZES
		Tsurf out = new Tsurf(1, 1, 1, "GOCAD", in + "0.ts");
		// Four nodes of the fault plus four of its shifted copy; likewise two triangles each, four
		// in all.
		assertEquals(8, out.size());
		assertEquals(4, out.nrOfTRGLs());
		assertEquals(5, out.props.size());
		assertEquals(3, out.props.getNormal().getDim());
		assertEquals(-0.5f, out.props.getNormal().getAsVector(0).z, 1e-5);
		// traction |R diag(0.4, 0.6, 1) R^T n| with R a 50 degree rotation about z
		assertEquals(0.65725f, out.props.getProp(3).getAsArray(0)[0], 1e-4);
		// Property 3 holds one traction magnitude per node, while property 4 holds a
		// three-component vector.
		assertEquals(3, out.props.getProp(4).getDim());
	}

	@Test
	void unreadableNoDataValueIsReportedToTheCaller() throws Exception {
		Path in = dir.resolve("bad.ts");
		// "none" is not a number, and the reader must report that as a ProcessException rather
		// than let a parse error escape.
		Files.writeString(in, "GOCAD TSurf 1\nHEADER {\nname:bad\n}\nPROPERTIES temp\nNO_DATA_VALUES none\n"
				+ "ESIZES 1\nTFACE\nPVRTX 1 0 0 -1000 1\nEND\n");
		assertThrows(tno.geoenergy.util.ProcessException.class, () -> new Tsurf(1, 1, 1, "GOCAD", in.toString()));
	}

	@Test
	void petrelPillarsOfEveryFaultAreReadAndWrittenBack() throws Exception {
		StringBuilder sb = new StringBuilder("#\n# VERSION 4\n# FAULT   FaultName  FaultTag\n#\nVERSION   4\n");
		for (int f = 1; f <= 2; f++) {
			sb.append("FAULT     \"F" + f + "\" " + f + "\n");
			// Fault f gets 4 - f pillars, so fault 1 has three and fault 2 has two.
			for (int p = 0; p < 4 - f; p++) {
				sb.append("PILLAR   ");
				for (int k = 0; k < Pillars.NUMNODES; k++) {
					// Node k of pillar p lies at x = 1000 f + 100 p, y = 10 k, z = -1000 - 100 k.
					sb.append(" " + (1000 * f + 100 * p) + " " + 10 * k + " " + (-1000 - 100 * k) + "\n         ");
				}
				// Only the second pillar of fault 1 carries truncation lines, so the reader must
				// handle pillars with and without them.
				boolean truncated = f == 1 && p == 1;
				sb.append(" 0.000000 0.000000\n          " + f + " UNDEF UNDEF UNDEF\n"
						+ "          Linear A-DIR UNDEF SEGMENT " + (truncated ? "TRUE\n" : "FALSE\n"));
				if (truncated) {
					sb.append("TOP_TRUNCATION 1 1 -1000\nBOTTOM_TRUNCTION 1 1 -1400\n");
				}
			}
		}
		Path in = dir.resolve("pillars.txt");
		Files.writeString(in, sb.toString());

		// The file is read, written under a new name and read again, so the checks below test the
		// written copy.
		Tsurf t = new Tsurf(1, 1, 1, "PETRELMODEL", in.toString());
		t.setFileName(dir.resolve("written.txt").toString());
		t.write();
		Tsurf back = new Tsurf(1, 1, 1, "PETRELMODEL", dir.resolve("written.txt").toString());

		// 3 + 2 pillars of 5 nodes, 8 triangles between neighbouring pillars
		assertEquals(2, back.getPillarlist().size());
		assertEquals("F1", ((Pillars) back.getPillarlist().get(0)).getFaultName());
		// Five pillars of five nodes give 25 nodes, and the three gaps between neighbouring
		// pillars of one fault, at 8 triangles each, give 24 triangles.
		assertEquals(25, back.size());
		assertEquals(24, back.nrOfTRGLs());
		// Node 24 is the last node of fault 2's second pillar: x = 2000 + 100 = 2100 and z = -1000
		// - 400 = -1400.
		assertEquals(2100f, back.getNode(24).x);
		assertEquals(-1400f, back.getNode(24).z);
	}
}
