package wrapper;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * class responsible for correction of stress to effective stres and stress rotation (and back)
 */
public class PressureStressCorrection {

    /**
     * Rows of R are the normal, a horizontal strike and the dip (strike × normal). R is
     * orthonormal only when the normal has unit length.
     */
    public static Matrix3d getR(Vector3d normal){
        Matrix3d R = new Matrix3d();
        R.m00 = normal.x;
        R.m01 = normal.y;
        R.m02 = normal.z;
        Vector3d strike = new Vector3d();
        Vector3d dip = new Vector3d();
        // A normal within 1e-5 of vertical has almost no horizontal part to normalize, so fixed x
        // and y axes are used instead.
        if ((1 - Math.abs(normal.z)) < 1e-5){ // horizontal obs sur
            strike.setX(1);
            strike.setY(0);
            strike.setZ(0);
            dip.setX(0);
            dip.setY(1);
            dip.setZ(0);
        } else { // strike taken horizontal to avoid NaN for a vertical normal
            strike.setX(normal.y);
            strike.setY(-normal.x);
            strike.setZ(0);
            strike.normalize();
            dip.cross(strike, normal);
        }
        R.m10 = strike.x;
        R.m11 = strike.y;
        R.m12 = strike.z;
        R.m20 = dip.x;
        R.m21 = dip.y;
        R.m22 = dip.z;
        return R;
    }

    /**
     * A ratio r and its inverse 1/r give results that sum to 2. Example: 3 gives w 0.525 and
     * 0.525*3/2 + 0.475 = 1.2625, 1/3 gives 0.7375, and 1 gives exactly 1.
     */
    public static double getScaleE(double Eratio){
        double w = 0.5; //weightfactor between simple and advanced
        double ScaleE = 0.0;
        boolean isErationAboveOne = Eratio > 1.0;
        if (!isErationAboveOne) // make sure we work with ratio above 1
        {
            Eratio = 1.0/Eratio;
        }
        if (Eratio >= 2.0){  // we introduce alternative formulation to avoid singularity around Eratio=1
            // w grows from 0.5 at ratio 2 and reaches the cap of 1 at ratio 22.
            w = 0.5 + (0.25*(Eratio-2.0))/10.0;;
            w = Math.min(w,1.0);
        }
        ScaleE = w* Eratio / (0.5*(Eratio +1.0)) + (1.0-w);  // balanced between simple average and the advanced approach
        //the equivalent for ScaleE when Eratio<1 is:
        if (!isErationAboveOne)
        {
            ScaleE = 2.0 - ScaleE;
        }
        return ScaleE;
    }

    /**
     * RT must be the transpose of R. The pressure term c sits on the strike and dip axes and is
     * rotated to global axes as RT*D*R. Example: v 0.25 gives (1-2v)/(1-v) = 2/3.
     */
    public static Matrix3d getEffectiveStress(Matrix3d stresschange, Matrix3d R, Matrix3d RT, double deltapres, double v, double biotalpha, boolean effectivestress, double Eratio){
        double ScaleE = getScaleE(Eratio);  // the same for both pore pressure change correction and the direct insertion of effstress.
        double Esur = ScaleE;
        Matrix3d result = new Matrix3d(stresschange);
        result.mul(Esur);
        // correction for the pressure
        double c = (Esur * deltapres * biotalpha *(1 - 2*v)/(1-v));
        Matrix3d corr = new Matrix3d();
        corr.m11 = c;
        corr.m22 = c;
        corr.mul(corr, R);
        corr.mul(RT, corr);
        result.add(result, corr);
        if (effectivestress) {
            result.m00 -= deltapres;
            result.m11 -= deltapres;
            result.m22 -= deltapres;
        }
        return result;
    }

    /**
     * stress2 is in the frame of getR(azimnorm), with index 0 along the normal, and is returned in
     * global axes. No modulus scaling or Biot factor is applied here.
     */
    public static Matrix3d rotateStress(Matrix3d stress2, Vector3d azimnorm, double v, double dp, boolean effectivestress) {
        Matrix3d stress3 = new Matrix3d(stress2);
        Matrix3d r = getR(azimnorm);
        if (dp != 0) {
            double c = (1 - 2 * v) / (1 - v);
            stress3.m11 += c * dp;
            stress3.m22 += c * dp;
        }
        Matrix3d rt = new Matrix3d(r);
        rt.transpose();
        stress3.mul(stress3,r);  //  the rotation
        stress3.mul(rt, stress3);
        // Subtracting an isotropic term after the rotation gives the same result as subtracting it
        // before.
        if (effectivestress){
            stress3.m00 -= dp;
            stress3.m11 -= dp;
            stress3.m22 -= dp;
        }
        return stress3;
    }




}
