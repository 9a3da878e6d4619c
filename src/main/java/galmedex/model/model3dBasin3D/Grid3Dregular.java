/*
 * Adds regular spacing to Grid3D: constant dx and dy laterally, and per-layer thicknesses dz from
 * which layer-top depths z and averaged spacings dzz are precomputed. Boundary conditions are
 * gathered per component into a [k][i][j] CellBC array by getBC, then applied through
 * Grid3D.initializeBCValues. For output, each getGridValues variant fills a 2D SmartGrid from a
 * mask, a 2D array, or one k-layer of a node array, and marks inactive cells with a fixed unknown
 * value. The output methods then write one file per call, or one file per layer, in the format
 * chosen by index.
 */
package galmedex.model.model3dBasin3D;

import galmedex.model.CellBC;
import galmedex.model.ModelBC;
import galmedex.model.ModelComponent;
import galmedex.model.ModelComponentContainer;

import logging.Logger;

import tno.geoenergy.data.SmartGrid;

public class Grid3Dregular extends Grid3D {

    /**
     * Format codes are positions in GRIDEXTENSION and GRIDDATAFORMAT, so the two arrays must stay
     * in the same order; a code outside 0..4 throws on the array lookup.
     */
    public static final int SURFER=0;
    public static final int ARCINFO=1;
    public static final int ZYCOR=2;
    public static final int GMT=3;
    public static final int CSV=4;
    public static final String[] GRIDEXTENSION={".grd",".asc",".dat",".gmt",".csv"};
    public static final String[] GRIDDATAFORMAT={"SURFER","ARC","ZYCOR","GMT","CSV"};

    double dx=0.0;
    double dy=0.0;
    /**
     * Thickness per layer; the constructor reads only dz[0..nz-2], while getZ reads up to dz[ik].
     */
    double[] dz=null;
    /**
     * Average of the two thicknesses meeting at each layer top; the last element stays 0.
     */
    double[] dzz=null;
    /**
     * Depth of each layer top measured from 0, without orz.
     */
    double[] z=null;

    private static Logger logger = Logger.getLogger(Grid3Dregular.class.getName());



    public Grid3Dregular(ModelComponentContainer gp,  double starttime,double orx,double ory,double orz,int nx,int ny,int nz,double dx,double dy,double[] dz,boolean[][] active) {
        super(gp,starttime, orx, ory,orz, nx, ny, nz,active);
        this.dx=dx;
        this.dy=dy;
        this.dz=dz;
        z=new double[nz];
        dzz=new double[nz];
        z[0]=0.0;
        // Example with dz={10,20,30} and nz=3: z becomes {0,10,30} and dzz becomes {5,15,0},
        // because dzz[0] is half of dz[0] and dzz[1] is the mean of dz[0] and dz[1].
        for (int i=0;i<nz-1;i++) {
            z[i+1]=z[i]+dz[i];
            if (i>0) dzz[i]=0.5*(dz[i]+dz[i-1]);else dzz[i]=0.5*dz[i];
        }
    }

    public void initializeBC()  {
        // Container position i is used as the component index, so it must match the order the
        // Grid3D constructor used for indexYstart.
        for (int i=0;i<getGpContainer().size();i++) {
            CellBC[][][] cellBC=getBC(getGpContainer().getModelComponent(i));
            initializeBCValues(i,cellBC);
        }
    }

    /**
     * Writes a caller-supplied 2D field, masked by active; file name is fname plus the extension
     * for the chosen format.
     */
    public void output(boolean[][] active,double[][] values,String fname,int format) {

        String ffname = fname;
        SmartGrid grid = getGridValues(active,values);
        grid.m_Grid.setFileName(ffname + GRIDEXTENSION[format]);
        grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
        try {
            grid.m_Grid.write();
        } catch (Exception e) {
            throw new RuntimeException("Writing grid " + ffname + GRIDEXTENSION[format] + " failed", e);
        }
    }

