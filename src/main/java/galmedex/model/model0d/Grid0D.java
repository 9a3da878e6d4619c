/*
 * Single-node model grid in which each component keeps one value in the inherited geotherm and
 * inigeotherm arrays, addressed through getM3rkIndex. The constructor fixes the grid at one cell,
 * sizes values and maxnodes by the component count, then fills both arrays with each component's
 * default value. initializeValues() can later overwrite them from each component's initial
 * Property. The output methods print either the current or the initial value of every node.
 */
package galmedex.model.model0d;

import galmedex.model.ModelComponentContainer;
import galmedex.model.ModelGrid;
import galmedex.model.ModelRealisation;

import logging.Logger;

import tno.geoenergy.properties.Property;

public class Grid0D extends ModelGrid{
	
	protected double[][] values = null;

	private static Logger logger = Logger.getLogger(Grid0D.class.getName());
	
	/**
	 * With nx fixed at 1, maxnodes equals the component count, and values holds one slot per
	 * component.
	 */
	public Grid0D(ModelComponentContainer gp, double starttime){
		super(gp, starttime);
		
		orx=0;
		nx=1;
		if(nx>ModelRealisation.MAXNODES){
			logger.error("nx > "+ModelRealisation.MAXNODES);
		}else{
		ny=1;
		nz=1;
		values = new double[gp.getNcomponents()][nx];
		maxnodes=gp.getNcomponents()*nx;
		}
		initializeValuesConstant();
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
	 * Positions are offset by one, so with nx of 1, component 2 at node 0 maps to 3, and slot 0 of
	 * the arrays is never reached through this method.
	 */
	public int getM3rkIndex(int component, int i){
		return component*nx+i+1;
	}
	public void output(int istart, int iend){
		for(int i=istart;i<iend;i++){
			System.out.print(" "+values[0][i]);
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
			System.out.println(v);
	    }
		
	
	}
}
