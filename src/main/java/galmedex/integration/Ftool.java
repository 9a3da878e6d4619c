package galmedex.integration;

import galmedex.model.ModelRealisation;

import logging.Logger;

/**
  *    this is a generell tool class to use other
  *    subjects during the integration
  *    typical source is the ode definition.This means that this 
  *    interface only is only to support the m3rk class. If all
  *    parts wll be instantiatet in the same object (in the model)
  *    you dont need this and M3rk call the methods of the model directly.
  */

public class Ftool
{                    
   
   private static Logger logger = Logger.getLogger(Ftool.class.getName());

   /** unique ID of the tool*/
   public String id;  

   /** a tool gets all input from this*/
   public M3rk m3rk;

   /** a tool gets all input from this*/
   public M3rkDyn m3rkDyn = null;

   /** diffusion*/
   public double difus;

   /** velocity */
   public double vz;

   /** step in z */
   public double dz;
   
   /**  1/dz  */ 
   public double overdz;


   /**  1/dz**2  */ 
   public double overdz2;


   
   
   /** initialse the object, all attributes are public
    *  @param m3rkp the m3rk object the tool works on
    */ 
   public Ftool(M3rk m3rkp)
   {
      // Both constructors set the same id; each sets only one of m3rk and m3rkDyn, and the other
      // stays null.
      id="dummy_example";      
      m3rk=m3rkp;                                 
   }   

   
    /** initialse the object, all attributes are public
    *  @param m3rkDyn the m3rkDyn object the tool works on
    */ 
   public Ftool(M3rkDyn m3rkDyn)
   {
      id="dummy_example";      
      this.m3rkDyn=m3rkDyn;                                 
   }   


/** prepare the work arrays
   *   takes dz from the geometry and prepares
   *   the needed dz combinations
    */

   public void prepf()
   {
      // m3rkDyn takes precedence when it is set; if neither reference is set, the geometry lookup
      // fails with a NullPointerException.
      if (m3rkDyn==null)
         dz=m3rk.getGeom().dz;
      else
         dz=m3rkDyn.getGeom().dz;
      // Double division, so dz of 0 gives an infinite overdz rather than an exception. Example:
      // dz=0.5 gives overdz=2 and overdz2=4.
      overdz=1/dz;
      overdz2=overdz*overdz;
   }


   /** in some cases we want to write the output for each call.
    *  in this case all output stuf can be written here.
    */

   public void output()
   {
   }


   /** calculates the ode derivate (second derivate for crank nickelson )
    *  @param y the temperature array
    */
 
   public void f(double y[])
   {
   }

   /** do things that must be done at the end of a timestep
    *  like for example some output of the state at that time
    */

   public void finfinish()
   {
   }          
   

   /**
    * Always returns true; it does not depend on any instance state.
    */
   public static boolean getLocal(){return(true);}


   /** update the internal state of the model based on the timestep time
    *  @param timepres  current time
    *  @param dtsec the time for a single step
    */
 
   public void updategeom(double timepres,double dtsec)
   {
   } 
   
   
   /** you can here modify the geometry to create a new situation. 
    *  @param timepres  current time
    *  @param dtsec the time for a single step
    */
 
   public void updategeomm3rk(double timepres,double dtsec)
   {
   }
   
}
