/*
 * Lists each well of the last calculation and a summary entry, then shows the chosen entry's text
 * file from the project's output directory in a read-only table. update rebuilds the list and
 * selects the first well, which triggers show through the combo listener. show reads the file,
 * splits each line into fixed-width columns, builds the table header from the first line (or the
 * first two for the summary), and adds the remaining lines as rows.
 */
package quamevan.gui;

import quamevan.AquiferProject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import galmedex.model.WellPerforationContainer;

import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.util.ColumnOutput;

/**
 * The "Well Results" tab: the file the last calculation wrote for the chosen well (time,
 * temperature, pressure, flow rate, well pressure), or the energy summary of all wells.
 */
public class OutputPanelWells extends JPanel {

	/**
	 * A list entry, not a well name; it selects the summary file instead of a per-well file.
	 */
	static final String SUMMARY = "energy summary";
	static final String SUMMARYFILE = "HtoEfficiency.txt";

	private final JComboBox<String> choice = new JComboBox<String>();
	private final DefaultTableModel model = new DefaultTableModel();
	private final JLabel file = new JLabel(" ");
	/**
	 * Set by update; show does nothing while it is null.
	 */
	private String dir = null;

	public OutputPanelWells(AquiferDialog owner) {
		setLayout(new BorderLayout());
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar.add(new JLabel("results of"));
		bar.add(choice);
		bar.add(file);
		add(bar, BorderLayout.NORTH);
		JTable table = new JTable(model);
		// Disabled so the table cannot be edited or selected; it only displays the file.
		table.setEnabled(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
		// Also fires when update removes or adds items, so show receives a null item while the
		// list is being emptied and clears the table.
		choice.addActionListener(e -> show((String) choice.getSelectedItem()));
	}

	/** lists the wells of the last calculation and shows the first */
	public void update() {
		AquiferProject project = (AquiferProject) MainDialog.getMainprogram().getProject();
		WellPerforationContainer wpc = project.getWellPerforations();
		dir = project.getOutputDir();
		choice.removeAllItems();
		// Without wells, the list stays empty and the table stays cleared, because the removal
		// already called show with null.
		if (wpc == null || wpc.isEmpty())
			return;
		for (int w = 0; w < wpc.size(); w++)
			choice.addItem(wpc.getWellPerforation(w).name);
		choice.addItem(SUMMARY);
		// Selecting the first item fires the listener, so the first well's file is shown at once.
		choice.setSelectedIndex(0);
	}

	/** the columns of a result file (fixed width, one or two header lines) */
	private void show(String item) {
		model.setRowCount(0);
		model.setColumnCount(0);
		if (item == null || dir == null)
			return;
		// A well's file is its name plus .txt in the output directory.
		File f = new File(dir, item.equals(SUMMARY) ? SUMMARYFILE : item + ".txt");
		file.setText(f.getPath());
		try {
			List<String> lines = Files.readAllLines(f.toPath());
			// The summary has two header lines and a well file has one; a file with fewer lines
			// than this makes rows.get fail and ends in the "can not read" message.
			int nhead = item.equals(SUMMARY) ? 2 : 1;
			List<String[]> rows = new ArrayList<String[]>();
			for (String l : lines)
				rows.add(columns(l));
			// The widest line sets the column count, so a header shorter than the data still gets
			// a title slot for every column.
			int ncol = 0;
			for (String[] r : rows)
				ncol = Math.max(ncol, r.length);
			String[] head = new String[ncol];
			// Header lines are joined per column; for example, "rate" over "m3/h" gives "rate
			// m3/h", and a missing or empty part adds nothing after trim.
			for (int c = 0; c < ncol; c++) {
				head[c] = "";
				for (int h = 0; h < nhead; h++)
					if (c < rows.get(h).length)
						head[c] = (head[c] + " " + rows.get(h)[c]).trim();
			}
			model.setColumnIdentifiers(head);
			for (String[] r : rows.subList(nhead, rows.size()))
				model.addRow(r);
		} catch (Exception e) {
			file.setText("can not read " + f.getPath());
		}
	}

	private static String[] columns(String line) {
		// Ceiling division: with width w, a line of length 2w + 1 gives 3 cells, the last holding
		// one character; an empty line gives none.
		int n = (line.length() + ColumnOutput.WIDTH - 1) / ColumnOutput.WIDTH;
		String[] c = new String[n];
		for (int i = 0; i < n; i++)
			c[i] = line.substring(i * ColumnOutput.WIDTH, Math.min(line.length(), (i + 1) * ColumnOutput.WIDTH)).trim();
		return c;
	}
}
