/*
 * Holds a property on the nx by ny model cells. The cells are filled either from a constant
 * default or, when usegrid is set, by sampling an input SmartGrid at orx+i*dx, ory+j*dy. The input
 * can come from an Eclipse grid or a GRDECL layer, can be combined linearly with another property,
 * or can have its negative values replaced. initialize or initialize2 must run after the geometry
 * and input are set, because they allocate the array that the getters and setters use.
 */
package tno.geoenergy.properties;

import java.io.File;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.gui.ProgressTracker;

public class Grid2DProperty extends Property{

	SmartGrid input=null;
	boolean usegrid=false;

	double values[][]=null;
	int nx,ny;
	double orx,ory;
	double dx,dy;
	BaseModelGrid geometry=null;

	
	
	public Grid2DProperty(String name,
			String units,
			BaseModelGrid g,
			double defaultValue,
			double unknown,boolean save) {
		super(name,units,g,defaultValue,save);
		this.unknown=unknown;
	}
	
	public Grid2DProperty(double defaultValue) {
		this.defaultvalue=defaultValue;
	}
	
	public Grid2DProperty copy() {
		// Only the default, the usegrid flag and a deep copy of the input grid are carried over.
		// The cell values and unknown are not copied.
		Grid2DProperty newProperty = new Grid2DProperty(this.defaultvalue);
		newProperty.usegrid = this.usegrid;
		if (this.usegrid) {
			newProperty.input = this.getCopySmartGrid();			
		}
		return newProperty;
	}
	
	@Override
	public int getGeomType() {	
		return PropertyFactory.IGRID2D;
	}

	public void copyValuesFrom(Property p){
		// Reads p through getValue(i,j,0), so p must cover nx by ny cells, and this array must
		// already exist.
		defaultvalue=p.defaultvalue;
		for (int i=0;i<nx;i++){
			for (int j=0;j<ny;j++){
				this.getValues()[i][j]=p.getValue(i,j,0);
			}
		}
	}
	
	/**
	 * Computes a*this + b*other in place, where each side is either a grid or a constant. When
	 * only otherp has a grid, this property switches to a copy of that grid, so the result is a
	 * grid.
	 */
	public void setGridValuesToAtimesThisPropPlusBtimesOtherProp(float a, float b, Grid2DProperty otherp) {
		if (usegrid) {
			Grid grid = this.input.m_Grid;
			if (otherp.usegrid) {
				Grid otherGrid = otherp.input.m_Grid;
				// The other grid is sampled at this grid's node coordinates, so the two grids need
				// not share origin or spacing.
				for (int i=0; i<grid.nx; i++) {
					float x = grid.getx(i);
					for (int j=0; j<grid.ny; j++) {
						float y = grid.gety(j);
						grid.values[i][j] = a * grid.values[i][j] + b * otherGrid.getValueAtxy(x, y);
					} 
				}
			} else {
				for (int i=0; i<grid.nx; i++) {
					for (int j=0; j<grid.ny; j++) {
						grid.values[i][j] =	a * grid.values[i][j] + b * (float) otherp.defaultvalue;
					}
				}
			}
			
		} else {
			if (otherp.usegrid) {
				Grid otherGrid = otherp.input.m_Grid;
				this.usegrid = true;
				this.input = otherp.getCopySmartGrid();
				Grid grid = this.input.m_Grid;
				for (int i=0; i<grid.nx; i++) {
					float x = grid.getx(i);
					for (int j=0; j<grid.ny; j++) {
						float y = grid.gety(j);
						grid.values[i][j] = a * (float) this.defaultvalue + b * otherGrid.getValueAtxy(x, y);
					} 
				}
				
			} else {
				// When both sides are constants, a=0.5, b=2 and defaults 4 and 1 give 0.5*4+2*1=4.
				this.defaultvalue = a * this.defaultvalue + b * otherp.defaultvalue;
			}
		}
		
	}
	
