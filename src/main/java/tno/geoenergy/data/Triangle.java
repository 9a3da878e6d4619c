package tno.geoenergy.data;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A triangle given by three corners. Only the Vector3d constructor computes the normal and area.
 * The Point3d constructor leaves the normal null and the area 0, so both inside tests then return
 * false.
 */
public class Triangle
{

    Vector3d p0 = null;
    Vector3d p1 = null;
    Vector3d p2 = null;
    Vector3d normal = null;

    public Vector3d getNormal()
    {
        return normal;
    }
    Vector3d pIntersect = null;
    double area = 0.;

    public double getArea()
    {
        return area;
    }
    private static final double TINY_AREA = 0.1;

    public Triangle(Point3d x1, Point3d x2, Point3d x3)
    {
        p0 = new Vector3d(x1.x, x1.y, x1.z);
        p1 = new Vector3d(x2.x, x2.y, x2.z);
        p2 = new Vector3d(x3.x, x3.y, x3.z);
    }

    public Triangle(Vector3d x1, Vector3d x2, Vector3d x3)
    {
        // These keep the caller's vectors, not copies. Moving them later does not update the
        // normal or the area.
        p0 = x1;
        p1 = x2;
        p2 = x3;

        normal = new Vector3d();

        Vector3d dif1 = new Vector3d();
        Vector3d dif2 = new Vector3d();

        dif1.sub(p1, p0);
        dif2.sub(p2, p0);

        normal.cross(dif1, dif2);
        normal.normalize();

        // This is the area of the projection onto the xy plane; z is ignored. For
        // (0,0),(2,0),(0,2) it gives 0.5 * |2*2 - 0*0| = 2.
        area = 0.5 * Math.abs(crossprodZ(p1.x - p0.x, p1.y - p0.y, p2.x - p0.x, p2.y - p0.y));
    }

    /**
     * The Moeller Trumbore algorithm
     *
     *
     */
    public Double intersectRay(Vector3d O, Vector3d Dir, boolean accept01)
    {

        Vector3d e1 = new Vector3d(p1);
        e1.sub(p0);
        Vector3d e2 = new Vector3d(p2);
        e2.sub(p0);

        Vector3d n = new Vector3d();
        n.cross(e1, e2);
        n.normalize();

        // Swapping the edges turns the normal against Dir, so both windings are hit. After the
        // swap, n.Dir >= 0 only holds for rays parallel to the plane.
        if (n.dot(Dir) > 0)
        {
            Vector3d e3 = e1;
            e1 = e2;
            e2 = e3;
            n.scale(-1);
        }
        Vector3d q = new Vector3d();
        q.cross(Dir, e2);
        double a = e1.dot(q);
        if (n.dot(Dir) >= 0 || Math.abs(a) < 1.e-6)
        {
            return null;
        }

        Vector3d s = new Vector3d(O);
        s.sub(p0);
        // Scaling by 1/a makes b0, b1 and t come out already divided by the determinant.
        s.scale(1. / a);

        Vector3d r = new Vector3d();
        r.cross(s, e1);

        double b0 = s.dot(q);
        double b1 = r.dot(Dir);
        double b2 = 1 - b0 - b1;

        // Intersection Outside
        if (b0 < 0 || b1 < 0 || b2 < 0)
        {
            return null;
        }

        // Intersection Distance is r.e2

        double t = e2.dot(r);

        // With accept01 set, only hits within the segment from O to O+Dir are kept. A negative t,
        // a hit behind O, is rejected as well.
        if(accept01 && (t < 0.0 || t > 1.0))
            return null;

        return new Double(t);

    }
    /**
     * <p>crossprodZ. 3D cross product, z-component only.</p>
     *
     * @param x1 a double.
     * @param y1 a double.
     * @param x2 a double.
     * @param y2 a double.
     * @return a double.
     */
    double crossprodZ(double x1, double y1, double x2, double y2)
    {
        return (x1 * y2) - (x2 * y1);
    }

    /**
     * inside2D_Old. Computes barycentric coords of y w.r.t a triangle.
     *
     * @return true if the point is inside the triangle
     * @param y a {@link Vector3d} object.
     */
    public boolean inside2D_Old(Vector3d y)
    {
        boolean ok = false;
        // The threshold is absolute, in squared xy units. Smaller triangles never contain a point.
        if (area < TINY_AREA)
        {
            return ok;
        }

        // loop over edges
        double a2 = 0.5 * Math.abs(crossprodZ(y.x - p0.x, y.y - p0.y, p1.x - p0.x, p1.y - p0.y));
        double a0 = 0.5 * Math.abs(crossprodZ(y.x - p1.x, y.y - p1.y, p2.x - p1.x, p2.y - p1.y));
        double a1 = 0.5 * Math.abs(crossprodZ(y.x - p2.x, y.y - p2.y, p0.x - p2.x, p0.y - p2.y));

        double aa = a0 + a1 + a2;
        // compute error
        ok = (Math.abs(aa / area - 1) < 1e-4d);
        // pIntersect is y's barycentric blend of the 3D corners. It gives the triangle's z at y's
        // xy position.
        if (ok)
        {
            Vector3d p0scale = new Vector3d(p0);
            Vector3d p1scale = new Vector3d(p1);
            Vector3d p2scale = new Vector3d(p2);
            p0scale.scale(Math.abs(a0 / (area)));
            p1scale.scale(Math.abs(a1 / (area)));
            p2scale.scale(Math.abs(a2 / (area)));
            pIntersect = new Vector3d(0., 0., 0.);
            pIntersect.add(p0scale);
            pIntersect.add(p1scale);
            pIntersect.add(p2scale);
        }
        return ok;
    }

    public boolean inside2D(Vector3d p)
    {
        if (Math.abs(area) > 0)
        {
            double signedArea = 0.5 * crossprodZ(p1.x - p0.x, p1.y - p0.y, p2.x - p0.x, p2.y - p0.y);
            double s = (1 / (2 * signedArea)) * (p0.y * p2.x - p0.x * p2.y + (p2.y - p0.y) * p.x + (p0.x - p2.x) * p.y);
            double t = (1 / (2 * signedArea)) * (p0.x * p1.y - p0.y * p1.x + (p0.y - p1.y) * p.x + (p1.x - p0.x) * p.y);
            // The inequalities are strict, so points exactly on an edge or corner give false.
            return (s > 0 && t > 0 && (1 - s - t) > 0);
        } else
        {
            return false;
        }
    }

    public Vector3d getPIntersect()
    {
        return pIntersect;
    }

    public Vector3d getP0()
    {
        return p0;
    }

    public Vector3d getP1()
    {
        return p1;
    }

    public Vector3d getP2()
    {
        return p2;
    }
}
