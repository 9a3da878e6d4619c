package tno.geoenergy.tsurf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3i;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import tno.geoenergy.data.Geodata;
import tno.geoenergy.data.VTKwriter;
import tno.geoenergy.util.AsciiStream;
import tno.geoenergy.util.CsvWriter;
import tno.geoenergy.util.ProcessException;

/**
 * this class represents a TSurf
 *
 */
public class Tsurf extends Geodata {

    protected ArrayList Nodelist;   // list of nodes, positions as 3float elements Vector3f
    protected ArrayList Triangles; // list of Triangles (nodes indices)
    public TsurfProperties props;
    protected ArrayList Tfaces;    // list of TFaces
    ArrayList pillarlist;          // list of Pillars read from a PETRELMODEL file

    public Tsurf() {
        Nodelist = new ArrayList();
        Triangles = new ArrayList();
        props = new TsurfProperties();
        Tfaces = new ArrayList();
        pillarlist = new ArrayList();
    }

    public Tsurf(float ux, float uy, float uz) {
        super(ux, uy, uz);
        Nodelist = new ArrayList();
        Triangles = new ArrayList();
        props = new TsurfProperties();
        Tfaces = new ArrayList();
        pillarlist = new ArrayList();
    }

    /**
     * The lists are not created here. They are assigned only in read().
     */
    public Tsurf(float ux, float uy, float uz,
            String format, String file) throws FileNotFoundException, ProcessException {
        super(ux, uy, uz, format, file);
    }

    public Tsurf(float ux, float uy, float uz,
            String format, InputStream inputStream) throws ProcessException {
        super(ux, uy, uz, format, inputStream);
    }

    public Tsurf(Tsurf ts, boolean copydata) {

        /* copy unit and meta data values including filename of origin */
        setUnitX(ts.getUnitX());
        setUnitY(ts.getUnitY());
        setUnitZ(ts.getUnitZ());
        setFileName(ts.getFileName());
        setDataFormat(ts.getDataFormat());

        Nodelist = new ArrayList();
        Triangles = new ArrayList();
        props = new TsurfProperties();
        Tfaces = new ArrayList();
        pillarlist = new ArrayList();

        int nroftfaces = ts.nrOfTfaces();

        // A source without Tfaces gives an empty copy even if it holds nodes, and so does copydata
        // false. Units and metadata are always copied.
        if (copydata && nroftfaces != 0) // copy data of the original Tsurf
        {
            // first duplicate the props:

            int size = ts.props.size();
            for (int i = 0; i < size; i++) {
                TsurfProperty pr = ts.props.getProp(i);
                props.add(pr.getName(), pr.getType(), pr.getDim(), pr.getUnknown());
            }

            for (int i = 0; i < nroftfaces; i++) {
                Tface tf = ts.getTface(i);

                Tfaces.add(new Tface(tf.nodelow, tf.nodehigh, tf.TRGLlow, tf.TRGLhigh));

                for (int j = tf.nodelow; j <= tf.nodehigh; j++) // nodehigh is node index
                {
                    Nodelist.add(new Vector3f(ts.getNode(j)));

                    // Property k here matches property k of the source, since the props were
                    // copied in the same order above.
                    for (int k = 0; k < props.size(); k++) {
                        TsurfProperty prop = props.getProp(k); // reference to new prop (empty)
                        TsurfProperty oriprop = ts.props.getProp(k); // ref to original prop
                        Vector3f vect = oriprop.getAsVector(j); //put node j value in vector

                        // Only dimensions 1 to 3 add a value for the node.
                        switch (prop.getDim()) {
                            case 1:
                                prop.add(vect.x);
                                break;
                            case 2:
                                prop.add(new Vector2f(vect.x, vect.y));
                                break;
                            case 3:
                                prop.add(new Vector3f(vect.x, vect.y, vect.z));
                                break;
                        }
                    }
                }

                for(int k= tf.TRGLlow; k<= tf.TRGLhigh; k++) {
                    Triangle t = ts.getTRGL(k);
                    // Triangle indices are copied unchanged. Nodes are appended per Tface in
                    // order, so the indices stay valid only when the Tfaces cover nodes 0..n-1
                    // contiguously and in order.
                    Triangles.add(new Triangle(new Point3i(t.getNodes())));
                }
            }
        } // end of copy data
    }

    @Override
    public void read(InputStream inputStream) throws ProcessException {
        try {
            AsciiStream ast = new AsciiStream(inputStream, 4098);

            long timer = System.currentTimeMillis();

            String format = getDataFormat();


            // read Tsurf body:
            Nodelist = new ArrayList();
            Triangles = new ArrayList();
            props = new TsurfProperties();
            Tfaces = new ArrayList();
            pillarlist = new ArrayList();

            if (format.equals("GOCAD")) {
                readGocad(ast);
            } else if (format.equals("PETRELMODEL")) {
                // for Petrel use Pillars reader:
                Pillars p = new Pillars(inputStream, format); // creates pillarlist
                // Every fault goes into pillarlist and is appended by the loop below.
                getPillarlist().add(p);

                Pillars nextp = p;
                while (p.isAnotherFault()) // check more fault planes in the input file
                {
                    nextp = new Pillars(p);
                    getPillarlist().add(nextp);

                    p = nextp;
                } // finished building pillarlist

                for (int i = 0; i < getPillarlist().size(); i++) {
                    Pillars np = (Pillars) getPillarlist().get(i);
                    appendTsurf(np);


                }

            }
            // Bounds are computed only after all nodes are in. With no nodes, low stays
            // Float.MAX_VALUE and high stays -Float.MAX_VALUE.
            determine_low_high();

            timer = System.currentTimeMillis() - timer;

            System.out.println("Ready (" + timer + " ms)");

        } catch (IOException e) {
            // The cause and message of the IOException are not kept.
            throw (new ProcessException("Interrupted or read error occured"));
        }
    }

