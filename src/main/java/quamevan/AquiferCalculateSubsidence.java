/*
 * Turns the pressure and temperature changes of a 2D aquifer model into point stress sources and
 * computes the vertical surface displacement they cause, storing it in the subsidence grid. The
 * rock parameters are property defaults read once when the class loads. The model grids are
 * fetched again on each call into shared static fields, and each call overwrites them. calculate2D
 * first merges cells into coarser blocks, writes each source to a text file, and interpolates the
 * coarse result back onto the fine grid. calculate2DOLD places one source per fine cell. Both
 * methods act only when the geometry type is 2.
 */
package quamevan;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.vecmath.Vector3d;

import selrabex.DC3D0;
import selrabex.DCCON0;

import properties.AquiferProperties;

import tno.geoenergy.data.Grid;
import tno.geoenergy.properties.PropertyFactory;

import wrapper.ObservationPoint;
import wrapper.ObservationPointData;
import wrapper.PointSource;
import wrapper.SourceFactory;
import wrapper.StressSource;

public class AquiferCalculateSubsidence {

	// the rock parameters below come from the aquifer properties; registered here when no project has done so
	static {
		if (AquiferProperties.IROCKYOUNGSMODULUS < 0)
			AquiferProperties.instantiateProperties(2);
	}

	/**
	 * E and v set the elastic parameters of the point sources; cm and ct convert a pressure change
	 * and a temperature change into a uniaxial strain.
	 */
	public static double E=PropertyFactory.getProperty(AquiferProperties.IROCKYOUNGSMODULUS).getDefaultValue();
	public static double v=PropertyFactory.getProperty(AquiferProperties.IROCKPOISSONSRATIO).getDefaultValue();
	public static double cm=PropertyFactory.getProperty(AquiferProperties.IROCKCOMPACTION).getDefaultValue();
	public static double ct=PropertyFactory.getProperty(AquiferProperties.IROCKTHERMALCOMPACTION).getDefaultValue();
	public static double [][] pres=null;
	public static double [][] tmodel=null;
	public static double [][] tinitial=null;
	public static double [][] topdepth=null;
	public static double [][] h=null;
	public static double [][] subsidence=null;
	/**
	 * Observation points are cleared at the start of each calculation and refilled in the same i,j
	 * loop order, so a running index finds the result for each node.
	 */
	public static ObservationPointData opd=new ObservationPointData();
	
