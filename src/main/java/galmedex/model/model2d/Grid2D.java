/*
 * Regular two-dimensional model grid of nx by ny cells per component, storing current and initial
 * values in the inherited flat geotherm and inigeotherm arrays at positions given by getM3rkIndex.
 * The constructor records origin and size but fills no values. initializeValues writes a constant
 * or a Property per component, and initializeBCValues then overwrites cells that carry boundary
 * conditions. getValues(component, v) reads one component back as a 2D array, and velx, vely and
 * useVelocities hold the advection velocity field.
 */
package galmedex.model.model2d;

import galmedex.model.CellBC;
import galmedex.model.ModelBC;
import galmedex.model.ModelComponentContainer;
import galmedex.model.ModelGrid;
import galmedex.model.ModelRealisation;

import logging.Logger;

import tno.geoenergy.properties.Property;

public class Grid2D extends ModelGrid {


	protected double[][][] values = null;

	protected double[][] velx = null;	
	protected double[][] vely = null;		
	protected double[][]    viscoratio = null;



	//whether to use velocities in advection
	protected boolean useVelocities = false;

	private static Logger logger = Logger.getLogger(Grid2Dregular.class.getName());


	public double[][][] getValues(){
		return values;
	}

	public double[][] getVelx() {
		return velx;
	}

	public void setVelx(double[][] velx) {
		this.velx = velx;
	}

	public double[][] getVely() {
		return vely;
	}

	public void setVely(double[][] vely) {
		this.vely = vely;
	}

	public boolean isUseVelocities() {
		return useVelocities;
	}
	public void setUseVelocities(boolean useVelocities) {
		this.useVelocities = useVelocities;
	}


	public Grid2D(ModelComponentContainer gp, 
			double starttime,
			double orx, double ory,
			int nx, int ny
	){
		super(gp, starttime);

		// When the node limit is exceeded only the error is logged: orx, ory, nx and ny are not
		// set and values stays null, while maxnodes below is still computed from the requested
		// sizes.
		if(nx*ny>ModelRealisation.MAXNODES){
			logger.error("nx*ny > "+ModelRealisation.MAXNODES);
		}else{

			this.orx=orx;
			this.ory=ory;
			this.nx=nx;
			this.ny=ny;

			values = new double[gp.getNcomponents()][nx][ny];

		}
		
		maxnodes=gp.getNcomponents()*nx*ny;
	}

	


	
	
	

	//returns the values of one component of the multi component setting
	//a new array is only allocated when v is null
	public double[][] getValues(int component, double[][] v){
		// A caller-supplied v is filled in place and must be at least nx by ny.
		if(v==null){
			v = new double[getNx()][getNy()];
		}
		for(int i=0;i<getNx();i++){
			for(int j=0;j<getNy();j++){
				v[i][j] = geotherm[getM3rkIndex(component,i,j)];				
			}
		}
		return v;
	}


	protected void initializeValues(int component, double value){
		for(int i=0;i<getNx();i++){
			for(int j=0;j<getNy();j++){
				geotherm[getM3rkIndex(component,i,j)] = value;
				inigeotherm[getM3rkIndex(component,i,j)] = value;
			}
		}
	}
	protected void initializeValues(int component, Property p){
		for(int i=0;i<getNx();i++){
			for(int j=0;j<getNy();j++){
				geotherm[getM3rkIndex(component,i,j)] = p.getValue(i,j,0);
				inigeotherm[getM3rkIndex(component,i,j)] = p.getValue(i,j,0);
			}
		}
	}

	/**
	 * cellBC must cover nx by ny and null cells are skipped. When a cell carries both types, the
	 * type 8 pressure, applied second, overwrites the type 0 value.
	 */
	public void initializeBCValues(int component, CellBC[][] cellBC){

		for(int i=0;i<getNx();i++){
			for(int j=0;j<getNy();j++){
				CellBC cbc = cellBC[i][j];					

				//type 0: fixed cell value
				if(cbc!=null && cbc.getTypes()[0]!=null){

					ModelBC mbc = cbc.getTypes()[0];
					System.out.println("applying boundary WEll CELL VALUE "+mbc.getValue());
					geotherm[getM3rkIndex(component,i,j)] = mbc.getValue();
					inigeotherm[getM3rkIndex(component,i,j)] = mbc.getValue();		
				}

				//type 8: well pressure
				if(cbc!=null && cbc.getTypes()[8]!=null){

					ModelBC mbc = cbc.getTypes()[8];
					System.out.println("applying boundary WEll pressure "+mbc.getValue());
					System.out.println("applying boundary CELL pressure (taking half or updated value) "+mbc.getPresfromQValue(this));
					geotherm[getM3rkIndex(component,i,j)] = mbc.getPresfromQValue(this);
					inigeotherm[getM3rkIndex(component,i,j)] = mbc.getPresfromQValue(this);

				}

			}
		}
	}


	/**
	 * Component-major, then row-major order with a one-based offset: for nx 3 and ny 4, component
	 * 1 at i 2, j 3 gives 12+8+3+1 = 24.
	 */
	public int getM3rkIndex(int component, int i, int j){
		return (component)*(nx*ny)+i*(ny)+j+1;
	}


}
