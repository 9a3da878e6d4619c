/*
 * Computes cell conductivity and the conductances between neighbouring cells of a ModelGrid.
 * getConduc_Perm turns permeability, thickness and viscosity into a conductivity with one fixed
 * unit factor. get_seawatTran and get_OldTran fill three caller-allocated NX×NY×NZ arrays with the
 * conductance from each cell to its +i, +j and +k neighbour, each scaled by the matching
 * transx/transy/transz multiplier. get_seawatTran combines thickness-times-permeability values
 * harmonically and stretches boundary lengths by LMULT, while get_OldTran uses a weighted face
 * area, a mean length/permeability term and a dip correction from cell depths. get_NewTran only
 * evaluates Eclipse grid geometry for cell (0,0,0) and writes none of its output arrays.
 */
package galmedex.model;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;

/**
 * Calculates transmissibilities.
 */

public class Tran {

	//
	// Rock-water simplified model
	//
	
	/**
	 * Calculates conductivity
	 * @param perm permeability (mD) in cell
	 * @param ng cell thickness (in m)
	 * @param viscosity (cP)
	 * @return conductivity (in m^3)
	 */
	public static double getConduc_Perm(double perm,double ng, double viscosity){
		/* Darcy law
		 * q/A = -K*grad(P)
		 * with
		 * 
		 *  K = conductivity
		 *  K = k*ro*g/mu
		 *  
		 * q/A = -K*g_L
		 */
		
		//
		// calculate conductivity
		// - From mD to m2
		// - From cP to Pa/s
		// - dropping A so effectively working with q/A
		//
		double conduc=(perm*ng*100000)/(1.0132502738308866E15*viscosity);
		// Example: perm 1000, ng 10 and viscosity 1 give 1000*10*100000/1.0132502738308866E15,
		// about 9.87e-7.
		return conduc;
	}
	
	/*
	 * Calculates conductances for restart
	 * Input: connectzplus (NX,NY,NZ) with 0,1 decimals to enable/disable connections or double containing Z-values.
	 * Example
	 *  conduc(i,j,k,1)=
	 *     connectzplus(i,j,k,1)*Kh1*Kh2/(Kh1*dl1+Kh2*dl2) + ( 1-connectzplus(i,j,k,1) )*0.0;
	 */
	public static void get_seawatTran(ModelGrid g,double LMULT,
			  double[][][] connectzplus,
			  double[][][] transx, double[][][] transy, double[][][] transz,  
			  double[][][] permx, double[][][] permy, double[][][] permz, 
			  double[][][] hconductancei,
			  double[][][] hconductancej,
			  double[][][] hconductancek
			  ){
		  
		  // Every array is indexed [i][j][k] over these extents, so each must be at least
		  // NX×NY×NZ.
		  int NX=g.getNx(); int NY=g.getNy(); int NZ=g.getNz();
		  int kPlusOne;
		  // Calculate horizontal conducances Carteseian coordinate
		  for(int i=0;i<NX;i++)
			  for(int j=0;j<NY;j++)
				  for(int k=0;k<NZ;k++)
				  {
					  // All three entries are reset first, so a vertical entry whose connection is
					  // disabled below stays 0 rather than keeping an old value.
					  hconductancei[i][j][k]=0.0e0;
					  hconductancej[i][j][k]=0.0e0;
					  hconductancek[i][j][k]=0.0e0;
					  /*
					   *  i-direction
					   */
					  double conduc = permx[i][j][k];
					  // kh is thickness times permeability; the face width dy is applied when the
					  // conductance is formed.
					  double kh1=g.getDz(i,j,k)*conduc;
					  double dl1=g.getDx(i,j,k);
					  // Cells in the first and last i column have their length multiplied by
					  // LMULT.
					  if(i==0 || i==NX-1) {
						  dl1=dl1*LMULT;
					  }
					  double kh2=0;
					  double dl2=0;
					  // For the +i neighbour, its length is also stretched by LMULT when that
					  // neighbour is the last column.
					  if(i<NX-1){
						  dl2=g.getDx(i+1,j,k);
						  conduc=permx[i+1][j][k];
						  kh2=g.getDz(i+1, j, k)*conduc;
						  if(i==NX-2) {
							dl2=dl2*LMULT;								
						  }
					  } else {
						  // The last column has no +i neighbour, so it is paired with itself; the
						  // formula then reduces to dy*kh1/dl1 instead of zero.
						  dl2=dl1;
						  kh2=kh1;
					  }
					  // Example: dy=100, kh1=kh2=10, dl1=dl2=50 gives 2*100*10*10/(500+500)=20,
					  // which is then multiplied by transx.
					  double connect=2*g.getDy(i,j,k)*kh1*kh2/(kh1*dl1+kh2*dl2);
					  hconductancei[i][j][k]=connect*transx[i][j][k];
					  /*
					   *  j-direction
					   */
					  conduc=permy[i][j][k];
					  kh1=g.getDz(i,j,k)*conduc;
					  dl1=g.getDy(i,j,k);
					  if(j==0 || j==NY-1)
						  dl1=dl1*LMULT;
					  dl2=0;
					  kh2=0;
					  if(j<(NY-1)){
						  dl2=g.getDy(i,j+1,k);
						  conduc=permy[i][j+1][k];
						  kh2=g.getDz(i, j+1, k)*conduc;
						  if(j==NY-2) {
								dl2=dl2*LMULT;								
						  }
					  } else {
						  dl2=dl1;
						  kh2=kh1;
					  }
					  // In the j direction the face width is dx instead of dy.
					  connect=2*g.getDx(i,j,k)*kh1*kh2/(kh1*dl1+kh2*dl2);
					  hconductancej[i][j][k]=connect*transy[i][j][k];
					  /*
					   * k-direction
					   */
					  kPlusOne=1; // active by default.
					  // The cast truncates, so a value such as 0.7 becomes 0 and leaves
					  // hconductancek at 0; values of 1 or more keep the connection.
					  if( connectzplus!=null )
						  kPlusOne=(int) connectzplus[i][j][k];
					  
					  if(kPlusOne>0){
						  // Both vertical kh values use the dx of cell (i,j,k), and no LMULT
						  // stretching applies in k.
						  kh1=g.getDx(i, j, k)*permz[i][j][k];
						  dl1=g.getDz(i,j,k);
						  kh2=0.0e0;
						  dl2=0.0e0;
						  if(k<NZ-1){
							  kh2=g.getDx(i, j, k)*permz[i][j][k+1];
							  dl2=g.getDz(i,j,k+1);
						  } else {
							  kh2=kh1;
							  dl2=dl1;
						  }
						  connect=2*g.getDy(i, j, k)*kh1*kh2/(kh1*dl1+kh2*dl2);
						  hconductancek[i][j][k]=connect*transz[i][j][k];
					  }
				  }
	  
	}
	
