package wrapper;

import java.util.logging.Logger;

import javax.vecmath.Vector3d;

import selrabex.DC3D;
import selrabex.DCCON2;

/**
 * A class that calculates the stress and strain change in the surrounding rock as a result of the deformation of a rectangular source.
 * The solution returns deformation in dX, dY, dZ, strain and stresschange, calculated by DC3D.
 */

public class RectangularSource  extends StressSource {

    private static Logger logger = Logger.getLogger(RectangularSource.class.getName());

    public static double SCALESTRAINREF = 1.10;
    public static double ELEMENTSIZEREF = 50.0;
    public static double SCALESTRAIN = SCALESTRAINREF; // factor applied to strain and stress for observation points at the source location



    /**
     * SCALESTRAIN is static and shared by all sources. Example: element size 100 gives 1.1^2 =
     * 1.21, 25 gives about 1.049, and 50 gives the reference 1.10.
     */
    public static void setSCALESTRAIN(double elementsize) {
        double stepfactor = elementsize/ELEMENTSIZEREF;
        SCALESTRAIN =   Math.pow(SCALESTRAINREF, stepfactor);
    }


    double height = 0.0;


    public RectangularSource (Vector3d x, double azim, double dip, double length, double width,  double height, Vector3d u) {
        this.x = x;
        this.azim = azim;
        this.dip = dip;
        this.length = length;
        this.width = width;
        this.height = height;
        this.u = u;
        super.init_v(azim, dip);
        setCheckDist(false);
    }


    /**
     * This writes the static DCCON2 state used by every source. Example: v 0.25 gives LAMBDA = MYU
     * = 0.4E and ALPHA = 2/3, while v 0.5 divides by zero.
     */
    public static void setStressParameters(double E, double v) {
        DCCON2.E = E;
        DCCON2.v = v;
        DCCON2.LAMBDA = (E * v) / ((1 + v) * (1 - 2*v));
        DCCON2.MYU = E /(2* (1 + v));
        DCCON2.ALPHA = (DCCON2.LAMBDA + DCCON2.MYU)/(DCCON2.LAMBDA + 2 * DCCON2.MYU);
    }


    @Override
    public void ActivateStressSource() {
        // DC3D is set up through static calls, so calculateAtObservation evaluates whichever
        // source was activated last.
        logger.finest("activating source " + x);
        DC3D.initializeSource(x.x, x.y, x.z, azim, dip, length, width);
    }


    @Override
    public void calculateAtObservation(Vector3d o) {
        // Horizontal position is passed relative to the source and z as absolute. The rotated
        // local coordinates are then read back from DCCON2.
        DCCON2.setObervationLocation(o.x - x.x, o.y - x.y, o.z);   //keep track of local rotation

        Vector3d OP = new Vector3d();    //define observer location  (complicated by the axis-rotations in DC3D
        OP.x = DCCON2.ox;
        OP.y = DCCON2.oy;
        OP.z = o.z;

        // Source z is negative below the surface, which gives a positive depth.
        double depth = -x.z;	// depth of the virtualsource
        double DISL1 = u.x;		// STRIKE-SLIP	(displacement)
        double DISL2 = u.y;	// DIP-SLIP		(displacement)
        double DISL3 = u.z;	// TENSILE		(displacement)

        DC3D.calculateAtObservation(OP.x, OP.y, OP.z, depth,  DCCON2.L1,  DCCON2.L2,  DCCON2.W1,  DCCON2.W2, DISL1, DISL2, DISL3);

        // The z component equals o.z - x.z, so this is the offset from the source. Within 1 mm of
        // it, strain and stress are multiplied by SCALESTRAIN.
        Vector3d difvec = new Vector3d(OP.x, OP.y, OP.z + depth);   // correction to the problem associated with observation points at the same side and parallel to the paralelepiped.
        double scalestrainstress = 1.0;
        if (difvec.length() < 1e-3) scalestrainstress = SCALESTRAIN;

        output_u.x = DC3D.UX;
        output_u.y = DC3D.UY;
        output_u.z = DC3D.UZ;

        // first three in diagonal
        output_eii.x = DC3D.exx;
        output_eii.y = DC3D.eyy;
        output_eii.z = DC3D.UZZ;
        // strain xy, xz and yz
        output_eij.x = DC3D.exy;
        output_eij.y = DC3D.exz;
        output_eij.z = DC3D.eyz;
        // first three in diagonal
        output_sii.x = DC3D.Sxx;
        output_sii.y = DC3D.Syy;
        output_sii.z = DC3D.Szz;
        // Stressxy, xz and yz
        output_sij.x = DC3D.Sxy;
        output_sij.y = DC3D.Sxz;
        output_sij.z = DC3D.Syz;

        // Only strain and stress are scaled, and displacement keeps the DC3D value.
        output_eii.scale(scalestrainstress);
        output_eij.scale(scalestrainstress);
        output_sii.scale(scalestrainstress);
        output_sij.scale(scalestrainstress);

   }


    // potentially we could do all these rotations only once included the rotation of obvector.
    @Override
    public void  rotateOutputGetStressChangeTensor() {
        // This converts the azimuth from degrees to radians.
        double PI8=Math.PI/180;
        Vector3d XL = new Vector3d();
        Vector3d YL = new Vector3d();
        XL.x=1.0;  // the main directions of the axes.
        XL.y=0.0;
        XL.z=0.0;
        YL.x=0.0;
        YL.y=1.0;
        YL.z=0.0;

        double SA = Math.sin(azim*PI8);
        double CA = Math.cos(azim*PI8);

        // rotate the axes by the azimuth
        double TEMPX=XL.x;
        double TEMPY=XL.y;
        XL.x= CA*TEMPX + SA*TEMPY;
        XL.y = -SA*TEMPX + CA*TEMPY;

        TEMPX=YL.x;
        TEMPY=YL.y;
        YL.x =  CA*TEMPX + SA*TEMPY;
        YL.y = -SA*TEMPX + CA*TEMPY;

        if(output_u.length() > 0.00001) {
            int i = 0;
        }

        Vector3d temp = new Vector3d(output_u);
        // The rotation is about the vertical axis, so z is unchanged. Example: azimuth 90 gives XL
        // = (0,-1) and YL = (1,0), so x becomes -uy and y becomes ux.
        output_u.x = temp.x * XL.x + temp.y * XL.y;
        output_u.y = temp.x * YL.x + temp.y * YL.y;
        output_u.z = temp.z;

        transformLocal2Global(azim, output_sii, output_sij);
        transformLocal2Global(azim, output_eii, output_eij);


        return;
    }


}
