package galmedex.model.model1d;

import galmedex.model.CellBC;
import galmedex.model.ModelBC;
import galmedex.model.ModelComponent;
import galmedex.model.ModelComponentContainer;
import galmedex.model.ModelGrid;
import galmedex.model.ModelRealisation;
import galmedex.model.WellPerforation;

import logging.Logger;

import tno.geoenergy.data.Grid;
import tno.geoenergy.properties.Property;

import elvinor.Elvinor;

public class Grid1D extends ModelGrid {

	
	
	protected double[][] values = null;
	
	public double[] r = null; //the "radius" of the cells
	
	protected double[] oldtemp =null;
	

	//whether to set the velocity explicitly as a value or to use an "Elvinor model"
	protected boolean useVelocities = false;
	
	
	public boolean isUseVelocities() {
		return useVelocities;
	}
	public void setUseVelocities(boolean useVelocities) {
		this.useVelocities = useVelocities;
	}

	private double[] velx = null;

	private Elvinor[] elvinor =  null;

	private static Logger logger = Logger.getLogger(Grid1D.class.getName());

	//initialize the grid in radial coordinates
	//the cell spacing grows by a factor incradius from cell to cell, capped at incmax
	public Grid1D(ModelComponentContainer gp, double starttime, int nxgrid, double startradius, double startstep, double incradius, double incmax){
		super(gp, starttime);
		
		orx=0;
		// If nxgrid exceeds the limit, nx, r and values stay unset, but the elvinor array below is
		// still sized by nxgrid.
		if(nxgrid>ModelRealisation.MAXNODES){
			logger.error("nx > "+ModelRealisation.MAXNODES);
		}else{
		nx = nxgrid;
		ny=1;
		nz=1;
		values = new double[gp.getNcomponents()][nxgrid];
		r=new double[nxgrid];

		// Example: startradius 0.1, startstep 1, incradius 2, incmax 5 gives r = 0.1, 2.1, 6.1,
		// 11.1, where the fourth step of 8 is capped at 5. The first step is already
		// incradius*startstep.
		for(int i=0;i<nx;i++){
			if(i==0){
				r[i]=startradius;

			}else{
				r[i]=r[i-1]+Math.min(incmax, (Math.pow(incradius,i)*startstep));
			}
		}			
		maxnodes=gp.getNcomponents()*nx;
		}
		if(elvinor==null) {
			
			elvinor = new Elvinor[nxgrid];
		}
		// Each cell gets its own Elvinor state, indexed like r.
		for(int i=0;i<nxgrid;i++){
			
			elvinor[i]=new Elvinor();
		}
		initializeValuesConstant();
	}
	
	//calculate the velocity field from the well perforations that are available
	
	public void calculateVelfromWP(int mode){
		
		//this method uses the velocities from a well to calculate the velocity field
		//around the well (used for integrating the convective terms).
		
		int nx = getNx();
		
		// A fresh zeroed array is made on each call, so any mode other than 0 leaves every
		// velocity at zero.
		double[] vel = new double[nx];

		if(mode==0) {			
			calculateVelAnalytical(vel);
		}

		velx=vel;
		
	}


	/**
	 * Adds the x component of every perforation's streamline velocity at the cell radius, so vel
	 * must start at zero.
	 */
	private void calculateVelAnalytical(double[] vel) {
		for(int i=0;i<nx;i++) {
			for(int iw=0;iw<getWpContainer().size();iw++) {
				WellPerforation wp = getWpContainer().getWellPerforation(iw);
				double xx = getX(i);
				//no depth information in 1D, z is taken as fixed
				double z =0;				
				double[] val= wp.getStreamlineVelocity(xx,z);
				vel[i]+=val[0];
				
			}			
		}
		
	}


	private double getX(int i) {
		return r[i];
	}


