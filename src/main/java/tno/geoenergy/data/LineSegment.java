/*
 * Holds a 2D segment as two Vector3d endpoints, with z set to 0 by setLine, and tests intersection
 * with another segment or whether a point lies on it. Bounded intersection first solves the
 * infinite lines, then keeps the point only if it lies between the endpoints of both segments.
 */
package tno.geoenergy.data;

import javax.vecmath.Vector3d;

public class LineSegment
{
  Vector3d[] p = new Vector3d[2];


  public double getX1()
  {
    return p[0].x;
  }

  public double getY1()
  {
    return p[0].y;
  }

  public double getX2()
  {
    return p[1].x;
  }

  public double getY2()
  {
    return p[1].y;
  }

  public LineSegment()
  {

  }

  public LineSegment(double x1, double y1, double x2, double y2)
  {
    setLine(x1, y1, x2, y2);
  }
  public LineSegment(LineSegment ls)
  {
    setLine(ls.p[0].x, ls.p[0].y, ls.p[1].x, ls.p[1].y);
  }

  public LineSegment(Vector3d a, Vector3d b)
  {
    // The given vectors are stored as they are, so later changes to them move this segment;
    // getVectors, by contrast, returns copies.
    p[0] = a;
    p[1] = b;
  }

  public void setLine(double p1x, double p1y, double p2x, double p2y)
  {
    p[0] = new Vector3d(p1x, p1y, 0.);
    p[1] = new Vector3d(p2x, p2y, 0.);
  }

  @Override
  public String toString()
  {
      String s="("+p[0]+","+p[1]+")";
      return s;
  }

  public Vector3d[] getVectors()
  {
      Vector3d[] v=new Vector3d[2];
      v[0]=new Vector3d(p[0]);
      v[1]=new Vector3d(p[1]);
      return v;
  }
  /**
   * Lines must intersect on both segments AB and cd
   */
  public Vector3d lineLineIntersection(LineSegment l)
  {
    Vector3d xinter = lineLineIntersectionUnbounded(l);
    if(xinter!=null)
    {
        Vector3d a=new Vector3d();
        Vector3d b=new Vector3d();
        a.sub(xinter, p[0]);
        b.sub(xinter, p[1]);
        // The vectors to the two endpoints point in opposite directions, or one is zero, exactly
        // when the point lies between the endpoints; the small tolerance allows for rounding.
        if(a.dot(b)<=1e-10)
        {
            a.sub(xinter, l.p[0]);
            b.sub(xinter, l.p[1]);
            if(a.dot(b)<=1e-10) return xinter;
        }
    }
    return null;
  }

  private Vector3d lineLineIntersectionUnbounded(LineSegment l)
  {
      return LineSegment.lineLineIntersectionUnbounded(p[0], p[1], l.p[0], l.p[1]);
  }

  public static Vector3d lineLineIntersectionUnbounded(Vector3d A,Vector3d B,Vector3d C,Vector3d D){
    // Line AB represented as a1x + b1y = c1
    double a1 = B.y - A.y;
    double b1 = A.x - B.x;
    double c1 = a1*A.x + b1*A.y;

    // Line CD represented as a2x + b2y = c2
    double a2 = D.y - C.y;
    double b2 = C.x - D.x;
    double c2 = a2*C.x + b2*C.y;

    // A near-zero determinant means parallel or coincident lines, which return null. For A(0,0)
    // B(2,2) C(0,2) D(2,0) the determinant is -8, giving x=-8/-8=1 and y=-8/-8=1.
    double determinant = a1*b2 - a2*b1;

    if (Math.abs(determinant)<1.e-10)
    {
        return null;
    }
    else
    {
      double x = (b2*c1 - b1*c2)/determinant;
      double y = (a1*c2 - a2*c1)/determinant;
      return new Vector3d(x, y, 0.);
    }
  }


    public boolean isOnLine(double x, double y)
    {
        boolean isonline=false;
        Vector3d xinter = new Vector3d(x, y, 0.0);
        Vector3d a=new Vector3d();
        Vector3d b=new Vector3d();
        Vector3d c=new Vector3d();
        a.sub(xinter, p[0]);
        b.sub(xinter, p[1]);
        c.sub(p[1], p[0]);
        Vector3d d=new Vector3d(a);
        c.normalize();
        d.normalize();
        // The point must lie in the segment's direction from the first endpoint (cosine above
        // 0.9999) and also between the two endpoints.
        if(c.dot(d)>0.9999 && a.dot(b)<=1e-10)
            isonline=true;
        return isonline;
    }

}
