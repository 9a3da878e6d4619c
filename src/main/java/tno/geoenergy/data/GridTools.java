/*
 * Finds the smallest and largest defined grid values along a closed polygon outline by sampling
 * points on each edge.
 */
package tno.geoenergy.data;

public class GridTools 
{
    public final static int NINT=1000;

    public static String getMinMaxString(Grid inputGrid, float[] xpol, float[] ypol)
    {
        // If no defined value is sampled, the result string shows these starting bounds.
        float[] minmax=new float[2];
        minmax[0] = 1e38f;
        minmax[1] = -1e38f;
        minmax=getMinMax(inputGrid, xpol, ypol, minmax);
        return "MIN: "+minmax[0]+"  MAX: "+minmax[1];
    }

    public static float[] getMinMax(Grid inputGrid, float[] xpol, float[] ypol, float[] minmax)
    {
        for (int i=0; i<xpol.length;i++)
        {
            // The modulo pairs the last vertex with the first, closing the outline.
            int inext=(i+1)%xpol.length;
            minmax=getMinMax(inputGrid, xpol[i], ypol[i], xpol[inext], ypol[inext], minmax);
        }
        return minmax;
    }

    private static float[] getMinMax(Grid inputGrid, float x1, float y1, float x2, float y2, float[] minmax)
    {
        // The NINT points per edge include both ends, so an edge from x=0 to x=999 is sampled at
        // steps of 1.
        float dxstep=(x2-x1)/(NINT-1);
        float dystep=(y2-y1)/(NINT-1);
        for (int i=0; i<NINT;i++)
        {
            float x = x1 + i*dxstep;
            float y = y1 + i*dystep;
            float val = inputGrid.getValueAtxy(x, y);
            if(inputGrid.defined(val) )
            {
                if(val<minmax[0]) minmax[0]=val;
                if(val>minmax[1]) minmax[1]=val;
            }
        }
        return minmax;
    }

}