	/**
	 * LOD is the number of fine cells per coarse block and must be at least 1, because it is used
	 * as an integer divisor. Example: nx=11 and LOD=4 give nx2=(10/4)+1=3 coarse nodes at fine
	 * indices 0, 4 and 8, spaced 4*dx apart. Each line of valuefile holds a source position and
	 * its area*thickness*strain.
	 */
	public static void calculate2D(double orx, double ory, double dx, double dy,int LOD,String valuefile) {
		PointSource.setStressParameters(E, v);
		int igeom=PropertyFactory.getITYPEGEOM();
		if (igeom==2) {
			pres=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE));
			tmodel=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE));
			tinitial=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE));
			topdepth=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));
			h=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));
			subsidence=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ISUBSIDENCE));
			int nx=pres.length;
			int ny=pres[0].length;
        	double dx2=dx;
        	dx2=LOD*dx;
    		int lod=LOD;
    		double dy2=dy*lod;
    		int nx2=((nx-1)/lod)+1;
    		int ny2=((ny-1)/lod)+1;
    		Grid gsubs=DC3D0.getGrid(orx, ory, dx2, dy2, nx2, ny2, "test");
    		SourceFactory.getStressSourceData().clear();
    		opd.clear();
    		boolean fillopd=opd.size()==0;fillopd=true;
    		PrintStream pos=null;
			try {
				pos=new PrintStream(new BufferedOutputStream(new FileOutputStream(valuefile)));
				int icount=0;
				for (int i=0;i<nx2;i++) {
					for (int j=0;j<ny2;j++) {
						// These bounds centre a block of lod fine cells on the coarse node. For
						// lod=4 and i=1, ceil(2)=2, so cells 2..5 are used. Cells outside the grid
						// are skipped below, so at i=0 only cells 0 and 1 count and edge nodes
						// average fewer cells.
						int ihmin=(int)Math.ceil(i*lod-0.5*lod);
						int ihmax=ihmin+lod;
						int jhmin=(int)Math.ceil(j*lod-0.5*lod);
						int jhmax=jhmin+lod;
						// upscale
						int iarea=0;
						double area=0.;
						double top=0.;
						double hh=0.;
						double unistrain=0.;
						for (int ih=ihmin;ih<ihmax;ih++) {
							for (int jh=jhmin;jh<jhmax;jh++) {
								if (ih>=0 && ih<nx && jh>=0 && jh<ny) {
									iarea++;
									area+=dx*dy;
									hh+=h[ih][jh];
									top+=topdepth[ih][jh];
									double dt=tmodel[ih][jh]-tinitial[ih][jh];
									unistrain+=cm*pres[ih][jh]+ct*dt;
								}
							}
						}
						// Depth, thickness and strain are averaged over the valid cells. The
						// source sits at mid-aquifer depth, with z negative downward. The square
						// root of the summed area gives the side of a square source of equal area.
						if (iarea>0) {
							top=top/iarea;
							hh=hh/iarea;
							unistrain=unistrain/iarea;
							Vector3d x=new Vector3d(orx+i*dx2,ory+j*dy2,-(top+0.5*hh));
							Vector3d u=new Vector3d(0.,0.,0.);
							double arearoot=Math.sqrt(area);
							// A block whose mean strain has magnitude 1e-5 or less gets no source
							// and no line in the file.
							if (Math.abs(unistrain)>1.e-5) {
								SourceFactory.createSource(StressSource.SOURCE_POINT, x, 0., 0., arearoot, arearoot, hh, u, unistrain*(2.+DCCON0.LAMBDA/DCCON0.MYU),  true);
								pos.println(x.x+" "+x.y+" "+x.z+" "+area*hh*unistrain);
							}
						}
						// Every coarse node gets a surface observation point, whether or not it
						// has a source, so opd ends up with nx2*ny2 points.
						if (fillopd) {
							Vector3d o=new Vector3d(orx+i*dx2,ory+j*dy2,0.);
							ObservationPoint op=new ObservationPoint(o);
							opd.add(op);
						}
						icount++;
					}
				}
				SourceFactory.getStressSourceData().calculateAll(opd);
				// get values for entire area
				icount=0;
				for (int i=0;i<nx2;i++) {
					for (int j=0;j<ny2;j++) {
						// The z component of the second output, multiplied by 1000, becomes the
						// coarse grid value.
						gsubs.values[i][j]=(float)(1000.*opd.get(icount).outputs[1].z);
						icount++;
					}
				}
				// Each fine cell takes its value by interpolating the coarse grid at that cell's
				// position.
				for (int i=0;i<nx;i++) {
					for (int j=0;j<ny;j++) {
						subsidence[i][j]=gsubs.getValueAtxy((float)(orx+i*dx), (float)(ory+j*dy));
					}
				}
				pos.close();
	        } catch (Exception e) {
	            System.err.println("Exception\n  "+e);
	            throw new RuntimeException(e);
	        }
		}
	}
	
	/**
	 * Places one source per fine cell with a dx by dy footprint, using positions measured from
	 * zero rather than from orx. dx2 grows by steps of dx until it reaches 100. For dx=30 this
	 * gives 120 and lod=4.
	 */
	public static void calculate2DOLD(double orx, double ory, double dx, double dy) {
		PointSource.setStressParameters(E, v);
		int igeom=PropertyFactory.getITYPEGEOM();
		if (igeom==2) {
			pres=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE));
			tmodel=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE));
			tinitial=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE));
			topdepth=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));
			h=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));
			subsidence=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ISUBSIDENCE));
			int nx=pres.length;
			int ny=pres[0].length;
        	double dx2=dx;
        	while (dx2<100.) {
        		dx2+=dx;
        	}
    		int lod=(int)(dx2/dx);
    		double dy2=dy*lod;
    		int nx2=nx*lod;
    		int ny2=ny*lod;
    		DC3D0.getGrid(orx, ory, dx2, dy2, nx2, ny2, "test");
    		SourceFactory.getStressSourceData().clear();
    		opd.clear();
    		boolean fillopd=opd.size()==0;fillopd=true;
    		int icount=0;
    		for (int i=0;i<nx;i++) {
    			for (int j=0;j<ny;j++) {
    				Vector3d x=new Vector3d(i*dx,j*dy,-(topdepth[i][j]+0.5*h[i][j]));
    				Vector3d o=new Vector3d(i*dx,j*dy,0.);
    				double dt=tmodel[i][j]-tinitial[i][j];
    				if (Math.abs(dt)>10.) dt=dt-0.0001;
    				if (Math.abs(pres[i][j])>1.) pres[i][j]=pres[i][j]*1.;
    				double unistrain=cm*pres[i][j]+ct*dt;
    				Vector3d u=new Vector3d(0.,0.,0.);
    				if (Math.abs(unistrain)>1.e-5) {
    					SourceFactory.createSource(StressSource.SOURCE_POINT, x, 0., 0., dx, dy, h[i][j], u, unistrain*(2.+DCCON0.LAMBDA/DCCON0.MYU),  true);
    				}
    				if (fillopd) {
    					ObservationPoint op=new ObservationPoint(o);
    					opd.add(op);
    				}
    				icount++;
    			}
    		}
    		// Old outputs are cleared before the sources are evaluated; results are then read back
    		// in the order the points were added.
    		opd.clearOutput();
      		SourceFactory.getStressSourceData().calculateAll(opd);
    		// get values for entire area
    		icount=0;
    		for (int i=0;i<nx;i++) {
    			for (int j=0;j<ny;j++) {
    				subsidence[i][j]=1000.*opd.get(icount).outputs[1].z;
    				icount++;
    			}
    		}
		}
	}
	
	public static void main(String args[]) {
		
	}
}
