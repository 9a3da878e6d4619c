package galmedex.integration;

/**
 * M3rk with work arrays of its own instead of the shared static ones, so that several models
 * (each with its own dynamic properties) can be integrated side by side.
 */
public class M3rkDyn extends M3rk
{
  public M3rkDyn(double tol)
  {
    super(tol);
    wy=M3rkarrays.getM3rkGeotar();
    wy1=M3rkarrays.getM3rkGeotar();
    wy2=M3rkarrays.getM3rkGeotar();
    wyxe=M3rkarrays.getM3rkGeotar();
    wdy=M3rkarrays.getM3rkGeotar();
    wdy1=M3rkarrays.getM3rkGeotar();
    wty=M3rkarrays.getM3rkGeotar();
  }
}
