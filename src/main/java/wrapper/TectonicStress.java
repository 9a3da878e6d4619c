/*
 * Resolves 3x3 stress tensors onto planes and turns the normal and shear tractions into
 * Coulomb-type failure measures for faults. TectStress builds an in-situ tensor from horizontal
 * stress ratios, an azimuth and a depth. getNormal turns azimuth and dip into a plane normal, and
 * getStress multiplies a tensor by that normal. The getProximityToFailure, getCoulombStress and
 * getDcs family split the traction into normal and shear parts and compare the shear with friction
 * times the normal stress. Results and scratch vectors (t, sn, ss, vperp, vparalel, critstress,
 * pf, initraction) are static fields shared by all methods, so each call overwrites the previous
 * values, and getDcs, getTcompaction and getEffectiveStressThermal also change matrices passed in.
 */
package wrapper;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import selrabex.DCCON0;
import selrabex.DCCON2;
import selrabex.SelrabexDC3DPointNonStatic;
import selrabex.StressfromOtherPoisonRatio;

public class TectonicStress extends StressSource {

    public static double ROCKDENS = 2.3;
    public static double COHESION = 0.;
    public static double SHMIN = 0.6;
    public static double SHMAX = 0.9;
    public static double ShminAzim = 90.;
    /**
     * Read only by ColoumbStressChange.
     */
    static Matrix3d stress_change = new Matrix3d();
    static Vector3d normVector = new Vector3d();
    static Matrix3d sigma_tectonic = new Matrix3d();

    /**
     * Shear and normal components of the last resolved traction; every resolving method overwrites
     * them.
     */
    public static Vector3d vparalel = new Vector3d();
    public static Vector3d vperp = new Vector3d();
    static Matrix3d sigma = new Matrix3d();

    /**
     * [0] is the pore-pressure gradient, which TectStress copies from HYDROSTAT, and [1] is an
     * offset that getStress resets to zero.
     */
    private static double[] press_coeff = new double[2];
    // degrees to radians, in float precision
    private static double PI8 = (float) (Math.PI / 180.);
    /**
     * Pore-pressure increase per unit depth; TectStress and get_trefK0 multiply it by depth, while
     * getShfromK0eff uses it at unit depth.
     */
    public static double HYDROSTAT = 10000.;
    public static double TEMPALFA = 2.0e-5;


    /**
     * Normal and shear stress from the most recent resolving call; read them before the next call
     * replaces them.
     */
    public static  double ss = 0, sn = 0, tow = 0;
    static float critstress = 0;
    /**
     * CFF is set only by ColoumbStressChange, and pf only by stressCalculation.
     */
    public static  double CFF, pf;

    public static int SFRICMODE = 1;
    public static int DFRICMODE = 2;

    /**
     * Builds diag(sh, sH, 1), rotates it about z so sh lies along azimsh, scales it by
     * rockdens*|depth|*9.8*1000, then adds -HYDROSTAT*|depth| on the diagonal. sh and sH are thus
     * ratios to the vertical term, which keeps ratio 1. Example: azimsh = 90 gives a rotation of
     * 0, so teta is the identity and sh stays on x. The call also replaces the static
     * sigma_tectonic and press_coeff.
     */
    public static Matrix3d TectStress(double sh, double sH, double azimsh, double rockdens, double depth) {
        sigma_tectonic = new Matrix3d();
        Matrix3d teta = new Matrix3d();

        sigma_tectonic.m00 = sh;
        sigma_tectonic.m11 = sH;
        sigma_tectonic.m22 = 1;

        double rot = azimsh;
        // The angle is 90 degrees minus the azimuth, so azimuth counts from the y axis toward x,
        // while rotZ counts anticlockwise from x; azimsh = 0 turns x onto y.
        teta.rotZ((Math.PI / 2. - rot * Math.PI * 2. / 360.));


        Matrix3d tetaT = new Matrix3d(teta);

        tetaT.transpose();

        // Forms teta*diag*tetaT in two steps, which keeps the result symmetric.
        sigma_tectonic.mul(sigma_tectonic, tetaT);
        sigma_tectonic.mul(teta, sigma_tectonic);

        press_coeff[0] = HYDROSTAT;
        press_coeff[1] = 0.;

        Matrix3d ts = new Matrix3d(sigma_tectonic);
        // The pressure is negative, so adding it on the diagonal lowers each normal component by
        // the pore pressure.
        double p = -(press_coeff[0] * Math.abs(depth) + press_coeff[1]);

        ts.mul(rockdens * Math.abs(depth) * 9.8 * 1000);
        Matrix3d insitu_stress = new Matrix3d();
        insitu_stress.add(ts, new Matrix3d(p, 0, 0, 0, p, 0, 0, 0, p));
        return insitu_stress;

    }


