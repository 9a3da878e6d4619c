package tno.geoenergy.data;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A tetrahedron with four corners copied into its own vectors and a volume cached by init. The
 * scratch vectors below are reused, so init allocates nothing.
 */
public class Tetrahedron
{
    public Vector3d p0 = new Vector3d();
    public Vector3d p1 = new Vector3d();
    public Vector3d p2 = new Vector3d();
    public Vector3d p3 = new Vector3d();

    Vector3d p1sub0 = new Vector3d();
    Vector3d p2sub0 = new Vector3d();
    Vector3d p3sub0 = new Vector3d();
    Vector3d pout = new Vector3d();
    double Vol = 0;

    /**
     * get the volume of the tetrahedron
     *
     * @return the volume
     */
    public double getVol()
    {
        return Vol;
    }

    private static final double TINY_VOLUME = 1.e-5;
    private static final double OVERSIX = 1.0 / 6.0;

    /**
     * This is shared by every instance and created on the first containment test. Each call to
     * inside3D or onFace overwrites all four entries.
     */
    private static Tetrahedron TETRAFORVOLCHECK[] = null;

    public Tetrahedron(Vector3d x1, Vector3d x2, Vector3d x3, Vector3d x4)
    {
        init(x1, x2, x3, x4);
    }

    public Tetrahedron(Point3d x1, Point3d x2, Point3d x3, Point3d x4)
    {
        p0.set(x1);
        p1.set(x2);
        p2.set(x3);
        p3.set(x4);
        // The points are copied into p0..p3 first. init then copies those fields onto themselves,
        // which leaves them unchanged.
        init(p0, p1, p2, p3);
    }

    /**
     * initialise the tetrahedron with the given nodes and compute its volume
     *
     * @param x1
     * @param x2
     * @param x3
     * @param x4
     */
    public void init(Vector3d x1, Vector3d x2, Vector3d x3, Vector3d x4)
    {
        p0.set(x1);
        p1.set(x2);
        p2.set(x3);
        p3.set(x4);

        p1sub0.sub(p1, p0);
        p2sub0.sub(p2, p0);
        p3sub0.sub(p3, p0);

        pout.cross(p1sub0, p2sub0);

        // Volume is |((p1-p0) x (p2-p0)) . (p3-p0)| / 6, so vertex order does not matter. For the
        // corners (0,0,0),(1,0,0),(0,1,0),(0,0,1) the cross product is (0,0,1), the dot product is
        // 1 and the volume is 1/6.
        Vol = Math.abs(OVERSIX*pout.dot(p3sub0));
    }

    /**
     * check if a point is inside the tetrahedron: the volumes of the four
     * sub-tetrahedrons formed with the point must add up to the total volume
     *
     * @param y
     * @param tolerance
     * @return true if the point is inside
     */
    public boolean inside3D(Vector3d y, double tolerance)
    {
        boolean ok = false;
        // Below this absolute volume nothing counts as inside. This also keeps the division by Vol
        // away from zero.
        if (Vol < TINY_VOLUME)
        {
            return false;
        }
        if (TETRAFORVOLCHECK == null)
        {
            TETRAFORVOLCHECK = new Tetrahedron[4];
            for (int i = 0; i < 4; i++)
                TETRAFORVOLCHECK[i] = new Tetrahedron(p0, p1, p2, p3);
        }
        TETRAFORVOLCHECK[0].init(p0, p1, p2, y);
        TETRAFORVOLCHECK[1].init(p0, p1, p3, y);
        TETRAFORVOLCHECK[2].init(p0, p2, p3, y);
        TETRAFORVOLCHECK[3].init(p1, p2, p3, y);
        double sumVol = 0;
        for (int i = 0; i < 4; i++)
        {
            sumVol += TETRAFORVOLCHECK[i].getVol();
        }
        // For a point inside or on the boundary, the four sub-volumes add up exactly to Vol. For a
        // point outside they add up to more, so the ratio rises above 1.
        double ratio = sumVol/getVol();
        ok = (Math.abs(ratio - 1) < tolerance);
        return ok;
    }

    /**
     * check if a point is on the 4 tetrahedrons faces
     *
     * @param y
     * @param tolerance
     * @return true if the point is on a face
     */
    public boolean onFace(Vector3d y, double tolerance)
    {
        boolean ok = false;
        if (Vol < TINY_VOLUME)
        {
            return false;
        }
        if (TETRAFORVOLCHECK == null)
        {
            TETRAFORVOLCHECK = new Tetrahedron[4];
            for (int i = 0; i < 4; i++)
                TETRAFORVOLCHECK[i] = new Tetrahedron(p0, p1, p2, p3);
        }
        TETRAFORVOLCHECK[0].init(p0, p1, p2, y);
        TETRAFORVOLCHECK[1].init(p0, p1, p3, y);
        TETRAFORVOLCHECK[2].init(p0, p2, p3, y);
        TETRAFORVOLCHECK[3].init(p1, p2, p3, y);
        double sumVol = 0;
        for (int i = 0; i < 4; i++)
        {
            // This is true as soon as y is nearly coplanar with any one face. Each sub-volume is
            // measured relative to the whole volume.
            if (TETRAFORVOLCHECK[i].getVol() / getVol() < tolerance)
                return true;
        }
        return false;
    }

    public static void main(String args[])
    {
        Tetrahedron t = new Tetrahedron(new Vector3d(0, 0, 0),
                                        new Vector3d(1, 0, 0),
                                        new Vector3d(1, 1, 0),
                                        new Vector3d(1, 0, 1));
        Vector3d p = new Vector3d(0.5, 0, 0.55);
        boolean inside = t.inside3D(p, 1.e-8);
        System.out.println(" point inside " + inside);
    }
}