	public CellBC[] getBC(ModelComponent mc){
		// Cells without a boundary condition stay null. This local r hides the radius field.
		CellBC[] r = new CellBC[nx];
		for(int i=0;i<mc.getBcContainer().size();i++){
			ModelBC mbc = mc.getBcContainer().getModelBoundaryCondition(i);
			//a model boundary can add a value of multiple cells (linesource) or split
			//the value over two cells (pointsource)
			mbc.convert1CellBC(r);
		}
		return r;
	}
	
	public void initializeBC(){
		for(int i=0;i<getGpContainer().size();i++){
			CellBC cellBC[] = getBC(getGpContainer().getModelComponent(i));
			initializeBCValues(i,cellBC);
		}
	}
	/**
	 * cellBC needs at least nx entries. When a cell has both type 0 and type 8, type 8 is written
	 * last and wins, and its value is computed from this grid.
	 */
	public void initializeBCValues(int component, CellBC[] cellBC){
		for(int i=0;i<getNx();i++){
			CellBC cbc = cellBC[i];

			//type 0: fixed cell value
			if(cbc!=null && cbc.getTypes()[0]!=null){

				ModelBC mbc = cbc.getTypes()[0];
				System.out.println("applying boundary WEll CELL VALUE "+mbc.getValue());
				geotherm[getM3rkIndex(component,i)] = mbc.getValue();
				inigeotherm[getM3rkIndex(component,i)] = mbc.getValue();		
			}

			//type 8: well pressure
			if(cbc!=null && cbc.getTypes()[8]!=null){


				ModelBC mbc = cbc.getTypes()[8];
				System.out.println("applying boundary WEll pressure "+mbc.getValue());
				System.out.println("applying boundary CELL pressure (taking half or updated value) "+mbc.getPresfromQValue(this));
				geotherm[getM3rkIndex(component,i)] = mbc.getPresfromQValue(this);
				inigeotherm[getM3rkIndex(component,i)] = mbc.getPresfromQValue(this);

			}

		}
	}


	public void initializeValuesConstant(){
		for(int i=0;i<getGpContainer().size();i++){
			initializeValues(i,getGpContainer().getModelComponent(i).getDefaultvalue());
		}
	}

	public void initializeValues(){
		for(int i=0;i<getGpContainer().size();i++){
			initializeValues(i,getGpContainer().getModelComponent(i).getInitialvalues());
		}
	}
	
	protected void initializeValues(int component, double value){
		for(int i=0;i<getNx();i++){			
		    geotherm[getM3rkIndex(component,i)] = value;
		    inigeotherm[getM3rkIndex(component,i)] = value;
		}
	}
	protected void initializeValues(int component, Property p){
		for(int i=0;i<getNx();i++){			
		    geotherm[getM3rkIndex(component,i)] = p.getValue(i,0,0);
		    inigeotherm[getM3rkIndex(component,i)] = p.getValue(i,0,0);
		}
	}
	
	// Return the radius grid
	public double[] getR() {
		return r;
	}

	// Set the radius grid
	public void setR(double[] r) {
		this.r = r;
	}
	
	public int getNx(){
		return nx;
	}
	public double getOrx(){
		return orx;
	}
	public double[][] getValues(){
		return values;
	}
	
	/**
	 * The layout is component-major with slot 0 skipped: nx = 50, component 1, cell 3 gives 54.
	 */
	public int getM3rkIndex(int component, int i){
		return (component)*(nx)+i+1;
	}
	public void output(int istart, int iend){
		for(int i=istart;i<iend;i++){
			System.out.print(" "+values[0][i]);
		}
		System.out.println();
		
	}
	public void outputRadius(int istart, int iend){
		for(int i=istart;i<iend;i++){
			System.out.print(" "+r[i]);
		}
		System.out.println();
		
	}
	public void output(int component, boolean initial, String label){
		System.out.println("printing output values at time " + label);
		System.out.println("x, T");
		
		for(int i=0;i<nx;i++){
			float v = (float)0;
			
			if(initial){
				v =  (float)inigeotherm[getM3rkIndex(component,i)];;
			}else{
				v =  (float)geotherm[getM3rkIndex(component,i)];
			}
			System.out.println(""+r[i]+" "+v);
		
	    }
		
	
	}
	public double[] getVelx() {
		return velx;
	}
	
