/*
 * Builds corner-point grids and writes them as GRDECL files. Norne2Rosim loads an Eclipse grid and
 * either detects its faults or reads them from a file. It then walks the fault corners held by
 * FaultFacesCorner into a list of chains, splits each chain into segments and processes the
 * staircase corners of each segment against the same grid. Finally it writes the detected faults,
 * computes bulk volumes and writes the grid. test_createSimpleFault builds a synthetic grid with
 * one dipping fault, fills constant and layered properties and writes it, and main runs it with a
 * 70-degree dip.
 */
package tno.test;

import java.util.ArrayList;

import tno.geoenergy.data.FaultGeometry;
import tno.geoenergy.data.FaultPillar;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.eclipsegrid.EclipseFaults;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.EclipseGridWriter;
import tno.geoenergy.staircase.FaultCorners;
import tno.geoenergy.staircase.FaultFace;
import tno.geoenergy.staircase.FaultFacesCorner;
import tno.geoenergy.staircase.FindandSmoothFaults;
import tno.geoenergy.staircase.ProcessStairCaseCorners;

public class GenerateExternalRosimGrid {

	
  /*
   *    read eclipse input file    
   */

  public static void Norne2Rosim()
  {
    String dir = "C:\\Users\\exampleuser\\OneDrive - Example\\projects\\geothermal\\50.example_project\\NORNE";
    
    String eclipse_grid = dir + "/NORNE_ATW2013.GRDECL";
    String eclipse_faults = dir + "/Fault_DETECT.grdecl";
	
	EclipseGrid egr = new EclipseGrid(eclipse_grid,false);
	// set unknown value that needs to be the same for all properties
	float unk = -999.25f;
	// The unknown value is set on the grid before any fault work, so later steps share it.
	egr.setUnknown(unk);
	
	// When true, faults come from the grid itself and are written to the fault file afterwards;
	// when false, that same file is read instead.
	boolean DETECT = true;
	
	boolean LIMITFAULTSACTNUM = false;
	
    if (DETECT)
    {
      FindandSmoothFaults findfaults = new FindandSmoothFaults();
      findfaults.detectFaults(egr, LIMITFAULTSACTNUM);
    }
    else
    {
      egr.readFaults(eclipse_faults,false);
      EclipseFaults eclf = egr.getEclipseFaults();
      // Builds a FaultFace for every pillar of every fault read from the file.
      for (FaultGeometry f : eclf)
        for (FaultPillar fp : f)
          new FaultFace(fp);
    }
    
    int MAXNODESINSEGMENT = 5;
    
    // enter start corner and traverse fault
    FaultFacesCorner.clearTraverse();
    
    ArrayList<FaultCorners> flist = new ArrayList<FaultCorners>();
    
    // The first search runs before the loop, so flist stays empty when no fault is found; each
    // later call adds one chain until findFault returns null.
    FaultCorners ff = FaultFacesCorner.findFault();
    if (ff != null) flist.add(ff);
    
    while (ff != null)
    {
      ff = FaultFacesCorner.findFault();
      if (ff != null) flist.add(ff);
    }
    int icount = 0;
    for (FaultCorners f : flist)
    {
      icount++;
      // Chains with a single corner are not split or processed but remain in flist for the fault
      // output.
      if (f.size() > 1)
      {
    	ArrayList<FaultCorners> fsplit = f.splitFault(MAXNODESINSEGMENT);
    	
    	for (FaultCorners fs : fsplit)
        {
          for (int fp : fs)
          {
            // Turns the packed corner index back into its (i,j) corner-line pair for the printout.
            int[] ij = FaultCorners.convertIndex2CornerLine(fp);
            System.out.println(" fp (i,j)   " + ij[0] + "," + ij[1]);
          }
    	
          ProcessStairCaseCorners fcrn = new ProcessStairCaseCorners(fs,egr);
        }
      }
    }
    
    // write detected faults
    
    if (DETECT) FindandSmoothFaults.writefaults(eclipse_faults,egr,flist);
    
    // Bulk volumes are computed after all segments are processed and just before the grid is
    // written.
    FindandSmoothFaults.calcBulkVolmes(egr);
	
	String fnew = dir + "/SYNT2_smooth.GRDECL";
    if (!DETECT)
    {
      EclipseGridWriter egw = new EclipseGridWriter(fnew,egr,1,null);
    }
    else
    {
      EclipseGridWriter egw = new EclipseGridWriter(fnew,egr,1,null);
    }
		
	  
  }