    /**
     * Turns an effective horizontal-to-vertical ratio into a total one at unit depth. The
     * effective vertical is rockdens*9800 - HYDROSTAT, the effective horizontal is k0eff times
     * that, and HYDROSTAT is added back to both before dividing. Example (main's values): 0.75 and
     * 2.26 give sveff 12148, sh 19111 and sv 22148, so about 0.863. The method returns the ratio,
     * not a stress.
     */
    public static double getShfromK0eff(double k0eff, double rockdens) {
        double sveff = rockdens * 9.8 * 1000 - HYDROSTAT;
        double sheff = k0eff * sveff;
        double sh = sheff + HYDROSTAT;
        double sv = sveff + HYDROSTAT;
        double k0 = sh / sv;
        return k0;
    }


    /**
     * Scales the unflipped unit normal of the plane by the effective vertical stress at depth,
     * which subtracts both the hydrostatic pressure and dp_ini.
     */
    public static Vector3d get_trefK0(double dip, double azimuth, double rockdens, double depth, double dp_ini) {
        Vector3d t_refk0 = new Vector3d(getNormal(azimuth, dip));

        double sveff = rockdens * 9.81 * 1000 * depth - (HYDROSTAT * depth + dp_ini);
        t_refk0.scale(sveff);
        return t_refk0;
    }

    /**
     * Unit plane normal from azimuth and dip in degrees. The vertical part is -sin(90-dip), and
     * the horizontal part, of length cos(90-dip), points along the azimuth counted from y toward
     * x. Example: dip 90 with azim 0 gives (0, 1, 0), and dip 0 gives (0, 0, -1) for any azimuth.
     * PI8 is float-rounded, so results carry float-size errors.
     */
    public static Vector3d getNormal(double azim, double dip) {
        Vector3d norm = new Vector3d();
        double ddip = 90. - dip;
        norm.z = -Math.sin(ddip * PI8);
        double rh = Math.cos(ddip * PI8);
        double rotradians =  Math.PI / 2. - azim * PI8;
        norm.x = Math.cos(rotradians) * rh;
        norm.y = Math.sin(rotradians) * rh;
        return norm;
    }

    /**
     * Traction from the last resolving call; getT hands out this shared object, not a copy.
     */
    private static Vector3d t = new Vector3d();

    public static Vector3d getT() {
        return t;
    }

    /**
     * Resets the shared outputs, builds the negated plane normal when norm is null, and resolves
     * TotalStress on it. It stores the normalised failure proximity in pf and returns shear minus
     * critical stress from getStressdrop2Failure. fricangle is in degrees and is converted to
     * radians, which both helpers expect; cohesion comes from COHESION. A non-null norm is used as
     * given, without flipping.
     */
    public static double stressCalculation(double azim, double dip, Matrix3d TotalStress, double fricangle, Vector3d norm, double pressure, double stressdrop) {
        critstress = 0;
        sn = 0;
        ss = 0;
        pf = 0;
        double frictionangle = fricangle * PI8;
        double coh = COHESION;
        double ssdrop = stressdrop;
        if (norm == null) {
            norm = getNormal(azim, dip);
            // Uses the same -getNormal plane that getDcsOld and getDcs start from.
            norm.scale(-1);
        }

        t = getStress(norm, TotalStress, t);  //includes pressure
        pf = TectonicStress.getProximityToFailure(t, norm, pressure, frictionangle, coh, ssdrop);

        double ratio = ss / sn;

        double dstressdrop = getStressdrop2Failure(t, norm, pressure, frictionangle, coh, ssdrop);
        return dstressdrop;
    }

