package tno.geoenergy.gui.gridview;

import static org.junit.jupiter.api.Assertions.*;
import static tno.geoenergy.gui.TestData.*;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tno.geoenergy.gui.SwingHost;

/** Needs a display (CI: Maven under xvfb-run); skipped when headless. */
class RawGridViewControlTest {

	@BeforeEach
	void display() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(SwingHost::new);
	}

	/** clicks the centre of cell (col,row), both 0-based from the lower left of the drawn map */
	static void click(RawGridView view, int col, int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			RawGridPane p = view.getGridPane();
			Rectangle r = p.plotArea();
			int x = (int) (r.x + (col + 0.5) * r.width / p.getGrid().nx);
			int y = (int) (r.y + r.height - (row + 0.5) * r.height / p.getGrid().ny);
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void voxetSectionsFollowClicks(@TempDir Path dir) throws Exception {
		String vo = voxet(dir.resolve("v").toString(), 1f, "T");
		RawGridViewControl[] c = new RawGridViewControl[1];
		SwingUtilities.invokeAndWait(() -> c[0] = new RawGridViewControl(vo, null, null, null, true));
		RawGridViewControl ctl = c[0];
		try {
			assertEquals(RawGridViewControl.I3D, ctl.mode);
			assertEquals(value(3, 2, 0, 1f), ctl.rvgK.getGridPane().getGrid().values[3][2]);
			// map view: cell i=2, j=1 picks section J 2 and section I 3 (1-based)
			click(ctl.rvgK, 2, 1);
			assertEquals(value(3, 1, 4, 1f), ctl.rvgJ.getGridPane().getGrid().values[3][0]); // deepest layer at the bottom
			assertEquals(value(2, 2, 0, 1f), ctl.rvgI.getGridPane().getGrid().values[2][NZ - 1]);
			assertTrue(ctl.rvgJ.getTitle().endsWith("_J2"));
			// J section: column i=0, drawn row 1 from the bottom is layer k=3 (1-based 4)
			click(ctl.rvgJ, 0, 1);
			assertEquals(4, ctl.kindex);
			assertEquals(value(1, 2, 3, 1f), ctl.rvgK.getGridPane().getGrid().values[1][2]);
			SwingUtilities.invokeAndWait(() -> ctl.rvgK.maptype.setSelectedIndex(1));
			assertEquals(1, ctl.rvgI.maptype.getSelectedIndex());
			assertEquals(1, ctl.rvgJ.maptype.getSelectedIndex());
		} finally {
			SwingUtilities.invokeAndWait(ctl::dispose);
		}
	}

	@Test
	void gridOpensInOneMapView(@TempDir Path dir) throws Exception {
		String asc = grid(dir.resolve("top.asc").toString());
		RawGridViewControl[] c = new RawGridViewControl[1];
		SwingUtilities.invokeAndWait(() -> c[0] = new RawGridViewControl(asc, new float[] { 1100 }, new float[] { 2100 },
				new String[] { "W1" }, true));
		try {
			assertEquals(RawGridViewControl.I2D, c[0].mode);
			assertNull(c[0].rvgJ);
			assertEquals(1005 + 5 * 3 + 5 * 2, c[0].rvgK.getGridPane().getGrid().values[3][2]);
			click(c[0].rvgK, 1, 1); // a map alone: no sections to move
		} finally {
			SwingUtilities.invokeAndWait(c[0]::dispose);
		}
	}
}
