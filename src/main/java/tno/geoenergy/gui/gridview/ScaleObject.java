/*
 * Picks an axis tick interval, a power of ten divided down until there are enough intervals, then
 * rounds the range outward to multiples of it.
 */
package tno.geoenergy.gui.gridview;

public class ScaleObject
{
    public double        Min;
    public double        Max;
    public double        GridInt;
    public double        GridMin;
    public double        GridMax;
    public int           nGrids;

    public ScaleObject(double MinVal, double MaxVal, boolean isDecimal)
    {
        Max=MaxVal;
        Min=MinVal;

        // Compute new scale
        if (Max==Min) {
            // A zero-width range is widened, so 50..50 becomes 45..55 and 0..0 becomes -1..1.
            double Delta=(Max==0.0)?1.0:Math.abs(Max)*0.1;
            Max+=Delta;
            Min-=Delta;
        }
        // For 0..37 the interval is 10 with 3 steps. In decimal mode that becomes 6 steps of 5,
        // giving GridMin 0, GridMax 40 and nGrids 9.
        GridInt=(float)Math.pow(10.0,Math.floor(Math.log(Max-Min)/Math.log(10)));
        nGrids=(int)((Max-Min)/GridInt);
        if (isDecimal) {
            if (nGrids<2) {
                nGrids*=5;
                GridInt/=5.0;
            }
            if (nGrids<5) {
                nGrids*=2;
                GridInt/=2.0;
            }
        } else {
            if (nGrids<3) {
                nGrids*=3;
                GridInt/=3.0;
            }
            if (nGrids<5) {
                nGrids*=2;
                GridInt/=2.0;
            }
        }
        int MinIndex=(int)Math.floor(Min/GridInt);
        int MaxIndex=(int)Math.ceil(Max/GridInt);
        GridMin=(float)(GridInt*MinIndex);
        GridMax=(float)(GridInt*MaxIndex);
        // Here nGrids counts tick positions, which is one more than the number of intervals.
        nGrids=1+MaxIndex-MinIndex;
    }
}
