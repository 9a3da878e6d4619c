package galmedex.integration;

import galmedex.model.ModelRealisation;

import logging.Logger;

/** a single 3D integration step with start and end time */


public class Step3D extends Step
{

  private static Logger logger = Logger.getLogger(Step3D.class.getName());
  double[][] sedimentationthickness=null;

   double[][] sedimentdepth=null;

   double[][] delta=null;
  
   /** length of stretching time in the given Step*/
   double dtstretch=0.0;

   
   /** surface temperature at start of the step*/
   double surftempstart=0.0;

   /** surface temperature at end of the step*/
   double surftempend=0.0;

   public Step3D(
		ModelRealisation geot,
		double stime,
		double etime,
	 String tid)
	{
          // Calls the four-argument update, so the model's present time is not checked. Time runs
          // backwards: stime must be at least etime.
          update(geot,stime,etime,tid);
        }

 	/**
	 * Initialize the object, all attributes are public
	 *
	 * @param geot the model
	 * @param stime start time of the step, must not be below etime
	 * @param etime end time of the step
	 * @param tid ID of the tool
	 */
	public void update(
		ModelRealisation geot,
		double stime,
		double etime,
	 String tid)
	{
		// Equal times are accepted and give a steptime of 0.
		if( etime>stime)
			logger.fatal("starttime ("+stime+") must be > endtime ("+etime+ ")");
		finish = false;
		starttime = stime;
		// steptime is positive when time runs backwards. Example: stime=100 and etime=95 give 5.
		steptime = stime-etime;
		endtime = etime;
		idftool = tid;
	}


  public static void main(String argv[])
  {
  }

  /** quick-substitute for formatting with output formats*/
  public static String getFileName(double endtime)
  {
    // The integer part is padded to 3 digits and the fraction is truncated to 2 digits. Example:
    // 5.25 gives "temp005%25". Values of 1000 or more get no padding.
    String name="temp";
    int it=(int)endtime;
    if(it<10)
      name+="00";
    else if(it<100)
      name+="0";
    name+=(""+it+"%");
    // The cast truncates, so a product that lands just below an integer drops one hundredth.
    int it2=(int)(endtime*100)%100;
    if(it2<10)
      name+="0";
    name+=it2; 
    return name;

  }

  public double[][] getDelta()
  {
    return delta;
  }

  public void setDelta(double[][] delta)
  {
    this.delta = delta;
  }


  public double[][] getSedimentationthickness()
  {
    return sedimentationthickness;
  }

  /**
   * Stores the caller's array reference, so later changes made by the caller show through.
   */
  public void setSedimentationthickness(double[][] sedimentationspeed)
  {
    this.sedimentationthickness = sedimentationspeed;
  }


  public double[][] getSedimentdepth()
  {
    return sedimentdepth;
  }

  public void setSedimentdepth(double[][] sedimentdepth)
  {
    this.sedimentdepth = sedimentdepth;
  }

  public double getSurftempend()
  {
    return surftempend;
  }

  public void setSurftempend(double surftempend)
  {
    this.surftempend = surftempend;
  }

  public double getSurftempstart()
  {
    return surftempstart;
  }

  public void setSurftempstart(double surftempstart)
  {
    this.surftempstart = surftempstart;
  }

  public double getDtstretch()
  {
    return dtstretch;
  }

  public void setDtstretch(double dtstretch)
  {
    this.dtstretch = dtstretch;
  }

}
