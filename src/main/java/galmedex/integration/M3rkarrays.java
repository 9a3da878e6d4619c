/*
 * Provides the maximum tool count and array factories for M3rk state. Each getM3rk call allocates
 * a new zero-filled array, so callers such as M3rkBackup never share one.
 */
package galmedex.integration;

import galmedex.model.ModelRealisation;

import logging.Logger;

/**
  *    
  *   datastructures for M3rk
  */

public class M3rkarrays
{   
   private static Logger logger = Logger.getLogger(M3rkarrays.class.getName());

   /** maximum number of integration tools */
   public static final int m3rkNtools=20;


    public static double[] getM3rk2ar()
   {
     return(new double[3]);
   }

   //  first dim (16)
    public static double[] getM3rk15ar()
   {
     return(new double[16]);
   }
   

    // OneDimensionData
    public static double[] getM3rkGeotar()
   {
     // Delegates to ModelRealisation for one-dimensional data.
     return(ModelRealisation.getGeotar());
   }

     // OneDimensionData
    public static int[] getM3rkiGeotar()
   {
     return(ModelRealisation.getiGeotar());
   }   


   //  first dim (16)
    public static int[] getM3rkiar()
   {
     return(new int[16]);
   }

}
