/*
 * Builds COMPDAT connection lines with connection factors for each well in the simulation grid, in
 * two ways. wiCalcRosimWells intersects every perforation segment with the grid, keeps active
 * cells and scores each from the cell's axis vectors, the path through it and its permeabilities.
 * wiCalcRosimWellsVerticalOnly uses the hexGrid2d column under the wellhead and scores each layer
 * from the overlap of perforation and layer depths. Both write the well's compdatLines with
 * 1-based indices and update the connection statistics in RosimData.
 */
package tno.geoenergy.data.rosim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.EclipseGridIntersect;
import tno.geoenergy.gui.ProgressTracker;
import tno.geoenergy.hexgrid.HexGrid2dCell;
import tno.geoenergy.hexgrid.HexNode;

public class WiCalc {

	private static final double LARGECWC = 1;

	public static void wiCalcRosimWells(RosimData rosimData, ProgressTracker progressTracker) throws Exception {
		// Connection factors ROSIM Petrel

		EclipseGrid eg = rosimData.eclipseGrid;

		// Property arrays are indexed [k][j][i].
		float[][][] actnumValues = eg.getPropertyVoxet("ACTNUM").getValues();
		float[][][] ntgValues = eg.getPropertyVoxet("NTG").getValues();
		float[][][] permxValues = eg.getPropertyVoxet("PERMX").getValues();
		float[][][] permyValues = eg.getPropertyVoxet("PERMY").getValues();
		float[][][] permzValues = eg.getPropertyVoxet("PERMZ").getValues();

		EclipseGridIntersect egIntersect = new EclipseGridIntersect(eg);

		for (RosimWell rosimWell : rosimData.wells) {
			int nrOfConnections = 0;
			rosimWell.compdatLines = new ArrayList<>();
			// The intersector's cell map is reused across wells, so it is cleared for each well.
			egIntersect.getCellWells().clear();

			List<WellDeviationPoint> wdp = rosimWell.perfPoints;

			Vector3d xs = null;
			Vector3d xe = null;
			int iseg = 0;
			// Consecutive perforation points form segments numbered from 0; fewer than two points
			// give no intersections and no connections, though the well is still counted.
			for (WellDeviationPoint wd : wdp) {
				xe = new Vector3d(wd.x, wd.y, wd.z);
				if (xs != null)
					egIntersect.findintersect(xs, xe, iseg++);
				xs = xe;
			}

			Map<Integer, CellWell> cellWells = egIntersect.getCellWells();

			Map<Integer, CellWell> cellWellsSorted = CellWell.sortValues(cellWells);

			// compdat lines for the connected cells

			for (CellWell cw : cellWellsSorted.values()) {
				int i = cw.getI();
				int j = cw.getJ();
				int k;

				k = cw.getK();

				// Round trip through the compound index, printed next to the original i, j, k for
				// comparison.
				int[] ijk = eg.getCompoundIndexReverse(eg.getCompoundIndex(i, j, k));
				System.out.println(
						"well adding compdat i,j,k: " + ijk[0] + "," + ijk[1] + "," + ijk[2] + " is equal to " + i + "," + j + "," + k);

				if (actnumValues[k][j][i] > 0f) {
					// cwc by Petrel
					double[] kxyz = { permxValues[k][j][i], permyValues[k][j][i], permzValues[k][j][i] };

					Vector3d[] basevec = eg.getBaseVec(i, j, k);

					Vector3d xsxe = new Vector3d(cw.getXe());
					xsxe.sub(cw.getXs());

					double connFact = transmFactorPetrel(basevec, ntgValues[k][j][i], xsxe, kxyz, rosimWell.diameter,
							rosimWell.skin);

					// Indices become 1-based and each line covers one layer (k1 = k2).
					rosimWell.compdatLines.add(new CompdatLine(rosimWell.name, i + 1, j + 1, k + 1, k + 1, "OPEN", "1*",
							(float) connFact, (float) rosimWell.diameter));

					nrOfConnections++;
				}
			}

			// Keeps the largest connection count of any well processed so far.
			rosimData.maxNrOfConnectionsPerWell = rosimData.maxNrOfConnectionsPerWell < nrOfConnections
					? nrOfConnections : rosimData.maxNrOfConnectionsPerWell;
			rosimData.nrOfWellsInGrid += 1;
		}
	}

