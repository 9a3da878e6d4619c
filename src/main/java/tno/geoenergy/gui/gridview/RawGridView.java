package tno.geoenergy.gui.gridview;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;

/**
 * Window showing one grid (a 2D grid file or a section of a voxet) in a RawGridPane, with a map
 * type selector and the cell under the mouse. A click reports the 1-based column and row to the
 * RawGridViewControl; inverted views (sections filled bottom-up) count rows from the top.
 */
public class RawGridView extends JFrame {

	/** colour map of the view; RawGridViewControl copies the selection to the other sections */
	public JComboBox<String> maptype = new JComboBox<>(RawGridPane.MAPTYPES);

	private static boolean syncing = false;

	private final RawGridPane pane;
	private final RawGridViewControl ctl;
	private final boolean inverted;
	private final JLabel status = new JLabel(" ");

	public RawGridView(Grid g, String title, float[] xwell, float[] ywell, String[] namewell,
			ArrayList<DisplayPolygon> polys, RawGridViewControl ctl, boolean inverted, String xLabel, String yLabel,
			boolean isCellCentered) {
		super(title);
		this.ctl = ctl;
		this.inverted = inverted;
		pane = new RawGridPane(g, xwell, ywell, namewell, polys, xLabel, yLabel, isCellCentered);
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("map type"));
		top.add(maptype);
		top.add(status);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(pane, BorderLayout.CENTER);
		maptype.addItemListener(e -> {
			if (e.getStateChange() != ItemEvent.SELECTED)
				return;
			pane.setMaptype(maptype.getSelectedIndex());
			if (!syncing && ctl != null && ctl.mode == RawGridViewControl.I3D) {
				syncing = true;
				try {
					ctl.modifyViewSamegrid(this);
				} finally {
					syncing = false;
				}
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				showCell(e.getPoint());
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				Point c = pane.cellAt(e.getPoint());
				if (c == null)
					return;
				int col = c.x + 1;
				int row = inverted ? pane.getGrid().ny - c.y : c.y + 1;
				pane.setM_icolumn(col);
				pane.setM_jlineRow(row, inverted);
				if (RawGridView.this.ctl != null)
					RawGridView.this.ctl.modifyView(RawGridView.this, col, row);
			}
		};
		pane.addMouseListener(mouse);
		pane.addMouseMotionListener(mouse);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	/**
	 * Reads the grid file (Surfer, ARC, ZMAP/ZYCOR, GeoTIFF ...); "file.GRDECL*TOPGRID" shows the
	 * top of the Eclipse grid.
	 */
	public RawGridView(String gridFile, float[] xwell, float[] ywell, String[] namewell,
			ArrayList<DisplayPolygon> polys, RawGridViewControl ctl, boolean inverted, String xLabel, String yLabel,
			boolean isCellCentered) {
		this(readGrid(gridFile), gridFile, xwell, ywell, namewell, polys, ctl, inverted, xLabel, yLabel,
				isCellCentered);
	}

	private static Grid readGrid(String gridFile) {
		if (gridFile.endsWith("*TOPGRID"))
			return new EclipseGrid(gridFile.substring(0, gridFile.lastIndexOf('*'))).getTopGrid();
		return new Grid(gridFile);
	}

	public RawGridPane getGridPane() {
		return pane;
	}

	public void updateGrid(Grid g, String title) {
		setTitle(title);
		pane.setGrid(g);
	}

	private void showCell(Point p) {
		Point c = pane.cellAt(p);
		if (c == null) {
			status.setText(" ");
			return;
		}
		Grid g = pane.getGrid();
		int row = inverted ? g.ny - c.y : c.y + 1;
		String v = pane.defined(c.x, c.y) ? String.valueOf(g.values[c.x][c.y]) : "undefined";
		status.setText("col " + (c.x + 1) + " row " + row + "  x " + g.getx(c.x) + " y " + g.gety(c.y) + "  value " + v);
	}
}
