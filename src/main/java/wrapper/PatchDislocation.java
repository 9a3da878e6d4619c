package wrapper;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import logging.Logging;

import selrabex.DCCON2;

/**
 * Class         JavaWrapper    Description:  code to calculate pressure field for displaced elastic patch
 */

public class PatchDislocation {
    /**
     * The secant iteration itself uses ITER_TRESHOLD, not this constant.
     */
    public static final double ITER_TRESHOLD2 = 0.01;
    public static int NITERMAX = 40;
    public static double ULENGTHMAX = 0.03; // [m] maximum allowed displacement for numerical stability reasons...
    public static double ULENGTHSCALE = 0.01; // [m] scaling of maximum allowed displacement for numerical stability reasons...
    public static final boolean USEDPFABS = true;
    public static final double DILATATIONANGLE = 0; // set to non zero ie 6 if we want have dilatation as well as dislocation....
    public static final boolean EXITPROGRAM_NOCONVERGENCE = false;


    private static Logger logger = Logger.getLogger( PatchDislocation.class.getName() );

    public static Random ran = new Random();
    public static double ITER_TRESHOLD = 0.001;
    /**
     * All solver state below is static and shared, so only one patch can be solved at a time.
     * DislocationTry1 must run before DislocationIterate.
     */
    public static double pfOld =0;
    public static double pfNew =0;
    public static double pfmin =0;
    public static Vector3d U_old = null;
    public static Vector3d U_new = null;
    public static Vector3d U_min = null;
    /**
     * Holds the first trial plus one entry per iteration, at most NITERMAX+1. It is sized when the
     * class loads, so raising NITERMAX later also needs a new array.
     */
    public static Vector3d Uhistory [] = new Vector3d[NITERMAX+1];
    public static int nhistory = 0;
    public static Vector3d udir = null;
    public static double lold = 0;
    public static double lnew = 0;
    public static StressSource ss = null;
    public static ObservationPoint op =null;
    public static Matrix3d reference_stress_change= null;
    public static Vector3d  reference_u = null;




    // return the scaling factor of u from the equilibrium stress (initial + change) on the patch
    public static Vector3d getScalingFactor(StressSource stresssource , Vector3d alternative2SS ,double rotangle ,  double sfric , double dfric  ) {
        Vector3d U = new Vector3d();
        Vector3d ss=stresssource.SS;

        if (alternative2SS !=null) {
            ss= alternative2SS;

        }

        Vector3d u=new Vector3d();
        logger.finest("---- ss ---" + ss  + " vstrike " +stresssource.vstrike + " vdip "+stresssource.vdip );
        u.x= stresssource.vstrike.dot(ss );
        u.y= stresssource.vdip.dot(ss);
        double x=u.x;
        double y=u.y;


        // Counter-clockwise rotation in the strike-dip plane; rotangle 90 turns (1,0) into (0,1).
        double c= Math.cos(Math.PI*rotangle/180.);
        double s=  Math.sin(Math.PI*rotangle/180.);
        u.x= c*x+(-s)*y;
        u.y= s*x+  c*y;

        // If the traction has no strike or dip component, u is zero and normalizing gives NaN
        // components.
        u.normalize();
        double STRESSDROP =-1e6;
        double myu =  DCCON2.MYU;
        // Example: tan(sfric)-tan(dfric) = 0.1 and myu = 3e10 give 0.5*-1e6*0.1/7.5e11, about
        // -6.7e-8, so U points against the rotated traction.
        double Lambda1= 0.5* STRESSDROP*(Math.tan(sfric * Math.PI / 180)-Math.tan(dfric * Math.PI / 180))/(myu*5.*5.);

        U.scale(Lambda1 ,u);
        logger.finest("DISL Try1  "+ U);
        return U;
    }


