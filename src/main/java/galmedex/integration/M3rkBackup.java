/*
 * Keeps a copy of an M3rk integrator's state, tagged with a start time, so that restore can write
 * it back later. Scalars are copied by value. The tool collection, current tool, model
 * realisation, random source and step control are kept as shared references. The seven y and dy
 * work arrays are copied element by element into new arrays of length n, together with the first n
 * geotherm values of the model realisation.
 */
package galmedex.integration;

import galmedex.model.ModelRealisation;

import logging.Logger;

public class M3rkBackup
{
  double starttime;

  public double getStarttime()
  {
    return starttime;
  }

  public void setStarttime(double starttime)
  {
    this.starttime = starttime;
  }


  private static Logger logger = Logger.getLogger(M3rk.class.getName());
  boolean newstart;

  /** (external) start time of integration*/
  double timestart;




  /**   t=first independent variable value     */
  public double x;
  /**   tfinl=last independent variable value     */
  public double xe;
  /**  n=number of equations     */
  public int n;
  /**  h= normal stepsize     */
  /** hmin
      h= minimal stepsize     */
  double h, hmin;
  /**  constants*/
  double[] sigma=M3rkarrays.getM3rk2ar();
  /**  tol     */
  double tol;


  /**  field arrays     */
  /**  y(n);y1-y2    */
  /**  yxe=fields to put on ffxe, dy(t),dy1(t)         */
  /**  ty=field to save y(t)     */
  double[] y=null,y1=null,y2=null,yxe=null;
  double[] dy,dy1,ty;
  double[] backupy;
  /** iflag = flag: 0=first entry/reset reinitialises variables       */
  int iflag;
  /**  controldata     */
  /**  itno=number of total iterations     */
  /**      info(5)=number of iterations
                        info(6)=refuse
                        info(7)=refuserun
                        info(8)=first run
                        info(9)=addthroughs */

  //  first dim (16)
  int[] info=M3rkarrays.getM3rkiar();
  static double apr;

  Ftool ftool;
  FtoolCollection availftools;
  
  int nrftools;
  private ModelRealisation modelrealisation;
  Step stepcon;
  Ran ran;
  /**
   * The static arrays of M3rk and the model's geotherm must each hold at least n entries, or the
   * copy loops throw an index exception.
   */
  public M3rkBackup(double starttime,M3rk m3rk)
  {
    this.starttime=starttime;
    timestart=m3rk.timestart;
    newstart=m3rk.newstart;
    n=m3rk.n;
    x=m3rk.x;
    xe=m3rk.xe;
    availftools=m3rk.availftools;
    ftool=m3rk.ftool;
    h=m3rk.h;
    hmin=m3rk.hmin;
    iflag=m3rk.iflag;
    modelrealisation=m3rk.getGeom();
    nrftools=m3rk.nrftools;
    ran=m3rk.ran;
    for (int i=0;i<m3rk.sigma.length;i++)
      sigma[i]=m3rk.sigma[i];
    for (int i=0;i<m3rk.sigma.length;i++)
      info[i]=M3rk.info[i];
    tol=m3rk.tol;
    stepcon=m3rk.stepcon;

    // These are new arrays, so later integration steps do not change this copy.
    y=new double[n];
    y1=new double[n];
    y2=new double[n];
    yxe=new double[n];
    dy=new double[n];
    dy1=new double[n];
    ty=new double[n];
    backupy=new double[n];

    
    for (int i=0;i<n;i++)
    {
      y[i]=M3rk.y[i];
      y1[i]=M3rk.y1[i];
      y2[i]=M3rk.y2[i];
      yxe[i]=M3rk.yxe[i];
      dy[i]=M3rk.dy[i];
      dy1[i]=M3rk.dy1[i];
      ty[i]=M3rk.ty[i];
      // Only the geotherm values are copied. The model object itself is shared, so restore writes
      // them back into that same object.
      backupy[i]=modelrealisation.geotherm[i];
    }
  }

  /**
   * Overwrites the given M3rk's scalars and references, and the first n values of each work array.
   * The backup's arrays are only read here, so one backup can be restored more than once.
   */
  public void restore(M3rk m3rk)
  {
    m3rk.timestart=timestart;
    m3rk.newstart=newstart;
    m3rk.n=n;
    m3rk.x=x;
    m3rk.xe=xe;
    m3rk.availftools=availftools;
    m3rk.ftool=ftool;
    m3rk.h=h;
    m3rk.hmin=hmin;
    m3rk.iflag=iflag;
    m3rk.setGeom(modelrealisation);
    m3rk.nrftools=nrftools;
    m3rk.ran=ran;
    for (int i=0;i<sigma.length;i++)
      m3rk.sigma[i]=sigma[i];
    for (int i=0;i<sigma.length;i++)
      M3rk.info[i]=info[i];
    m3rk.tol=tol;
    m3rk.stepcon=stepcon;

    for (int i=0;i<n;i++)
    {
      M3rk.y[i]=y[i];
      M3rk.y1[i]=y1[i];
      M3rk.y2[i]=y2[i];
      M3rk.yxe[i]=yxe[i];
      M3rk.dy[i]=dy[i];
      M3rk.dy1[i]=dy1[i];
      M3rk.ty[i]=ty[i];
      modelrealisation.geotherm[i]=backupy[i];
    }
  }
}