    /**
     * The Gocad Tsurf format can contain a set of Tsurf elements, each
     * starting with a TFACE entry and sharing node sets.
     * All these sub-Tsurfs can be loaded into *one* super TSurf
     * In that case, however, Tface properties are lost!
     */
    public void readGocadGroupAsOne(AsciiStream ast) throws IOException, ProcessException {
        boolean propexists = false;
        String s = null;
        boolean nextTface = false;
        boolean end = false;
        int nrofprop = 0;
        int[] PropDimensions = new int[1]; // dimensions for the properties
        // In a group, each member's TRGL indices are 1-based and local to that member. offset is
        // the number of nodes stored before the member, which turns them into global 0-based
        // indices. Example: if the first member has 4 nodes, "TRGL 1 2 3" in the second member
        // becomes 4, 5, 6.
        int offset = 0;

        System.out.println("Reading group of Tsurfs from " + getFileName() + " ... Property fields will be lost !!!");

        // initialize tface for current input .ts:
        do {
            Tfaces.add(new Tface(size(), nrOfTRGLs()));

            // read until next TFACE
            while (!nextTface) {
                s = ast.readString();
                if (s.equals("TFACE")) {
                    break;
                }
            } // now skip rest of tface keyword

            String prefix = ast.readString();
            ast.readString();   // read the index (useless for the moment)

            addNode(new Vector3f(Float.parseFloat(ast.readString()),
                    Float.parseFloat(ast.readString()),
                    Float.parseFloat(ast.readString())));

            // For PVRTX the rest of the line holds property values. They are skipped here, which
            // is why properties are lost for a group.
            if (prefix.equals("PVRTX")) {
                ast.nextLine();
            }

            // The token that ends this loop is consumed. It is taken to be TRGL, so the next three
            // tokens are read as the first triangle.
            while (ast.readString().equals(prefix)) {
                ast.readString();   // read the index (useless for the moment)

                addNode(new Vector3f(Float.parseFloat(ast.readString()),
                        Float.parseFloat(ast.readString()),
                        Float.parseFloat(ast.readString())));
                if (prefix.equals("PVRTX")) {
                    ast.nextLine();
                }
            }

            addTRGL(new Point3i(Integer.parseInt(ast.readString()) - 1 + offset,
                    Integer.parseInt(ast.readString()) - 1 + offset,
                    Integer.parseInt(ast.readString()) - 1 + offset));

            while (true) {
                s = ast.readString();
                if (s.equals("TRGL")) {
                    addTRGL(new Point3i(Integer.parseInt(ast.readString()) - 1 + offset,
                            Integer.parseInt(ast.readString()) - 1 + offset,
                            Integer.parseInt(ast.readString()) - 1 + offset));
                    continue;
                }

                if (s.equals("TFACE")) {
                    nextTface = true;
                    Tface curTface = getTface(nrOfTfaces() - 1);
                    curTface.nodehigh = size() - 1;
                    curTface.TRGLhigh = nrOfTRGLs() - 1;
                    break;
                }

                if (s.equals("END")) {
                    // there can be more items in the group!!!
                    s = ast.readString();  // should be END_MEMBERS;
                    if (s.equals("END_MEMBERS")) {
                        end = true;
                    } else {
                        nextTface = false;
                    }
                    Tface curTface = getTface(nrOfTfaces() - 1);
                    curTface.nodehigh = size() - 1;
                    // offset only advances at END, so TFACE sections inside one member share that
                    // member's numbering.
                    offset = size();                 // ready for next Tface

                    curTface.TRGLhigh = nrOfTRGLs() - 1;

                    break;
                }
            }
        } while (!end);       // end of group reached
    }



    /**
     * Appends the nodes of all pillars and connects neighbouring pillars with triangles.
     */
    public void appendTsurf(Pillars p) {

        // ioffset is the node count before this fault, so the new triangles reference only this
        // fault's nodes. No Tface is added here, and writeGocad only writes nodes and triangles
        // inside Tfaces.
        int ioffset = Nodelist.size();

        // Each pillar must have at least 5 points. Fewer throws IndexOutOfBoundsException, and
        // extra points are ignored.
        ArrayList plist = p.getPillarlist(); // = list with pillars, each pillar = ArrayList  with 5 Vector3f objects
        ArrayList pillar = null;

        int i;
        for (i = 0; i < plist.size(); i++) {
            pillar = (ArrayList) plist.get(i);
            // Point n of pillar i lands at node index ioffset + i*5 + n, which the triangle
            // indices below rely on.
            for (int n = 0; n < 5; n++) {
                addNode((Vector3f) pillar.get(n));       // extract Vector3f from pillar and add to Nodelist
            }
        }


        int ioff1, ioff2;
        // now make faces connecting the pillars:
        for (i = 0; i < plist.size() - 1; i++) {
            ioff1 = ioffset + i * 5;
            ioff2 = ioffset + (i + 1) * 5;

            // make two triangles for the four faces of these two pillars:
            Point3i face;
            // Quad n, between points n and n+1 of both pillars, is split along the diagonal from
            // ioff2+n to ioff1+n+1.
            for (int n = 0; n < 4; n++) {
                face = new Point3i(ioff1 + n, ioff2 + n, ioff1 + n + 1);
                addTRGL(face);

                face = new Point3i(ioff2 + n, ioff2 + n + 1, ioff1 + n + 1);
                addTRGL(face);
            }
        }

    }

