package galmedex.model;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.rosim.CompdatLine;
import tno.geoenergy.data.rosim.RosimWell;
import tno.geoenergy.util.ColumnOutput;

/**
 * A well perforating the model at cell column (icell,jcell): target rate q [m3/s, positive for
 * injection, negative for production, as WellFunctions takes it] times scale, injection temperature tinj [C]. It sets the
 * boundary conditions of its cells, gives the radial flow velocity around it, and keeps the
 * temperature, pressure and rate at its cells over time.
 */
public class WellPerforation {

	/** discharge modes: rate as source (ModelBC.SOURCEVALUE), cell pressure held (ModelBC.HWELL) */
	public static final int RATE = 0;
	public static final int PRESSURE = 1;
	public static final int INACTIVE = 3;

	/** component of the 2D setOutput that is temperature; any other is pressure */
	public static final int TEMPERATURECOMPONENT = 1;

	/** heat capacity of the produced water [J/kg/K] */
	public static final double CPWATER = 4180.;

	public String name;
	public double x, y;
	int icell, jcell;
	double q;
	public double tinj;
	/** well radius [m], aquifer thickness [m] and porosity at the well for the radial velocity */
	public double rwell = 0.1, thickness = 100., porosity = 0.2;
	/** volume of a perforated cell [m3], turning the rate into a source per unit volume */
	public double cellvolume = 1.;
	/** connection factor of the cells of a vertical well */
	public double cwc = 1.;
	int id;
	int dischargemode = RATE;
	double scale = 1.;
	double newPcell = -1.;
	double pwell = 0.;
	double q_calculated = 0.;

	/** present values at the well and the recorded ones, {time, T, p, q, pwell, visc, dens} */
	private double temp, pres, visc, dens;
	private final List<double[]> outputs = new ArrayList<double[]>();

	public WellPerforation(String name, double x, double y, int icell, int jcell, double q, double tinj) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.icell = icell;
		this.jcell = jcell;
		this.q = q;
		this.tinj = tinj;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDischargemode(int dischargemode) {
		this.dischargemode = dischargemode;
	}

	/**
	 * Adds to mc the boundary conditions of the perforated cells: the cells of the well's COMPDAT
	 * lines when w is given (each with its connection factor), else layers 0..nz-1 of the column
	 * (icell,jcell). A pressure component gets the rate spread over the cells as a source per unit
	 * volume (RATE) or the cell pressure held at lastpres (PRESSURE, pwell without lastpres);
	 * any other component gets the injection temperature in the cells of an injector.
	 */
	public void getBC(ModelComponent mc, RosimWell w, int nz, double[][][] lastpres) {
		if (dischargemode == INACTIVE) return;
		List<double[]> cells = new ArrayList<double[]>();
		if (w != null && w.compdatLines != null) {
			for (CompdatLine c : w.compdatLines)
				for (int k = c.k1; k <= c.k2; k++)
					cells.add(new double[] { c.i - 1, c.j - 1, k - 1, c.conFact });
		} else {
			for (int k = 0; k < nz; k++)
				cells.add(new double[] { icell, jcell, k, cwc });
		}
		boolean pressure = mc instanceof GAPropertiesPres;
		if (!pressure && q * scale <= 0) return;
		for (int n = 0; n < cells.size(); n++) {
			int i = (int) cells.get(n)[0], j = (int) cells.get(n)[1], k = (int) cells.get(n)[2];
			ModelBC bc;
			if (!pressure) {
				bc = new ModelBC(id, ModelBC.CELLVALUE, tinj, i, i, j, j, k, k);
			} else if (dischargemode == PRESSURE) {
				double p = lastpres != null ? lastpres[i][j][k] : pwell;
				bc = new ModelBC(id, ModelBC.HWELL, p, i, i, j, j, k, k);
			} else {
				bc = new ModelBC(id, ModelBC.SOURCEVALUE, q * scale / (cells.size() * cellvolume), i, i, j, j, k, k);
			}
			bc.setCwc(cells.get(n)[3]);
			bc.isFirstPerfCell = n == 0;
			mc.addModelBoundaryCondition(bc);
		}
	}

