package galmedex.integration;

import galmedex.model.ModelRealisation;

import logging.Logger;

/**
 * Explicit Runge-Kutta integrator with step-size control for dy/dt = f(y), where f is the Ftool
 * whose id the Step names. The state is the geometry's geotherm (1-based node index, slot 0
 * unused). It is a second-order Runge-Kutta-Chebyshev scheme: each step takes s stages in a
 * three-term recursion, s chosen from an estimate of the spectral radius of f, so that stiff
 * diffusion does not force tiny steps. The local error is estimated from the solution and the
 * derivatives at both ends of the step and held within tol.
 */
public class M3rk extends M3rkParent
{
  private static Logger logger = Logger.getLogger(M3rk.class.getName());

  /** largest number of stages in one step */
  static final int MAXSTAGES=200;
  /** damping of the Chebyshev polynomial */
  static final double DAMPING=2.0/13.0;

  /** y=solution at x, y1,y2=previous stages, yxe=new stage and solution at x+h,
   *  dy=f(y), dy1=f(yxe), ty=array f works in */
  static double[] y=M3rkarrays.getM3rkGeotar(),y1=M3rkarrays.getM3rkGeotar(),
      y2=M3rkarrays.getM3rkGeotar(),yxe=M3rkarrays.getM3rkGeotar(),
      dy=M3rkarrays.getM3rkGeotar(),dy1=M3rkarrays.getM3rkGeotar();
  public static double[] ty=M3rkarrays.getM3rkGeotar();

  /** controldata: info[4]=f evaluations, info[5]=refused steps, info[6]=refused steps in the
   *  last run, info[7]=1 in the first run, info[8]=accepted steps, info[9]=stages of the last
   *  step, info[10]=spectral radius estimates */
  public static int[] info=M3rkarrays.getM3rkiar();

  /** work arrays used by this integrator (the shared ones above for M3rk) */
  double[] wy,wy1,wy2,wyxe,wdy,wdy1,wty;

  /** (external) start time of integration*/
  double timestart;
  boolean newstart=true;
  /** number of entries of the state (maxnodes+1) */
  int n;
  /** present and final time [s] */
  public double x;
  double xe;
  /** stepsize and minimal stepsize [s] */
  double h,hmin;
  /** true when the last integration stopped before the end time */
  boolean stalled;
  /** relative and absolute tolerance */
  double tol;
  /** estimated spectral radius of f [1/s] */
  double rho;
  FtoolCollection availftools=new FtoolCollection();
  Ftool ftool;
  /** 0=first entry/reset reinitialises variables */
  int iflag=0;
  int nrftools=0;
  Ran ran=new Ran();
  /** safety factor, smallest and largest step-size factor */
  double[] sigma=M3rkarrays.getM3rk2ar();
  Step stepcon;
  private ModelRealisation geom;

  public M3rk(double tol)
  {
    this.tol=tol;
    fys=ModelRealisation.fys;
    sigma[0]=0.8;
    sigma[1]=0.1;
    sigma[2]=10.;
    wy=y; wy1=y1; wy2=y2; wyxe=yxe; wdy=dy; wdy1=dy1; wty=ty;
  }

  @Override
  public void reInitialize()
  {
    iflag=0;
    newstart=true;
  }

  @Override
  public void addftool(Ftool htool)
  {
    if (nrftools>=M3rkarrays.m3rkNtools) {
      logger.error("more than "+M3rkarrays.m3rkNtools+" Ftools");
      return;
    }
    availftools.ftools[nrftools++]=htool;
  }

  @Override
  public ModelRealisation getGeom()
  {
    return geom;
  }

  void setGeom(ModelRealisation geom)
  {
    this.geom=geom;
  }

