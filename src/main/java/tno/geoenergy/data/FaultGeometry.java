package tno.geoenergy.data;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Pillars are kept in insertion order; length, spacing and azimuths are all computed from that
 * order.
 */
public class FaultGeometry implements Iterable<FaultPillar> {
    public int faultid;

    int pillarcounter = 0;
    public String name;

    private ArrayList<FaultPillar> pillars = new ArrayList<FaultPillar>();

    public Iterator<FaultPillar> iterator() {
        return pillars.iterator();
    }

    public boolean add(FaultPillar f) {
        return add(f, true);
    }

    public boolean add(FaultPillar f, boolean checkduplicate) {
        if (checkduplicate) {
            int i = isDuplicate(f);
            // A replacing pillar takes the old position, so the list order is kept.
            if (i > -1) {
                // check on which face of the non-merged grid the pillar lies

                if (f.faultfaceposition == FaultPillar.UpperIndex) {
                    // keep the existing pillar
                    return false;
                } else {
                    // replace the existing pillar with this one
                    f.pillarid = pillarcounter++;
                    pillars.set(i, f);
                    return true;
                }
            }
        }
        // Ids are issued in add order; a replaced pillar's id is not reused.
        f.pillarid = pillarcounter++;
        return pillars.add(f);
    }

    public FaultPillar remove(int index) {
        // Later pillars' ids shift down by one to close the gap left by the removed one.
        for (int i = index + 1; i < pillars.size(); i++) {
            pillars.get(i).pillarid--;
        }
        pillarcounter--;
        return pillars.remove(index);
    }

    private int isDuplicate(FaultPillar f)
    // is duplicate if the top point lies on the line of an existing pillar

    {
        for (int i = 0; i < pillars.size(); i++) {
            FaultPillar fp = pillars.get(i);
            if (isduplicatepillar(f, fp)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isduplicatepoint(Point3d p1, Point3d p2) {
        double D = Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2) + Math.pow(p1.z - p2.z, 2);
        return D < 1e-5;
    }

    private boolean isduplicatepillar(FaultPillar f1, FaultPillar f2) {
        // are the points on the line of the other pillar

        Vector3d vf2 = new Vector3d(f2.top);
        vf2.sub(f2.base);
        vf2.normalize();

        Vector3d vf1 = new Vector3d(f1.top);
        vf1.sub(f2.base);
        vf1.normalize();

        // Only f1.top is tested: it lies on f2's line when its direction from f2.base is within
        // about 0.81 degrees of f2's axis, either way.
        return Math.abs(vf1.dot(vf2)) > 0.9999;
    }

    public double getPillarSpacing() {
        // Divides by the gap count: ends 1000 apart with 5 pillars give 250.
        double spacing = getFaultLength() / Math.max(1, pillars.size() - 1);
        return spacing;
    }

    public void calcPillarStrikeDip()

    {
        double radius = this.getPillarSpacing() / 2.0;

        for (int i = 0; i < pillars.size(); i++) {
            FaultPillar f = pillars.get(i);
            Vector3d azimuth = getPillarAzimuth(i);

            f.calcStrikeDip(azimuth);
            f.setPillarRadius(radius);
        }
    }

    public Vector3d getPillarAzimuth(int index)
    // direction between the neighbouring pillars

    {
        // End pillars clamp to themselves, giving a one-sided difference; with a single pillar the
        // difference is zero.
        int imin = Math.max(0, index - 1);
        int iplus = Math.min(pillars.size() - 1, index + 1);

        FaultPillar p1 = pillars.get(imin);
        FaultPillar p2 = pillars.get(iplus);

        Vector3d pmin = new Vector3d(p1.mid);
        Vector3d pplus = new Vector3d(p2.mid);

        pmin.sub(pplus);

        // Only a warning; a short vector is still normalized. A zero vector has no direction, so
        // the x axis stands in, as it does for the strike of a horizontal plane.
        if (pmin.length() < 1.0) {
            System.out.println(name + ": length is 0 for consecutive pillars  " + p1.pillarid + "-" + p2.pillarid);
        }
        if (pmin.length() == 0.0)
            pmin.x = 1.0;
        pmin.normalize();

        return pmin;

    }

    public double getFaultLength() {
        // Straight distance between the first and last mid points, not the path length; throws on
        // an empty fault.
        Point3d midfirst = new Point3d(pillars.get(0).mid);
        Point3d midlast = new Point3d(pillars.get(pillars.size() - 1).mid);
        midlast.sub(midfirst);
        Vector3d lengthvector = new Vector3d(midlast);
        return lengthvector.length();
    }

    public void writeFaultZmap(String fname)

    {
        PrintStream ps = null;
        int pillarcount = 0;
        try {
            ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(fname + ".dat")));

            for (FaultPillar f : pillars) {
                pillarcount++;
                // Z is written negated, and numbering starts at 1 regardless of pillarid.
                ps.println(f.top.x + " " + f.top.y + " " + pillarcount + " " + (-1. * f.top.z));
                ps.println(f.base.x + " " + f.base.y + " " + pillarcount + " " + (-1. * f.base.z));
            }
            ps.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeMetaData(String basedirname)

    {
        PrintStream ps = null;
        String header = "pillar_id, i_f, j_f, i_h, j_h, top_x, top_y, top_z, base_x, base_y, base_z, normal_x, normal_y, normal_z";
        String SEP = ", ";

        try {
            // basedirname is concatenated directly, so it must end with a separator.
            ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(basedirname + "f" + faultid + ".csv")));

            ps.println(header);
            for (FaultPillar f : pillars) {

                ps.println(f.pillarid + SEP + f.ift + SEP + f.jft + SEP + f.ih + SEP + f.jh + SEP + f.top.x + SEP
                        + f.top.y + SEP + f.top.z + SEP + f.base.x + SEP + f.base.y + SEP + f.base.z + SEP + f.normal.x
                        + SEP + f.normal.y + SEP + f.normal.z);
            }
            ps.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public int size() {

        return pillars.size();
    }

    public FaultPillar get(int i) {
        return pillars.get(i);
    }
    public BoundingBox getBoundingBox(){
        Point3d[] bb = new Point3d[2*pillars.size()];
        for (int i = 0; i < pillars.size(); i++) {
            FaultPillar p = pillars.get(i);
            bb[i*2] = p.top;
            bb[i*2+1] = p.base;
        }
        return new BoundingBox(bb);
    }
}