	// verticals only wicalc
	public static void wiCalcRosimWellsVerticalOnly(RosimData rosimData, ProgressTracker progressTracker) throws Exception {
		// This logs the error and stops the calculation.
		if (rosimData.hexGrid2d == null) {
			progressTracker.setLogError("WiCalc for vertical wells is not (yet) implemented for custom grids.");
			throw new Exception("WiCalc for vertical wells is not (yet) implemented for custom grids.");
		}

		rosimData.nrOfWellsInGrid = 0;

		EclipseGrid eclipseGrid = rosimData.eclipseGrid;

		float[][][] ntgValues = eclipseGrid.getPropertyVoxet("NTG").getValues();
		float[][][] permxValues = eclipseGrid.getPropertyVoxet("PERMX").getValues();
		float[][][] permyValues = eclipseGrid.getPropertyVoxet("PERMY").getValues();

		for (RosimWell rosimWell : rosimData.wells) {
			int nrOfConnections = 0;
			rosimWell.compdatLines = new ArrayList<>();

			// The well is taken as vertical, so depth below the rig floor equals md and z is md
			// minus the kelly bushing.
			double topPerfZ = rosimWell.topPerfMD - rosimWell.kellyBushing;
			double basePerfZ = rosimWell.basePerfMD - rosimWell.kellyBushing;

			// The column is the one containing the wellhead position; no deviation points are
			// used.
			HexGrid2dCell hexGrid2dCell = rosimData.hexGrid2d
					.findCell(new HexNode(new Vector3d(rosimWell.wellHeadX, rosimWell.wellHeadY, 0)));
			if (hexGrid2dCell == null)
				throw new Exception("Well not found in grid: '" + rosimWell.name + "'");
			int i = hexGrid2dCell.icel;
			int j = hexGrid2dCell.jcel;
			// now check top/base for all layers
			for (int k = 0; k < eclipseGrid.nz; k++) {
				// Layer top and base are the mean of the four corner depths at 2k and 2k+1.
				double topCellDepth = 0.25
						* (eclipseGrid.zcornLine[i][j].zc1[2 * k] + eclipseGrid.zcornLine[i][j].zc2[2 * k]
								+ eclipseGrid.zcornLine[i][j].zc3[2 * k] + eclipseGrid.zcornLine[i][j].zc4[2 * k]);
				double baseCellDepth = 0.25 * (eclipseGrid.zcornLine[i][j].zc1[2 * k + 1]
						+ eclipseGrid.zcornLine[i][j].zc2[2 * k + 1] + eclipseGrid.zcornLine[i][j].zc3[2 * k + 1]
						+ eclipseGrid.zcornLine[i][j].zc4[2 * k + 1]);
				// Overlap of perforation and layer: perforations 1000-1020 and layer 1010-1030
				// give 1010 to 1020, thickness 10; no overlap gives 0 and no line.
				double topInterval = topPerfZ > topCellDepth ? topPerfZ : topCellDepth;
				double cellWellThickness;
				if (topInterval >= baseCellDepth)
					cellWellThickness = 0.;
				else {
					double baseInterval = basePerfZ < baseCellDepth ? basePerfZ : baseCellDepth;
					if (baseInterval <= topCellDepth)
						cellWellThickness = 0.;
					else
						cellWellThickness = baseInterval - topInterval;
				}
				if (cellWellThickness > 0) {
					double dx = hexGrid2dCell.p[1].x - hexGrid2dCell.p[0].x;
					double dy = hexGrid2dCell.p[2].y - hexGrid2dCell.p[0].y;
					double connFact = transmFactorPetrel(dx, dy, cellWellThickness, ntgValues[k][j][i],
							permxValues[k][j][i], permyValues[k][j][i], rosimWell.diameter, rosimWell.skin);

					rosimWell.compdatLines.add(new CompdatLine(rosimWell.name, i + 1, j + 1, k + 1, k + 1, "OPEN", "1*",
							(float) connFact, (float) rosimWell.diameter));
					nrOfConnections++;
				}
			}

			rosimData.maxNrOfConnectionsPerWell = rosimData.maxNrOfConnectionsPerWell < nrOfConnections
					? nrOfConnections : rosimData.maxNrOfConnectionsPerWell;
			rosimData.nrOfWellsInGrid += 1;
		}
	}

	/**
	 * Rough approximation by peaceman method
	 */
	public static double calcCWC(double dx, double dy, double rw, double Tx, double Ty, double skin) {
		double cwc = LARGECWC;
		double dx2 = Math.pow(dx, 2);
		double dy2 = Math.pow(dy, 2);

		// Ratios within 0.1% count as isotropic, with r0 = 0.14 * sqrt(dx^2 + dy^2). Example from
		// main: dx = dy = 50, rw = 0.1088 and T = 400 * 5 * 0.9 = 1800 give r0 = 9.90, ln(r0/rw) =
		// 4.51 and cwc = 2*pi*1800 / 4.51, about 2507.
		if (Math.abs(1 - Tx / Ty) < 0.001) {
			double r01 = 0.14 * Math.pow((dx2 + dy2), 0.5);
			cwc = 1 / (Math.log(r01 / rw) / (2 * Math.PI * Tx) + skin / (2 * Math.PI * Tx));
		} else {
			double TxTy = Tx / Ty;
			double TyTx = Ty / Tx;
			double sqrtTxTy = Math.pow(TxTy, 0.5);
			double sqrtTyTx = Math.pow(TyTx, 0.5);

			double r02 = 0.28 * Math
					.pow((dx2 * sqrtTyTx + dy2 * sqrtTxTy), 0.5) / (Math.pow(TyTx, 0.25) + Math.pow(TxTy, 0.25));
			cwc = 1
					/ (Math.log(r02 / rw) / (2 * Math.PI * Math.pow((Tx * Ty), 0.5))
							+ skin / (2 * Math.PI * Math.pow((Tx * Ty), 0.5)));
		}

		// When ln(r0/rw) + skin is negative the result falls back to LARGECWC.
		if (cwc < 0)
			cwc = LARGECWC;

		return cwc;
	}