    public void StressDrop(Vector3d vperp, Vector3d vparalel, double sfricangle, double dfricangle, double G) {
        Vector3d u = new Vector3d();
        double inversemode = 1. / vparalel.length();
        u.scale(inversemode, vperp);

        double sn = vperp.length(); //sig_n=-M*cos(theta)*sin(theta)
        vparalel.length();    //tow=M*pow(cos(theta),2);
        double myu = G;
        double stressdrop = sn * (Math.tan(sfricangle) - Math.tan(dfricangle)) / myu;

        Vector3d d = new Vector3d();
        d.scale(stressdrop, u);

    }
    public static Vector3d  initraction = null;
    /**
     * Splits t into the normal part along norm and the shear magnitude, subtracts ssdrop from the
     * shear and p from the normal part. It returns (shear - critical)/|critical|, with critical =
     * tan(frictionangle)*sn + c and frictionangle in radians. Example: sn-p = 10, tan = 0.6, c = 0
     * and shear 4 give critical 6 and a result of (4-6)/6 = -0.33, negative while shear is below
     * critical. sn, ss, vperp, vparalel and critstress are left in the static fields.
     */
    public static double getProximityToFailure(Vector3d t, Vector3d norm, double p, double frictionangle, double c, double ssdrop) {
        sn = t.dot(norm);

        vperp.scale(sn, norm);
        vparalel.sub(t, vperp);
        ss = vparalel.length()-ssdrop;

        // The first traction seen becomes the reference for the sign of the shear. It is shared
        // with getCoulombStress and never reset, so call order decides the reference.
        if(initraction==null) {
            initraction = new Vector3d(t);

        }
        if(initraction.dot(t)<0) ss=-ss; //sign change: initial traction and traction have swapping positions wrt the normal vector

        sn = sn - p;

        double CFF2failure = -1;
        // Near zero effective normal stress, critstress is not recomputed and keeps its earlier
        // value, which is zero when reached through stressCalculation; with cohesion, the shear is
        // then divided by c.
        if (Math.abs(sn) > 0.001) {
            // Rounded to float because critstress is a float field.
            critstress = (float) (Math.tan(frictionangle) * sn + c);
            CFF2failure = (ss - critstress)/Math.abs(critstress);
        } else
            if(c>0.001)      //only cohesion,  purely depth dependent material
              CFF2failure = (ss - critstress)/c;
        else
                CFF2failure = (ss - critstress)/Math.abs(critstress);

        return CFF2failure;

    }


    /**
     * Resolves t like getProximityToFailure but returns the plain difference shear - critical,
     * with no initraction sign flip and no normalising. All three branches give the same formula
     * and differ only in whether critstress is refreshed.
     */
    public static double getStressdrop2Failure(Vector3d t, Vector3d norm, double p, double frictionangle, double c, double ssdrop) {
        sn = t.dot(norm);

        vperp.scale(sn, norm);
        vparalel.sub(t, vperp);
        ss = vparalel.length()-ssdrop;

        sn = sn - p;

        double CFF2failure = -1;
        if (Math.abs(sn) > 0.001) {
            critstress = (float) (Math.tan(frictionangle) * sn + c);
            CFF2failure = ss - critstress;
        } else
        if(c>0.001)      //only cohesion,  purely depth dependent material
            CFF2failure = ss - critstress;
        else
            CFF2failure = ss - critstress;

        return CFF2failure;

    }