	/**
	 * Returns true if any value was negative. A negative grid value becomes the grid's own
	 * unknown, and a negative constant becomes this property's unknown.
	 */
	public boolean removeNegativeGridValues(boolean setToZero) {
		boolean negativeValueRemoved = false;
		if (usegrid) {
			// store possible negative grid values as zero or unknownValue
			Grid grid = this.input.m_Grid;
			for (int i=0; i<grid.nx; i++) {				
				for (int j=0; j<grid.ny; j++) {
					if (grid.values[i][j] < 0f) {
						if (setToZero) grid.values[i][j] = 0f;						
						else grid.values[i][j] = grid.unknown;
						negativeValueRemoved = true;
					}
				}
			}
		} else {
			if (defaultvalue < 0) {
				if (setToZero) defaultvalue = 0;
				else defaultvalue = unknown;
				negativeValueRemoved = true;
			}
		}
		return negativeValueRemoved;
	}
			
	
	public void initialize() {
		geometry=geom;
		if (geometry!=null) {
			nx=geometry.getNx();
			ny=geometry.getNy();
			orx=geometry.getOrx();
			ory=geometry.getOry();
			dx=geometry.getDx();
			dy=geometry.getDy();
			this.values=new double [nx] [ny];
			// Points that the input reports as undefined get unknown.
			if (usegrid&&input!=null){
				for (int i=0;i<nx;i++) {
					for (int j=0;j<ny;j++) {
						float f=input.m_Grid.getValueAtxy((float) (orx+i*dx), (float) (ory+j*dy));
						if (input.m_Grid.defined(f)) {
							this.values[i][j]=f;
						}else{
							this.values[i][j]=unknown;
						}
					}
				}
			}else{
				setValue(defaultvalue);
			}
		}
	}

	/**
	 * Works like initialize, but first sets unknown to 0, so undefined points become 0. It also
	 * calls setUnknownCellsAllowed(3) on the input before sampling.
	 */
	public void initialize2() {
		this.unknown=0;
		if (input!=null){
			input.m_Grid.setUnknownCellsAllowed(3);
		}
		geometry=geom;
		if (geometry!=null) {
			nx=geometry.getNx();
			ny=geometry.getNy();
			orx=geometry.getOrx();
			ory=geometry.getOry();
			dx=geometry.getDx();
			dy=geometry.getDy();
			this.values=new double [nx] [ny];
			if (usegrid&&input!=null){
				for (int i=0;i<nx;i++) {
					for (int j=0;j<ny;j++) {
						float f=input.m_Grid.getValueAtxy((float) (orx+i*dx), (float) (ory+j*dy));
						if (input.m_Grid.defined(f)) {
							this.values[i][j]=f;
						}else{
							this.values[i][j]=unknown;
						}
					}
				}
			}
			else{
				setValue(defaultvalue);
			}
		}
	}
	
	
	public double[][] getValues() {
		return values;
	}

	public void setValues(double[][] values) {
		this.values = values;
	}


