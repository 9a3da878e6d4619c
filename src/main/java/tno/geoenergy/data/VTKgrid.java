package tno.geoenergy.data;

import java.util.ArrayList;

/**
 * A corner-point grid. nx, ny and nz count nodes, one more than cells in each direction. Node
 * coordinates are indexed [i][j][k]. Property voxets hold cell values indexed [k][j][i].
 */
public class VTKgrid
{

    private int nx, ny, nz;
    float xval[][][] = null;
    float yval[][][] = null;
    float zval[][][] = null;
    private String fileName;
    private ArrayList<Voxet> props = new ArrayList<Voxet>();

    public VTKgrid()
    {
    }

    /**
     * nxi and nyi are cell counts. This gives one layer of cells, and all coordinates start at 0.
     */
    public VTKgrid(int nxi, int nyi, String newfilename)
    {
        // nr of k cells is 1
        setNx(nxi+1);
        setNy(nyi+1);
        setNz(2);
        xval = new float[nx][ny][nz];
        yval = new float[nx][ny][nz];
        zval = new float[nx][ny][nz];
        setFileName(newfilename);
    }

    /**
     * Generate a vtk grid from a grid
     * 
     * @param gtvdtop
     * @param h
     * @param newfilename 
     */
    public VTKgrid(Grid gtvdtop, Grid h, String newfilename)
    {
        // nr of k cells is 1
        setNx(gtvdtop.nx+1);
        setNy(gtvdtop.ny+1);
        setNz(2);
        xval = new float[nx][ny][nz];
        yval = new float[nx][ny][nz];
        zval = new float[nx][ny][nz];
        
        float dx = gtvdtop.dx;
        float dy = gtvdtop.dy;
        // Nodes are shifted half a cell back, so cell i is centred at origin + i*dx. With originx
        // 100 and dx 10, the nodes are at 95, 105, 115 and so on.
        float orx = gtvdtop.originx-0.5f*gtvdtop.dx;
        float ory = gtvdtop.originy-0.5f*gtvdtop.dy;
        
        for (int i = 0; i < nx; i++)
        {
            for (int j = 0; j < ny; j++)
            {                
                for (int k = 0; k < nz; k++)
                {
                    xval[i][j][k] = orx+i*dx;
                    yval[i][j][k] = ory+j*dy;
                    // Node z is the top surface value plus or minus h/2, both sampled at the node
                    // position. With top 1000 and h 20, the nodes are at 990 and 1010.
                    zval[i][j][k] = gtvdtop.getValueAtxy(xval[i][j][k],yval[i][j][k])+
                            (float)(k-0.5)*h.getValueAtxy(xval[i][j][k],yval[i][j][k]);
                }
            }            
        }
        setFileName(newfilename);        
    }
    
    /**
     * create a 3D uniform grid
     * 
     */
    public VTKgrid(double[][] topdepth, double dx, double dy, double originx, double originy, double [][][] h, String newfilename)
    {
        setNx(topdepth.length+1);
        setNy(topdepth[0].length+1);
        // The layer count comes from h[0][0]. Every column of h must have that many layers, and
        // its i,j sizes must match topdepth.
        setNz(h[0][0].length+1);
        
        xval = new float[nx][ny][nz];
        yval = new float[nx][ny][nz];
        zval = new float[nx][ny][nz];
        double orx = originx-0.5*dx;
        double ory = originy-0.5*dy;
        int imax, jmax, imin, jmin;
        jmax = 0;       
        for(int i = 0; i< nx; i++)
        {
            for (int j = 0; j < ny; j++)
            {                
                for(int k = 0; k < nz ;k++)
                {                
                   // Each node averages its up to four neighbouring cells. Indices are clamped so
                   // edge nodes reuse edge cells. With nx=4 nodes (3 cells), i=0 uses cell 0
                   // twice, i=1 uses cells 0 and 1, and i=3 uses cell 2 twice.
                   imin = Math.max(i-1,0); 
                   jmin = Math.max(j-1,0); 
                   imax = Math.min(nx-2,i);
                   jmax = Math.min(ny-2,j);
                    
                   xval[i][j][k] = (float) (orx+i*dx);
                   yval[i][j][k] = (float) (ory+j*dy);
                   if(k == 0)
                   {
                    // The first node lies half of the first layer's thickness above topdepth. Each
                    // later node adds the averaged thickness of layer k-1. With topdepth 1000 and
                    // h {20,30}, the nodes are at 990, 1010 and 1040.
                    zval[i][j][k] = (float) (0.25*(topdepth[imin][jmax] - 0.5*h[imin][jmax][0] +
                                topdepth[imin][jmin] - 0.5*h[imin][jmin][0] +
                                topdepth[imax][jmin] - 0.5*h[imax][jmin][0] +
                                topdepth[imax][jmax] - 0.5*h[imax][jmax][0]));                    
                   }
                   else                   
                     zval[i][j][k] = zval[i][j][k-1] + (float) (0.25* (h[imin][jmax][k-1] + h[imin][jmin][k-1] + 
                             h[imax][jmin][k-1] + h[imax][jmax][k-1]));
                      
                }
            }
        }
        setFileName(newfilename);        
    }
  
