/*
 * Vector holding Step3D steps.
 */
package galmedex.integration;

import java.util.Vector;

/** list of Step3D objects */


public class Step3DList extends Vector
{
  public Step3DList()
  {}

  /**
   * Casting throws ClassCastException for non-Step3D entries.
   */
  @Override
  public Step3D get(int i)
  {
    return (Step3D)super.get(i);

  }

  
}
