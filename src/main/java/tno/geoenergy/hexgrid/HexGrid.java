/*
 * A small driver that builds a rectangular 2D grid and turns it into a corner-point grid with
 * constant depth, thickness and active flag plus a few constant rock properties. It writes the
 * result as GRDECL, then writes the 2D grid as VTK.
 */
package tno.geoenergy.hexgrid;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.eclipsegrid.EclipseGridWriter;
import tno.geoenergy.data.eclipsegrid.faults.FaultFace;
import tno.geoenergy.properties.Grid2DProperty;
import tno.geoenergy.util.ProcessException;

public class HexGrid{

	/**
	 * Builds a simple grid and writes it as GRDECL and VTK.
	 * @throws ProcessException 
	 * @throws FileNotFoundException 
	 */
	public static void main(String[] argv) throws FileNotFoundException, ProcessException {
		String dirname = "C:\\Users\\exampleuser\\OneDrive - Example" +"\\"+"PROJECTS\\RoSim\\"+	"AppTest\\";

		Vector3d [][] P=new Vector3d [2][2];
		P[0][0] = new Vector3d (1000.,0.,0.);
		P[1][0] = new Vector3d (6000.,0.,0.);		
		P[1][1] = new Vector3d (6000.,5000.,0.);
		P[0][1] = new Vector3d (1000.,5000.,0.);
		// With 50 nodes per side, the 5000 by 5000 area is split into 49 by 49 cells.
		HexGrid2d g=new HexGrid2d(P, 50, 50);
		ArrayList<FaultFace> faults= new ArrayList<>();

		int nz=10;
		double mindistpillar=1.;
		// Constant properties: top at depth 1500, 200 thick, every cell active, split into 10
		// layers.
		Grid2DProperty resDepth = new Grid2DProperty(1500.);
		Grid2DProperty resThick = new Grid2DProperty(200.);
		Grid2DProperty actnum  = new Grid2DProperty(1.);
		test_rosimWrite(dirname,g, mindistpillar,  resDepth,resThick, actnum, nz, faults);
		g.writeVTK(dirname+"grid");
	}
	/**
	 * A variant taking a scalar depth and thickness dz, which the convenience constructor wraps in
	 * constant properties with active flag 1. Both variants build the same file name.
	 */
	private static void test_rosimWrite(
			String dirEclipse, HexGrid2d hg2d, double mindistpillar, double resDepth, int nz, double dz, ArrayList<FaultFace> faults){
		EclipseGridHexGrid egr = new EclipseGridHexGrid(hg2d, mindistpillar,  resDepth, nz, dz);
		// Constant cell properties are added to the grid before the writer is created from it.
		egr.addPropConstant("PORO", 0.15f);
		egr.addPropConstant("PERMX", 200.f);
		egr.addPropConstant("PERMY", 200.f);
		egr.addPropConstant("PERMZ", 200.f);
		egr.addPropConstant("TEMPI", 80.f);
		egr.addPropConstant("THCROCK", 345.6f);

		String fnew = dirEclipse +"rosimTestonecell"+ "_fault" + ".GRDECL";
		System.out.println("saving "+fnew);
		new EclipseGridWriter(fnew,egr,1,faults);
	}
	private static void test_rosimWrite(
			String dirEclipse, HexGrid2d hg2d, double mindistpillar, Grid2DProperty resDepth,Grid2DProperty resThick,Grid2DProperty actnum, int nz, ArrayList<FaultFace> faults){
		EclipseGridHexGrid egr = new EclipseGridHexGrid(hg2d, mindistpillar,  resDepth, resThick,actnum,nz);
		egr.addPropConstant("PORO", 0.15f);
		egr.addPropConstant("PERMX", 200.f);
		egr.addPropConstant("PERMY", 200.f);
		egr.addPropConstant("PERMZ", 200.f);
		egr.addPropConstant("TEMPI", 80.f);
		egr.addPropConstant("THCROCK", 345.6f);

		String fnew = dirEclipse +"rosimTestonecell"+ "_fault" + ".GRDECL";
		System.out.println("saving "+fnew);
		new EclipseGridWriter(fnew,egr,1,faults);
	}
}
