/*
 * Opens grid viewer windows for a named grid. A name ending in ".vo", or containing "*" but not
 * ending in "TOPGRID", is read as a voxet and shown as three cascaded slice windows: K (I–J
 * plane), J (I–K plane) and I (J–K plane). Any other name opens a single 2D view. The voxet, the
 * three slice grids and the current I, J and K indices are shared by all three views. modifyView
 * fixes the indices from one view's column and row, then reloads the other two slices and their
 * markers; modifyViewSamegrid copies one view's map type to all three and reloads them.
 */
package tno.geoenergy.gui.gridview;

import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.SmartVoxet;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.gui.MainDialog;
import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.properties.PropertyFactory;

public class RawGridViewControl  extends JFrame {
    Voxet v = null;
    RawGridView rvgK = null;
    Grid gK = null;
    /**
     * The slice indices start at -1 and are set to 0 when a voxet is opened.
     */
    int kindex = -1;
    RawGridView rvgI = null;
    int iindex = -1;
    Grid gI = null;
    RawGridView rvgJ = null;
    int jindex = -1;
    Grid gJ = null;
    final static int I2D = 1;
    final static int I3D = 2;

    boolean invI = true;
    boolean invJ = true;
    boolean invK = false;
    int mode = I2D;

    /**
     * The upper bounds used to clamp indices in modifyView; they stay 0 in 2D mode.
     */
    int imax = 0;
    int jmax = 0;
    int kmax = 0;
    /**
     * Only read and written through its accessors here.
     */
    boolean closeOthers = true;

    public boolean isCloseOthers() {
        return closeOthers;
    }

    public void setCloseOthers(boolean closeOthers) {
        this.closeOthers = closeOthers;
    }

