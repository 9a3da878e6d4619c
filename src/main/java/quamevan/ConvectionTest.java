/*
 * Static utilities that prepare and inspect a layered 3D reservoir model for a convection run. The
 * modify methods fetch 3D arrays from PropertyFactory, indexed [i][j][k], and overwrite values in
 * them: a depth-based initial temperature, a band of active layers, raised permeability in two
 * vertical planes, and copies of active flags or temperatures. The pillar helpers read Voxet
 * files, indexed [k][j][i], and pair each layer's value with its cumulative depth from a thickness
 * voxet; the print methods write these as tab-separated columns. main only converts an Eclipse
 * grid's thickness, flow and temperature properties to voxet files.
 */
package quamevan;

import galmedex.integration.M3rk;
import galmedex.model.GAPropertiesTemp;
import galmedex.model.model3d.Grid3Dregular;

import properties.AquiferProperties;
import properties.DynamicProperties;

import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.data.VoxetWriter;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.properties.PropertyFactory;

public class ConvectionTest {
	public static boolean INCLUDEVELOCITIES = true;
	/**
	 * NZTOP and NZRES bound the layer band kept active and given the wall permeability: k from
	 * NZTOP to NZTOP+NZRES inclusive, so layers 27 to 37, eleven layers in all.
	 */
	private static int NZTOP=27;
	private static int NZRES=10;
	private static int NZMARGIN=500;
	private static GAPropertiesTemp gp = null;
	/**
	 * Surface temperature and gradient for modifyGridTemperature; the gradient is multiplied by
	 * 0.001, so a depth of 1000 gives 10 + 31 = 41.
	 */
	private static double TEMPSURF=10.;
	private static double TEMPGRAD=31.;