    /**
     * Sets up the secant search by taking pf at zero slip, then pf at the first trial. The trial's
     * stress change is kept as the linear reference for calcPfScale.
     */
    public static void DislocationTry1(StressSource ssIn , Vector3d alternative2SS ,double rotangle , ObservationPoint opIn) {
        nhistory=0;
        ss=ssIn;
        op=opIn;

        // CALCULATE CURRENT PF AT CURRENT POSITION OF INJECTION POINT, IN ORIGINAL POROSITY MODEL....
        // calculate stress resulting from stress change and initial stress state at injection point
        U_old=new Vector3d();


        // SAVE CASE WHERE WE ASSUME FRICTION ANGLE IS ACTUAL DYNAMIC FRICTION ANGLE
        calcPf(U_old,TectonicStress.DFRICMODE,false);
        // pf at zero slip, paired with lold = 0, is the first point of the secant step.
        pfOld=ss.pf;
        pfmin=ss.pf;
        lold=0;


        logger.finest("----------------------------------starting iteration ------------------ DYNPF "+pfOld);
        Vector3d uTry1=  null;


        uTry1=getScalingFactor(ss, alternative2SS ,rotangle  ,  ss.sfric , ss.dfric );

        // udir and lnew   are the dislocation length and direction...
        udir=new Vector3d(uTry1);
        // A zero-length trial divides by zero here.
        udir.scale(1./udir.length());
        // z is set after normalizing, so udir has unit length only while DILATATIONANGLE is 0.
        udir.z=Math.tan(DILATATIONANGLE);  // add dilatation

        lnew=uTry1.length();

        double depth=-ss.x.z;
        Vector3d U=new Vector3d(udir);
        U.scale(lnew);

        ss.u = U;
        U_new=U;

        calcPf(ss.u, TectonicStress.DFRICMODE,false);

        pfNew=ss.pf;

        // keep stress that corresponds to u and scale...
        reference_stress_change = new Matrix3d(ss.stress_change);
        reference_u  = new Vector3d(uTry1);
        U_min=reference_u;
        Uhistory[nhistory++]=new Vector3d(reference_u);
    }


    // DislocationIterate returns true is convergence prob with stressdrop
    public static boolean DislocationIterate()
    {
        int iter = 0;
        boolean problemconvergence = false;  // is there a convergence problem with stress drop. ie to large shear stress
        boolean breaknonlinear = false;
        // The loop tolerance is ITER_TRESHOLD*0.001, 1e-6 by default, a thousand times tighter
        // than the check after the loop.
        while(Math.abs(pfNew) >= ITER_TRESHOLD *0.001 && iter < NITERMAX)
        {
            // Loop to solve the stress change at the observation point
                Vector3d Utry=new Vector3d();
                // The step uses lnew and lold, which getDislocation advances; its vector arguments
                // are not read there.
                Utry =  getDislocation(pfNew,pfOld,U_old,U_new);

                Uhistory[nhistory++]=new Vector3d(Utry);


                // keep smallest pf !!!!!!
                if (pfNew <pfmin) {
                    pfmin=pfNew;
                    // Copied because U_new is the static Disl of calcPfScale, which the next call
                    // overwrites.
                    U_min = new Vector3d(U_new);

                }
               // The last allowed pass skips evaluation and drops into the else branch.
               if (iter!=NITERMAX-1) {
                      calcPfScale(Utry, TectonicStress.DFRICMODE,iter,false);
               }

               if (iter!=NITERMAX-1) {

                   pfOld=pfNew;
                   U_old=U_new;
                   U_new=ss.u;

                   pfNew=ss.pf;
                   iter++;
               }
            else
                {
                // we have problem with convergence (ie shear stress continuing to exceed fricton and no solution)
                problemconvergence =true;

                // go back to the displacement with minimum pf
                if (U_min==null) {
                    logger.warning(" U_min ==null " );
                }

                // Caps the fallback at ULENGTHMAX*ULENGTHSCALE, 3e-4 m by default; a 1e-3 m U_min
                // is scaled by 0.3.
                if (U_min.length()> ULENGTHMAX*ULENGTHSCALE) {
                    double l= U_min.length();
                    U_min.scale(ULENGTHMAX * ULENGTHSCALE/l);
                }
                calcPfScale(U_min, TectonicStress.DFRICMODE,iter,false);
                breaknonlinear = true;
                break;
            }
          }

        // finished iterating
            if (!breaknonlinear && Math.abs(pfNew) >= ITER_TRESHOLD) {
                // this should not happen
                logger.warning("------------- SERIOUS ERROR IN ITERATION ---------");
                logger.warning("------------- CHECK CODING THIS SHOULD NOT HAPPEN ---------");
                logger.warning("------------- SETTING ss.u to 0---------");
                ss.u = new Vector3d(0,0,0);
                logger.warning("------------- EXITING PROGRAM -----------");
                System.exit(0);
            }
            else
            {
                if( breaknonlinear    ) {
                    ss.u=U_min;

                }
                // Final cap at ULENGTHMAX; a 0.06 m slip is halved to 0.03 m.
                if (ss.u.length()> ULENGTHMAX) {
                   double l= ss.u.length();
                    System.out.print("u.");
                   // rescale u to the maximum length and recalculate
                   ss.u.scale(ULENGTHMAX/l);
                   calcPf(ss.u, TectonicStress.DFRICMODE,false);


                }
                else {
                    // Full evaluation, so the final stress state comes from Selrabex and not from the
                    // linear scaling used while iterating.
                    calcPf(ss.u, TectonicStress.DFRICMODE,false);
                }

                logger.finer("DISL Iterated  " + ss.u + " Pfnew " + pfNew );
                iter++;

            }
            return  problemconvergence;
         }


