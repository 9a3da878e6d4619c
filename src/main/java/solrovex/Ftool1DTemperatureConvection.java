/*
 * Computes the rate of temperature change on a regular 2D grid for an explicit integrator that
 * owns the state vector. prepf must run first: it fills heat-capacity, capacity-ratio and
 * conductance arrays from property defaults and from water properties at each cell's temperature
 * and depth, then sets a flag. Each f call reads temperatures from fy, sums conductive flows and
 * optional upwind advection into the shared temp array, and writes dT/dt back into fy and the
 * integrator's ty vector. On the first call after prepf, f also copies fy into the
 * model-temperature property. main builds and runs a layered test case.
 */
package solrovex;

import galmedex.integration.Ftool;
import galmedex.integration.M3rk;
import galmedex.integration.Step;
import galmedex.model.CellBC;
import galmedex.model.GAPropertiesTemp;
import galmedex.model.ModelComponentContainer;
import galmedex.model.model2d.Grid2Dregular;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

public class Ftool1DTemperatureConvection extends Ftool {
	/**
	 * Temperature rise per metre of depth; main uses it for the initial profile, and f uses it for
	 * a missing lower neighbour.
	 */
	static double TEMPGRAD = 0.031;
	static final int NZ=1; 
	/**
	 * Row indices of the aquifer top and base, set in prepf from ZTOP and H.
	 */
	int iztop=0; int izbase=0;
	/**
	 * Water density in those two rows, taken from the last column visited; f uses the difference
	 * to drive the buoyancy velocity.
	 */
	double rhotop=0, rhobase=0;	private GAPropertiesTemp gp = null;
 	Grid2Dregular g = null;
	int NX=0; int NY=0; double DX=0; double DY=0; double DX2=0; double DY2=0; 
	double OVERDX=0; double OVERDX2=0; double OVERDY=0; double OVERDY2=0;
 	/**
 	 * In prepf this still holds temperatures, which feed the water properties; f zeroes it and
 	 * then fills it with dT/dt.
 	 */
 	private double[][] temp = null;  // to receive dT/dt
 	double[][] velx = null;
 	double[][] vely = null;  
	private CellBC[][] cellBC = null;  //same as used for grid but we replace fixed T below model base with a gradient
	private double[][] initialtemperature=null;   //boundary values at top and base of model
	private double[][] conduc = null;
	/**
	 * conductancei[i][j] couples cell (i,j) with (i+1,j), and conductancej[i][j] couples (i,j)
	 * with (i,j+1).
	 */
	private double[][] conductancei = null;
	private double[][] conductancej = null;
	double[][] porosity, c, overc, ratiowaterrhocp;	double[][] h, ng, topdepth;
	private int icomponent = 0;
	/**
	 * Makes only the first f call after prepf copy fy into the model-temperature property.
	 */
	boolean firstpassafterprepf=false;

		
	public Ftool1DTemperatureConvection(M3rk m3rk){
		super(m3rk);
		id = "grid2dregular_temp";
		this.m3rk = m3rk;
	}
	