  /**
   * Integrates the geometry's state from stepcont.starttime to stepcont.endtime (in years) with
   * the Ftool named by stepcont.idftool, and leaves geot.timepres at the end time (at the time
   * reached, with finish unset, when the step size falls below its minimum).
   */
  @Override
  public void dostepForward(Step stepcont,ModelRealisation geot)
  {
    stepcon=stepcont;
    setGeom(geot);
    ftool=null;
    for (int i=0;i<nrftools;i++)
      if (availftools.ftools[i].id.equals(stepcont.idftool))
        ftool=availftools.ftools[i];
    if (ftool==null) {
      logger.error("no Ftool with id "+stepcont.idftool);
      return;
    }
    if (iflag==0) {
      for (int i=0;i<info.length;i++) info[i]=0;
      info[7]=1;
      h=0.;
      newstart=true;
      iflag=1;
    } else {
      info[7]=0;
    }
    info[6]=0;
    stalled=false;
    timestart=stepcont.starttime*fys;
    x=timestart;
    xe=stepcont.endtime*fys;
    double left=Math.abs(xe-x);
    if (left>0.) {
      n=geot.maxnodes+1;
      for (int i=0;i<n;i++) wy[i]=geot.geotherm[i];
      ftool.updategeom(geot.timepres,left);
      ftool.prepf();
      integrate(geot,left,xe>x ? 1. : -1.);
    }
    if (!stalled) {
      x=xe;
      geot.timepres=stepcont.endtime;
      stepcont.finish=true;
    }
    ftool.finfinish();
  }

  private void integrate(ModelRealisation geot,double left,double dir)
  {
    hmin=1.e-12*left;
    feval(wy,wdy);
    estimateRho();
    if (newstart || h<=0.) {
      h=initialStep(left);
      newstart=false;
    }
    int rejected=0;
    int accepted=0;
    while (left>0.) {
      if (h>=left || left-h<hmin) h=left;
      int s=1+(int)Math.sqrt(1.+1.54*h*rho);
      if (s>MAXSTAGES) {
        s=MAXSTAGES;
        h=((s-1.)*(s-1.)-1.)/(1.54*rho);
      }
      s=Math.max(s,2);
      info[9]=s;
      rkcStep(h,s);
      feval(wyxe,wdy1);
      double err=errorNorm(h);
      double fac=err>0. ? sigma[0]*Math.pow(err,-1./3.) : sigma[2];
      if (err<=1.) {
        x+=dir*h;
        left-=h;
        System.arraycopy(wyxe,1,wy,1,n-1);
        System.arraycopy(wdy1,1,wdy,1,n-1);
        System.arraycopy(wy,1,geot.geotherm,1,n-1);
        geot.timepres=x/fys;
        info[8]++;
        ftool.updategeomm3rk(geot.timepres,h);
        ftool.output();
        fac=Math.min(sigma[2],Math.max(sigma[1],fac));
        if (rejected>0) fac=Math.min(1.,fac);
        rejected=0;
        h*=fac;
        if (++accepted%25==0) estimateRho();
      } else {
        info[5]++;
        info[6]++;
        // repeated refusals may come from an underestimated spectral radius
        if (++rejected%3==0) rho*=2.;
        h*=Math.max(sigma[1],fac);
        if (h<hmin) {
          logger.error("step size "+h+" s below minimum at time "+x/fys);
          stalled=true;
          break;
        }
      }
    }
  }