    /**
     * Combines a shear and a normal change into CFF, taking B times the mean of stress_change off
     * the normal change. k_skel is the bulk modulus from DCCON2.E with DCCON2.MYU as Poisson
     * ratio, and B is built from k_skel, kw and DCCON2.phi.
     */
    private static void ColoumbStressChange(double ShearChange, double normChange) {
        Matrix3d stressTensor = new Matrix3d(stress_change);
        double skk = stressTensor.m00 + stressTensor.m11 + stressTensor.m22;
        double k_skel = DCCON2.E / (3 * (1 - 2 * DCCON2.MYU));
        double kw = 0.22 * 1.e5;
        double a = 1. - k_skel / kw; //should be calculate on initial stresses using k_skel
        double B = (1. / k_skel) / (1. / k_skel + DCCON2.phi / a * (1 / kw));

        double u = 0.9; //common value 0.9*1,
        CFF = ShearChange + u * (normChange - B * skk / 3);

    }


    /**
     * Scratch row for getStress.
     */
    private static Vector3d row = new Vector3d();

    /**
     * Copies the tensor into a Jama Matrix, writes the eigenvector columns of V into p1, p2 and
     * p3, and writes the real eigenvalues into eigval in the same order. For a symmetric input,
     * Jama returns eigenvalues in ascending order, so p1 belongs to the smallest and p3 to the
     * largest.
     */
    public static void getEig(Matrix3d mat, Vector3d p1, Vector3d p2, Vector3d p3, Vector3d eigval) {
        Matrix m = new Matrix(3, 3);
        m.set(0, 0, mat.m00);
        m.set(0, 1, mat.m01);
        m.set(0, 2, mat.m02);
        m.set(1, 0, mat.m10);
        m.set(1, 1, mat.m11);
        m.set(1, 2, mat.m12);
        m.set(2, 0, mat.m20);
        m.set(2, 1, mat.m21);
        m.set(2, 2, mat.m22);

        EigenvalueDecomposition eig = m.eig();

        Matrix mv = eig.getV();
        p1.x = mv.get(0, 0);
        p1.y = mv.get(1, 0);
        p1.z = mv.get(2, 0);
        p2.x = mv.get(0, 1);
        p2.y = mv.get(1, 1);
        p2.z = mv.get(2, 1);
        p3.x = mv.get(0, 2);
        p3.y = mv.get(1, 2);
        p3.z = mv.get(2, 2);

        double[] eigval2 = eig.getRealEigenvalues();
        eigval.x = eigval2[0];
        eigval.y = eigval2[1];
        eigval.z = eigval2[2];
    }


    /**
     * Returns shear over normal traction on a plane, with no pore pressure subtracted and the
     * shared fields left alone. When normal is null, the plane is built from the eigenvectors of
     * stress as in getCoulombStress and copied into outputNormal, which must then be non-null.
     */
    public static double getST(Matrix3d stress, Vector3d normal, int bifsign, double frictionangle, Vector3d outputNormal){

        Vector3d traction = new Vector3d();
        Vector3d p1 = new Vector3d();
        Vector3d p2 = new Vector3d();
        Vector3d p3 = new Vector3d();
        Vector3d eigval = new Vector3d();
        Vector3d svparalel = new Vector3d();
        Vector3d svperp = new Vector3d();
        Vector3d p3scale = new Vector3d();

        getEig(stress, p1, p2, p3, eigval);
        // calculate normal vector according to biffurcation theory and second principal stress is middle

        if (normal == null) {
            normal = new Vector3d();
            // The normal lies in the p1-p3 plane at 45 + phi/2 degrees from p3, and bifsign of +1
            // or -1 picks one of the two conjugate planes. Example: phi = 30 gives 60 degrees, so
            // normal = 0.5*p3 +/- 0.866*p1.
            double angle = Math.PI * (45 + 0.5 * frictionangle) / 180.0;
            double c = Math.cos(bifsign * angle);
            double s = Math.sin(bifsign * angle);
            normal.scale(c, p3);
            p3scale.scale(s, p1);
            normal.add(p3scale);
            outputNormal.x=normal.x;
            outputNormal.y=normal.y;
            outputNormal.z=normal.z;

        }
        getStress(normal, stress, traction);
        // calculate traction on fault plane
        double ssn = traction.dot(normal);
        svperp.scale(ssn, normal);
        svparalel.sub(traction, svperp);

        double sss=svparalel.length();
        return sss/ssn;
    }