    // debugging routine to test if iteration is finding
    public static void DislocationIterateTest(int niter, double scale)
    {

        for(int i=0; i< niter; i++)
        {
            ss.u.scale(scale);
            System.out.println("DISL Iterated  "+i+" "+ss.u );
            calcPf(ss.u, TectonicStress.DFRICMODE,false);
            pfNew=ss.pf;

            if (pfNew< ITER_TRESHOLD)  break;
        }
    }


    /**
     * Scratch matrices shared by calcPf and calcPfScale, so neither may run concurrently.
     */
    private static Matrix3d total = new Matrix3d();
    private static Matrix3d sc = new Matrix3d();

    /**
     * Evaluates the stress change of Disl at op and forms total = initial - change. pf, traction
     * and Coulomb stress are stored on ss and op. Disl itself becomes ss.u.
     */
    public static void  calcPf( Vector3d Disl,int frictionmode, boolean modify_stressdrop) {


        ss.u=Disl;

        op.calculate(ss, 1);


        sc.mul(-1, ss.stress_change);

        total.add(ss.stress_tensor_initial, sc);

        if (modify_stressdrop) {
            // The returned increment is added to stressdrop, and the call below recomputes with
            // the updated value.
            double addstressdrop = TectonicStress.stressCalculation(ss.azim,ss.dip,total,ss.dfric,ss.vnormal,ss.pressure,ss.stressdrop);
            ss.stressdrop +=addstressdrop;
        }
        TectonicStress.stressCalculation(ss.azim,ss.dip,total,ss.dfric,ss.vnormal,ss.pressure,ss.stressdrop);
        // Results come from TectonicStress static fields, so they must be read right after the
        // call above.
        ss.pf=TectonicStress.pf;
        ss.SS.scale(1.0,TectonicStress.vparalel);
        ss.SN.scale(1.0,TectonicStress.vperp);
        ss.snscalar = TectonicStress.sn;
        ss.ssscalar = TectonicStress.ss;

        op.setPf(TectonicStress.pf,ss.pressure,0);
        double fricangle = ss.sfric;
        // An op.cs above 1e30 is replaced by the Coulomb stress on the static friction angle,
        // taken in degrees here.
        if (op.cs > 1e30){
            op.cs =  ss.ssscalar - Math.tan(fricangle * Math.PI / 180) * ss.snscalar ;
        }

        // Example: shear 5e6, normal 1e7 and sfric 30 give 5e6 - 0.577*1e7, about -0.77e6.
        ss.dcs = ss.ssscalar - Math.tan(fricangle * Math.PI / 180) * ss.snscalar;
        op.setPf(TectonicStress.pf,ss.pressure,ss.dcs);


    }


