/*
 * Shows the map files of the project's last calculation. update fills the map list from the
 * project's output references. Choosing a map sets the slider to that map's time steps, and a
 * settled slider value loads the grid file for that step into MapPane. MapPane scales the grid to
 * the panel, colours each defined cell between the grid's own minimum and maximum, and marks the
 * project's wells on top. The view button opens the file of the map currently shown.
 */
package quamevan.gui;

import quamevan.AquiferProject;
import quamevan.OutputReference;
import quamevan.OutputReferenceContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import tno.geoenergy.data.Grid;
import tno.geoenergy.gui.MainDialog;

/**
 * The "Grid Results" tab (2D): the maps of the last calculation, chosen by name and, for
 * temperature and pressure, by time step on the slider, drawn as a colour map with the wells;
 * "view" opens the map in the grid viewer.
 */
public class OutputPanelGrid extends JPanel {

	private final AquiferDialog owner;
	private final JComboBox<String> maps = new JComboBox<String>();
	private final JSlider slider = new JSlider();
	private final JButton view = new JButton("view");
	private final JLabel info = new JLabel(" ");
	private final MapPane pane = new MapPane();
	/**
	 * Null until the first update; the listeners return early while it is null.
	 */
	private OutputReferenceContainer refs = null;
	/**
	 * The map last shown, read by the view button; it stays null until a step has been shown.
	 */
	private OutputReference shown = null;

	public OutputPanelGrid(AquiferDialog owner) {
		this.owner = owner;
		setLayout(new BorderLayout());
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar.add(new JLabel("map"));
		bar.add(maps);
		bar.add(slider);
		bar.add(view);
		add(bar, BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);
		add(info, BorderLayout.SOUTH);
		slider.setPaintLabels(true);
		slider.setSnapToTicks(true);
		// removeAllItems and addItem in update also fire this listener, so selectMap must handle a
		// null or partly filled list.
		maps.addActionListener(e -> selectMap());
		// Reacts only once the slider is released, so dragging does not read a grid file for every
		// intermediate value.
		slider.addChangeListener(e -> {
			if (!slider.getValueIsAdjusting())
				showStep();
		});
		view.addActionListener(e -> {
			if (shown != null)
				owner.makeRawGridView(shown.getFilePath(), owner);
		});
	}

	/** the maps of the last calculation; the temperature map is shown first */
	public void update() {
		refs = ((AquiferProject) MainDialog.getMainprogram().getProject()).getOutputReferences();
		maps.removeAllItems();
		// The TreeSet sorts the keys alphabetically, so the list order does not depend on the
		// container's ordering.
		for (String key : new TreeSet<String>(refs.keySet()))
			maps.addItem(key);
		// If no key equals the temperature prefix, the selection stays at the first key added.
		maps.setSelectedItem(OutputReference.temperatureprefix);
	}

	/**
	 * The slider range covers the positions in the step list rather than the step numbers; with 4
	 * steps, the range is 0..3 and the value is 3, so the last step is shown first.
	 */
	private void selectMap() {
		String key = (String) maps.getSelectedItem();
		if (key == null || refs == null)
			return;
		List<Integer> steps = refs.getTimeSteps(key);
		slider.setMinimum(0);
		slider.setMaximum(steps.size() - 1);
		slider.setLabelTable(refs.getTimeStepLabels(key));
		// A map with a single step leaves the slider disabled at 0.
		slider.setEnabled(steps.size() > 1);
		slider.setValue(steps.size() - 1);
		// Called explicitly because setValue fires no change event when the value is already the
		// last index.
		showStep();
	}

	private void showStep() {
		String key = (String) maps.getSelectedItem();
		if (key == null || refs == null)
			return;
		List<Integer> steps = refs.getTimeSteps(key);
		// The slider value is clamped to the last index, in case the slider still holds a value
		// from a map with more steps.
		shown = refs.getMap(key, steps.get(Math.min(slider.getValue(), steps.size() - 1)));
		try {
			Grid g = new Grid(shown.getFilePath());
			pane.setGrid(g);
			// pane.min and pane.max are set by the setGrid call just above, so the range shown
			// matches this file.
			info.setText(shown.getFilePath() + "   " + pane.min + " .. " + pane.max + " " + shown.getUnits());
		} catch (Exception e) {
			// A file that cannot be read clears the pane, but the view button can still open it.
			pane.setGrid(null);
			info.setText("can not read " + shown.getFilePath());
		}
	}

	/** a grid as coloured cells (blue low, red high) with the project's wells */
	private static class MapPane extends JPanel {
		/**
		 * Min and max cover only defined cells; without a grid or defined cells, they stay at +MAX
		 * and -MAX.
		 */
		Grid grid;
		float min, max;

		void setGrid(Grid g) {
			grid = g;
			min = Float.MAX_VALUE;
			max = -Float.MAX_VALUE;
			for (int i = 0; g != null && i < g.nx; i++)
				for (int j = 0; j < g.ny; j++)
					if (g.defined(g.values[i][j])) {
						min = Math.min(min, g.values[i][j]);
						max = Math.max(max, g.values[i][j]);
					}
			repaint();
		}

		@Override
		protected void paintComponent(Graphics gr) {
			super.paintComponent(gr);
			if (grid == null || grid.nx == 0 || grid.ny == 0)
				return;
			// One square cell size fits both dimensions inside a 10-pixel margin; for example, a
			// 420x320 pane and a 40x30 grid give min(10, 10) = 10 pixels.
			double cell = Math.min((getWidth() - 20.) / grid.nx, (getHeight() - 20.) / grid.ny);
			for (int i = 0; i < grid.nx; i++)
				for (int j = 0; j < grid.ny; j++) {
					float v = grid.values[i][j];
					if (!grid.defined(v))
						continue;
					// Normalises to 0..1; when all defined values are equal, every cell gets the
					// middle colour.
					float f = max > min ? (v - min) / (max - min) : 0.5f;
					// The hue runs from 0.66 (blue) at the minimum to 0 (red) at the maximum.
					gr.setColor(Color.getHSBColor(0.66f * (1 - f), 0.8f, 0.95f));
					// Row j is flipped so that j = 0 is drawn at the bottom, with y increasing
					// upward.
					gr.fillRect(10 + (int) (i * cell), 10 + (int) ((grid.ny - 1 - j) * cell), (int) Math.ceil(cell),
							(int) Math.ceil(cell));
				}
			AquiferProject p = (AquiferProject) MainDialog.getMainprogram().getProject();
			float[] x = p.getWellsX(), y = p.getWellsY();
			String[] names = p.getWellsStrings();
			gr.setColor(Color.BLACK);
			for (int w = 0; w < x.length; w++) {
				// The grid origin is treated as the centre of the first cell, hence the +0.5; a
				// well at originx lands at half a cell, the centre of column 0.
				int px = 10 + (int) (((x[w] - grid.originx) / grid.dx + 0.5) * cell);
				// Flipped like the cells; a well at originy maps to ny - 0.5, the centre of the
				// bottom row.
				int py = 10 + (int) ((grid.ny - 0.5 - (y[w] - grid.originy) / grid.dy) * cell);
				gr.fillOval(px - 3, py - 3, 7, 7);
				gr.drawString(names[w], px + 5, py - 5);
			}
		}
	}
}