  /** one step of length hh with s stages from wy (derivative wdy) into wyxe */
  private void rkcStep(double hh,int s)
  {
    double w0=1.+DAMPING/(s*s);
    // Chebyshev polynomials T_j and their first two derivatives at w0
    double[] t=new double[s+1],t1=new double[s+1],t2=new double[s+1];
    t[0]=1.; t[1]=w0;
    t1[0]=0.; t1[1]=1.;
    t2[0]=0.; t2[1]=0.;
    for (int j=2;j<=s;j++) {
      t[j]=2.*w0*t[j-1]-t[j-2];
      t1[j]=2.*t[j-1]+2.*w0*t1[j-1]-t1[j-2];
      t2[j]=4.*t1[j-1]+2.*w0*t2[j-1]-t2[j-2];
    }
    double w1=t1[s]/t2[s];
    double[] b=new double[s+1];
    for (int j=2;j<=s;j++) b[j]=t2[j]/(t1[j]*t1[j]);
    b[0]=b[2]; b[1]=b[2];

    double[] ym2=wy2,ym1=wy1,yj=wyxe;
    double c1=b[1]*w1*hh;
    for (int i=1;i<n;i++) {
      ym2[i]=wy[i];
      ym1[i]=wy[i]+c1*wdy[i];
    }
    for (int j=2;j<=s;j++) {
      double mu=2.*w0*b[j]/b[j-1];
      double nu=-b[j]/b[j-2];
      double mut=2.*w1*b[j]/b[j-1]*hh;
      double gt=-(1.-b[j-1]*t[j-1])*mut;
      double c0=1.-mu-nu;
      feval(ym1,wty);
      for (int i=1;i<n;i++)
        yj[i]=c0*wy[i]+mu*ym1[i]+nu*ym2[i]+mut*wty[i]+gt*wdy[i];
      double[] tmp=ym2; ym2=ym1; ym1=yj; yj=tmp;
    }
    if (ym1!=wyxe) System.arraycopy(ym1,1,wyxe,1,n-1);
  }

  /** weighted RMS norm of the local error of the step just taken */
  private double errorNorm(double hh)
  {
    double sum=0.;
    for (int i=1;i<n;i++) {
      double est=(12.*(wy[i]-wyxe[i])+6.*hh*(wdy[i]+wdy1[i]))/15.;
      double w=tol+tol*Math.max(Math.abs(wy[i]),Math.abs(wyxe[i]));
      sum+=(est/w)*(est/w);
    }
    return Math.sqrt(sum/Math.max(1,n-1));
  }

  /** spectral radius of the Jacobian of f at wy by a nonlinear power iteration from a random
   *  direction; wy1 holds the direction, wy2 the perturbed state */
  private void estimateRho()
  {
    info[10]++;
    double ynorm=0.;
    for (int i=1;i<n;i++) ynorm+=wy[i]*wy[i];
    ynorm=Math.sqrt(ynorm);
    double del=1.e-7*Math.max(ynorm,1.);
    for (int i=1;i<n;i++) wy1[i]=Ran.ran3()<0.5 ? -1. : 1.;
    double znorm=Math.sqrt(n-1.);
    double est=0.,estmax=0.;
    for (int it=0;it<50;it++) {
      for (int i=1;i<n;i++) wy2[i]=wy[i]+del*wy1[i]/znorm;
      feval(wy2,wty);
      double norm=0.;
      for (int i=1;i<n;i++) {
        wy1[i]=wty[i]-wdy[i];
        norm+=wy1[i]*wy1[i];
      }
      znorm=Math.sqrt(norm);
      double old=est;
      est=znorm/del;
      estmax=Math.max(estmax,est);
      if (znorm==0.) break;
      if (it>0 && Math.abs(est-old)<=0.002*est) break;
    }
    rho=1.2*estmax;
  }

  /** first step from the change of f over a trial step 1/rho, bounded by the interval */
  private double initialStep(double left)
  {
    double h0=rho>0. ? Math.min(left,1./rho) : left;
    for (int i=1;i<n;i++) wy2[i]=wy[i]+h0*wdy[i];
    feval(wy2,wty);
    double d2=0.;
    for (int i=1;i<n;i++) {
      double w=tol+tol*Math.abs(wy[i]);
      double e=(wty[i]-wdy[i])/(h0*w);
      d2+=e*e;
    }
    d2=Math.sqrt(d2/Math.max(1,n-1));
    double hh=d2>0. ? 0.1*Math.sqrt(2./d2) : left;
    return Math.max(hmin,Math.min(left,hh));
  }

  /** derivative of the state src into dst: f works on its argument in place */
  private void feval(double[] src,double[] dst)
  {
    System.arraycopy(src,0,dst,0,n);
    info[4]++;
    ftool.f(dst);
  }
}
