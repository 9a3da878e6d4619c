package galmedex.integration;

import galmedex.model.ModelRealisation;

import logging.Logger;

/** a single integration step with start and end time */


public class Step
{

  private static Logger logger = Logger.getLogger(Step.class.getName());
  public boolean finish;
  public double starttime,steptime,endtime;
  public String idftool;

 	/**
	 * Initialize the object, all attributes are public
	 *
	 * @param geot the model, its present time must equal stime
	 * @param stime start time of the step
	 * @param stept length of the step
	 * @param etime end time of the step
	 * @param tid ID of the tool
	 */
	public void update(
		ModelRealisation geot,
		double stime,
		double stept,
		double etime,
	 String tid)
	{
		// stime must match the model's present time within 1e-6; a larger gap is reported through
		// logger.fatal.
		if( Math.abs(geot.timepres-stime)>1.e-6)
			logger.fatal("starttime "+stime+"<>prestime "+geot.timepres);
		// Resets finish so that a reused Step starts unfinished. steptime is taken as given and is
		// not checked against etime-stime.
		finish = false;
		starttime = stime;
		steptime = stept;
		endtime = etime;
		idftool = tid;
	}


  public static void main(String argv[])
  {
  }

}