	public void prepf(){   //assumes geometry update done and timestep info available
		gp =(GAPropertiesTemp) m3rk.getGeom().getGpContainer().getModelComponent(icomponent);
		g=(Grid2Dregular)(m3rk.getGeom());
 	    temp = g.getValues()[0];	
 	    cellBC = g.getBC(gp);
	    NY = g.getNy();  NX = g.getNx();
		DY = g.getDy(); DX = g.getDx(); 	 
		DX2 = DX*DX; DY2 = DY*DY;
		OVERDX = 1.0/DX; OVERDX2 = 1.0/DX2; OVERDY = 1.0/DY; OVERDY2 = 1.0/DY2; 		
	    c = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ICALC_T_C));
	    overc = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ICALC_T_OVERC));
	    ratiowaterrhocp = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ICALC_T_RATIORHOCP));
	    porosity = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.IPOROSITY));
	    h = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ITHICKNESS));
	    ng = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ING));
	    topdepth = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.IAQUIFERDEPTH));
 	    initialtemperature = PropertyFactory.getValues(gp.getInitialvalues());
		double rhorock = PropertyFactory.getProperty(SolroVexProperties.IROCKDENSITY).getDefaultValue();
		double crock = PropertyFactory.getProperty(SolroVexProperties.IROCKHEATCAPACITY).getDefaultValue();
		double rhocprock = rhorock * crock;	
		double salinity = PropertyFactory.getProperty(SolroVexProperties.IWATERSALINITY).getDefaultValue();
 	    // Rows are counted from the base at depth -ory and the division truncates: with ory=-8000,
 	    // ZTOP=4000, H=1000 and DY=10 this gives iztop=400 and izbase=300, so row index grows
 	    // upward.
 	    iztop = (int)((-g.getOry()-SolroVexProperties.ZTOP)/DY);  //- yo is in metres below surface
 	    izbase = (int)((-g.getOry()-(SolroVexProperties.ZTOP+SolroVexProperties.H))/DY);  
		for (int i=0; i<NX; i++){
			for (int j=0; j<NY; j++){
				// Pressure is a hydrostatic estimate at mid-cell depth at 0.1 bar per metre and is
				// converted to Pa below; salinity is scaled by 1e-6.
				double pres = (topdepth[i][j] + 0.5 * h[i][j]) *0.10;   //depth input in m, pressure in bar
				double rhowater = TnoWaterProperties.Density(pres * 1.e5, temp[i][j], salinity *1.e-6);
 				if (j==iztop) rhotop = rhowater;
 				if (j==izbase) rhobase = rhowater;
				double cwater = TnoWaterProperties.HeatCapacity(pres * 1.e5, temp[i][j], salinity *1.e-6);
				// Bulk volumetric heat capacity mixes water and rock by porosity; overc turns a
				// net heat flow into a temperature rate for a cell of thickness h and area DX*DY.
				c[i][j] = porosity[i][j]*rhowater*cwater + (1-porosity[i][j])*rhocprock;
				overc[i][j] = 1./(c[i][j]*h[i][j]*g.getDx()*g.getDy());
				ratiowaterrhocp[i][j] = rhowater*cwater/c[i][j];
			}			
		}	 
		System.out.println(" rhotop, rhobase "+rhotop+", "+rhobase);
		conduc = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ICALC_T_CONDUC));	
		conductancei = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ICALC_T_CONDUCTANCEI));
		conductancej = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.ICALC_T_CONDUCTANCEJ));
		double rockconduc = PropertyFactory.getProperty(SolroVexProperties.IROCKCONDUCTIVITY).getDefaultValue();
		double waterconduc = PropertyFactory.getProperty(SolroVexProperties.IWATERCONDUCTIVITY).getDefaultValue();
		for (int i=0; i<NX; i++){
			for (int j=0; j<NY; j++){
		 		conduc[i][j]= TnoWaterProperties.getMixedLithologyConductivity(waterconduc, rockconduc, porosity[i][j]);
			}
		}
		for (int i=0; i<NX; i++){
			for (int j=0; j<NY; j++){
			// Harmonic-mean conductance between neighbours: with equal kh it reduces to kh*DY/DX
			// in i (0.02*kh on main's grid) and kh*DX/DY in j (50*kh). On the last column or row,
			// kh2 falls back to kh1.
			double kh1 = h[i][j]*conduc[i][j];
			double dl1 = g.getDx();
			double kh2, dl2, c2;
					if(i<NX-1){
						kh2 = h[i+1][j]*conduc[i+1][j];
					}else{
						kh2 = kh1;    //insulate boundary
					}
					dl2 = g.getDx();
					c2 = 2.0*(g.getDy())*kh1*kh2/(kh1*dl1+kh2*dl2);	 
					conductancei[i][j]=c2;
					//j values
					kh1 = h[i][j]*conduc[i][j];
					dl1 = g.getDy();
					if(j<NY-1){
						kh2 = h[i][j+1]*conduc[i][j+1];
					}else{
						kh2 = kh1;    //insulate boundary
					}
					dl2 = g.getDy();
					c2 = 2.0*(g.getDx())*kh1*kh2/(kh1*dl1+kh2*dl2);	 	
					conductancej[i][j]=c2;
			}
		}			

		if(g.isUseVelocities()){
			velx = g.getVelx(); 
			vely = g.getVely();
		}
		firstpassafterprepf=true;  //model temperature is updated on first pass
	}
	/**
	 * Writes the current state temperatures into the IMODELTEMPERATURE property, locating each
	 * cell through getM3rkIndex.
	 */
	protected void updateModelledTemperature(double[] fy){
		double [][] reftemp = PropertyFactory.getValues(PropertyFactory.getProperty(SolroVexProperties.IMODELTEMPERATURE));
		for (int i=0; i<NX; i++){
			for (int j=0; j<NY; j++){
				double t = fy[g.getM3rkIndex(icomponent, i, j)];  //new update taken as reference temp
 			    reftemp[i][j] = t;
			}					
		}

	}

	public void f(double[] fy){

		if(firstpassafterprepf){
		 updateModelledTemperature(fy);
			firstpassafterprepf = false;
		}
		
	    // Rows 0 and NY-1 are never recomputed below, so their dT/dt stays zero.
	    for (int i=0; i<NX; i++){
			for (int j=0; j<NY; j++){
				temp[i][j] = 0;
			}
		}
		
		if(g.isUseVelocities()){  // calculate  //to do
			velx = g.getVelx();
			vely = g.getVely();	 
			int ncount = g.getM3rkIndex(icomponent, 0, iztop);  
			double temptop = fy[ncount];
			ncount = g.getM3rkIndex(icomponent, 0, izbase);
			double tempbase = fy[ncount];
			// With the default PERM and VISCOSITY this is 1e-12/1e-4*9.8 = 9.8e-8 per kg/m3 of
			// density difference.
			double velz = SolroVexProperties.PERM/(SolroVexProperties.VISCOSITY)*9.8*(rhobase-rhotop);  //just a test for now assuming sediments extend to base of the model
			// The column-parity assignment runs last, so in rows izbase to iztop-1 even columns
			// end with +velz and odd columns with -velz.
			for (int iz=izbase; iz<iztop; iz++){
 				for (int i=0; i<NX; i++){
 					if(iz>(izbase+iztop)*0.5){
 						vely[i][iz]=velz; 
					}else{
 						vely[i][iz]=-velz;
					}
 					if((i%2)==0){
 						vely[i][iz]=velz; 
					}else{
 						vely[i][iz]=-velz;
					}
				}
			} 
		}
		
		for (int i=0; i<NX; i++){        //takes values of fy at time t, provided on input, reads boundary conditions and creates dT/dt used as input by m3rk
			for (int j=1; j<NY-1; j++){  //missing edges 0, NY-1 must be defined to fit within bounday conditions'
				int ncount = g.getM3rkIndex(icomponent, i, j);
				double t=fy[ncount];  //centre of cell
				double tyb=0.0, tyf=0.0;
				double txb=0.0, txf=0.0;
				int ii=0;
				// A negative index means no neighbour, and the value then stays 0 unless it is
				// replaced below.
				ii=g.getM3rkIndex(icomponent, i-1, j);
				if(ii>-1) txb=fy[ii];   
				ii=g.getM3rkIndex(icomponent, i+1, j);
				if(ii>-1) txf=fy[ii];  
				ii=g.getM3rkIndex(icomponent, i, j+1);
				if(ii>-1) tyf=fy[ii];    
		        ii=g.getM3rkIndex(icomponent, i, j-1);
				if(ii>-1){
					tyb=fy[ii];  
				}else {
					// Takes the neighbour one DY deeper along TEMPGRAD, for example 0.31 warmer
					// for DY=10.
					tyb = t+TEMPGRAD*DY;
				}				 
				// Side edges mirror the inner neighbour, so at i=0 the flow becomes
				// 2*conductancei[0][j]*(txf-t).
				if(i==NX-1) txf=txb;
				if(i==0) txb=txf;
				// Rows next to the top and base see the initial temperatures of rows NY-1 and 0,
				// which holds those outer rows at fixed values.
				if(j==NY-2) tyf=initialtemperature[i][j+1];
				if(j==1) tyb=initialtemperature[i][j-1];   //multiplication here with dy*dx removed, assuming c-value
				// Net conductive heat flow into the cell, scaled by overc to a rate; at i=0 the
				// missing left conductance reuses conductancei[i][j].
				temp[i][j] = overc[i][j]*(conductancei[i][j]*(txf-t) - (i>0 ? conductancei[i-1][j] : conductancei[i][j]) * (t-txb) +
						                                         conductancej[i][j]*(tyf-t) - conductancej[i][j-1]*(t-tyb));
				if(g.isUseVelocities()) {  //upwind advection term
					if(txb<50) {int ikj=0;  ikj=2;}
					// Upwind scheme: a positive velocity uses the backward difference and a
					// negative one the forward difference. Only the water share,
					// porosity*ng*ratiowaterrhocp, of the heat is carried.
					if(velx[i][j]>0){	
						temp[i][j] -= (t-txb) *velx[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDX;}
					else{    				
						temp[i][j] -=(txf-t)*velx[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDX;}
					if(vely[i][j]>0){
						temp[i][j] -= (t-tyb) *vely[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDY; }
					else{    
						temp[i][j] -= (tyf-t) * vely[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDY;}				
				}
			}
		}
			for (int i=0; i<NX; i++){    // reset the m3rk vectors for this component
				for (int j=0; j<NY; j++){
 		   			int ncount = g.getM3rkIndex(icomponent, i, j);  
		   			M3rk m3rk = this.m3rk;
 		   			m3rk.ty[ncount] =0.0;  		   			
 		   			fy[ncount]= 0.0;
 		   		}
 		   	}
		    // Largest absolute dT/dt, used only in the progress message.
		    double maxdt = 0.0;
	   	    for (int i=0; i<NX; i++){        //copy dT/dt into the m3rk vectors
 				for (int j=0; j<NY; j++){
					if(Math.abs(temp[i][j])>maxdt) maxdt =Math.abs(temp[i][j]);
					int ncount = g.getM3rkIndex(icomponent, i, j);
 					fy[ncount] =temp[i][j];
					m3rk.ty[ncount] =fy[ncount];
				}
			}
 			// Prints only when info[4] is a positive multiple of 100 and console output is
 			// enabled.
 			if(M3rk.info[4]%100==0){  //info[] contains parameter settings for solving
				if (M3rk.info[4]>0&& RosimData.consoleOutput) {
					System.out.println(" f(TEMPERATURE)  + time "+m3rk.x/m3rk.fys+"  "+fy.length +"  "+ m3rk.getGeom().maxnodes
							+ "   max DTdt : "+maxdt );
				}
				if(Double.isNaN(m3rk.x)) System.out.println("shoould not reach this");
			}
 
		}
	
	/**
	 * These hooks are empty: this tool changes no geometry and has no finishing work.
	 */
	public void updategeom(double timepres, double dtsec){
	}
	public void updategeomm3rk(double timepres,double dtsec){
	}
	public void finfinish(){  
	}
	
   public static void main(String[] args){
    	String dir = "C:\\Users\\Public\\wees\\data\\tests\\aquifer_convection\\";

		M3rk m = new M3rk(0.001);
		Ftool1DTemperatureConvection ftool = new Ftool1DTemperatureConvection(m);
		double TEMPTOP = 10, starttime=0;
// properties need to be instantiated first
		SolroVexProperties.instantiateProperties(2);  
		SolroVexProperties.setProperties();
 		Property pmodel = PropertyFactory.getProperty(SolroVexProperties.IMODELTEMPERATURE);
		pmodel.setDefaultValue(TEMPTOP);   
		Property pinitial = PropertyFactory.getProperty(SolroVexProperties.IINITIALTEMPERATURE);
		pinitial.setDefaultValue(TEMPTOP);
		GAPropertiesTemp gp = new GAPropertiesTemp( pmodel, pinitial);
  		ModelComponentContainer mcc = new ModelComponentContainer();
 		mcc.add(gp);
 		
		int nx=200;  // grid 100 km by 8 km
		int ny=800;
		// 0.5*H gives 500 m columns.
		double dx=0.5*SolroVexProperties.H;
		double dy=10.0;  
		// A y origin of -8000 puts the grid base at 8000 m depth.
		Grid2Dregular g = new Grid2Dregular(mcc,starttime,0,-8000, nx, ny, dx, dy,100);
		PropertyFactory.updateGeometry(g);
		pmodel = PropertyFactory.getProperty(SolroVexProperties.IMODELTEMPERATURE);
		pinitial = PropertyFactory.getProperty(SolroVexProperties.IINITIALTEMPERATURE);
		Property pdepth = PropertyFactory.getProperty(SolroVexProperties.IAQUIFERDEPTH);
		double [][] modeltemp = PropertyFactory.getValues(pmodel);
		double [][] initialtemp = PropertyFactory.getValues(pinitial);
		double [][] depth = PropertyFactory.getValues(pdepth);
		for (int i=0; i<nx; i++){
			for (int j=0; j<ny; j++){
				// Depth falls as j rises: j=0 gives 8010 m and 258.31, and j=799 gives 20 m and
				// 10.62.
				depth[i][j] = ((double)(ny-j+1))*dy; 
				modeltemp[i][j] = initialtemp[i][j] = TEMPTOP + depth[i][j]*TEMPGRAD;				
 			}
		} 
		PropertyFactory.setValues(pinitial,  initialtemp);			
		PropertyFactory.setValues(pmodel,  modeltemp);
		PropertyFactory.setValues(pdepth,  depth);
		
		g.initializeValues();
 		g.initializeBC();   //gives Celltype.FIXED with values given above.
		g.setUseVelocities(true);
		g.calculateVelfromWP(1);
		m.addftool(ftool);

		Step s = new Step();
		int NYEARINSTEP = 10000;
		// Runs eleven steps with target times it*NYEARINSTEP from 0 to 500000, writing one output
		// file per step.
		for (int it =0; it<=50; it+=5){
			s.update(g,   g.timepres, it*NYEARINSTEP, it*NYEARINSTEP, ftool.id);
			m.dostepForward(s,g);
			System.out.println("TEMP at time : "+it);
			g.output(0, (it==0),dir+"temp"+it,0);
		}
	} 

}