  private static void test_createSimpleFault(int dip)
  {
	  double REFDEPTH = 2500.0;
      
	  double faultdip = dip;
	  double resdip = 0.0;
	  double resthrow = 80.0; 
      
	  String dirEclipse = "C:\\Users\\exampleuser\\rosimrun\\";
    
      double dxdy = 50.0;
      int nx = 100;
      int ifault = 50;
      int ny = 100;
      
      double dz = 10.0;
      int nz = 30;
      
      double thick = 100.0;
      // With nz = 30, dz = 10 and thick = 100 this gives 2500 - 150 + 50 = 2400.
      double resdepth = REFDEPTH - 0.5*nz*dz + 0.5*thick;
	  
	  // reservoir depth is 2500m; resdepth in simplefault is vertical depth of reservoir at j=0
	  EclipseGrid egr = new EclipseGrid(faultdip,resdip,resdepth,resthrow,dxdy,nx,ifault,ny,dz,nz);
  
	  egr.addPropConstant("PORO", 0.15f);
	  
	  // permeability: high in layers kstart..kend-1, low elsewhere
	  
	  float permxyz = 200.0f;
      float permother = 10.0f;
      float rockThermalCond = 4.0f;
      float waterThermalCond = 0.6f;
      int kstart = 10;
      int kend = 20;
      egr.addPropConstant("PERMX", permother);
      egr.addPropConstant("PERMY", permother);
      egr.addPropConstant("PERMZ", permother);
      Voxet px = egr.getPropertyVoxet("PERMX");
      Voxet py = egr.getPropertyVoxet("PERMY");
      Voxet pz = egr.getPropertyVoxet("PERMZ");
      // Layers 10 to 19 get the high value in every column, a band of 10 layers of 10 m that
      // matches thick; values are indexed [k][j][i].
      for (int i = 0; i < nx; ++i)
      {
        for (int j = 0; j < ny; ++j)
        {
          for (int k = kstart; k < kend; ++k)
          {
            px.getValues()[k][j][i] = permxyz;
            py.getValues()[k][j][i] = permxyz;
            pz.getValues()[k][j][i] = permxyz;
          }
        }
      }
      
      egr.addPropConstant("TEMPI", 80.0f);
      egr.addPropConstant("NTG", 1.0f);
      egr.addPropConstant("THCROCK", 344.0f);
      egr.addPropConstant("THCWATER", 0.0f);

      // W/(m.K) -> kJ/(day.m.K)
      float conducConv = (float)(24*60*60*1e-3);
      
      // The conversion factor is 86400 * 1e-3 = 86.4, so rock gets 4.0 * 86.4 = 345.6 and water
      // 0.6 * 86.4 = 51.84.
      egr.addPropConstant("THCROCK", rockThermalCond * conducConv);
      egr.addPropConstant("THCWATER", waterThermalCond * conducConv);
      egr.addPropConstant("SATNUM", 1f);
      egr.addPropConstant("PVTNUM", 1f);
      
      // The dip is part of the file name, so the call from main writes faultaquifer_70.GRDECL.
      String fnew = dirEclipse + "faultaquifer_" + dip + ".GRDECL";
      
      EclipseGridWriter egw = new EclipseGridWriter(fnew,egr,0,null);
  }
  
  
  
  public static void main(String[] args)
  {
	  
	test_createSimpleFault(70);
  }
	
}