    public  void output(boolean[][] active,String fname,int format)  {

        String ffname = fname;
        SmartGrid grid = getGridValues(active);
        grid.m_Grid.setFileName(ffname + GRIDEXTENSION[format]);
        grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
        try {
            grid.m_Grid.write();
        } catch (Exception e) {
            throw new RuntimeException("Writing grid " + ffname + GRIDEXTENSION[format] + " failed", e);
        }
    }

    public SmartGrid getGridValues(boolean[][] active)  {
        SmartGrid grid=new SmartGrid();
        // Marker written into inactive cells and handed to m_Grid as its unknown value.
        float unknown=(float) 123456.0;
        grid.values=new float[nx][ny];
        grid.originx=(float) orx;
        grid.originy=(float) ory;
        grid.dx=(float) dx;
        grid.dy=(float) dy;
        grid.nx=nx;
        grid.ny=ny;
        for (int i=0;i<nx;i++) {
            for (int j=0;j<ny;j++) {
                // Active cells get 1.0, so the written grid is the activity mask itself.
                if (active[i][j]==true) {
                    grid.values[i][j]=1.0f;
                } else {
                    grid.values[i][j]=unknown;
                }
            }
        }
        // write() is called on m_Grid, so every field set on the outer SmartGrid is copied across
        // here.
        grid.m_Grid.originx=grid.originx;
        grid.m_Grid.originy=grid.originy;
        grid.m_Grid.dx=grid.dx;
        grid.m_Grid.dy=grid.dy;
        grid.m_Grid.nx=grid.nx;
        grid.m_Grid.ny=grid.ny;
        grid.m_Grid.values=grid.values;
        grid.m_Grid.unknown=unknown;
        return grid;
    }