	/*
	 * Alternative transmissions calculation
	 * 
	 */
	public static final int[] IFLUXF = new int[]{1, 0, 0};
	/**
	 * Row iflux of IFLUXF, JFLUXF and KFLUXF is the unit offset to the neighbour: 0 selects +i, 1
	 * selects +j, 2 selects +k.
	 */
	public static final int[] JFLUXF = new int[]{0, 1, 0};
	public static final int[] KFLUXF = new int[]{0, 0, 1};
	
	/**
	 * Experimental transmissibility calculation
	 */
	public static void get_NewTran(ModelGrid g, 
								   double LMULT,
								   double[][][] connectzplus,
								   double[][][] transx,
								   double[][][] transy,
								   double[][][] transz,
								   double[][][] permx,
								   double[][][] permy,
								   double[][][] permz,
								   double[][][] hconductancei,
								   double[][][] hconductancej,
								   double[][][] hconductancek)
	{
		EclipseGrid egr = g.getEgr();
		int[] centerijk = new int[]{0,0,0};
		int[] kminmax = new int[]{0,1};
		Point3d[] pc = egr.determineXi(centerijk, kminmax);		
		Vector3d center = new Vector3d();
		double[] cxyz = new double[]{0.0,0.0,0.0};
		pc = egr.calcXYZfromIsoparametric(centerijk, kminmax, cxyz, center);
				
	}
	