    public void readGocad(AsciiStream ast) throws IOException, ProcessException {

        boolean propexists = false;
        String s = null;
        boolean nextTface = false;
        boolean end = false;
        int nrofprop = 0;
        int[] PropDimensions = new int[1]; // dimensions for the properties

        // GOCAD TSurf
        if (!(ast.readString().equals("GOCAD") && ast.readString().equals("TSurf"))) //should be
        {
            throw (new IOException("file not recognized as GOCAD TSurf"));
        }

        do {
            Tfaces.add(new Tface(size(), nrOfTRGLs()));

            // read until next TFACE
            while (!nextTface) {
                s = ast.readString();

                if (s.equals("PROPERTIES")) {
                    propexists = true;
                    String propname;
                    while (true) {
                        propname = ast.readString();
                        if (propname.equals("NO_DATA_VALUES")) {
                            // Without PROPERTIES this array keeps length 1 but is never read,
                            // because propexists stays false.
                            PropDimensions = new int[nrofprop];

                            for (int i = 0; i < nrofprop; i++) {
                                try {
                                    // No-data values are read in property order. A read failure
                                    // throws a ProcessException.
                                    props.getProp(i).setUnknown(ast.readFloat());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw (new ProcessException("Could not read NO_DATA_VALUES entry " + (i + 1)));
                                }
                            }
                            // One integer dimension per property follows ESIZES; the lines before
                            // it (PROPERTY_CLASSES) are not relevant for the moment.
                            ast.skipTag("ESIZES");

                            for (int i = 0; i < nrofprop; i++) {
                                TsurfProperty aktprop = props.getProp(i);
                                int d = Integer.parseInt(ast.readString());
                                PropDimensions[i] = d;
                                // For dimension 1 the type and dimension set by props.add are
                                // kept.
                                if (d > 1) {
                                    aktprop.setDim(d);
                                    aktprop.setType("Vector");
                                }
                            }

                            break;

                        } else {
                            nrofprop++; // number of propertie keywords before "NO_DATA_VALUES"
                            props.add(propname);
                        }
                    }


                }


                if (s.equals("TFACE")) {
                    break;
                }
            } // now skip rest of tface keyword


            String prefix = null;
            // The vertex keyword is chosen by whether a PROPERTIES header was seen, not read from
            // the file.
            if (propexists) {
                prefix = new String("PVRTX");
            } else {
                prefix = new String("VRTX");
            }



            // The token that ends this loop is consumed and taken to be TRGL for the first
            // triangle below.
            while (ast.readString().equals(prefix)) {
                ast.readString();   // read the index (useless for the moment)

                addNode(new Vector3f(Float.parseFloat(ast.readString()),
                        Float.parseFloat(ast.readString()),
                        Float.parseFloat(ast.readString())));

                // Property values follow the coordinates in property order, with getDim values
                // each.
                if (propexists) {
                    for (int i = 0; i < nrofprop; i++) {
                        TsurfProperty cur = props.getProp(i);
                        if (cur.getType().equals("Scalar")) {
                            cur.add(Float.parseFloat(ast.readString()));
                        } else {
                            switch (PropDimensions[i]) {
                                case 2:
                                    cur.add(new Vector2f(Float.parseFloat(ast.readString()),
                                            Float.parseFloat(ast.readString())
                                            ));
                                    break;
                                case 3:
                                    cur.add(new Vector3f(Float.parseFloat(ast.readString()),
                                            Float.parseFloat(ast.readString()),
                                            Float.parseFloat(ast.readString())
                                            ));
                                    break;
                                default:
                                    throw (new IOException("Reading error! TsurfProperty \"dimension\" greater than 3 is not implemented yet!"));
                            }
                        }
                    }
                }

                // Anything left on the vertex line is skipped.
                ast.nextLine();

            }

            // File indices are 1-based and become 0-based. There is no offset, so indices are
            // global across all TFACE sections.
            addTRGL(new Point3i(Integer.parseInt(ast.readString()) - 1,
                    Integer.parseInt(ast.readString()) - 1,
                    Integer.parseInt(ast.readString()) - 1));

            // Tokens other than TRGL, TFACE and END are skipped.
            while (true) {
                s = ast.readString();
                if (s.equals("TRGL")) {
                    addTRGL(new Point3i(Integer.parseInt(ast.readString()) - 1,
                            Integer.parseInt(ast.readString()) - 1,
                            Integer.parseInt(ast.readString()) - 1));
                }
                if (s.equals("TFACE")) {
                    nextTface = true;
                    Tface curTface = getTface(nrOfTfaces() - 1);
                    curTface.nodehigh = size() - 1;
                    curTface.TRGLhigh = nrOfTRGLs() - 1;
                    break;
                }
                // END finishes the file. Every Tface's high bounds are set when the next TFACE or
                // END is met.
                if (s.equals("END")) {
                    end = true;
                    Tface curTface = getTface(nrOfTfaces() - 1);
                    curTface.nodehigh = size() - 1;
                    curTface.TRGLhigh = nrOfTRGLs() - 1;
                    break;
                }
            }

        } while (!end);

    }


