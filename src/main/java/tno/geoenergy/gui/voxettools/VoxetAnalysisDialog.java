package tno.geoenergy.gui.voxettools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import tno.geoenergy.data.InputXyzPropData;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetProperty;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.tableutil.TableDlg;
import tno.geoenergy.tableutil.TableFD;

/**
 * Voxet analysis tools of a Swing MainDialog program: the voxet chosen at the top is sampled at
 * grid nodes (Grid) or at xyz points (XYZ file); two other voxets are subtracted (Sum voxets) or
 * divided per ID layer (Divide voxets). The "view" buttons open MainDialog's grid viewer.
 */
public class VoxetAnalysisDialog extends JFrame {

	/** the voxet the Grid and XYZ tools sample; its label is the file name */
	public Button voxetNameField = new Button("choose file");
	String voxetname = "choose file";

	VoxetAnalysisGrid gridPanel;
	VoxetAnalysisXYZfile xyzPanel;
	VoxetAnalysisSumVoxet sumPanel;
	VoxetAnalysisDivideVoxet dividePanel;

	public VoxetAnalysisDialog() {
		super("Voxet analysis");
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("voxet"));
		top.add(voxetNameField);
		getContentPane().add(top, BorderLayout.NORTH);
		gridPanel = new VoxetAnalysisGrid(this);
		xyzPanel = new VoxetAnalysisXYZfile(this);
		sumPanel = new VoxetAnalysisSumVoxet(this);
		dividePanel = new VoxetAnalysisDivideVoxet(this);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Grid", gridPanel);
		tabs.addTab("XYZ file", xyzPanel);
		tabs.addTab("Sum voxets", sumPanel);
		tabs.addTab("Divide voxets", dividePanel);
		getContentPane().add(tabs, BorderLayout.CENTER);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(700, 320);
	}

	public String getVoxetname() {
		return voxetname;
	}

	public void setVoxetname(String voxetname) {
		this.voxetname = voxetname;
	}

	@Override
	public boolean action(Event evt, Object obj) {
		if (evt.target.equals(voxetNameField)) {
			FileDialog fd = new FileDialog(this, "Load voxet", FileDialog.LOAD);
			fd.setVisible(true);
			if (fd.getFile() == null)
				return super.action(evt, obj);
			String filename = fd.getDirectory() + "/" + fd.getFile();
			if (new File(filename).exists()) {
				setVoxetname(filename);
				updateGUIFromProject();
			} else {
				JOptionPane.showMessageDialog(this, "file does not exist\n" + filename);
			}
		}
		return super.action(evt, obj);
	}

	/** reads the text fields of all panels */
	public void updateProjectFromGUI() {
		gridPanel.updateProjectFromGUI();
		xyzPanel.updateProjectFromGUI();
		sumPanel.updateProjectFromGUI();
		dividePanel.updateProjectFromGUI();
	}

	public void updateGUIFromProject() {
		gridPanel.updateGUIFromProject();
		xyzPanel.updateGUIFromProject();
		sumPanel.updateGUIFromProject();
		dividePanel.updateGUIFromProject();
	}

	/**
	 * Shows table file f in the table editor; itable 0 is the x y z property table of the XYZ tool.
	 */
	public void viewEditTableFile(File f, int itable) {
		if (!f.exists()) {
			JOptionPane.showMessageDialog(this, "file does not exist\n" + f.getPath());
			return;
		}
		try {
			TableFD fd = new InputXyzPropData(f.getPath());
			TableDlg dlg = new TableDlg(this, fd, f.getPath(), true);
			dlg.connectdata(fd);
			dlg.showDialog();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "file is not an x y z property table\n" + e.getMessage());
		}
	}

	/**
	 * Samples every property of the voxet at the points of the xyz file (depth z; through the
	 * voxet's Z property when it has one) and writes, per property, the points with the sampled
	 * value in the property column to &lt;xyzfile without extension&gt;_&lt;property&gt;.txt.
	 * Points outside the voxet get its unknown value.
	 */
	public void calculate(String xyzFile, String voxetFile) {
		try {
			InputXyzPropData points = new InputXyzPropData(xyzFile);
			double[] x = points.parseDouble(points.getColNames()[0], true);
			double[] y = points.parseDouble(points.getColNames()[1], true);
			double[] z = points.parseDouble(points.getColNames()[2], true);
			Voxet v = VoxetReader.read(voxetFile);
			Voxet vZvoxet = null;
			if (v.getPropertyList().containsKey("Z")) {
				vZvoxet = VoxetReader.read(voxetFile);
				vZvoxet.setActiveProperty("Z");
			}
			String base = xyzFile.contains(".") ? xyzFile.substring(0, xyzFile.lastIndexOf('.')) : xyzFile;
			for (VoxetProperty vp : v.getPropertyList().values()) {
				v.setActiveProperty(vp.getPropname());
				String[][] rows = new String[x.length][];
				for (int i = 0; i < x.length; i++) {
					double value = sample(v, x[i], y[i], z[i], vZvoxet);
					rows[i] = new String[] { "" + x[i], "" + y[i], "" + z[i], "" + (float) value };
				}
				InputXyzPropData out = new InputXyzPropData();
				out.setData(rows);
				out.setFilename(base + "_" + vp.getPropname() + ".txt");
				out.SaveFile();
				System.out.println("written " + out.getFilename());
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "calculation failed\n" + e.getMessage());
		}
	}

	// getCellValueXyz clamps x and y to the voxet: points beside it are unknown
	private static double sample(Voxet v, double x, double y, double z, Voxet vZvoxet) {
		double i = (x - v.getOriginx()) / v.getDx(), j = (y - v.getOriginy()) / v.getDy();
		if (i < 0 || i > v.getNx() - 1 || j < 0 || j > v.getNy() - 1)
			return v.getUnknown();
		return v.getCellValueXyz(x, y, z, vZvoxet);
	}
}