    public RawGridViewControl(String gridname, float[] xwell, float[] ywell, String[] namewell, boolean isCellCentered ) {
        this(gridname, xwell, ywell, namewell,  (ArrayList<DisplayPolygon>) null, isCellCentered);
    }
    public RawGridViewControl(String gridname, float[] xwell, float[] ywell, String[] namewell, ArrayList<DisplayPolygon> polygons, boolean isCellCentered)
    {
        this(gridname, xwell, ywell, namewell, polygons, isCellCentered, -1.0, -1.0);
    }
    public RawGridViewControl(String gridname, float[] xwell, float[] ywell, String[] namewell, ArrayList<DisplayPolygon> polygons, boolean isCellCentered, double mainStageCenterX, double mainStageCenterY)
    {

        int xSize2Dview = 740;
        int ySize2Dview = 740;
        int xLocation2Dview;
        int yLocation2Dview;
        // -1.0 is the value the shorter constructors pass to mean no centre was given. With a
        // centre x of 1000, the 740-wide view is placed at 1000 - 370 = 630.
        if(mainStageCenterX == -1.0) { // main stage center not set
            xLocation2Dview = 250;
            yLocation2Dview = 200;
        } else {
            xLocation2Dview = (int) (mainStageCenterX-xSize2Dview/2);
            yLocation2Dview = (int) (mainStageCenterY-ySize2Dview/2);
        }

        int isize = 550;
        int icascade = 550;

        URL iconURL = null;
        // The JavaFX main program's icon takes precedence; iconURL stays null if neither main
        // program is set.
        if(MainDialogFX.getMainprogram() != null) {
             iconURL = getClass().getResource(MainDialogFX.getMainprogram().getIconPngPath());
        }
        else if(MainDialog.getMainprogram() != null) {
            iconURL = getClass().getResource(MainDialog.getMainprogram().getIconName());
        }

        // For example "a.vo" and "x*y" open in 3D mode, while "x*TOPGRID" and "a.grd" open in 2D
        // mode.
        if (gridname.endsWith(".vo") || (gridname.contains("*") && !gridname.endsWith("TOPGRID"))) {//3D
           mode = I3D;
            v = new SmartVoxet(gridname,"", false).getVoxet();
            System.out.println("voxet read succesful");
            kindex = 0;
            double dx = v.getDx();
            double dy = v.getDy();
            double orx = v.getOriginx();
            double ory = v.getOriginy();
            imax = v.getNx();
            jmax = v.getNy();
            kmax =v.getNz();
            // The first read passes null so the voxet supplies the array. The next line refills
            // that same array held by the grid.
            gK = PropertyFactory.getGrid(v.getPropName()+"_K"+kindex, orx, ory, dx, dy, v.getUnknown(), v.getValuesK(kindex, (float[][]) null, invK));
            gK.values = v.getValuesK(kindex, gK.values,invK);
            rvgK = new RawGridView(gK, gridname+"_K" , xwell, ywell, namewell, polygons, this, invK, "I", "J", isCellCentered);
            rvgK.setSize(isize,isize);
            rvgK.setLocation(1, 100);
            rvgK.getGridPane().setScaling(v.getMin(), v.getMax(), false, v.getUnknown());
            rvgK.setIconImage(new ImageIcon(iconURL).getImage());
            rvgK.setVisible(true);
            rvgK.toFront();

            jindex = 0;
            dx = v.getDx();
            dy = v.getDz();
            orx = v.getOriginx();
            // The vertical axis is negated depth, with its origin at the deepest layer. For
            // example, origin z 100, dz 10 and nz 5 give -(100 + 40) = -140.
            ory = -(v.getOriginz() + v.getDz() * (v.getNz() - 1));
            System.out.println(" ory "+ ory);
            gJ = PropertyFactory.getGrid(v.getPropName()+"_J"+jindex, orx, ory, dx, dy, v.getUnknown(), v.getValuesJ(jindex, (float[][]) null, invJ));
            gJ.values = v.getValuesJ(jindex, gJ.values,invJ);
            rvgJ = new RawGridView(gJ, gridname+"_J", xwell, ywell, namewell, polygons, this, invJ, "I", "K", isCellCentered);
            rvgJ.setSize(isize,isize);
            // The three slice windows are cascaded at x = 1, 550 and 1100.
            rvgJ.setLocation(1*icascade, 100);
            rvgJ.getGridPane().setScaling(v.getMin(), v.getMax(), false, v.getUnknown());
            rvgJ.setIconImage(new ImageIcon(iconURL).getImage());
            rvgJ.setVisible(true);
            rvgJ.toFront();

            iindex = 0;
            dx = v.getDy();
            dy = v.getDz();
            orx = v.getOriginy();
            ory = -(v.getOriginz() + v.getDz() * (v.getNz() - 1));
            gI = PropertyFactory.getGrid(v.getPropName() + "_I" + iindex, orx, ory, dx, dy, v.getUnknown(), v.getValuesI(iindex, (float[][]) null, invI));
            gI.values=v.getValuesI(kindex,gI.values,invI);
            rvgI = new RawGridView(gI, gridname+"_I" , xwell, ywell, namewell, polygons, this, invI, "J", "K", isCellCentered);
            rvgI.setSize(isize,isize);
            rvgI.setLocation(2*icascade, 100);
            rvgI.getGridPane().setScaling(v.getMin(), v.getMax(), false, v.getUnknown());
            rvgI.setIconImage(new ImageIcon(iconURL).getImage());
            rvgI.setVisible(true);
            rvgI.toFront();
            setSize(740, 200);
            setLocation(0, 200);
        }
        else { //2D
            mode=I2D;
            // In 2D mode the view loads the grid from its name itself.
            rvgK = new RawGridView(gridname, xwell, ywell,  namewell, polygons, this,false,"I", "J", isCellCentered);
            rvgK.setSize(xSize2Dview,ySize2Dview);
            rvgK.setLocation(xLocation2Dview, yLocation2Dview);
            rvgK.setIconImage(new ImageIcon(iconURL).getImage());
            rvgK.setVisible(true);
            rvgK.toFront();
        }

    }

    /**
     * Closes this frame and then whichever views were created; in 2D mode that is only the K view.
     */
    public void dispose()
    {
        super.dispose();
        if (rvgK != null)
            rvgK.dispose();
        if (rvgI != null)
            rvgI.dispose();
        if (rvgJ != null)
            rvgJ.dispose();
    }