    /**
     * Only GOCAD and PETRELMODEL are written. Any other format writes nothing.
     */
    public void write() throws Exception {
        // write output:

        long timer = System.currentTimeMillis();


        timer = System.currentTimeMillis() - timer;
        System.out.println("Ready (" + timer + " ms)");

        timer = System.currentTimeMillis();

        String format = getDataFormat();

        if (format.equals("GOCAD")) {
            try {
                writeGocad();
                System.out.println(" finished writing surfer Grid");
            } catch (Exception e) {
                System.err.println("Exception\n  " + e);
                e.printStackTrace();
                // The rethrown exception keeps only the message.
                throw (new Exception(e.getMessage()));
            }
        } else if (format.equals("PETRELMODEL")) {
            try {
                writePetrelPillars();
                System.out.println(" finished writing Petrel Fault Model");
            } catch (Exception e) {
                System.err.println("Exception\n  " + e);
                e.printStackTrace();
                throw (new Exception(e.getMessage()));
            }
        }

        timer = System.currentTimeMillis() - timer;
        System.out.println("Ready (" + timer + " ms)");


    }

    /**
     * This method writes a  file in Petrel Fault Geometry format
     * The format looks like:
     * <p/>
     * #
     * # KeyPillars Petrel ASCII format
     * #
     * # Format description:
     * #
     * # VERSION 4
     * # FAULT   FaultName  FaultTag
     * # PILLAR  X1 Y1 Z1
     * #         X2 Y2 Z2
     * #         X3 Y3 Z3
     * #         X4 Y4 Z4
     * #         X5 Y5 Z5
     * #         UserTranslationX UserTranslationY
     * #         FaultTag1 FaultTag2 TrendTag1 TrendTag2
     * #         GeometryDegree Direction NoOfCells BoundaryType IsTruncated
     * #         if IsTruncated == TRUE two new truncation lines are added :
     * #         TOP_TRUNCATION   FaultTag PillarIndex Limit
     * #         BOTTOM_TRUNCTION FaultTag PillarIndex Limit
     * # TREND   TrendName TrendTag Direction
     * #
     *
     * @exception Exception Description of the Exception
     */
    public void writePetrelPillars() throws Exception {
        // Only faults held in pillarlist are written.
        PrintStream pos = null;

        pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(getFileName())));

        // write header lines:
        pos.println("#");
        pos.println("# KeyPillars Petrel ASCII format");
        pos.println("# ");
        pos.println("# Format description: ");
        pos.println("# ");
        pos.println("# VERSION 4 ");
        pos.println("# FAULT   FaultName  FaultTag ");
        pos.println("# PILLAR  X1 Y1 Z1 ");
        pos.println("#         X2 Y2 Z2 ");
        pos.println("#         X3 Y3 Z3 ");
        pos.println("#         X4 Y4 Z4 ");
        pos.println("#         X5 Y5 Z5 ");
        pos.println("#         UserTranslationX UserTranslationY");
        pos.println("#         FaultTag1 FaultTag2 TrendTag1 TrendTag2");
        pos.println("#         GeometryDegree Direction NoOfCells BoundaryType IsTruncated");
        pos.println("#         if IsTruncated == TRUE two new truncation lines are added :");
        pos.println("#         TOP_TRUNCATION   FaultTag PillarIndex Limit ");
        pos.println("#         BOTTOM_TRUNCTION FaultTag PillarIndex Limit ");
        pos.println("# TREND   TrendName TrendTag Direction ");
        pos.println("#");
        pos.println("VERSION   4");

        // Fault ids start at 1 in pillarlist order, and the same id is written as each pillar's
        // first fault tag.
        int id = 0; // use increasing id
        String tensp = "          ";
        for (int i = 0; i < getPillarlist().size(); i++) {
            id++;
            Pillars p = (Pillars) (getPillarlist().get(i));
            pos.println("FAULT     \"" + p.getFaultName() + "\"" + " " + id);

            // write number of Pillars (x,y,z) + properties:

            for (int j = 0; j < p.getPillarlist().size(); j++) {
                ArrayList pts = (ArrayList) (p.getPillarlist()).get(j); // 5 pillar points

                Vector3f point = (Vector3f) (pts.get(0));
                pos.println("PILLAR    " + point.x + " " + point.y + " " + point.z);
                for (int k = 1; k < 5; k++) {
                    point = (Vector3f) (pts.get(k));
                    pos.println(tensp + point.x + " " + point.y + " " + point.z);

                }
                // Translation is fixed at 0 0, the other tags are UNDEF, and the geometry line is
                // constant.
                pos.println(tensp + "0.000000" + " " + "0.000000");
                pos.println(tensp + id + "    " + "UNDEF UNDEF UNDEF");
                pos.println(tensp + "Linear A-DIR UNDEF SEGMENT FALSE");
            }

        }

        pos.close();

    }

    /**
     * This method writes a surface to an ASCII output file in Gocad TSurf
     * format
     *
     * @exception Exception Description of the Exception
     */
    public void writeGocad() throws Exception {

        System.out.print("Writing output ... ");

        // rootname is the base name without its last extension. Example: "/data/top.v1.ts" gives
        // "top.v1". A backslash is only searched when there is no '/'.
        String Filename = new String(getFileName());
        int i = Filename.lastIndexOf('/');
        if (i == -1) {
            i = Filename.lastIndexOf('\\');
        }
        int j = Filename.lastIndexOf('.');
        if (j == -1) {
            j = Filename.length();
        }
        String rootname = Filename.substring(i + 1, j);

        PrintStream fos = null;
        fos = new PrintStream(new BufferedOutputStream(new FileOutputStream(getFileName())));

        fos.print("GOCAD TSurf 1\n"
                + "HEADER {\n" + "name:" + rootname + "\n"
                + "}\n"
                + "GEOLOGICAL_TYPE top\n");

        /** write DATA section */

        // write PROPERTIES

        fos.print("# STRATIGRAPHIC_POSITION age_name age_time");

        boolean propexists = false;

        // When any property exists, every vertex is written as PVRTX with all property values.
        if (props.size() != 0) {
            propexists = true;
        }


        int nrofprop = 0;

        if (propexists) {
            nrofprop = props.size();
            fos.print("\nPROPERTIES");
            for (int i1 = 0; i1 < nrofprop; i1++) {
                fos.print(" " + props.getProp(i1).getName());
            }

            fos.print("\nNO_DATA_VALUES");
            for (int i1 = 0; i1 < nrofprop; i1++) {

                fos.print(" " + props.getProp(i1).getUnknown());
            }


            fos.print("\nPROPERTY_CLASSES");      // TODO:  should be unique names
            for (int i1 = 0; i1 < nrofprop; i1++) {
                fos.print(" " + props.getProp(i1).getName());
            }


            fos.print("\nESIZES");
            for (int i1 = 0; i1 < nrofprop; i1++) {
                fos.print(" " + props.getProp(i1).getDim());
            }
        }

        // One TFACE is written per Tface. Nodes and triangles outside every Tface range are not
        // written.
        for (int n = 0; n < nrOfTfaces(); n++) {
            fos.print("\nTFACE");

            String prefix = null;
            if (propexists) {
                prefix = new String("PVRTX");
            } else {
                prefix = new String("VRTX");
            }

            Tface curTface = getTface(n);
            int from = curTface.nodelow;
            int till = curTface.nodehigh;

            for (int i1 = from; i1 <= till; i1++) {
                Vector3f point = getNode(i1);
                // The written index is node index + 1 and global across Tfaces, matching what
                // readGocad expects.
                fos.print("\n" + prefix + " " + (i1 + 1) + " " + point.x + " " + point.y + " " + point.z);
                if (propexists) {
                    for (int j1 = 0; j1 < nrofprop; j1++) {
                        TsurfProperty cur = props.getProp(j1);
                        float[] proparray = cur.getAsArray(i1);
                        for (int k = 0; k < proparray.length; k++) {
                            fos.print(" " + proparray[k]);
                        }
                    }
                }
            }

            // TRGL = triangle corner indices
            from = curTface.TRGLlow;
            till = curTface.TRGLhigh;

            prefix = new String("TRGL");
            for (int j1 = from; j1 <= till; j1++) {
                Point3i point = getTRGL(j1).getNodes();
                fos.print("\n" + prefix + " " + (point.x + 1) + " " + (point.y + 1) + " " + (point.z + 1));
            }
        }
        fos.print("\nEND");

        fos.close();


        System.out.println("done");


    }
    /**
     * Version which merges multiple Tsurf objects into one Gocad grid file
     * @param surfs
     */
    
    public static void writeGocad(Tsurf[] surfs){
        // An empty array fails at surfs[0] before the try block. Errors inside the try block print
        // a trace and are rethrown as a RuntimeException.
        System.out.print("Writing output ... ");
        
        /*
         * Shell sort surface array by number of properties (ascending)
         */
         
        for( int step = surfs.length; step > 0; step=step/2)
        {
            for( int p = step; p < surfs.length; p++)
            {
                for( int q = p-step; q >= 0 && surfs[q].props.size() > surfs[q+step].props.size(); q= q-step)
                {
                    Tsurf sv = surfs[q];
                    surfs[q] = surfs[q+step];
                    surfs[q+step] = sv;
                }
            }
        }

        

        String Filename = new String(surfs[0].getFileName());
        int i = Filename.lastIndexOf('/');
        if (i == -1) {
            i = Filename.lastIndexOf('\\');
        }
        int j = Filename.lastIndexOf('.');
        if (j == -1) {
            j = Filename.length();
        }
        String rootname = Filename.substring(i + 1, j);
        PrintStream fos = null;
        try
        {
            fos = new PrintStream(new BufferedOutputStream(new FileOutputStream(surfs[0].getFileName())));

            fos.print("GOCAD TSurf 1\n"
                    + "HEADER {\n" + "name:" + rootname + "\n"
                    + "}\n"
                    + "GEOLOGICAL_TYPE top\n");

            /**
             * write DATA section *
             */
            // write PROPERTIES
            fos.print("# STRATIGRAPHIC_POSITION age_name age_time");

            boolean propexists = false;

            // The header comes from surfs[0], which after sorting has the fewest properties. Every
            // other surface has at least nrofprop properties, and only its first nrofprop are
            // written.
            if (surfs[0].props.size() != 0) {
                propexists = true;
            }


            int nrofprop = 0;

            if (propexists) {
                nrofprop = surfs[0].props.size();
                fos.print("\nPROPERTIES");
                for (int i1 = 0; i1 < nrofprop; i1++) {
                    fos.print(" " + surfs[0].props.getProp(i1).getName());
                }

                fos.print("\nNO_DATA_VALUES");
                for (int i1 = 0; i1 < nrofprop; i1++) {

                    fos.print(" " + surfs[0].props.getProp(i1).getUnknown());
                }


                fos.print("\nPROPERTY_CLASSES");      // TODO:  should be unique names
                for (int i1 = 0; i1 < nrofprop; i1++) {
                    fos.print(" " + surfs[0].props.getProp(i1).getName());
                }


                fos.print("\nESIZES");
                for (int i1 = 0; i1 < nrofprop; i1++) {
                    fos.print(" " + surfs[0].props.getProp(i1).getDim());
                }
            }

             // offset is the number of nodes written by earlier surfaces, and temp is the nodehigh
             // of the last Tface read. Example: a first surface with nodes 0..9 makes offset 10,
             // so node 0 of the second surface is written as 11. temp assumes each surface's last
             // Tface ends at its highest node.
             int offset=0;
             int temp=0;
            for (int N=0; N<surfs.length;N++){
            for (int n = 0; n < surfs[N].nrOfTfaces(); n++) {
                
                fos.print("\nTFACE");

                String prefix = null;
                if (propexists) {
                    prefix = new String("PVRTX");
                } else {
                    prefix = new String("VRTX");
                }

                Tface curTface = surfs[N].getTface(n);
                int from = curTface.nodelow;
                int till = curTface.nodehigh;
                temp = till;
               
                for (int i1 = from; i1 <= till; i1++) {
                    Vector3f point = surfs[N].getNode(i1);
                    fos.print("\n" + prefix + " " + (i1 + 1+offset) + " " + point.x + " " + point.y + " " + point.z);
                    if (propexists) {
                        for (int j1 = 0; j1 < nrofprop; j1++) {
                            TsurfProperty cur = surfs[N].props.getProp(j1);
                            
                            if(cur != null){
                                float[] proparray = cur.getAsArray(i1);
                                for (int k = 0; k < proparray.length; k++) {
                                    fos.print(" " + proparray[k]);
                                }
                            }//end if, else write dummy "unknown" number
                            else{
                                // This branch writes the no-data value of the header property once
                                // per dimension, so the column count stays equal across surfaces.
                                cur = surfs[0].props.getProp(j1);
                                int dim = cur.getDim();
                                for(int k=0;k<dim;k++){
                                    fos.print(" "+cur.getUnknown());
                                }
                            }
                                
                           
                        }
                    }
                }

                // TRGL = triangle corner indices
                from = curTface.TRGLlow;
                till = curTface.TRGLhigh;

                prefix = new String("TRGL");
                for (int j1 = from; j1 <= till; j1++) {
                    Point3i point = surfs[N].getTRGL(j1).getNodes();
                    fos.print("\n" + prefix + " " + (point.x + 1+offset) + " " + (point.y + 1+offset) + " " + (point.z + 1+offset));
                }
            }
            // shift the node numbering of the next surface past all nodes written so far
            offset=offset+temp+1;
            }
        fos.print("\nEND");

        fos.close();
        System.out.println("done");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        
    }

    /**
     * Adds a feature to the Node attribute of the Tsurf object
     *
     * @param point position to be added
     * @return <tt>true</tt> (as per the general contract of the
     *         <tt>Collection.add()</tt> method).
     */
    public boolean addNode(Vector3f point) {
        return (Nodelist.add(point));
    }

    /**
     * Replaces the element at the specified position in this list with the
     * specified object.
     *
     * @param i     index of element to replace.
     * @param point new Vector3f.
     * @return Vector3f previously at the specified position.
     */
    public Vector3f setNode(int i, Vector3f point) {
        Vector3f ret = (Vector3f) Nodelist.set(i, point);
        return (ret);
    }

    /**
     * Adds a 3-dimensional "norm" property with no-data value 1e-30. Each node gets the sum of its
     * triangles' unit normals divided by its triangle count. Example: a node in 4 triangles gets
     * each normal scaled by 1/4. The sum is not renormalised, so it is shorter than 1 where the
     * normals differ.
     */
    public void generateNormals() {

        props.add("norm", "Vector", 3, 1.0e-30F);
        TsurfProperty normal = props.getNormal();
        for (int i = 0; i < size(); i++) {
            Vector3f v = new Vector3f();

            v.x = 0.0F;
            v.y = 0.0F;
            v.z = 0.0F;


            // One zero vector per node keeps property index equal to node index.
            normal.add(v);
        }


        // Nodes used by no triangle keep a zero normal and are never divided by their zero count.
        int[] ncount = new int[size()]; // counts number of triangles which use this node

        for (int i = 0; i < nrOfTRGLs(); i++) {
            Triangle t = (Triangle) Triangles.get(i);
            int[] inodes = t.getNodesArray();
            for (int j = 0; j < 3; j++) {
                ncount[inodes[j]]++;
            }
        }

        // now calculate the face normals:

        for (int i = 0; i < nrOfTRGLs(); i++) {
            Triangle t = (Triangle) Triangles.get(i);

            int[] inodes = t.getNodesArray();//get index
            for (int j = 0; j < 3; j++) {
                Vector3f n = new Vector3f(getNormal(t));
                n.scale(1.0f / ncount[inodes[j]]);
                normal.getAsVector(inodes[j]).add(n);// sum over all neighbouring triangles (parts add up to 1)
            }
        }
    } // generateNormal

    /**
     * Calculates the unit normal of a triangle
     *
     * @param t triangle
     * @return unit normal, or (1,0,0) for a degenerate triangle
     */
    public Vector3f getNormal(Triangle t) {

        int[] inodes = t.getNodesArray();

        Vector3f x0 = new Vector3f((Vector3f) Nodelist.get(inodes[0]));
        Vector3f x1 = new Vector3f((Vector3f) Nodelist.get(inodes[1]));
        Vector3f x2 = new Vector3f((Vector3f) Nodelist.get(inodes[2]));

        // The normal is (x1-x0) x (x2-x0), so its direction follows the node order by the
        // right-hand rule. 1e-10 is the limit on the cross-product length, which is twice the
        // triangle area.
        x1.sub(x0);
        x2.sub(x0);
        x1.cross(x1, x2);
        if (x1.length() > 1e-10) {
            x1.normalize();
            return x1;
        } else {
            // The fallback (1,0,0) is also averaged into node normals by generateNormals.
            return new Vector3f(1.0f, 0.0f, 0.0f);
        }

    }


    /**
     * Returns the element at the specified position in this list.
     * @param i index of element to return.
     * @return the element at the specified position in this list.
     */
    public Vector3f getNode(int i) {
        Vector3f ret = (Vector3f) Nodelist.get(i);
        return (ret);
    }

    /**
     * Adds a feature to the Triangles attribute of the Tsurf object
     *
     * @param point Point3i containing the triangle node indices
     * @return <tt>true</tt> (as per the general contract of the
     *         <tt>Collection.add()</tt> method).
     */
    public boolean addTRGL(Point3i point) {
        return (Triangles.add(new Triangle(point)));
    }

    /**
     * Replaces the element at the specified position in this list with the
     * specified object.
     *
     * @param i index of element to replace.
     * @param t Triangle element to be stored at the specified position.
     * @return Triangle previously at the specified position.
     */
    public Triangle setTRGL(int i, Triangle t) {
        Triangle ret = (Triangle) Triangles.set(i, t);
        return (ret);
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param i index of element to return.
     * @return the element at the specified position in this list.
     */
    public Triangle getTRGL(int i) {
        Triangle ret = (Triangle) Triangles.get(i);
        return (ret);
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param i index of element to return.
     * @return the element at the specified position in this list.
     */
    public Tface getTface(int i) {
        Tface tf = (Tface) Tfaces.get(i);
        return (tf);
    }

    /**
     *
     * @return int number of tfaces
     */
    public int nrOfTfaces() {
        return (Tfaces.size());
    }

    /**
     *
     * @return int number of triangles
     */
    public int nrOfTRGLs() {
        return (Triangles.size());
    }

    /**
     *
     * @return int number of nodes
     */
    public int size() {
        return (Nodelist.size());
    }

    @Override
    public void determine_low_high() {
        // first determine xs ys and zs :

        xlow = Float.MAX_VALUE;
        ylow = Float.MAX_VALUE;
        zlow = Float.MAX_VALUE;
        xhigh = -Float.MAX_VALUE;
        yhigh = -Float.MAX_VALUE;
        zhigh = -Float.MAX_VALUE;

        int n = size();
        for (int i = 0; i < n; i++) {
            Vector3f v = (Vector3f) Nodelist.get(i);

            float vx = v.x;
            float vy = v.y;
            float vz = v.z;

            if (vx < xlow) {
                xlow = vx;
            }
            if (vy < ylow) {
                ylow = vy;
            }
            if (vz < zlow) {
                zlow = vz;
            }

            if (vx > xhigh) {
                xhigh = vx;
            }
            if (vy > yhigh) {
                yhigh = vy;
            }
            if (vz > zhigh) {
                zhigh = vz;
            }
        }

    }
    
    /**
     * Writes one tab-separated row per node in index order under an x y z header. Triangles and
     * properties are not written.
     */
    public void writeCSV() {
        StringBuffer sb = new StringBuffer();
        String SEP = "\t";
        sb.append("x"+SEP+"y"+SEP+"z\n");
        for(int i=0;i<Nodelist.size();i++) {
            Vector3f p = this.getNode(i);
            sb.append(p.x+ SEP+ p.y + SEP+p.z+"\n");
        }
        CsvWriter.write(getFileName(), sb);
    }
    /**
     * writes out this tsurf to a VTK file, using the triangle as the base mesh
     * For different mesh types use VTKwriter directly (e.g VTKwriter.saveKeypillarMesh()...)
     */
    public void writeVTK() {

        // "triangleid" holds each triangle's index as a float, in the same order as the triangle
        // list n.
        HashMap<String, List<Float>> iprop = new HashMap<String, List<Float>>();
        List<Float> ip = new ArrayList<Float>();
        iprop.put("triangleid", ip);
        String filename = getFileName();
        System.out.println("saving pillarsVTK to "+ filename);
        
        List<Vector3d[]> n = new ArrayList<>();
        
        
        for (int i = 0; i < nrOfTRGLs(); i++) {
            Triangle t = (Triangle) Triangles.get(i);
            // Each triangle gets its own three double vertices, so nodes shared between triangles
            // appear more than once.
            Vector3d[] v = getNodesAsVector(t.getNodesArray());
            n.add(v);
                
            ip.add((float) i);
            
        }
        
        VTKwriter.saveFloatProp(filename, n, iprop);
    }

    private Vector3d[] getNodesAsVector(int[] nodesArray) {
        // The array always has length 3. More than three indices throw, and fewer leave null
        // entries.
        Vector3d v[] = new Vector3d[3];
        for(int i=0;i<nodesArray.length;i++) {
            Vector3f f = this.getNode(nodesArray[i]);
            v[i] = new Vector3d(f.x,f.y,f.z);
        }
        return v;
    }

    /**
     * Export a Tsurf to a renderable VRML 3D
     * @param directory The directory to store the VRML file.
     * @param coords flat x,y,z coordinate array, three nodes per triangle
     */
    private void exportAsVRML(String directory, float[] coords) {
        // Convert Fullnamepath to Short Name
        String name = this.getFileName();

        // Only a backslash is treated as a path separator here.
        int slash = name.lastIndexOf('\\');
        name = name.substring(slash + 1);

        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        File file = new File(directory, name + ".wrl");
        PrintStream ps = null;
        try {
            ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
        } catch (FileNotFoundException e) {
            System.err.println(e);
            return;
        }

        System.out.println("Exporting TSurf as: " + file);

        ps.println("#VRML V2.0 utf8");
        ps.println("# Example Geolab");
        ps.println("# Copyright 2004");
        ps.println("Shape {");
        ps.println("   appearance Appearance {");
        ps.println("       material Material {}");
        ps.println("   }");
        ps.println("   geometry IndexedFaceSet { ");
        ps.println("      coord Coordinate {");
        ps.println("         point [ ");

        // coords must hold three nodes per triangle, so its length must be a positive multiple of
        // 9. The loop only stops on exact equality with the length.
        int nCoords = coords.length;
        int index = 0;
        while (true) {
            ps.print(coords[index++]);
            ps.print(", ");
            ps.print(coords[index++]);
            ps.print(", ");
            ps.print(coords[index++]);
            if (index == nCoords) {
                break;
            }
            ps.println(",");
        }

        ps.println();
        ps.println("         ]");
        ps.println("      }");
        ps.println("      coordIndex [");

        // Every triangle has its own three points: face k is 3k, 3k+1, 3k+2, ended by -1. Example:
        // 18 floats give 6 points and 2 faces.
        int nNodes = nCoords / 3;
        index = 0;
        while (index < nNodes) {

            ps.print(index++);
            ps.print(", ");
            ps.print(index++);
            ps.print(", ");
            ps.print(index++);
            ps.print(", ");
            ps.println(-1);
        }



        ps.println("      ]");
        ps.println("   }");
        ps.println("}");

        ps.close();
    }
    private boolean outlineCreated = false;
    private boolean geometryCreated = false;

    // TODO Clean data of this tsurf
    private void deleteData() {
        String name = getFileName();
        System.out.println(" *** remove data for " + name);
        System.out.println(" *** data for " + name + " removed");
    }


    /*
    * Converts all Gocad TSurf files below a base directory to CSV files.
    */
    public static void main(String[] args) throws Exception{
        String basedir ="C:\\Users\\someuser\\Documents\\Projects\\Sample\\Tsurf_geometry\\Boundaries_ts";
        
        List<String> fileNamesList;
        try (Stream<Path> walk = Files.walk(Paths.get(basedir))) {
        fileNamesList = walk.filter(p -> Files.isRegularFile(p))
        	.map(x -> x.toString())
        	.collect(Collectors.toList());

    }
        
        // Every regular file below basedir is tried. A file that fails is reported by its path
        // only.
        for(String fn:fileNamesList) {
            try {
                Tsurf surf = new Tsurf(1,1,1,"GOCAD",fn);
                // replace changes every ".ts" in the path, not only the extension.
                String newname = fn.replace(".ts", ".csv");
                surf.setFileName(newname);
                surf.writeCSV();
            }catch(Exception e) {
                System.out.println(fn);
            }
         
        }
        System.out.println("OK");
    }

    public ArrayList getPillarlist() {
        return pillarlist;
    }

    public void setPillarlist(ArrayList pillarlist) {
        this.pillarlist = pillarlist;
    }
    @Override
    public void readGeoTiff(String file) {
    }
   
    /**
     * private class Boundary
     */
    private class Boundary extends HashSet {

        /**
         * <code>Boundary</code>
         */
        Boundary() {
            // The initial capacity is 1.5 times the triangle count with load factor 0.6.
            super((int) (1.5f * nrOfTRGLs()), 0.6f);

            for (int nTriangles = nrOfTRGLs(), i = 0; i < nTriangles; i++) {
                Point3i point = ((Triangle) Triangles.get(i)).getNodes();
                int i0 = point.x;
                int i1 = point.y;
                int i2 = point.z;
                checkEdge(i0, i1);
                checkEdge(i1, i2);
                checkEdge(i2, i0);
            }
        }

        private void checkEdge(int i0, int i1) {
            Edge edge = new Edge(i0, i1);
            if (!remove(edge)) {
                add(edge);
            }
        }
    }

    /**
     * private class Edge
     */
    private static class Edge {

        private final int node1, node2, hashCode;

        /**
         * Nodes are stored in ascending order, so (a,b) and (b,a) are the same edge for both
         * equals and hashCode.
         */
        Edge(int node1, int node2) {
            if (node1 < node2) {
                this.node1 = node1;
                this.node2 = node2;
            } else {
                this.node1 = node2;
                this.node2 = node1;
            }
            // The hash rotates node1 by 16 bits and adds node2, so mostly equal node pairs still
            // spread. Example: Edge(3,1) stores node1=1, node2=3, giving hash 65536 + 0 + 3 =
            // 65539.
            hashCode = (this.node1 << 16) + (this.node1 >>> 16) + this.node2;
        }

        @Override
        public int hashCode() {
            return hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            return (((obj instanceof Edge)
                    && (node1 == ((Edge) obj).node1)
                    && (node2 == ((Edge) obj).node2)));
        }
    }
}
