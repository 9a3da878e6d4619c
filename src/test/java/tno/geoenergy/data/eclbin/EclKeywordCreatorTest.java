/*
 * Checks the binary Eclipse output. A model is built from the small.GRDECL test grid with 20 wells
 * and written as an EGRID file along with its companion files. The EGRID geometry and PORO are
 * read back into a fresh EclipseGrid and compared cell by cell, and the raw bytes of the SMSPEC
 * file are checked. A second test writes a summary file in which SEQHDR appears once but MINISTEP
 * appears at three steps, then reads it back.
 */
package tno.geoenergy.data.eclbin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.rosim.RosimData;

class EclKeywordCreatorTest {

	@TempDir
	Path dir;

	@Test
	void staticModelFilesReadBackAsTheSameGrid() throws Exception {
		Path grdecl = dir.resolve("small.GRDECL");
		try (InputStream in = getClass().getResourceAsStream("/eclipse/small.GRDECL")) {
			Files.copy(in, grdecl);
		}
		RosimData rosimData = new RosimData(null);
		rosimData.startDate = LocalDate.of(2015, 1, 1);
		rosimData.eclipseGrid = new EclipseGrid(grdecl.toString());
		// Twenty wells give enough summary vectors to span more than one 105-name record.
		for (int w = 0; w < 20; w++)
			rosimData.addWell("W" + w, "G1", 50, 50, 0, 1000, 1100, 7, 0, 0, 0);
		File egrid = dir.resolve("STATIC.EGRID").toFile();
		rosimData.writeEgrid(egrid);

		EclipseGrid back = new EclipseGrid();
		back.readGeomFromEGRID(egrid.getPath());
		EclBinKeywordContainer c = new EclBinKeywordContainer();
		EclBinIO.readAllEclFiles(egrid, c);
		back.readPropertyFromEGRID(c, new String[] { "PORO" });
		EclipseGrid eg = rosimData.eclipseGrid;
		// small.GRDECL has 12 cells with one of them inactive.
		assertEquals(11, back.getNactnum());
		for (int k = 0; k < 2; k++)
			for (int j = 0; j < 2; j++)
				for (int i = 0; i < 3; i++) {
					assertEquals(eg.getCenterz_f()[k][j][i], back.getCenterz_f()[k][j][i], 1e-3);
					// PORO is only compared for active cells.
					if (eg.actnum_f[k][j][i] > 0)
						assertEquals(eg.getPropertyVoxet("PORO").getValues()[k][j][i], back.getPropertyVoxet("PORO").getValues()[k][j][i]);
				}
		// 2 + 6 x 20 summary vectors: CHAR data goes in records of 105 names (840 bytes)
		assertEquals(122, c.findKeyword("KEYWORDS", EclBinKeywordContainer.SMSPEC).numOfValues);
		byte[] smspec = Files.readAllBytes(dir.resolve("STATIC.SMSPEC"));
		int at = new String(smspec, "ISO-8859-1").indexOf("KEYWORDS");
		// The keyword header record holds 8 name bytes, a 4-byte count and a 4-byte type, followed
		// by its 4-byte closing marker; the 4 bytes at at + 20 are therefore the opening length
		// marker of the first data record, 105 x 8 bytes.
		assertEquals(840, ByteBuffer.wrap(smspec, at + 20, 4).getInt());
	}

	@Test
	void keywordMissingInLaterStepsIsWrittenPerStep() throws IOException {
		// OPM summaries have one SEQHDR for several MINISTEPs
		EclBinKeywordContainer c = new EclBinKeywordContainer();
		// SEQHDR is added at step 0 only, while MINISTEP gets a value at steps 0, 1 and 2.
		c.addKeyword(new EclBinKeyword("SEQHDR  ", EclBinIO.IOType.INTE, 1), EclBinKeywordContainer.UNSMRY, 0);
		for (int step = 0; step < 3; step++) {
			EclBinKeyword m = new EclBinKeyword("MINISTEP", EclBinIO.IOType.INTE, 1);
			m.addValue(step, 0, 0);
			c.addKeyword(m, EclBinKeywordContainer.UNSMRY, step);
		}
		File f = dir.resolve("X.UNSMRY").toFile();
		EclBinIO.writeEclFile(f, c);
		EclBinKeywordContainer back = new EclBinKeywordContainer();
		EclBinIO.readEclFile(f, back);
		EclBinKeyword m = back.findKeyword("MINISTEP", EclBinKeywordContainer.UNSMRY);
		assertEquals(3, m.valuesInteger.size());
		// Step 2 reads back its own MINISTEP value, not a value shared with the earlier steps.
		assertArrayEquals(new int[] { 2 }, m.valuesInteger.get(2));
	}
}
