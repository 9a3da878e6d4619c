/*
 * Holds two entry points for a regional case. resampleInput upscales the four voxets through
 * upscaleVoxetXY with 750 in X and Y, writes them, and reports well rows that land in an upscaled
 * cell already seen. mainLITH follows the same sequence as InversionTest, but uses the
 * nine-argument geometry setup, lets several wells share a cell, uses a coarser heat-flow
 * parameter grid (LOD 8), and writes prior and posterior heat-flow grids around the filter run.
 */
package pcg.inversion;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import pcg.PCG3DBand;
import pcg.PCGBand;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.InputXyzPropData;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.data.VoxetWriter;

public class InversionTestSchiphol {

	public static void resampleInput(){

		String dir = "D:/temp/sandbox/pcg" ;

		Voxet kx = VoxetReader.read(dir + "/KH.vo");
		Voxet ky =VoxetReader.read(dir + "/KH.vo");
		Voxet kz = VoxetReader.read(dir + "/KV.vo");
		Voxet A = VoxetReader.read(dir + "/A.vo");

		new InputXyzPropData(dir + "/wells_includingSchipholS1_RD_boxed.txt");

		Voxet kxu = kx.upscaleVoxetXY(750f, 750f, "u");
		VoxetWriter.write(kxu);
		Voxet kyu = ky.upscaleVoxetXY(750f, 750f, "u");
		VoxetWriter.write(kyu);

		Voxet kzu = kz.upscaleVoxetXY(750f, 750f, "u");
		VoxetWriter.write(kzu);

		Voxet Au = A.upscaleVoxetXY(750f, 750f, "u");
		VoxetWriter.write(Au);

		// Holds one i,j,k triple for each distinct upscaled cell; each new line is checked against
		// every entry in turn.
		ArrayList<int[]> indexlist = new ArrayList<int[]>();
		try (InputStreamReader fis = new InputStreamReader(new FileInputStream(dir + "/wells_includingSchipholS1_RD_boxed.txt"));
			BufferedReader br = new BufferedReader(fis)) {

			String thisLine = "";
			int count = 0;
			while ((thisLine = br.readLine()) != null) {
				// Each line needs at least three tab-separated numeric columns x, y, z. A shorter
				// or non-numeric line throws, and the catch below ends the whole scan.
				String [] coord = thisLine.split("\t");
				int [] ijk = new int[3];

				ijk[0]  = kxu.getI(Double.parseDouble(coord[0]));
				ijk[1]  = kxu.getJ(Double.parseDouble(coord[1]));
				ijk[2]  = kxu.getK(Double.parseDouble(coord[2]));

				// compare cell indices by content, not by array identity
				boolean exists = false;
				for (int[] other : indexlist) {
					if (Arrays.equals(other, ijk)) {
						exists = true;
						break;
					}
				}

				if(exists){
					// count is the zero-based line number within the file.
					System.out.println("line "+count+" exist");
				}else{
					indexlist.add(ijk);
				}

				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public static void mainLITH() {

		PCG3DBand g =new PCG3DBand();
		KalmanFilterPCG3DBand km = new KalmanFilterPCG3DBand(g);
		final double DATA_UNCERTAINTY = 5;
		String dir = "C:/Users/Public/jdoe/geothermie/1.image/thermalmodels/schiphol/temperature_model/pcg" ;

		Voxet kx = VoxetReader.read(dir + "/KH.vo");
		Voxet ky =VoxetReader.read(dir + "/KH.vo");
		Voxet kz = VoxetReader.read(dir + "/KV.vo");
		Voxet A = VoxetReader.read(dir + "/A.vo");
		InputXyzPropData bcd = new InputXyzPropData(dir + "/wells_includingSchipholS1_RD_boxed.txt");

		double rhocp = 2.7e6d;
		double rhocpscale = 1;
		PCGBand.DIAGSCALE=1.0;
		PCGBand.DIRICHMULT = 1.0;
		int NZ1 = 35;
		double DZ2 = 0.0;
		int NZclip = NZ1;

		g.initGeometryProp(kx, ky, kz,A, rhocpscale, rhocp, NZ1,DZ2,NZclip);
		g.initializeValTemperatureBASEHF0();
		g.setDefaultvalue(1);
		g.initializeDirichlet(null);

		int IMINDISTDATA = 0;
		double tempgradient = 0.031;
		// true skips the od.contains check, so several wells in the same cell each add their own
		// observation.
		boolean morethanone = true;
		km.setObservationsfromdata(bcd, DATA_UNCERTAINTY, morethanone, IMINDISTDATA, tempgradient);

		System.out.println(" number of equations after setting dirichlet :" + g.nx);

		g.initializeDefaultValue();
		g.setDefaultvalue(0);
		g.setupstartvalue();

		g.outputAsGrids(kx, true);

		int LOD = 8;

		ModelBaseHF mp = new ModelBaseHF(g, 0.05, null, 0.02, 5000.0, LOD);
		km.addModelParameter(mp);

		Grid sm = g.getTemplateXYGrid().m_Grid;
		// km.getM0() is still null here unless doKalman has already run, so outputGrid writes each
		// stamp's parameter index instead of a heat-flow value.
		mp.outputGrid(dir, "modelHF_Prior.asc", sm, km.getM0());

		km.doKalman(true);

		// After doKalman, m0 holds the updated heat flow for each stamp, so this grid shows the
		// posterior values.
		mp.outputGrid(dir, "modelHF_Posterior.asc", sm, km.getM0());

		g.outputAsGrids(kx, false);

	}

	public static void main(String [] args){

            mainLITH();



	}
}
