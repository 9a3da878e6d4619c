package wrapper;

import javax.vecmath.Vector3d;

import selrabex.DCCON0;
import selrabex.SelrabexDC3DPoint;
import selrabex.SelrabexDC3DPointNonStatic;

/**
 * Class         JavaWrapper    Description:  code to calculate pressure field for displaced elastic patch
 */

public class PointSource extends StressSource {


    double height=0;

    public  PointSource( Vector3d x, double azim, double dip ,double length, double width, Vector3d u, double volstrain,boolean checkdist) {

        this.x= x;
        this.azim=azim;
        this.dip=dip;
        this.length=length;
        this. width=width;
        // Height defaults to sqrt(length*width); length 4 and width 1 give height 2 and volume 8.
        this.height = Math.sqrt(width*length);
        this.u = u;
        this.volstrain=volstrain;
        super.init_v(azim,dip);
        setCheckDist(checkdist);
    }

    /**
     * Takes an explicit height; unistrain is stored as volstrain.
     */
    public  PointSource( Vector3d x, double azim, double dip ,double length, double width,double height, Vector3d u, double unistrain,boolean checkdist) {

        this.x= x;
        this.azim=azim;
        this.dip=dip;
        this.length=length;
        this. width=width;
        this.height = height;
        this.u = u;
        this.volstrain=unistrain;
        super.init_v(azim,dip);
        setCheckDist(checkdist);
    }


     /**
     * Set Selrabex parameters E and v
     * @param E Youngs modulus
     * @param v Poisson's ratio
     */
    public static void setStressParameters(double E, double v) {
        // Static fields, so the values apply to every source. E = 3e10 and v = 0.25 give LAMBDA =
        // MYU = 1.2e10 and ALPHA about 0.667; v = 0.5 divides by zero.
        DCCON0.E = E;
        DCCON0.v = v;
        DCCON0.LAMBDA = E*v/((1+v)*(1-2*v));
        DCCON0.MYU = E/(2*(1+v));
        DCCON0.ALPHA = (DCCON0.LAMBDA  + DCCON0.MYU )/(DCCON0.LAMBDA  + 2*DCCON0.MYU );
    }

    @Override
    public void ActivateStressSource() {



    }


    @Override
    public void calculateAtObservation(Vector3d o) {
            // this is annoying point because we pass only 3 vector...
            double POT1= u.x*length*width;
            // Slip times area gives potency per component; POT4 is volumetric strain times volume.
            double POT2= u.y*length*width;
            double POT3= u.z*length*width;

            // also maybe we should treat this as CDM????
            double POT4= volstrain*length*width*height;
            // Depth is positive downward from x.z. Observation z is passed as is, while x and y
            // are offsets from the source.
            double depth = -x.z;
            SelrabexDC3DPoint.calculateAtObservation(o.x - x.x, o.y - x.y, o.z , depth, POT1 , POT2, POT3, POT4 , DCCON0.ALPHA,DCCON0.E, DCCON0.v  );
            output_u.x = SelrabexDC3DPoint.UX;
            output_u.y=  SelrabexDC3DPoint.UY;
            output_u.z=  SelrabexDC3DPoint.UZ;

            output_eii.x= SelrabexDC3DPoint.exx;
            output_eii.y= SelrabexDC3DPoint.eyy;
            output_eii.z= SelrabexDC3DPoint.ezz;
            output_eij.x= SelrabexDC3DPoint.exy;
            output_eij.y= SelrabexDC3DPoint.exz;
            output_eij.z= SelrabexDC3DPoint.eyz;

            output_sii.x=  SelrabexDC3DPoint.Sxx;
            output_sii.y=  SelrabexDC3DPoint.Syy;
            output_sii.z=  SelrabexDC3DPoint.Szz;
            output_sij.x=  SelrabexDC3DPoint.Sxy;
            output_sij.y=  SelrabexDC3DPoint.Sxz;
            output_sij.z=  SelrabexDC3DPoint.Syz;



    }



    // calculate stress change in actual model reference frame, with an optional shift of the observation point
    public  SelrabexDC3DPointNonStatic calculateAtObservation(Vector3d o,SelrabexDC3DPointNonStatic selrabex ,double unistrain) {


        // Uses a per-call Selrabex instance, created when null and returned for reuse. selrabex.shift,
        // when set, is added to the offsets.
        double POT1= u.x*length*width;
        double POT2= u.y*length*width;
        double POT3= u.z*length*width;

        // also maybe we should treat this as CDM????
        double POT4= volstrain*length*width*height;
        double depth = -x.z;
        if (selrabex==null) selrabex= new SelrabexDC3DPointNonStatic();
        double dx=  o.x - x.x;
        double dy=  o.y - x.y;
        double zz =  o.z;
        if (selrabex.shift!=null) {
            dx +=selrabex.shift.x;
            dy +=selrabex.shift.y;
            zz +=selrabex.shift.z;

        }

        selrabex.calculateAtObservation(dx ,dy, zz, depth , POT1 , POT2, POT3, POT4 , DCCON0.ALPHA,DCCON0.E, DCCON0.v );

        output_u.x = selrabex.UX;
        output_u.y=  selrabex.UY;
        output_u.z=  selrabex.UZ;

        output_eii.x= selrabex.exx;
        output_eii.y= selrabex.eyy;
        output_eii.z= selrabex.ezz;
        output_eij.x= selrabex.exy;
        output_eij.y= selrabex.exz;
        output_eij.z= selrabex.eyz;
        output_sii.x=  selrabex.Sxx;
        output_sii.y=  selrabex.Syy;
        output_sii.z=  selrabex.Szz;
        output_sij.x=  selrabex.Sxy;
        output_sij.y=  selrabex.Sxz;
        output_sij.z=  selrabex.Syz;

        return selrabex;


    }


    @Override
    public void rotateOutputGetStressChangeTensor() {

    }

    // return totat strength in m^3?
    public double getStrength()
    {
      // Volumetric potency; setStrength is its inverse.
      return this.volstrain * this.length * this.width* this.height;
    }

    public void setStrength(double strength)
    {
      // Example: strength 8 over volume 8 gives volstrain 1; a zero dimension divides by zero.
      this.volstrain = strength/(this.length * this.width* this.height);
    }

}