	/**
	 * Calculates conductances for restart
	 * Input: connectzplus (NX,NY,NZ) with 0,1 decimals to enable/disable connections or double containing Z-values.
	 */
	public static void get_OldTran(ModelGrid g,double LMULT,
								   double[][][] connectzplus,
								   double[][][] transx, 
								   double[][][] transy, 
								   double[][][] transz,
								   double[][][] permx, 
								   double[][][] permy, 
								   double[][][] permz, 
								   double[][][] hconductancei,
								   double[][][] hconductancej,
								   double[][][] hconductancek
								   ){
	
		
		// The per-direction arrays are grouped so that index iflux (0=i, 1=j, 2=k) picks
		// permeability, output and multiplier together.
		double[][][][] perm = new double[3][][][];	perm[0] = permx;	perm[1] = permy;	perm[2] = permz;
		double[][][][] conductance = new double[3][][][]; 	conductance[0] = hconductancei;	conductance[1] = hconductancej;	conductance[2] = hconductancek;
		double[][][][] tmlt = new double[3][][][];	tmlt[0] = transx;	tmlt[1] = transy;	tmlt[2] = transz;

		int NX=g.getNx(); int NY=g.getNy(); int NZ=g.getNz();

		for(int i=0;i<NX;i++) {
			for(int j=0;j<NY;j++) {
				for(int k=0;k<NZ;k++) 
				{
					for(int iflux=0; iflux<3; iflux++)
					{
						conductance[iflux][i][j][k]=0.0e0;
						
						// Math.min clamps at the last index, so a cell in the last column, row or
						// layer is paired with itself; then A reduces to its cross-section, DVS to
						// 0 and the result to tmlt*area*perm/length.
						int iNb = Math.min(NX-1, i+IFLUXF[iflux]);  // neighbours in the iFlux direction 
						int jNb = Math.min(NY-1, j+JFLUXF[iflux]);  
						int kNb = Math.min(NZ-1, k+KFLUXF[iflux]);

						// check overlay
						if( connectzplus!=null && kNb!=k) {
							
							// The overlay applies only to vertical flux below the last layer; a
							// positive value replaces k+1 as the neighbour layer, while 0 keeps
							// k+1 rather than disabling the connection.
							int kConn =  (int) connectzplus[i][j][k];
							if( kConn >0 ) kNb=kConn;
						}
			
						// DVS is the squared depth difference between the cell and its neighbour
						// and feeds the dip correction.
						double DVS = Math.pow( g.getDeptharray()[i][j][k] - g.getDeptharray()[iNb][jNb][kNb], 2);
						// x flux
						if( 0==iflux )
						{
							// Each cell's cross-section is weighted by the other cell's length;
							// for two equal cells A is simply dy*dz.
							double A = (g.getDx(iNb, jNb, kNb)*g.getDy(i, j, k)*g.getDz(i, j, k)+
										g.getDx(i, j, k)*g.getDy(iNb, jNb, kNb)*g.getDz(iNb, jNb, kNb))   
										/(g.getDx(i, j, k)+g.getDx(iNb, jNb, kNb));
							
							// Example: dx=100 in both cells with perm 10 and 20 gives
							// B=0.5*(10+5)=7.5.
							double B = 0.5*( g.getDx(i, j, k)/perm[iflux][i][j][k]+g.getDx(iNb, jNb, kNb)/perm[iflux][iNb][jNb][kNb]);
							
							// Pytagoras to extend width of the cell
							double DHS = Math.pow(0.5 *  (g.getDx(i, j, k)+g.getDx(iNb, jNb, kNb)),2);
							// DipAngle-Correction Coeffiecient (DIPC)
							double DIPC = DHS/(DHS + DVS);
							
							// DIPC = DHS/(DHS+DVS); with a mean length of 100 and a depth
							// difference of 10 it is 10000/10100, about 0.99, so steep connections
							// lose conductance.
							conductance[iflux][i][j][k]=tmlt[iflux][i][j][k]*A*DIPC/B;
						}
						// y flux
						else if( 1==iflux )
						{
							double A = (g.getDy(iNb, jNb, kNb)*g.getDx(i, j, k)*g.getDz(i, j, k)+
										g.getDy(i, j, k)*g.getDx(iNb, jNb, kNb)*g.getDz(iNb, jNb, kNb))
										/(g.getDy(i, j, k)+g.getDy(iNb, jNb, kNb));
							double B = 0.5*( g.getDy(i, j, k)/perm[iflux][i][j][k]+g.getDy(iNb, jNb, kNb)/perm[iflux][iNb][jNb][kNb]);
							
							// Pytagoras to extend width of the cell
							double DHS = Math.pow(0.5 * (g.getDy(i, j, k)+g.getDy(iNb, jNb, kNb)),2);
							// DipAngle-Correction Coeffiecient (DIPC)
							double DIPC = DHS/(DHS + DVS);							

							conductance[iflux][i][j][k]=tmlt[iflux][i][j][k]*A*DIPC/B;
						}
						// z flux
						else
						{
							double A = (g.getDx(i, j, k)*g.getDy(i, j, k)*g.getDz(iNb, jNb, kNb)+
										g.getDx(i, j, k)*g.getDy(iNb, jNb, kNb)*g.getDz(i, j, k))
										/(g.getDz(i, j, k)+g.getDz(iNb, jNb, kNb));
							
							double B = 0.5*( g.getDz(i, j, k)/perm[iflux][i][j][k]+g.getDz(iNb, jNb, kNb)/perm[iflux][iNb][jNb][kNb]);

							// Vertical flux has no dip correction.
							conductance[iflux][i][j][k]=tmlt[iflux][i][j][k]*A/B;  
						}
					}
				}
			}
		}
	}
}