    /**
     * Chooses the plane as getST does, then returns signed shear minus tan(frictionangle)*sn, with
     * frictionangle in degrees, sn as resolved, and no pressure or cohesion term. The shear sign
     * follows initraction as in getProximityToFailure, and this call sets initraction if it is
     * still null.
     */
    public static double getCoulombStress(Matrix3d stress, Vector3d normal, int bifsign, double frictionangle, Vector3d outputNormal) {

        double cs = 0.;

        Vector3d traction = new Vector3d();
        Vector3d p1 = new Vector3d();
        Vector3d p2 = new Vector3d();
        Vector3d p3 = new Vector3d();
        Vector3d eigval = new Vector3d();
        Vector3d svparalel = new Vector3d();
        Vector3d svperp = new Vector3d();
        Vector3d p3scale = new Vector3d();

        getEig(stress, p1, p2, p3, eigval);
        // calculate normal vector according to biffurcation theory and second principal stress is middle

        if (normal == null) {
            normal = new Vector3d();
            double angle = Math.PI * (45 + 0.5 * frictionangle) / 180.0;
            double c = Math.cos(bifsign * angle);
            double s = Math.sin(bifsign * angle);
            normal.scale(c, p3);
            p3scale.scale(s, p1);
            normal.add(p3scale);
            outputNormal.x=normal.x;
            outputNormal.y=normal.y;
            outputNormal.z=normal.z;

        }
        getStress(normal, stress, traction);
        // calculate traction on fault plane


        if(initraction==null) initraction=new Vector3d(traction);

        double sn = traction.dot(normal);
        Vector3d snvec = new Vector3d();
        snvec.scale(sn,normal);   //includes pressure
        Vector3d ssvec = new Vector3d();
        ssvec.sub(traction, snvec);
        double sign=1;

        if(initraction.dot(traction)<0) sign=-1;

        double ss=ssvec.length()*sign;  //sign change: initial traction and traction have swapping positions wrt the normal vector
        // compact version
        cs = ss  - sn*Math.tan(frictionangle * Math.PI / 180.0);

        return cs;
    }


    //set vparalel, vperp, t
    public static double  getDcsOld(Matrix3d stressmin, double azim, double dip, double frictionangle, Matrix3d insitustress) {  //stress model that accounts for rotation of stress field

        Vector3d norm = getNormal(azim, dip);
        norm.scale(-1);
        Matrix3d stress = new Matrix3d(stressmin);
        stress.mul(-1);
        stress.add(insitustress);
        t = getStress(norm, stress, t);
        sn = t.dot(norm);
        vperp.scale(sn, norm);
        vparalel.sub(t, vperp);
        ss = vparalel.length();

        double dcs = ss - Math.tan(frictionangle * Math.PI / 180.0) * sn;

          //reference model

        stress = insitustress;
        t = getStress(norm, stress, t);
        sn = t.dot(norm);
        vperp.scale(sn, norm);
        vparalel.sub(t, vperp);
        ss = vparalel.length();
        double dcsref = ss - Math.tan(frictionangle * Math.PI / 180.0) * sn;


        return dcs-dcsref ;
    }