    public void modifyViewSamegrid( RawGridView thisRVG){

        rvgI.maptype.setSelectedIndex(thisRVG.maptype.getSelectedIndex());
        rvgJ.maptype.setSelectedIndex(thisRVG.maptype.getSelectedIndex());
        rvgK.maptype.setSelectedIndex(thisRVG.maptype.getSelectedIndex());
        gI.values = v.getValuesI(Math.max(0,iindex-1), gI.values, invI);
        gJ.values = v.getValuesJ(Math.max(0,jindex-1), gJ.values, invJ);
        gK.values = v.getValuesK(Math.max(0,kindex-1), gK.values, invK);
        rvgI.updateGrid(gI, v.getPropName() + "_I" + iindex);
        rvgJ.updateGrid(gJ, v.getPropName() + "_J" + jindex);
        rvgK.updateGrid(gK, v.getPropName() + "_K" + kindex);
        rvgI.getGridPane().setScaling(v.getMin(), v.getMax(), false, v.getUnknown());
        rvgJ.getGridPane().setScaling(v.getMin(), v.getMax(), false, v.getUnknown());
        rvgK.getGridPane().setScaling(v.getMin(), v.getMax(), false, v.getUnknown());
        rvgI.repaint();
        rvgJ.repaint();
        rvgK.repaint();

    }

    /**
     * The given view fixes which plane was picked. Its column and row set two of the three
     * indices, clamped to the voxet size, and the other two views are reloaded at those indices.
     * In 2D mode v is null, so only the indices change.
     */
    public void modifyView(RawGridView rvg, int col, int row)

    {
        if( rvg == rvgK){
            iindex =  Math.min(col,imax);
            jindex =  Math.min(row,jmax);
            if ( v!= null) {

                gJ.values = v.getValuesJ(jindex-1, gJ.values, invJ);
                rvgJ.updateGrid(gJ, v.getPropName() + "_J" + jindex);
                rvgJ.getGridPane().setM_icolumn(iindex);
                rvgJ.getGridPane().setM_jlineRow(kindex,invJ);
                gI.values = v.getValuesI(iindex-1, gI.values, invI);
                rvgI.updateGrid(gI, v.getPropName() + "_I" + iindex);
                rvgI.getGridPane().setM_icolumn(jindex);
                rvgI.getGridPane().setM_jlineRow(kindex,invI);
                rvgI.repaint();
                rvgJ.repaint();
            }
        } else if( rvg == rvgI)
        {
            jindex =  Math.min(col,jmax);
            kindex = Math.min(row,kmax);
            if ( v!= null) {

                gJ.values = v.getValuesJ(jindex-1 , gJ.values, invJ);
                rvgJ.updateGrid(gJ, v.getPropName() + "_J" + jindex);
                rvgJ.getGridPane().setM_icolumn(iindex);
                rvgJ.getGridPane().setM_jlineRow(kindex,invJ);
                System.out.println("RVGJ updateing for k = "+ kindex);
                gK.values = v.getValuesK(kindex-1 , gK.values, invK);
                rvgK.updateGrid(gK, v.getPropName() + "_K" + kindex);
                rvgK.getGridPane().setM_icolumn(iindex);
                rvgK.getGridPane().setM_jlineRow(jindex,invK);
                rvgJ.repaint();
                rvgK.repaint();

            }
        } else if (rvg==rvgJ)
        {
            iindex =  Math.min(col,imax);
            kindex = Math.min(row,kmax);
            if ( v!= null) {

                gI.values = v.getValuesI(iindex-1 , gI.values, invJ );
                rvgI.updateGrid(gI, v.getPropName() + "_I" + iindex);
                rvgI.getGridPane().setM_icolumn(jindex);
                rvgI.getGridPane().setM_jlineRow(kindex,invJ );
                System.out.println("RVGJ updateing for k = "+ kindex);
                gK.values = v.getValuesK(kindex-1 , gK.values, invK);
                rvgK.updateGrid(gK, v.getPropName() + "_K" + kindex);
                rvgK.getGridPane().setM_icolumn(iindex);
                rvgK.getGridPane().setM_jlineRow(jindex,invK);
                rvgI.repaint();
                rvgK.repaint();

            }
        }
    }

}