    /**
     * create a 2D uniform grid
     * 
     */
    public VTKgrid(double[][] topdepth, double dx, double dy, double originx, double originy, double [][] h, String newfilename)
    {
        setNx(topdepth.length+1);
        setNy(topdepth[0].length+1);
        setNz(2);
        
        xval = new float[nx][ny][nz];
        yval = new float[nx][ny][nz];
        zval = new float[nx][ny][nz];
        double orx = originx-0.5*dx;
        double ory = originy-0.5*dy;
        int imax, jmax, imin, jmin;
        jmax = 0;       
        for(int i = 0; i< nx; i++)
        {
            for (int j = 0; j < ny; j++)
            {                
                for(int k = 0; k < nz ;k++)
                {                
                   imin = Math.max(i-1,0); 
                   jmin = Math.max(j-1,0); 
                   imax = Math.min(nx-2,i);
                   jmax = Math.min(ny-2,j);
                    
                   xval[i][j][k] = (float) (orx+i*dx);
                   yval[i][j][k] = (float) (ory+j*dy);

                   // For k=0 this gives topdepth - h, and for k=1 it gives topdepth. With top 1000
                   // and h 20, the single layer spans 980 to 1000.
                   zval[i][j][k] = (float) (0.25*(topdepth[imin][jmax] + (k-1)*h[imin][jmax] +
                                topdepth[imin][jmin] + (k-1)*h[imin][jmin] +
                                topdepth[imax][jmin] + (k-1)*h[imax][jmin] +
                                topdepth[imax][jmax] + (k-1)*h[imax][jmax]));                    
                      
                }
            }
        }
        setFileName(newfilename);        
    }
    
    /**
     * Get the value of nx
     *
     * @return the value of nx
     */
    public int getNx()
    {
        return nx;
    }

    /**
     * Set the value of nx
     *
     * @param nx new value of nx
     */
    public void setNx(int nx)
    {
        this.nx = nx;
    }

    /**
     * Get the value of ny
     *
     * @return the value of ny
     */
    public int getNy()
    {
        return ny;
    }

    /**
     * Set the value of ny
     *
     * @param ny new value of ny
     */
    public void setNy(int ny)
    {
        this.ny = ny;
    }

    /**
     * Get the value of nz
     *
     * @return the value of nz
     */
    public int getNz()
    {
        return nz;
    }

    /**
     * Set the value of nz
     *
     * @param nz new value of nz
     */
    public void setNz(int nz)
    {
        this.nz = nz;
    }

    /**
     * Set the value of fileName
     *
     * @param fileName new value of fileName
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Get the value of fileName
     *
     * @return the value of fileName
     */
    public String getFileName()
    {
        return fileName;
    }

    public String getFileNamePath()
    {
        // The writers build the output file from the same name plus ".vtk".
        return fileName+".vtk";
    }

    /**
     * Get the value of xval
     *
     * @return the value of xval
     */
    public float[][][] getXval()
    {
        return xval;
    }

    /**
     * Get the value of yval
     *
     * @return the value of yval
     */
    public float[][][] getYval()
    {
        return yval;
    }

    /**
     * Get the value of zval
     *
     * @return the value of zval
     */
    public float[][][] getZval()
    {
        return zval;
    }


    /**
     * Get the value of props
     *
     * @return the value of props list
     */
    public ArrayList<Voxet> getProps()
    {
        return props;
    }

    /**
     * add a new property voxet sized to the grid's cells
     *
     * @param propname
     * @param unknown
     */
    public Voxet addProperty(String propname, float unknown)
    {
        // The voxet takes the cell counts, one less than the node counts in each direction.
        Voxet v = new Voxet(nx-1,ny-1,nz-1,1.0f,getFileName()+"_propname",propname,unknown);
        props.add(v);
        return v;
    }

    /**
     * Add a voxet property from a Grid
     * @param g
     * @param propname
     * @return
     */
    public Voxet addProperty(Grid g, String propname)
    {        
        return addProperty(g.values,g.unknown,propname);
    }
    
    /**
     * Add a voxet property from a 2D float array
     * @param values
     * @param unknown
     * @param propname
     * @return
     */
    public Voxet addProperty(float[][] values, float unknown, String propname)
    {        
        Voxet v = addProperty(propname,unknown);
        // This transposes [i][j] input into the voxet's [k][j][i] layout, filling only layer k=0.
        // values must be at least (nx-1) by (ny-1).
        for(int i =0; i < nx-1; i++)
            for(int j = 0; j < ny-1; j++)
                v.getValues()[0][j][i] = values[i][j];
        return v;
    }
    
    /**
     * Add a voxet property from a 2D double array
     * @param values
     * @param unknown
     * @param propname
     * @return
     */    
    public Voxet addProperty(double[][] values, double unknown, String propname)
    {        
        Voxet v = addProperty(propname,(float) unknown);
        for(int i =0; i < nx-1; i++)
            for(int j = 0; j < ny-1; j++)
                v.getValues()[0][j][i] = (float) values[i][j];
        return v;
    }

    /**
     * Add a voxet property from a 3D double array
     * @param values
     * @param unknown
     * @param propname
     * @return
     */    
    public Voxet addProperty(double[][][] values, double unknown, String propname)
    {        
        Voxet v = addProperty(propname,(float) unknown);
        for(int i =0; i < nx-1; i++)
            for(int j = 0; j < ny-1; j++)
                for(int k = 0; k < nz-1; k++)            
                v.getValues()[k][j][i] = (float) values[i][j][k];
        return v;
    }
    
    /**
     * get a prop
     *
     * @param i
     * @return the property, or null if the index is out of range
     */
    public Voxet getProperty(int i)
    {
        if (i < props.size())
        {
            return props.get(i);
        }
        return null;
    }
}