    static Vector3d Disl = new Vector3d();
    // scales the reference stress change by the ratio of the horizontal displacement to the reference displacement
    public static void  calcPfScale( Vector3d Dislin,int frictionmode,int iter, boolean modify_stressdrop) {


        Disl.set(Dislin);
        // Only the in-plane part sets the scale; z is rebuilt below as length*udir.z, so
        // dilatation keeps its ratio.
        Disl.z=0;
        // Example: 0.002 m against a 0.001 m reference gives uchange 2, which doubles the stress
        // change.
        double uchange= Disl.length()/ reference_u.length();
        double dot = Disl.dot(reference_u);
        double sign =1;
        // Slip opposed to the reference flips the sign of the stress change.
        if (dot< 0) sign =-1;

        Disl.z  = Disl.length()*udir.z;
        ss.u = Disl;



        ss.stress_change.mul(uchange*sign, reference_stress_change);

        if (iter==NITERMAX-1) {
        }

        sc.mul(-1, ss.stress_change);

        total.add(ss.stress_tensor_initial, sc);

        if (modify_stressdrop) {
            double addstressdrop = TectonicStress.stressCalculation(ss.azim,ss.dip,total,ss.dfric,ss.vnormal,ss.pressure,ss.stressdrop);
            ss.stressdrop+= addstressdrop;
        }
        TectonicStress.stressCalculation(ss.azim,ss.dip,total,ss.dfric,ss.vnormal,ss.pressure,ss.stressdrop);
        ss.pf=TectonicStress.pf;
        ss.SS.scale(1.0,TectonicStress.vparalel);
        ss.SN.scale(1.0,TectonicStress.vperp);
        ss.snscalar = TectonicStress.sn;
        ss.ssscalar = TectonicStress.ss;

        op.setPf(TectonicStress.pf,ss.pressure,0);
        double fricangle = ss.sfric;
        if (op.cs > 1e30){
            op.cs =  ss.ssscalar - Math.tan(fricangle * Math.PI / 180) * ss.snscalar ;
        }

        ss.dcs = ss.ssscalar - Math.tan(fricangle * Math.PI / 180) * ss.snscalar;
        op.setPf(TectonicStress.pf,ss.pressure,ss.dcs);



    }





  /**
   * Secant step along udir: lnew moves by (lnew-lold)*(-pfNew/(pfNew-pfOld)). Example: lold 0,
   * lnew 0.001, pfOld 2 and pfNew 1 give ratio 1 and lnew 0.002.
   */
  public static Vector3d getDislocation(double pfNew, double pfOld, Vector3d uOld, Vector3d uNew)
  {
            double SCALE = 1;
            double MAXSCALE = 10;
            // direction for pf gradient (on axial basis).
            // specialized form of Newton Raphson search along udir

            double pfRatio = (0 - pfNew) / ((pfNew) - (pfOld));
            // Equal pf values give an infinite ratio that clamps to 10 or -10; if both are zero,
            // the NaN passes through.
            if (pfRatio < 0) {
                pfRatio = Math.max(-MAXSCALE, pfRatio);
            } else {
                pfRatio = Math.min(MAXSCALE, pfRatio);
            }
            logger.finest(" pfTarget " + pfNew + " dpF/dl " + (pfNew-pfOld)/(lnew-lold) +"  ss " + ss.ssscalar + " sn " +ss.snscalar);
            double temp = lnew;
            // add scaled change
             lnew += SCALE * (lnew-lold) * pfRatio;

            lold=temp;
            Vector3d U = new Vector3d(udir);
            U.scale(lnew);  // add displacement
            // A negative length flips udir, so z is forced non-negative to keep the dilatation
            // sign.
            if (U.z<0) {U.z= -U.z;}
            return U;
  }

