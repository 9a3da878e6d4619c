package selrabex;

import tno.geoenergy.data.Grid;

/**
 * Named after Okada's point-source routine; the callers use it to make the grids the point-source
 * results are mapped on (the point-source solution itself is SelrabexDC3DPoint).
 */
public class DC3D0 {

    /** Surfer's blank value, used as the unknown value of the grids made here */
    public static final float UNKNOWN = 1.70141E+38f;

    /**
     * An nx by ny Surfer grid with origin (orx, ory), spacing dx, dy and azimuth 0, all values 0,
     * to be written to filename.
     */
    public static Grid getGrid(double orx, double ory, double dx, double dy, int nx, int ny, String filename) {
        Grid g = new Grid((float) orx, (float) ory, 0f, (float) dx, (float) dy, nx, ny, UNKNOWN);
        g.unknownToValue(0f);
        g.setDataFormat(Grid.FORMAT_SURFER);
        g.setFileName(filename);
        return g;
    }
}
