/*
 * Maps a 3D grid of columns onto one flat array of node indices, one block per model component,
 * and reads and writes node values through that mapping. The constructor walks every component and
 * every (i,j) column. Each active column gets the next nz consecutive slots, so index blocks for
 * component 1 follow all blocks of component 0. getM3rkIndex turns (component,i,j,k) into an index
 * into the inherited geotherm and inigeotherm arrays, and returns a non-positive number for
 * inactive columns. The initializers and getOK use that sign test to skip or flag inactive cells.
 */
package galmedex.model.model3dBasin3D;

import galmedex.model.CellBC;
import galmedex.model.ModelBC;
import galmedex.model.ModelComponentContainer;
import galmedex.model.ModelRealisation;

import logging.Logger;

public class Grid3D extends ModelRealisation {

    /**
     * Slot positions inside the boolean[] that getOK fills: the cell itself, then its neighbours
     * at i-1, i+1, j-1 and j+1, so that array needs at least five elements.
     */
    public static final int IJ=0; // staggered index
    public static final int IMIN=1; //staggered index
    public static final int IPLUS=2; //staggered index
    public static final int JMIN=3; //staggered index
    public static final int JPLUS=4; //staggered index

    protected int nx=0;
    protected int ny=0;
    protected int nz=0;
    protected double orx=0.0;
    protected double ory=0.0;
    protected double orz=0.0;

    protected int lastindex=0;

    protected boolean[][] active=null;

    /**
     * Start offset per [component][i][j]; an active column's nodes k=0..nz-1 sit at offset+1 ..
     * offset+nz.
     */
    protected int[][][] indexYstart=null;

    /**
     * Static, so every instance shares it; getValues points it at the calling instance's geotherm.
     */
    protected static double[] values=null;
    /**
     * Static, so setVelz on any instance replaces the array seen by all instances.
     */
    protected static double[] velz=ModelRealisation.getGeotar();

    protected int[][] klowbound=null;

    protected boolean useVelocities=false;
    private static Logger logger = Logger.getLogger(Grid3Dregular.class.getName());



    public Grid3D(ModelComponentContainer gp,  double starttime,double orx,double ory,double orz,int nx,int ny,int nz,boolean[][] active) {
        super(gp,starttime);

        this.orx=orx;
        this.ory=ory;
        this.orz=orz;
        this.nx=nx;
        this.ny=ny;
        this.nz=nz;
        this.active=active;

        indexYstart=new int[gp.getNcomponents()][nx][ny];
        klowbound=new int[nx][ny];
        // Example with nx=2, ny=1, nz=3, both columns active and two components: component 0
        // starts at 0 and 3, component 1 at 6 and 9, and lastindex ends at 12.
        for (int n=0;n<gp.getNcomponents();n++) {
            for (int i=0;i<nx;i++) {
                for (int j=0;j<ny;j++) {
                    if (active[i][j]==true) {
                        indexYstart[n][i][j]=lastindex;
                        lastindex=lastindex+nz;
                    } else {
                        // Large negative start keeps getM3rkIndex below 1 for any realistic k,
                        // which is how callers recognise an inactive column.
                        indexYstart[n][i][j]=-10000000;
                    }
                }
            }
        }
        maxnodes=lastindex;
        // An oversize grid is only logged; construction carries on.
        if (maxnodes>ModelRealisation.MAXNODES) {logger.error("active nx*ny*nz  ("+maxnodes+")  > Modelrealistion.maxnodes ("+ModelRealisation.MAXNODES+") ");}
        System.out.println(" lastindex = "+lastindex);
    }

    public int getNx() {
        return nx;
    }

    public int getNy() {
        return ny;
    }

    public int getNz() {
        return nz;
    }

    public double getOrx() {
        return orx;
    }

    public double getOry() {
        return ory;
    }

    public double getOrz() {
        return orz;
    }


    public double[] getValues() {
        values=geotherm;
        return values;

    }