	public void setValue(double value) {
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				values[i][j]=value;
			}
		}
	}

	public void setValue(int ii,int jj,int kk,double value) {
		values[ii][jj]=value;
	}

	@Override
	public double getValue(int i,int j,int k){				
		return values[i][j];

	}

	public double getValue(double x,double y,double z){				
		// x and y are truncated and clamped separately. For example, ory=0 and dy=20 give j=2 for
		// y=45.
		int i=(int) ((x-orx)/dx);
		i=Math.max(0, Math.min(i,nx-1));

		int j=(int) ((y-ory)/dy);
		j=Math.max(0, Math.min(j,ny-1));
		return values[i][j];

	}
	/**
	 * Requires a non-null input. The values array and the geometry are deep-copied, and
	 * grid.values and m_Grid.values share the new array.
	 */
	public SmartGrid getCopySmartGrid(){
		SmartGrid grid=new SmartGrid();
		grid.m_Grid.values=new float[input.m_Grid.nx][input.m_Grid.ny];
		grid.m_Grid.originx=input.m_Grid.originx;
		grid.m_Grid.originy=input.m_Grid.originy;
		grid.m_Grid.dx=input.m_Grid.dx;
		grid.m_Grid.dy=input.m_Grid.dy;
		grid.m_Grid.nx=input.m_Grid.nx;
		grid.m_Grid.ny=input.m_Grid.ny;
		for (int i=0;i<grid.m_Grid.nx;i++) {
			for (int j=0;j<grid.m_Grid.ny;j++) {
				if (input.m_Grid.values!=null) {
					grid.m_Grid.values[i][j]=input.m_Grid.values[i][j];
				}
			}
		}
		grid.values=grid.m_Grid.values;
		return grid;
	}
	
	
	/**
	 * Layer k along the K direction of the named Eclipse property becomes the input. initialize
	 * must still run to sample it into the cells.
	 */
	public void setInputFromEclgrid(EclipseGrid eclipseGrid,String propertyName,int k) {
		this.setUsegrid(true);
		SmartVoxet inputvoxet=
			new SmartVoxet(eclipseGrid,propertyName,"none",false);
		Grid g=inputvoxet.getVoxet().getGrid("default",Voxet.KDIR,k);
		this.input=new SmartGrid(g);
	}
	
	public void setInputFromGrdeclFile(String grdeclFilePath,int k){
		this.setUsegrid(true);
		SmartVoxet inputvoxet=
			new SmartVoxet(grdeclFilePath,new File(grdeclFilePath).getName(),false);
		Grid g=inputvoxet.getVoxet().getGrid("default",Voxet.KDIR,k);
		this.input=new SmartGrid(g);
		}
	
	/**
	 * Exports the computed cell values, not the input grid, as a float SmartGrid on the model
	 * geometry. The SmartGrid and its m_Grid get the same origin, spacing, array and unknown.
	 */
	public SmartGrid getGridValues() {
		SmartGrid grid=new SmartGrid();
		grid.values=new float[nx][ny];
		grid.originx=(float) orx;
		grid.originy=(float) ory;
		grid.dx=(float) dx;
		grid.dy=(float) dy;
		grid.nx=nx;
		grid.ny=ny;
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				if (values!=null) {
					grid.values[i][j]=(float)values[i][j];
				}
			}
		}
		grid.m_Grid.originx=grid.originx;
		grid.m_Grid.originy=grid.originy;
		grid.m_Grid.dx=grid.dx;
		grid.m_Grid.dy=grid.dy;
		grid.m_Grid.nx=grid.nx;
		grid.m_Grid.ny=grid.ny;
		grid.m_Grid.values=grid.values;
		grid.m_Grid.unknown=(float)unknown;
		grid.unknown=grid.m_Grid.unknown;
		return grid;
	}
	/**
	 * @return the input
	 */
	public SmartGrid getInput() {
		return input;
	}
	
	/**
	 * Without a grid this returns the constant default. With a grid it samples the input directly
	 * instead of the cached cell values.
	 */
	public double getGridValue(float x,float y) {
		if(!usegrid)  return defaultvalue;
		return getInput().getAsGrid().getValueAtxy(x,y);
	}
	
	/**
	 * @param input the input to set
	 */
	public void setInput(SmartGrid input) {
		this.input = input;
	}

	/**
	 * @return the usegrid
	 */
	public boolean isUsegrid() {
		return usegrid;
	}

	/**
	 * @param usegrid the usegrid to set
	 */
	public void setUsegrid(boolean usegrid) {
		this.usegrid = usegrid;
	}

	/**
	 * Only logs an error when usegrid is set but no input was loaded. It neither throws nor clears
	 * usegrid.
	 */
	public void checkSmartGrid(ProgressTracker progressTracker) throws Exception{
		if (this.usegrid&&this.input==null){
			progressTracker.setLogError("The following grid file could not be read: "+this.getName());		
			
		} 	
	}

}