	/**
	 * Fills the array returned for the initial temperature property from a linear gradient over
	 * the depth accumulated down each (i, j) column from the thickness property.
	 */
	public static void modifyGridTemperature(Grid3Dregular grid, M3rk m3rk) {
		double [][][] thickness = null;
		double [][][] initialtemperature = null;
		int nx = grid.getNx();
		int ny = grid.getNy();
		int nz = grid.getNz();
		int component=0;

		thickness = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS),thickness);
		initialtemperature = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE),initialtemperature);
		
		int n=0;
		double z;
		double temperature;
		double temptop=0.;
		double tempbase=0.;

		for (int i=0; i<nx; i++) {
			for (int j=0; j<ny; j++) {
				z=0.;
				for (int k=0; k<nz; k++) {
					// The first layer adds half its thickness and later layers their full
					// thickness; e.g. thicknesses 10 and 20 give z = 5 then 25, so temperatures
					// 10.155 and 10.775.
					if (k==0) {
						z+=0.5*thickness[i][j][k];
						}
					else {
						z+=thickness[i][j][k];
						}
					temperature=TEMPSURF + z*TEMPGRAD*0.001;
					n = grid.getM3rkIndex(component,i,j,k);
					initialtemperature[i][j][k] =  temperature;
				}
			}
		}
	}
	
	
	
	/**
	 * Zeroes the active flag of every cell outside the layer band NZTOP..NZTOP+NZRES; cells inside
	 * the band keep whatever value they had.
	 */
	public static void modifyGridActnum(Grid3Dregular grid, M3rk m3rk) {
		double [][][] thickness = null;
		int nx = grid.getNx();
		int ny = grid.getNy();
		int nz = grid.getNz();
		
		double actnum[][][] = null;
		actnum = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUM), actnum);

		for (int i=0; i<nx; i++) {
			for (int j=0; j<ny; j++) {
				for (int k=0; k<nz; k++) {
					if (k<NZTOP || k>NZTOP+NZRES) {
						actnum[i][j][k]=0.;
					}
				}
			}
		}
	}
	

	/**
	 * Multiplies the K permeability by 100 in the two i-planes at nx/4 and 3*nx/4, only inside the
	 * NZTOP..NZTOP+NZRES layer band.
	 */
	public static void modifyGridPermWall(Grid3Dregular grid, M3rk m3rk) {
		double [][][] permeabilityK = null;
		double [][][] initialtemperature = null;
		int nx = grid.getNx();
		int ny = grid.getNy();
		int nz = grid.getNz();
		int component=0;
		int n=0;

		permeabilityK = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYK),permeabilityK);

		for (int i=0; i<nx; i++) {
			for (int j=0; j<ny; j++) {
				for (int k=0; k<nz; k++) {
					if (k>=NZTOP && k<=NZTOP+NZRES) {
						// Integer division picks the planes: nx = 40 gives i = 10 and 30, nx = 10
						// gives i = 2 and 7.
						if (i==nx/4 || i==3*nx/4) {
							permeabilityK[i][j][k] *= 100.;
							}
					}
				}
			}
		}
	}
	


	/**
	 * Returns one row per layer of prop at the column holding (x, y): value, then cumulative
	 * thickness down to that layer's base. thick needs at least as many layers as prop, because
	 * layer p reads thickval[p].
	 */
	private static double[][] getPilarSlice(Voxet prop, Voxet thick, double x, double y) {
		int i = prop.getI(x);
		int j = prop.getJ(y);
		double ztemp=0.;
		float [][][] allpropval = prop.getValues();
		float [][][] allthickval = thick.getValues();
		
		float [] propval = new float[prop.getNz()];
		for (int k=0; k<prop.getNz(); k++) {
			propval[k]=allpropval[k][j][i];
			}
		
		float [] thickval = new float[thick.getNz()];
		for (int k=0; k<thick.getNz(); k++) {
			thickval[k]=allthickval[k][j][i];
			}

		double res[][] = new double[prop.getNz()][2];
		// Depths accumulate from the top: thicknesses 5 and 10 give 5 then 15.
		for (int p=0; p<propval.length; p++) {
			ztemp+=thickval[p];
			res[p][0]=propval[p];
			res[p][1]=ztemp;
			}
		return res;
	}
	

	/**
	 * Depth column as in getPilarSlice, but each value is getCellValueXyzThicknessZ at (x, y,
	 * cumulative depth), summed over nx*ny iterations and divided by nx*ny. The loop runs over
	 * thick's layers and writes into an array sized by prop's, so thick may not have more layers
	 * than prop.
	 */
	private static double[][] getAveragePilarSlice(Voxet prop, Voxet thick, double x, double y) {
		int i = prop.getI(x);
		int j = prop.getJ(y);
		double ztemp=0.;
		float [][][] allthickval = thick.getValues();

		float [] thickval = new float[thick.getNz()];
		for (int k=0; k<thick.getNz(); k++) {
			thickval[k]=allthickval[k][j][i];
			}

		double res[][] = new double[prop.getNz()][2];
		for (int p=0; p<thickval.length; p++) {
			ztemp+=thickval[p];
			res[p][1]=ztemp;
			float propaverage=0.f;
			for (int ii=0; ii<prop.getNx(); ii++) {
				for (int jj=0; jj<prop.getNy(); jj++) {
					propaverage+=prop.getCellValueXyzThicknessZ(x, y, ztemp, thick);
					}	
			}
			propaverage/=prop.getNx()*prop.getNy();
				res[p][0]=propaverage;
			}
		return res;
	}

	
	/**
	 * Pairs each layer's cumulative depth at (x, y) with the mean of layer p of prop over all
	 * nx*ny cells, so the values do not depend on x and y.
	 */
	private static double[][] getAveragePilarSliceAlongK(Voxet prop, Voxet thick, double x, double y) {
		int i = prop.getI(x);
		int j = prop.getJ(y);
		double ztemp=0.;
		float [][][] allthickval = thick.getValues();

		float [] thickval = new float[thick.getNz()];
		for (int k=0; k<thick.getNz(); k++) {
			thickval[k]=allthickval[k][j][i];
			}

		double res[][] = new double[prop.getNz()][2];
		for (int p=0; p<thickval.length; p++) {
			ztemp+=thickval[p];
			res[p][1]=ztemp;
			float propaverage=0.f;
			for (int ii=0; ii<prop.getNx(); ii++) {
				for (int jj=0; jj<prop.getNy(); jj++) {
					propaverage += prop.getValues()[p][jj][ii];
					}	
			}
			propaverage/=prop.getNx()*prop.getNy();
				res[p][0]=propaverage;
			}
		return res;
	}
	
	
	/**
	 * Prints the pillar at x = 3900, y = 2500 for the initial and two later temperature voxets,
	 * then a time series of layer 39 in that column.
	 */
	public static void PilarValues() {
		String SEP = " \t ";
		String base = "C:\\Users\\jdoe\\AppData\\Local\\My Local Documents\\projectruns\\";
		double x = 3900;
		double y = 2500;
		int z = 39;
		Voxet thick = VoxetReader.read(base + "thickness.vo");
		Voxet temp = VoxetReader.read(base + "temp_init.vo");
		Voxet temp1 = VoxetReader.read(base + "temp10005.vo");
		Voxet temp2 = VoxetReader.read(base + "temp19005.vo");

		double [][] res = getPilarSlice(temp, thick, x, y);
		double [][] res1 = getPilarSlice(temp1, thick, x, y);
		double [][] res2 = getPilarSlice(temp2, thick, x, y);
		
		System.out.println("x, y, z, temp_init, temp10005, temp19005");
		for (int i=0; i<res.length; i++) {
			System.out.println(x + SEP + y + SEP + res[i][1] + SEP + res[i][0] + SEP + res1[i][0] + SEP + res2[i][0]);
		}
		
		System.out.println();
	
		System.out.println("time, temperature");
		// Reads temp5, temp1005, temp2005, temp3005 and temp4005; the loop stops before 5005.
		for (int v=5; v<5005; v+=1000) {
			Voxet vox = VoxetReader.read(base + "temp" + v + ".vo");
			int i = vox.getI(x);
			int j = vox.getJ(y);
			int k = z;
			float val = vox.getValues()[k][j][i];
			System.out.println(v + SEP + val);
			}
	}
	
	
	public static void avergePillarValues() {
		String SEP = " \t ";
		String base = "C:\\Users\\jdoe\\AppData\\Local\\My Local Documents\\projectruns\\";

		double x = 3900;
		double y = 2500;
		int z = 39;
		Voxet thick = VoxetReader.read(base + "thickness.vo");
		Voxet temp = VoxetReader.read(base + "temp_init.vo");
		Voxet temp1 = VoxetReader.read(base + "temp10005.vo");
		Voxet temp2 = VoxetReader.read(base + "temp19005.vo");

		double [][] res = getAveragePilarSlice(temp, thick, x, y);
		double [][] res1 = getAveragePilarSlice(temp1, thick, x, y);
		double [][] res2 = getAveragePilarSlice(temp2, thick, x, y);

		System.out.println("x, y, z, temp_init, temp10005, temp19005");
		for (int i=0; i<res.length; i++) {
			System.out.println(x + SEP + y + SEP + res[i][1] + SEP + res[i][0] + SEP + res1[i][0] + SEP + res2[i][0]);
		}
	}
	
	
	/**
	 * Writes the grid's THICKNESS, FLOW and TEMPERATURE properties as separate voxets named
	 * thickness200, actnum200 and temperature200.
	 */
	public static void convertEclipseGrid2Voxet() {
		String gridin = "D:\\temp\\sandbox\\platform\\platform_fl_200.GRDECL";
		String base = "D:\\temp\\sandbox\\platform\\input\\";
		EclipseGrid egr = new EclipseGrid(gridin);
		
		Voxet vthick =  egr.getPropertyVoxet("THICKNESS");
		Voxet vactnum =  egr.getPropertyVoxet("FLOW");
		Voxet vtemp =  egr.getPropertyVoxet("TEMPERATURE");
		
		vthick.setFileName(base + "thickness200");
		vactnum.setFileName(base + "actnum200");
		vtemp.setFileName(base + "temperature200");

		VoxetWriter.write(vthick);
		VoxetWriter.write(vactnum);
		VoxetWriter.write(vtemp);
	}
	
	
	
	public static void main(String[] args) {
		convertEclipseGrid2Voxet();
	}



	/**
	 * Passing null makes the other overload use the globally registered ACTNUM and ACTNUMFLOW
	 * properties.
	 */
	public static void modifyEclGridActnum(Grid3Dregular grid) {
		modifyEclGridActnum(grid, null);
	}
	
	/**
	 * Copies each cell's active flag into the flow active flag array, both taken from dynamicProps
	 * when it is given; both arrays must span at least nx by ny by nz.
	 */
	public static void modifyEclGridActnum(Grid3Dregular grid, DynamicProperties dynamicProps) {
		int nx = grid.getNx();
		int ny = grid.getNy();
		int nz = grid.getNz();
		
		double actnum[][][] = null;
		double actnum_flow[][][] = null;

		if (dynamicProps==null) {

			actnum = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUM), actnum);
			actnum_flow = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUMFLOW), actnum_flow);
		} else {
			actnum = PropertyFactory.getValues(dynamicProps.actnumProp, actnum);
			actnum_flow = PropertyFactory.getValues(dynamicProps.actnumflowProp, actnum_flow);
		}
		
		for (int i=0; i<nx; i++) {
			for (int j=0; j<ny; j++) {
				for (int k=0; k<nz; k++) {
						actnum_flow[i][j][k]=actnum[i][j][k];
				}
			}
		}
	}



	/**
	 * Copies the initial temperature property into both of the grid's geotherm arrays, at the flat
	 * index getM3rkIndex gives for component 0 and cell (i, j, k).
	 */
	public static void modifyGridTemperature2(Grid3Dregular grid, M3rk m3rk) {
		double [][][] initialtemperature = null;
		int nx = grid.getNx();
		int ny = grid.getNy();
		int nz = grid.getNz();
		int component=0;

		initialtemperature = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE),initialtemperature);
		
		int n=0;
		
		for (int i=0; i<nx; i++) {
			for (int j=0; j<ny; j++) {
				for (int k=0; k<nz; k++) {
					n = grid.getM3rkIndex(component,i,j,k);
					grid.getGeotherm()[n] = initialtemperature[i][j][k];
					grid.getInigeotherm()[n] = initialtemperature[i][j][k];
				}
			}
		}
	}

}