    /**
     * Resolves the reference state (insitustress plus an isotropic -fault_dp_ini) and the changed
     * state (insitustress plus the corrected -stressmin) on the fault plane. It returns 11 values:
     * [0] reference Coulomb value, [1] its change, [2] reference normal, [3] reference shear, [4]
     * friction-drop shear, and [5..10] xx, yy, zz, xy, xz, yz of the corrected change. stress is
     * the caller's matrix, so insitustress is changed in place.
     */
    public static double[] getDcs(Matrix3d stressmin, double fault_dpressure, double fault_dp_ini, double fault_dt, double azim, double dip, double frictionangle, double frictionangledrop, Matrix3d insitustress,double Eratio) {
        Vector3d norm = getNormal(azim, dip);
        norm.scale(-1);
        Matrix3d stress = insitustress;  //includes p_ini
        Matrix3d dpinistress = new Matrix3d();
        dpinistress.m00 = -fault_dp_ini;
        dpinistress.m11 = -fault_dp_ini;
        dpinistress.m22 = -fault_dp_ini;

        t_dpini = getStress(norm, dpinistress, t_dpini);
        t_ref = getStress(norm, stress, t_ref);  //includes p_ini



        Vector3d t_ref_full = new Vector3d(t_ref);
        t_ref_full.add(t_dpini); //include pore pressure effect on stress
        double snref = t_ref_full.dot(norm);
        // Flips the normal so the reference normal traction is not negative; everything after,
        // including azimnorm for the corrections, uses the flipped normal.
        if(snref<0){// normal vector element is in extensional region
            norm.scale(-1);
            snref = t_ref_full.dot(norm);

        }

        Vector3d azimnorm = new Vector3d(norm);

        vperp.scale(snref, norm);
        vparalel.sub(t_ref_full, vperp);
        double ssref = vparalel.length();
        double dcsref = ssref - Math.tan(frictionangle * Math.PI / 180.0) * snref; // without pore pressure change



                                         //change due to stressmin  may be compaction or something else

     boolean stresscorrection=true;
     Matrix3d stress2 = new Matrix3d(stressmin);
        double[] dcsr = new double[11];
        stress2.mul(-1);       //stress change
       // With CALC_ON_BASIS, rotateStress applies the pressure effect in the fault frame.
       // Otherwise getEffectiveStress applies it with a biot coefficient of 1 and Eratio scaling,
       // using R and its transpose from azimnorm.
       if(SelrabexDC3DPointNonStatic.CALC_ON_BASIS) {                                                    //it is assumed that biot coefficient == 1
           stress2 = PressureStressCorrection.rotateStress(stress2, azimnorm, DCCON0.v, fault_dpressure, true); //additional pressure effect
           stresscorrection = true;
       } else
        if (stresscorrection) {
            Matrix3d R = PressureStressCorrection.getR(azimnorm);
            double v = DCCON0.v;  //use it physically correct!!!!
            Matrix3d RT = new Matrix3d(R);
            RT.transpose();

            double biotalfa = 1;  //use it physically correct!!!!
            stress2 = PressureStressCorrection.getEffectiveStress(stress2, R, RT, fault_dpressure, v, biotalfa, true,Eratio);
        } else{       //only in z direction

            double Esur = PressureStressCorrection.getScaleE(Eratio);
            stress2.mul(Esur);
        }

        // The thermal correction is added only for a non-zero temperature change.
        if(Math.abs(fault_dt)>0) {
            double E=DCCON0.E; double v=DCCON0.v;  double tempalfa=TEMPALFA;
            stress2 = getEffectiveStressThermal(stress2,fault_dt,E,v, tempalfa, azimnorm);
        }

        // Stores the corrected change before it is added, so callers see it without the reference.
        dcsr[5] = stress2.m00;
            dcsr[6]=stress2.m11;
            dcsr[7]=stress2.m22;
            dcsr[8] = stress2.m01;
            dcsr[9]=stress2.m02;
            dcsr[10]=stress2.m12;

        stress.add(stress2);   //add ref model stress + calculated stress2 //also effects pore pressure

        t = getStress(norm, stress, t);  //linear sum   (driving stress)
        // correction step
        t_compaction.sub(t,t_ref_full);  //driving stress
       // final stress minus driving stress

        t.add(t_ref_full,t_compaction);     //at the moment: t_ref_full+t -2*t_ref_full      t- t_ref_full


        sn = t.dot(norm);   //resolved stresses
        vperp.scale(sn, norm);
        vparalel.sub(t, vperp);
        ss = vparalel.length();

        if(!stresscorrection)
        sn -=  fault_dpressure;

        double dcs = ss - Math.tan(frictionangle * Math.PI / 180.0) * sn; // with initial pore pressure, but without pore pressure change






        // alfa is the fraction of the change at which the Coulomb value reaches zero, solving
        // dcsref + alfa*(dcs - dcsref) = 0, clamped to [0, 1]. Example: dcsref = -2 and dcs = 2
        // give 0.5.
        double csini = -dcsref;
        double alfa=Math.max(0,csini/(dcs - dcsref));  // standard method no pf change
        alfa=Math.min(alfa,1);    // frictionangledrop being not zero

        // Friction-angle drop in tangent form times the normal stress interpolated at alfa between
        // the reference and changed states; frictionangledrop = 0 gives 0.
        double sdrop = (Math.tan(frictionangle*Math.PI/180.)-Math.tan((frictionangle-frictionangledrop)*Math.PI/180.)) * (snref + (sn-snref)*alfa );

        sn -= snref;
        ss -= ssref;

        dcsr[0]=dcsref; dcsr[1]=dcs-dcsref; dcsr[2]=snref;  dcsr[3]=ssref; dcsr[4]=sdrop;
        return dcsr;
    }


