/*
 * Adds to the grid description an axisymmetric-model flag, the getAxisumdx array and aquifer start
 * and stop cells.
 */
package tno.geoenergy.properties;

public interface BaseModelGridAxi extends BaseModelGrid {
    public boolean getAxisymmetricmodel();
    public double[] getAxisumdx();
    public int getAquiferStartCell();
    public int getAquiferStopCell();        
}