	/**
	 * Only component 0 is used. theta is its default value minus the current cell value, so a
	 * default of 80 and a cell value of 60 give theta 20.
	 */
	public void updatePQ(double newtime) {
		
		double newtheta=0;
		for(int i=0;i<nx;i++) {
			//take the temperature at the centre of the cell as representative for the temperature of that cell
			newtheta=getGpContainer().getModelComponent(0).getDefaultvalue()-geotherm[getM3rkIndex(0,i)];
			elvinor[i].updatePcQc(newtime,newtheta);
		}
	}
	
	public void outputElvinorTemperature(int inode, int nz, double dz){
		
		System.out.println("temperature profile for node :"+inode);
		System.out.println("z[m]  temp[C] ");
		double step = dz;
		
		
				// This profile starts from the initial cell value, not the component default, and
				// depth i is printed as i*dz.
				double[] temp = elvinor[inode].getTemperature(inigeotherm[getM3rkIndex(0,inode)], nz,step);
		
			for(int i=0;i<nz;i++){		
				System.out.println(""+(i*step)+" "+temp[i]);
			}
	}

	
	/**
	 * nx is the parameter, not the field. It bounds the search and must not exceed r.length.
	 */
	public float[] getElvinorTemperature(double rtarget, int nx, int nz, double dz) {

		int ioff=0;
		//find the cell whose radius interval contains rtarget
		while(ioff<nx-1 && r[ioff+1]<rtarget) {
			ioff++;			
		}
		// Reaching the last cell means rtarget lies beyond r[nx-1]. The profile then falls back to
		// the component 0 default at every depth.
		if(ioff==nx-1) {
			logger.error("serious error in determining the offset ");
			System.out.println("rtarget "+rtarget);
			float[] temperature = new float[nz];
			for(int i=0;i<nz;i++){				
				temperature[i] = (float)getGpContainer().getModelComponent(0).getDefaultvalue();				
			}
			
			return temperature;
		}
		// w is clamped at 0 for targets inside r[0] and cannot exceed 1. Example: r = 1 and 3 with
		// rtarget 2.5 gives ioff 0 and w 0.75, so the result is 0.25*t1 + 0.75*t2.
		double w = Math.max(0,((rtarget-r[ioff])/(r[ioff+1]-r[ioff])));
		System.out.println("ioffset for rtarget "+rtarget+" "+ioff+" "+w);
		double inittemp = getGpContainer().getModelComponent(0).getDefaultvalue();
		
		double[] t1 = elvinor[ioff].getTemperature(inittemp, nz, dz);
		double[] t2 = elvinor[ioff+1].getTemperature(inittemp, nz, dz);
		float[] temperature = new float[nz];
		for(int i=0;i<nz;i++){				
			temperature[i] = (float)(t1[i]*(1-w)+t2[i]*w);				
		}
		
		return temperature;
		
		
	}
	public void getTemperature(Grid g){
		// Each column of g at x = originx + i*dx is treated as a radius. g.ny depths spaced g.dy
		// fill g.values[i], and this grid's nx is passed as the search bound.
		for(int i=0;i<g.nx;i++) {
			g.values[i] = getElvinorTemperature(g.originx+i*g.dx, nx, g.ny, g.dy); 
		}
	}
	//store the old temperature, the difference thus assumed with a later temperature gives difference
	//necessary in updating convective terms
	public void storeOldTemp() {
		// The array is allocated once and holds component 0 only, so the nx at the first call
		// fixes its length.
		if(oldtemp==null)
			oldtemp = new double[nx];
		for(int i=0;i<nx;i++) {
			oldtemp[i] = geotherm[getM3rkIndex(0,i)];
		}		
	}
}