    /**
     * Shared scratch tractions for getDcs, getTRef and getTcompaction.
     */
    static Vector3d t_dpini = new Vector3d();
    static Vector3d t_ref = new Vector3d();
    static Vector3d t_compaction = new Vector3d();

    /**
     * Resolves insitustress on norm into the shared t_ref and returns a copy, so later calls leave
     * the caller's vector alone.
     */
    public static Vector3d getTRef(Vector3d norm, Matrix3d insitustress) {
        Matrix3d stress = insitustress;  //includes p_ini
        t_ref = getStress(norm, stress, t_ref);  //includes p_ini
        return new Vector3d(t_ref);

    }

    /**
     * Scales stresschange by getScaleE(Eratio), adds it to insitustress in place, and resolves the
     * sum on norm into the shared t. It returns traction minus tref as a new vector, and
     * insitustress stays changed after return.
     */
    public static Vector3d getTcompaction(Matrix3d insitustress, Matrix3d stresschange, double Eratio, Vector3d tref, Vector3d norm) {
        t_compaction = new Vector3d();

        Matrix3d s_ini = insitustress;
        Matrix3d s_comp = new Matrix3d(stresschange);
        double Esur = PressureStressCorrection.getScaleE(Eratio);
         s_comp.mul(Esur);
                        //reduce E due to porefill and homog inclusion

        s_ini.add(s_comp);  //add total...

        t = getStress(norm, s_ini, t);  //includes p_ini
        t_ref = new Vector3d(tref);
        t_compaction.sub(t, t_ref);     //effect of compaction
        return t_compaction;
    }


    public static StressfromOtherPoisonRatio SfoPR = null;

    /**
     * Works like the other getTcompaction, but first lets SfoPR rewrite s_comp for Poisson ratio v
     * when SfoPR's reference ratio differs from v by more than 1e-4. SfoPR must be assigned before
     * this call.
     */
    public static Vector3d getTcompaction(Matrix3d insitustress, Matrix3d stresschange, double Eratio, double v, Vector3d tref, Vector3d norm) {
        t_compaction = new Vector3d();

        Matrix3d s_ini = insitustress;
        Matrix3d s_comp = new Matrix3d(stresschange);   //amended for geometric and homog correction from outside
        if(SfoPR==null) System.out.println("!!!!!!! ERROR !!!!!!! TectonicStress.getTcompaction()  SfoPR not initialized, should be in initmodel ");

        if (Math.abs(SfoPR.getV0() - v) > 0.0001) {
            SfoPR.getStress(s_comp, v);  //!!! it changes s_comp
        }
        double Esur = PressureStressCorrection.getScaleE(Eratio);
         s_comp.mul(Esur);
        //reduce E due to porefill and homog inclusion

        s_ini.add(s_comp);  //add total...

        t = getStress(norm, s_ini, t);  //driving tencor (plus initial pressure)


        //stress is per unit , corrected for fault area later, outside call
        t_ref = new Vector3d(tref);
        t_compaction.sub(t, t_ref);     //effect of compaction   you want norm stress to go up!!!
        return t_compaction;
    }