    public boolean isUseVelocities() {
        return useVelocities;
    }

    public void setUseVelocities(boolean useVelocities) {
        this.useVelocities = useVelocities;
    }

    public void initializeValues(int component,double value)  {
        for (int i=0;i<getNx();i++) {
            for (int j=0;j<getNy();j++) {
                for (int k=0;k<getNz();k++) {
                    // A result of 1 or more means the column is active; inactive columns are left
                    // untouched.
                    if (getM3rkIndex( component,  i,  j,  k)>0) {
                        geotherm[getM3rkIndex(component,i,j,k)]=value;
                        inigeotherm[getM3rkIndex(component,i,j,k)]=value;
                    }
                }
            }
        }
    }

    public void initializeBCValues(int component,CellBC[][][] cellBC)  {

        for (int k=0;k<getNz();k++) {
            for (int i=0;i<getNx();i++) {
                for (int j=0;j<getNy();j++) {
                    CellBC cbc=cellBC[k][i][j];
                    if (cbc!=null) {
                        // cellBC is indexed [k][i][j], the layout built by Grid3Dregular.getBC;
                        // the value overwrites both the current and the initial field.
                        if (cbc.getTypes()[0]!=null) { // restricted to first variable (=Temperature)
                            ModelBC mbc=cbc.getTypes()[0];
                            if (getM3rkIndex(component,i,j,k)>0) {geotherm[getM3rkIndex(component,i,j,k)]=mbc.getValue();
                                inigeotherm[getM3rkIndex(component,i,j,k)]=mbc.getValue();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Indices are 1-based: the first active column of component 0 maps k=0 to 1, and the highest
     * index equals lastindex.
     */
    public int getM3rkIndex(int component, int i, int j, int k) {
        return indexYstart[component][i][j]+k+1;
    }

    // fills ok[i][j] with the active flags of each cell and its four lateral neighbours

    public void initializeOK(boolean[][][] ok,int icomp) {
        for (int i=0;i<getNx();i++) {
            for (int j=0;j<getNy();j++) {
                getOK(ok[i][j],icomp,i,j);
            }
        }
    }

    /**
     * Neighbour flags are written only when the cell itself is active; for an inactive cell only
     * ok[IJ] is set, and the other slots keep their previous contents.
     */
    private void getOK(boolean[] ok,int icomp,int i,int j) {
        int n= getM3rkIndex( icomp, i,  j, 0) ;
        ok[Grid3D.IJ]=(n > 0);
        if (ok[Grid3D.IJ]) {
            // A neighbour outside the grid edge is treated as inactive by forcing a negative
            // index.
            if (i == 0) {
                n = -100000000;
            } else {
                n = getM3rkIndex(icomp, i - 1, j, 0);
            }
            ok[Grid3D.IMIN] = (n > 0);

            if (i == nx - 1) {
                n = -100000000;
            } else {
                n = getM3rkIndex(icomp, i + 1, j, 0);
            }
            ok[Grid3D.IPLUS] = (n > 0);


            if (j == 0) {
                n = -100000000;
            } else {
                n = getM3rkIndex(icomp, i, j - 1, 0);
            }
            ok[Grid3D.JMIN] = (n > 0);

            if (j == ny - 1) {
                n = -100000000;
            } else {
                n = getM3rkIndex(icomp, i, j + 1, 0);
            }
            ok[Grid3D.JPLUS] = (n > 0);
        }
    }

    public double[] getVelz() {
        return velz;
    }

    public void setVelz(double[] velz) {
        Grid3D.velz = velz;
    }

    public int getLastindex() {
        return lastindex;
    }

    public void setLastindex(int lastindex) {
        this.lastindex = lastindex;
    }

    public int[][] getKlowbound() {
        return klowbound;
    }

    public void setKlowbound(int[][] klowbound) {
        this.klowbound = klowbound;
    }

    public boolean[][] getActive() {
        return active;
    }
}
