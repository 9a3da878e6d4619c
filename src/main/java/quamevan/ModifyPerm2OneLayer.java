/*
 * Fills vertical gaps in the active region of each grid column so its active layers form one
 * connected block. Both modify variants first find the largest X permeability among active cells,
 * then for each (i, j) column locate the first and last active layer and activate every inactive
 * cell between them, setting all three permeabilities to a thousandth of that maximum. One variant
 * works on an Eclipse grid's property voxets, indexed [k][j][i]; the other on PropertyFactory
 * arrays, indexed [i][j][k]. main reads a GRDECL file, prints its dimensions, modifies it and
 * hands it to EclipseGridWriter with a separate output path.
 */
package quamevan;

import properties.AquiferProperties;

import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.EclipseGridWriter;
import tno.geoenergy.properties.PropertyFactory;

public class ModifyPerm2OneLayer {

	public static void main(String[] args) {
		String fname = "C:\\Users\\asmith\\OneDrive - Company\\asmith\\geothermie\\doubletcalc2d\\Test_tweelagen\\test_tweelagen.GRDECL";
		String fout = "C:\\Users\\asmith\\OneDrive - Company\\asmith\\geothermie\\doubletcalc2d\\Test_tweelagen\\test_tweelagen_copy.GRDECL";
		EclipseGrid egr = new EclipseGrid(fname);
		System.out.println(egr.nx + " " + egr.ny + " " + egr.nz);
		modify(egr);
		new EclipseGridWriter(fout, egr);
	}
	
	public static void modify(EclipseGrid egr) {
		String SACTNUM = "ACTNUM";
		String SPERMX = "PERMEABILITYXY"; // niet PERMEABILITYMD
		String SPERMY = "PERMEABILITYXY"; // niet PERMEABILITYMD
		String SPERMZ = "PERMZ"; // niet PERMEABILITYMD
		String SH = "THICKNESS";
		
		Voxet v = egr.getPropertyVoxet(SACTNUM) ;
		float [][][] actnum = v.getValues();
		float [][][] permx = egr.getPropertyVoxet(SPERMX) .getValues();
		float [][][] permy = egr.getPropertyVoxet(SPERMY) .getValues();
		float [][][] permz = egr.getPropertyVoxet(SPERMZ) .getValues();
		float [][][] h = egr.getPropertyVoxet(SH) .getValues();
		int NX=v.getNx(), NY=v.getNy(), NZ=v.getNz();
		double TINY = 1.e-3;
		double PERMMAX=-1.;
		
		// PERMMAX starts at -1 and stays there if no cell is active; gap cells would then get
		// -0.001.
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					if (actnum[k][j][i]>0) {
						PERMMAX=Math.max(PERMMAX, permx[k][j][i]);
					}
				}
			}
		}
		
		// activate inactive cells between the first and last active layer of each column, with a low permeability
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				// ks = -1 and kend = -2 mark a column with no active cell, so the fill loop below
				// runs zero times for it.
				int ks=-1;
				int kend=-2;
				for (int k=0; k<NZ; k++) {
					int iact=(int) actnum[k][j][i];
					if (ks<0) {
						if (iact>0) {
							ks=k;
							kend=k;
						}
					} else {
						if (iact>0) {
							kend=k;
						}
					}
				}
				// Example: flags 0,1,0,0,1,0 give ks = 1, kend = 4; cells 2 and 3 become active
				// with permeability 0.001*PERMMAX, e.g. 0.5 for a maximum of 500.
				for (int k=ks; k<=kend; k++) {
					int iact=(int) actnum[k][j][i];
					if (iact==0) {					
						actnum[k][j][i]=1.f;
						permx[k][j][i] = (float) (TINY*PERMMAX);
						permy[k][j][i] = (float) (TINY*PERMMAX);
						permz[k][j][i] = (float) (TINY*PERMMAX);
						
					}
				}
				
			}
			
		}
		
	}
	
	
	/**
	 * Same gap filling on the arrays held by PropertyFactory; dimensions come from permx, which
	 * must not be empty in any dimension.
	 */
	public static void modify() {
		double [][][] actnum = null;
		double [][][] permx = null;
		double [][][] permy = null;
		double [][][] permz = null;
		double [][][] thickness = null;

		actnum = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUM), actnum);
		permx = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI), permx);
		permy = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI), permy);
		permz = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYK), permz);
		thickness = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI), thickness);

		int NX=permx.length, NY=permx[0].length, NZ=permx[0][0].length;
		double TINY = 1.e-3;
		double PERMMAX=-1.;
		
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					if (actnum[i][j][k]>0.) {
						PERMMAX=Math.max(PERMMAX, permx[i][j][k]);
					}
				}
			}
		}
		
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				int ks=-1;
				int kend=-2;
				for (int k=0; k<NZ; k++) {
					int iact=(int) actnum[i][j][k];
					if (ks<0) {
						if (iact>0) {
							ks=k;
							kend=k;
						}
					} else {
						if (iact>0) {
							kend=k;
						}
					}
				}
				for (int k=ks; k<=kend; k++) {
					int iact=(int) actnum[i][j][k];
					if (iact==0) {					
						actnum[i][j][k]=1.;
						permx[i][j][k] = TINY*PERMMAX;
						permy[i][j][k] = TINY*PERMMAX;
						permz[i][j][k] = TINY*PERMMAX;
					}
					
				}
				
			}
			
		}
		
	}

}