	/**
	 * Takes the present value at the well cell (or, interpolate, at the well position) from the
	 * grid of a component of a 2D model, with the viscosity and total pressure [bar] of the cell;
	 * the density follows from pressure, temperature and salinity [ppm].
	 */
	public void setOutput(int component, SmartGrid grid, boolean interpolate, double[][] viscosity, double salinity,
			double[][] totalpressure) {
		double v = interpolate ? grid.m_Grid.getValueAtxy((float) x, (float) y) : grid.m_Grid.values[icell][jcell];
		if (component == TEMPERATURECOMPONENT) temp = v;
		else pres = v;
		if (viscosity != null) visc = viscosity[icell][jcell];
		if (totalpressure != null)
			dens = TnoWaterProperties.Density(totalpressure[icell][jcell] * 1.e5, temp, salinity * 1.e-6);
	}

	/** present values of a 3D model: averages over the layers of the column (icell,jcell) */
	public void setOutput(double[][][] tempgrid, double[][][] viscosity, double[][][] density,
			double[][][] salinity, double[][][] relpressure, double[][][] initpressure) {
		int nz = tempgrid[icell][jcell].length;
		temp = pres = visc = dens = 0;
		for (int k = 0; k < nz; k++) {
			temp += tempgrid[icell][jcell][k] / nz;
			pres += (relpressure[icell][jcell][k] + initpressure[icell][jcell][k]) / nz;
			visc += viscosity[icell][jcell][k] / nz;
			dens += density[icell][jcell][k] / nz;
		}
	}

	/** records the present values at time (in the model's time unit) */
	public void setOutputTime(double time) {
		outputs.add(new double[] { time, temp, pres, q_calculated, pwell, visc, dens });
	}

	/** index of the last recorded output, -1 before the first */
	public int getNoutput() {
		return outputs.size() - 1;
	}

	/** writes the recorded outputs to dirname/<name>.txt */
	public void outputWells2File(String dirname) {
		try (PrintStream ps = new PrintStream(dirname + File.separator + name + ".txt")) {
			String[] head = { "time", "temperature [C]", "pressure [bar]", "flow rate [m3/h]", "well pressure [bar]" };
			StringBuilder sb = new StringBuilder();
			for (String h : head) sb.append(ColumnOutput.toColumn(h));
			ps.println(sb);
			for (double[] o : outputs) {
				sb = new StringBuilder(ColumnOutput.toColumn(o[0], 4));
				sb.append(ColumnOutput.toColumn(o[1], 3)).append(ColumnOutput.toColumn(o[2], 3));
				sb.append(ColumnOutput.toColumn(o[3] * 3600., 3)).append(ColumnOutput.toColumn(o[4], 3));
				ps.println(sb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the name and a row per output: temperature [C], average temperature so far [C], flow
	 * rate [m3/h], thermal power [MW-th] and energy in a step of hoursInTimeStep [MWh-th], taken
	 * against 0 C; negative for injection.
	 */
	public void addHtoSummary(List<String> names, List<double[][]> data, double hoursInTimeStep) {
		double[][] t = new double[getNoutput() + 1][5];
		double sum = 0;
		for (int it = 0; it < t.length; it++) {
			double[] o = outputs.get(it);
			sum += o[1];
			t[it][0] = o[1];
			t[it][1] = sum / (it + 1);
			t[it][2] = -o[3] * 3600.;
			t[it][3] = -o[3] * o[6] * CPWATER * o[1] * 1.e-6;
			t[it][4] = t[it][3] * hoursInTimeStep;
		}
		names.add(name);
		data.add(t);
	}

	/**
	 * Pore velocity {vx, vy} at (px,pz) of radial flow to or from the well through the aquifer
	 * thickness; r is at least the well radius.
	 */
	public double[] getStreamlineVelocity(double px, double pz) {
		double dx = px - x, dz = pz - y;
		double r = Math.max(rwell, Math.hypot(dx, dz));
		double v = q * scale / (2 * Math.PI * r * thickness * porosity);
		return new double[] { v * dx / r, v * dz / r };
	}

	public int getIcell() {
		return icell;
	}

	public int getJcell() {
		return jcell;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}

	public double getNewPcell() {
		return newPcell;
	}

	public void setNewPcell(double newPcell) {
		this.newPcell = newPcell;
	}

	public void setPwell_calculated(double pwell) {
		this.pwell = pwell;
	}

	public double getPwell_calculated() {
		return pwell;
	}

	public void setQ_calculated(double q_calculated) {
		this.q_calculated = q_calculated;
	}

	public double getQ_calculated() {
		return q_calculated;
	}

	/** the target rate [m3/s] */
	public double getQ() {
		return q;
	}
}