    private SmartGrid getGridValues(boolean[][] active,double[][] values)  {
        SmartGrid grid=new SmartGrid();
        float unknown=(float) 123456.0;
        grid.values=new float[nx][ny];
        grid.originx=(float) orx;
        grid.originy=(float) ory;
        grid.dx=(float) dx;
        grid.dy=(float) dy;
        grid.nx=nx;
        grid.ny=ny;
        for (int i=0;i<nx;i++) {
            for (int j=0;j<ny;j++) {
                if (active[i][j]==true) {
                    grid.values[i][j]=(float)values[i][j];
                } else {
                    grid.values[i][j]=unknown;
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
        grid.m_Grid.unknown=unknown;
        return grid;
    }

    /**
     * Exports layer k of one component, from the initial field when initial is true and from the
     * current geotherm otherwise.
     */
    public SmartGrid getGridValues(boolean initial,int component,int k)  {
        SmartGrid grid=new SmartGrid();
        float unknown=(float) 123456.0;
        grid.values=new float[nx][ny];
        grid.originx=(float) orx;
        grid.originy=(float) ory;
        grid.dx=(float) dx;
        grid.dy=(float) dy;
        grid.nx=nx;
        grid.ny=ny;
        for (int i=0;i<nx;i++) {
            for (int j=0;j<ny;j++) {
                if (getM3rkIndex(component,i,j,k)>0) {
                    if (initial) {
                        grid.values[i][j]=(float)inigeotherm[getM3rkIndex(component,i,j,k)];
                    } else {
                        grid.values[i][j]=(float)geotherm[getM3rkIndex(component,i,j,k)];
                    }
                } else {
                    grid.values[i][j]=unknown;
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
        grid.m_Grid.unknown=unknown;
        return grid;
    }

    /**
     * Change since initialization for layer k; each value is cast to float before subtracting.
     */
    public SmartGrid getGridValuesTempDif(int component,int k)  {
        SmartGrid grid=new SmartGrid();
        float unknown=(float) 123456.0;
        grid.values=new float[nx][ny];
        grid.originx=(float) orx;
        grid.originy=(float) ory;
        grid.dx=(float) dx;
        grid.dy=(float) dy;
        grid.nx=nx;
        grid.ny=ny;
        for (int i=0;i<nx;i++) {
            for (int j=0;j<ny;j++) {
                if (getM3rkIndex(component,i,j,k)>0) {
                    grid.values[i][j]=(float)geotherm[getM3rkIndex(component,i,j,k)]-(float)inigeotherm[getM3rkIndex(component,i,j,k)];
                } else {
                    grid.values[i][j]=unknown;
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
        grid.m_Grid.unknown=unknown;
        return grid;
    }

    /**
     * values is indexed by getM3rkIndex, so it must use the same node numbering and length as
     * geotherm.
     */
    public SmartGrid getGridValues(int component,double[] values,int k)  {
        SmartGrid grid=new SmartGrid();
        float unknown=(float) 123456.0;
        grid.values=new float[nx][ny];
        grid.originx=(float) orx;
        grid.originy=(float) ory;
        grid.dx=(float) dx;
        grid.dy=(float) dy;
        grid.nx=nx;
        grid.ny=ny;
        for (int i=0;i<nx;i++) {
            for (int j=0;j<ny;j++) {
                if (getM3rkIndex(component,i,j,k)>0) {
                    grid.values[i][j]=(float)values[getM3rkIndex(component,i,j,k)];
                } else {
                    grid.values[i][j]=unknown;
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
        grid.m_Grid.unknown=unknown;
        return grid;
    }
    public SmartGrid getGridValues(int component, int[] values,  int k)  {
        SmartGrid grid=new SmartGrid();
        float unknown=(float) 123456.0;
        grid.values=new float[nx][ny];
        grid.originx=(float) orx;
        grid.originy=(float) ory;
        grid.dx=(float) dx;
        grid.dy=(float) dy;
        grid.nx=nx;
        grid.ny=ny;
        for (int i=0;i<nx;i++) {
            for (int j=0;j<ny;j++) {
                if (getM3rkIndex(component,i,j,k)>0) {
                    grid.values[i][j]=values[getM3rkIndex(component,i,j,k)];
                } else {
                    grid.values[i][j]=unknown;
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
        grid.m_Grid.unknown=unknown;
        return grid;
    }

    public double getDx() {
        return dx;
    }

    public double getDy() {
        return dy;
    }

    public double[] getDz() {
        return dz;
    }

    public int getIcell(double x) {
        // The cast truncates toward zero, so a point up to one dx left of orx also yields 0
        // instead of -1.
        int i = (int)((x-orx)/dx);
        return i;
    }

    public int getJcell(double y) {
        int i = (int)((y-ory)/dy);
        return i;
    }

    /**
     * Returns the grid-node position orx+i*dx, with no half-cell offset.
     */
    public double getX(int i) {
        return orx+i*dx;
    }

    public double getY(int j) {
        return ory+j*dy;
    }


    /**
     * Sums dz up to and including layer ik starting from orz; example orz=100, dz={10,20}:
     * getZ(0)=110 and getZ(1)=130, whereas z[0] is 0.
     */
    public double getZ(int ik) {
        double z=orz;
        for (int k=0;k<=ik;k++) {z=z+dz[k];}
        return z;
    }

    /**
     * Each boundary condition of the component writes its cells into the shared [nz][nx][ny]
     * array; cells no condition touches stay null and are skipped by initializeBCValues.
     */
    public CellBC[][][] getBC (ModelComponent mc) {
        CellBC[][][] r=new CellBC[nz][nx][ny];
        for (int i=0;i<mc.getBcContainer().size();i++) {
            ModelBC mbc= mc.getBcContainer().getModelBoundaryCondition(i);
            mbc.convert3CellBC(r);
        }
        return r;
    }

    /**
     * Writes one file per layer; the suffix zero-pads k to three digits and appends the truncated
     * z[k], for example k=7 with z=35.6 gives "_007_depth_35".
     */
    public void output(int component,double[] values,String fname,int format) {
        for (int k=0;k<getNz();k++) {
            String ffname=fname;
            if (k<10) {
                ffname=ffname+"_00"+k+"_depth_"+(int)z[k];
            } else {
                if (k<100) {
                    ffname=ffname+"_0"+k+"_depth_"+(int)z[k];
                } else {
                    ffname=ffname+"_"+k+"_depth_"+(int)z[k];
                }
            }
            SmartGrid grid=getGridValues(component,values,k);
            grid.m_Grid.setFileName(ffname+GRIDEXTENSION[format]);
            grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
            try {
                grid.m_Grid.write();
            } catch (Exception e) {
                throw new RuntimeException("Writing grid " + ffname + GRIDEXTENSION[format] + " failed", e);
            }
        }
    }

    /**
     * Same per-layer naming and writing as the double[] variant, with int node values widened to
     * float.
     */
    public void output(int component,int[] values,String fname,int format) {
        for (int k=0;k<getNz();k++) {
            String ffname=fname;
            if (k<10) {
                ffname=ffname+"_00"+k+"_depth_"+(int)z[k];
            } else {
                if (k<100) {
                    ffname=ffname+"_0"+k+"_depth_"+(int)z[k];
                } else {
                    ffname=ffname+"_"+k+"_depth_"+(int)z[k];
                }
            }
            SmartGrid grid=getGridValues(component,values,k);
            grid.m_Grid.setFileName(ffname+GRIDEXTENSION[format]);
            grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
            try {
                grid.m_Grid.write();
            } catch (Exception e) {
                throw new RuntimeException("Writing grid " + ffname + GRIDEXTENSION[format] + " failed", e);
            }
        }
    }
    /**
     * Builds just the layer suffix that the output methods add; k of 1000 or more is printed
     * without padding.
     */
    public String getNameDepth(int k) {
        String ffname="";
        if (k<10) {
            ffname=ffname+"_00"+k+"_depth_"+(int)z[k];
        } else {
            if (k<100) {
                ffname=ffname+"_0"+k+"_depth_"+(int)z[k];
            } else {
                ffname=ffname+"_"+k+"_depth_"+(int)z[k];
            }
        }
        return ffname;
    }

    public void output(int component,boolean initial,String fname,int format) {
        for (int k=0;k<getNz();k++) {
            String ffname=fname+getNameDepth(k);
            SmartGrid grid=getGridValues(initial,component,k);
            grid.m_Grid.setFileName(ffname+GRIDEXTENSION[format]);
            grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
            try {
                grid.m_Grid.write();
            } catch (Exception e) {
                throw new RuntimeException("Writing grid " + ffname + GRIDEXTENSION[format] + " failed", e);
            }
        }
    }
    /**
     * Layer files get "DIF" right before the padded layer number, for example
     * fname+"DIF_012_depth_250".
     */
    public void outputTempDif(int component,String fname,int format) {
        for (int k=0;k<getNz();k++) {
            String ffname=fname;
            if (k<10) {
                ffname=ffname+"DIF_00"+k+"_depth_"+(int)z[k];
            } else {
                if (k<100) {
                    ffname=ffname+"DIF_0"+k+"_depth_"+(int)z[k];
                } else {
                    ffname=ffname+"DIF_"+k+"_depth_"+(int)z[k];
                }
            }
            SmartGrid grid=getGridValuesTempDif(component,k);
            grid.m_Grid.setFileName(ffname+GRIDEXTENSION[format]);
            grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
            try {
                grid.m_Grid.write();
            } catch (Exception e) {
                throw new RuntimeException("Writing grid " + ffname + GRIDEXTENSION[format] + " failed", e);
            }
        }
    }

    public double[] getZ() {
        return z;
    }

    public double[] getDzz() {
        return dzz;
    }
}
