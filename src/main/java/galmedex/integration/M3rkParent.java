package galmedex.integration;

import galmedex.model.ModelRealisation;

/** M3rkParent is a simple class that provides
 *  several basic functions, to be overridden by subclasses 
 */

public class M3rkParent
{
  public double fys;

  /**
   * These defaults only print a warning to stderr, so subclasses must override them.
   */
  public void reInitialize()
  {
    System.err.println("========== SUBCLASS SHOULD PROVIDE THIS FUNCTION ==========");
  }

  public void addftool(Ftool htool)
  {
    System.err.println("========== SUBCLASS SHOULD PROVIDE THIS FUNCTION ==========");
  }

  public void dostepForward(Step stepcont,ModelRealisation geot)
  {
    System.err.println("========== SUBCLASS SHOULD PROVIDE THIS FUNCTION ==========");
  }

  /**
   * The default returns null, so callers must not rely on a geometry from the base class.
   */
  public ModelRealisation getGeom()
  {
    System.err.println("========== SUBCLASS SHOULD PROVIDE THIS FUNCTION ==========");
    return null;
  }
 
}
