/*
 * Holds M3rkBackup copies in insertion order.
 */
package galmedex.integration;

import java.util.Vector;

public class M3rkBackupContainer extends Vector
{
  public M3rkBackup getM3rkBackup(int i)
  {
    if (i<size())
        return((M3rkBackup)get(i));
    else
        return null;
  }
  /**
   * Searches from the newest entry back, so the latest start time within 1e-13 wins; returns null
   * otherwise.
   */
  public M3rkBackup find(double starttime)
  {
    for(int j=size()-1;j>=0;j--)
    {
      M3rkBackup b=getM3rkBackup(j);
      if(Math.abs(b.getStarttime()-starttime)<1e-13)
        return b;
    }    
    return null;
  }
}