	/**
	 * Transmissivity factor by Petrel
	 * 
	 * @param dxyz     dx,dy,dz cell displacement vector
	 * @param ntg      net to gross
	 * @param xsxe     vector difference between entry and exit point in the cell
	 * @param kxyz     kx,ky,kz
	 * @param diameter well diameter (m)
	 * @param skin     well skin
	 * @return transmissibility
	 */
	public static double transmFactorPetrel(Vector3d[] dxyz, double ntg, Vector3d xsxe, double[] kxyz, double diameter,
			double skin) {
		double theta = 2 * Math.PI;
		double c = 0.008527;
		double[] r0 = new double[3];
		double[] tw = new double[3];

		for (int i = 0; i < 3; i++) {

			// cell vertical cross section
			double lp = dxyz[i].dot(xsxe) / dxyz[i].dot(dxyz[i]);
			Vector3d lxv = new Vector3d(dxyz[i]);
			lxv.scale(lp);
			double lx = lxv.length();

			// peaceman
			int i1 = (i + 1) % 3;
			int i2 = (i + 2) % 3;
			double kx = kxyz[i1];
			double ky = kxyz[i2];
			double dx2 = dxyz[i1].dot(dxyz[i1]);
			double dy2 = dxyz[i2].dot(dxyz[i2]);
			double kH = Math.pow(kx * ky, 0.5) * lx;
			if (i == 2)
				kH = kH * ntg;

			r0[i] = dx2 * Math.pow((ky / kx), 0.5) + dy2 * Math.pow((kx / ky), 0.5);
			r0[i] = 0.28 * Math.pow(r0[i], 0.5);
			r0[i] = r0[i] / (Math.pow((ky / kx), 0.25) + Math.pow((kx / ky), 0.25));

			tw[i] = c * theta * kH / (Math.log(2 * r0[i] / diameter) + skin);
		}
		double twsum = 0;
		for (int i = 0; i < 3; i++)
			twsum += tw[i] * tw[i];
		// Components combine as the root of the sum of squares. For a path along the third axis of
		// an orthogonal cell the other two are zero, so the result equals the vertical variant.
		double twresult = (Math.pow(twsum, 0.5));

		return twresult;
	}

	/**
	 * Transmissivity factor by Petrel, variant for vertical segment
	 * 
	 * @param dx            cell x displacement
	 * @param dy            cell y displacement
	 * @param segmentHeight cell z displacement
	 * @param ntg           net to gross
	 * @param kx            kx
	 * @param ky            ky
	 * @param diameter      well diameter (m)
	 * @param skin          well skin
	 * @return transmissibility
	 */
	public static double transmFactorPetrel(double dx, double dy, double segmentHeight, double ntg, double kx,
			double ky, double diameter, double skin) {
		double theta = 2 * Math.PI;
		double c = 0.008527;
		// Same formula as one component of the 3D variant, with segmentHeight as path length.
		// Example from main: kx = ky = 400, dx = dy = 50, h = 5, ntg = 0.9 and diameter 0.2176
		// give r0 = 9.90, kH = 1800 and tw = 0.008527 * 2*pi * 1800 / 4.51, about 21.4.
		double kH = segmentHeight * ntg * Math.pow(kx * ky, 0.5);
		double r0 = Math.pow(dx, 2) * Math.pow((ky / kx), 0.5) + Math.pow(dy, 2) * Math.pow((kx / ky), 0.5);
		r0 = 0.28 * Math.pow(r0, 0.5);
		r0 = r0 / (Math.pow((ky / kx), 0.25) + Math.pow((kx / ky), 0.25));
		double tw = c * theta * kH / (Math.log(2 * r0 / diameter) + skin);
		return tw;
	}

	public static void main(String[] args) {
		double permx = 400;
		double permy = 400;
		double ntg = 0.9;
		double dx = 50;
		double dy = 50;
		double h = 5;
		double skin = 0;
		double rw = 0.1088;

		// peaceman
		double cwc = calcCWC(dx, dy, rw, permx * h * ntg, permy * h * ntg, skin);
		// Scaled by the same constant so both results, about 21.4 each, can be compared.
		System.out.println("cwc: " + (cwc * 0.008527));

		// petrel
		double transmFactor = transmFactorPetrel(dx, dy, h, ntg, permx, permy, rw * 2, skin);
		System.out.println("transmFactor: " + transmFactor);
	}

}