    // getDislocationVector returns a displacement vector....
    public static Vector3d getDislocationVector(double pfNew, double pfOld, Vector3d uOld, Vector3d uNew) {

            Vector3d U = new Vector3d();
            double SCALE = 1;
            double MAXSCALE = 10;

        // Netwon Raphson search
        double pfRatio = (0 - pfNew) / ((pfNew) - (pfOld));
        if (pfRatio < 0) {
            pfRatio = Math.max(-MAXSCALE, pfRatio);
        } else {
            pfRatio = Math.min(MAXSCALE, pfRatio);
        }


        Vector3d uDiff = new Vector3d(uNew);
        uDiff.sub(uOld);  // determine vector from last u to new u
        uDiff.scale(pfRatio);   // scale vectro unsing Netwon Raphson approach
        //  add scaled change in u to last guess of u ...
        U = new Vector3d(uDiff);
        U.add(uNew);   // also add un in case we return same value for u
        logger.finest("DISL Iterated  " + U + " Pfold " + pfOld + " Pfnew " + pfNew);

        return U;
    }

    private double func(double x)
    {
        return 0;

    }


/**
 * A zero direction gives the negative value.
 */
static double sign(double magnitude, double direction)
{
  if (direction>0)
    return (Math.abs(magnitude));
  else
    return (-Math.abs(magnitude));
}



  /**
   * Brent minimisation inside the bracket ax..cx, starting at bx; returns {x, f(x)}. Without
   * convergence in 500 iterations it returns {0, 0}.
   */
  public double[] brent(double ax, double bx, double cx, double tol, double xmin)
  {
    int itbrentmax;
    double cgold,zeps,a,b,d,e,etemp,fu,fv,fw,fx,p,q,r,tol1,tol2,u,v,w,x,xm;
    double []brentres = new double[2]  ;

    boolean skipone= false;
    boolean skiprest = false;
    itbrentmax = 500;
    cgold =0.381966;
    zeps  = 1.0e-5;

    a=(ax < cx ? ax : cx);
    b=(ax > cx ? ax : cx);
    v=bx; w=v; x=v;
    e=0.0;
    fx=func(x);
    fv=fx; fw=fx;
    d=0;
    for (int iter=1;iter<=itbrentmax;iter++)
    {
      skipone= false;
      skiprest = false;
      xm=0.5*(a+b);
      tol1=tol*Math.abs(x)+zeps;
      tol2=2.0*tol1;
      if (Math.abs(x-xm)<=( tol2-0.5*(b-a)))
      {
        brentres[0] = x;
        brentres[1] = fx;
         return brentres;
      }
      if (Math.abs(e)>tol1)
        {

          r=(x-w)*(fx-fv);
          q=(x-v)*(fx-fw);
          p=(x-v)*q-(x-w)*r;
          q=2.0*(q-r);
          if (q>0.0) p = -p;
          q=Math.abs(q);


          etemp=e;
          e=d;
          // Falls back to a golden-section step when the parabolic step is not under half the step
          // before last, or leaves the bracket.
          if (Math.abs(p) >= Math.abs(0.5*q*etemp) || p <= q*(a-x) || p >= q*(b-x))
          { skiprest = true;
          }
          if (!skiprest)
          {
            d=p/q;
            skipone=true;
            u=x+d;
            if (u-a < tol2 || b-u < tol2)
            {
               d=sign(tol1,xm-x);
               skipone=true;
            }
          }
        }
        if (!skipone)
        {
          if (x >= xm) e=a-x;
          else e=b-x;
          d=cgold*e;
        }
        if (Math.abs(d) >= tol1) u=x+d;
        else u=x+sign(tol1,d);
        fu=func(u);
        if (fu <= fx)
        {
          if (u >= x)   a=x;
          else b=x;


          v=w;
          fv=fw;
          w=x;
          fw=fx;
          x=u;
          fx=fu;
        }
        else
        {
          if(u < x) a=u;
          else b=u;

          if (fu <=fw || w == x)
          {
            v=w;
            fv=fw;

            w=u;
            fw=fu;

          }
          else if (fu <=fv || v == x || v == w)
          {
            v=u;
            fv=fu;
          }
        }
      } // loop iter
      logger.warning("fatal in routine BRENT - too many iterations");
      return brentres;

  } // brent




  public static void  main(String[] args)  {
      Logging.setLogHandler(Level.FINE);

      logger.info("test");
      logger.fine("fine");
      logger.finer("finer");
  }

} // class