    /**
     * Computes traction = TotalStress * norm, each component being the dot product of a row with
     * norm, written into v (created when null) and returned. The switch has no breaks, so row 0
     * also writes y and z and row 1 writes z. Each later row overwrites those, so after the loop
     * every component holds its own row's product.
     */
    public static Vector3d getStress(Vector3d norm, Matrix3d TotalStress, Vector3d v) {

        press_coeff[1] = 0;

        Matrix3d sigma = TotalStress;

        if (v == null)
            v = new Vector3d();
        for (int i = 0; i < 3; i++) {
            row.scale(0);
            sigma.getRow(i, row);
            double prod = row.dot(norm);
            switch (i) {
                case 0:
                    v.x = prod;
                case 1:
                    v.y = prod;
                case 2:
                    v.z = prod;
                    default:break;
            }

        }
        return v;
    }

    /**
     * Prints the ratio from getShfromK0eff's example, about 0.863.
     */
    public static void main(String[] args) {
        System.out.println(getShfromK0eff(0.75, 2.26));

    }

    /**
     * Pore-pressure change equivalent to a temperature change: E/(1-2v) times delta_temp times
     * tempalfa, over 3.
     */
    public static double getPseudoDepletionThermal(double E, double v, double tempalfa, float delta_temp){
        double cm2 = E / (1 - 2 * v);
        double pseudodepletion = cm2*delta_temp*tempalfa/3.;   //effective pore pressure change
        return pseudodepletion;
    }

    /**
     * Inverse of getPseudoDepletionThermal: divides a pressure change by E/(1-2v)*tempalfa/3 to
     * get a temperature change.
     */
    public static double getPseudoThermalPressure(double E, double v, double tempalfa, float delta_pressure){
        double cm2 = E / (1 - 2 * v);
        double pseudotemperature = delta_pressure /(cm2*tempalfa/3.);   //effective pore pressure change
        return pseudotemperature;
    }

    public static double getThermalUnistrain(double v, double tempalfa, float delta_temp){
        return (1+v)*delta_temp*tempalfa/(3*(1-v));
    }
    /**
     * E*dT*tempalfa/(3(1-v)), used for both non-zero diagonal entries in
     * getEffectiveStressThermal.
     */
    private static double getThermalStress(double dT, double E, double v, double tempalfa){
        return E*dT*tempalfa/(3*(1-v));
     }

    /**
     * Traction on norm from the thermal tensor alone, returned as a new vector.
     */
    public static Vector3d getTthermalStress(double dT, double E, double v, double tempalfa, Vector3d norm){
        Matrix3d stress = getEffectiveStressThermal(null, dT,E,v, tempalfa, norm);
        Vector3d t_dt = getStress(norm, stress ,null);
        return t_dt;
    }

    /**
     * Builds diag(0, c, c) with c from getThermalStress and turns it into RT*diag*R, with R from
     * getR(norm). It returns that tensor alone when stressmin is null, or adds it to stressmin in
     * place and returns that same object.
     */
    public static Matrix3d getEffectiveStressThermal(Matrix3d stressmin,double dT, double E, double v, double tempalfa, Vector3d norm) {
        Matrix3d R = PressureStressCorrection.getR(norm);
        Matrix3d RT = new Matrix3d(R);
        RT.transpose();
        Matrix3d corr= new Matrix3d();
        double c = getThermalStress(dT,E, v, tempalfa);
        corr.m11 = c;
        corr.m22 = c; //m00=0
        corr.mul(corr, R);
        corr.mul(RT, corr);

        if(stressmin==null)return corr;
        stressmin.add(corr);
        return stressmin;
    }
}
