/*
 * Runs a single base heat-flow inversion. It reads the conductivity and A voxets and a table of
 * well observations, prepares the PCG3DBand grid and its boundary values, and hands the well
 * readings and one ModelBaseHF parameter to KalmanFilterPCG3DBand. It then runs the filter and
 * writes the grid before and after. The grid must be initialised before the observations are set,
 * because their cell indices come from the grid geometry.
 */
package pcg.inversion;

import pcg.PCG3DBand;
import pcg.PCGBand;

import tno.geoenergy.data.InputXyzPropData;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetReader;

public class InversionTest {

	public static void mainLITH() {

		PCG3DBand g =new PCG3DBand();

		KalmanFilterPCG3DBand km = new KalmanFilterPCG3DBand(g);
		final double DATA_UNCERTAINTY = 2;
		String dir = "C:/Users/Public/jdoe/data/papers/thermalmodel3D/pcgtest" ;

		Voxet kx = VoxetReader.read(dir + "/KH.vo");
		Voxet ky =VoxetReader.read(dir + "/KH.vo");
		Voxet kz = VoxetReader.read(dir + "/KV.vo");
		Voxet A = VoxetReader.read(dir + "/A.vo");
		InputXyzPropData bcd = new InputXyzPropData(dir + "/wellnewDBnew3_ZED01_AAPGcorrectedV2.txt");
		double rhocp = 2.7e6d;
		double rhocpscale = 1;
		PCGBand.DIAGSCALE=1.0;
		PCGBand.DIRICHMULT = 1.0;

		g.initGeometryProp(kx, ky, kz,A,null,rhocpscale, rhocp, 30);
		g.initializeValTemperatureBASEHF0();
                g.setDefaultvalue(1);
		g.initializeDirichlet(null);

		int IMINDISTDATA = 0;

		double tempgradient = 0.031;
		// Each well value is reduced by its zres times tempgradient. Passing false drops a reading
		// when od.contains already reports one for that cell within IMINDISTDATA.
		km.setObservationsfromdata(bcd, DATA_UNCERTAINTY, false, IMINDISTDATA, tempgradient);

                System.out.println(" number of equations after setting dirichlet :" + g.nx);


		g.initializeDefaultValue();
		g.setDefaultvalue(0);
		g.setupstartvalue();

		g.outputAsGrids(kx, true);

		int LOD = 2;

		ModelBaseHF mp = new ModelBaseHF(g, 0.05, null, 0.02, 100000.0, LOD);
		km.addModelParameter(mp);

		km.doKalman(true);

		g.outputAsGrids(kx, false);

	}

	public static void main(String [] args){

	    mainLITH();


	}
}
