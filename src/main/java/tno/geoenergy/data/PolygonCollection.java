/*
 * Converts polygons between KML files and a binary .bis layout and reads them back, optionally
 * keeping only the polygons that a bounding box selects. The binary layout is an int count, then
 * one header per polygon (four floats and a name), then one body per polygon read by
 * PolygonData.read. writeBin produces it in that order and both getBinary variants consume it. KML
 * polygons are converted from lon/lat into the chosen coordinate system. Results are held in pd,
 * which a successful read replaces.
 */
package tno.geoenergy.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tno.geoenergy.util.ByteBufferHelper;

public class PolygonCollection implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Target projection for KML input; anything other than UTM or RD is converted to Web Mercator.
     */
    public enum CoordSystem
    {
        UTM, RD, WEB_MERC
    }


    /**
     * Polygons from the last successful read; null until one completes.
     */
    PolygonData[] pd=null;

    public PolygonData[] getPd()
    {
        return pd;
    }


    /**
     * Reads a .bis file (binary true) or a KML/XML file (binary false), whose lon/lat polygons are
     * converted to cs.
     */
    PolygonCollection(File file, boolean binary, CoordSystem cs)
    {
        // cs is used only for KML input.
        if(binary)
            getBinary(file);
        else
            getKml(file, cs);
    }
    public PolygonCollection(File f,float xminBox, float xmaxBox, float yminBox, float ymaxBox)
    {

        getBinary(f,xminBox,xmaxBox,yminBox,ymaxBox);
    }

    /**
     * Reads every polygon of a binary file into pd; an IOException is rethrown unchecked after the
     * channel and stream are closed.
     */
    public void getBinary(File f)
    {
        FileInputStream is=null;
        FileChannel channel = null;
        try
        {
            is = new FileInputStream(f);
            channel = is.getChannel();
            int filesize=(int) channel.size();
            ByteBufferHelper buffer = new ByteBufferHelper(channel);
            buffer.clearread();
            int n=buffer.getInt();
            pd=new PolygonData[n];
            String names[]=new String[n];
            // header: bounding box (skipped) and name of each polygon
            for (int i=0; i<n; i++)
            {
                // The four header floats are read only to advance the buffer to the name.
                buffer.getFloat();
                buffer.getFloat();
                buffer.getFloat();
                buffer.getFloat();
                names[i]=buffer.getString();
            }
            for (int i=0; i<n; i++)
            {
                // The bodies follow all the headers, so they are read in a second pass, in the
                // same order as the names.
                pd[i]=PolygonData.read( buffer, names[i], true);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            // The channel is closed before its stream, and a failing close is only printed.
            if (channel != null)
            {
                try
                {
                    channel.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
            if (is != null)
            {
                try
                {
                    is.close();
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Each Placemark's name and the "lon,lat[,alt]" tuples of each of its outer boundaries become
     * one PolygonData in cs.
     */
    public void getKml(File f, CoordSystem cs)
    {
        try
        {
            Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
            NodeList placemarks=doc.getElementsByTagName("Placemark");
            List<PolygonData> pdList= new ArrayList<PolygonData>();
            for (int i=0; i<placemarks.getLength(); i++)
            {
                Element placemark=(Element) placemarks.item(i);
                NodeList name=placemark.getElementsByTagName("name");
                // A Placemark without a name element gets an empty name.
                String pname=name.getLength()>0 ? name.item(0).getTextContent().trim() : "";
                // Each outer boundary of a Placemark becomes its own polygon sharing the
                // Placemark's name; inner boundaries are not read.
                NodeList boundaries=placemark.getElementsByTagName("outerBoundaryIs");
                for (int b=0; b<boundaries.getLength(); b++)
                {
                    String coordinates=((Element) boundaries.item(b)).getElementsByTagName("coordinates").item(0).getTextContent();
                    // Tuples are separated by whitespace and each is lon,lat with any altitude
                    // ignored: "5.1,52.3,0 5.2,52.4,0" gives x={5.1,5.2} and y={52.3,52.4}.
                    String[] tuples=coordinates.trim().split("\\s+");
                    float[] x=new float[tuples.length];
                    float[] y=new float[tuples.length];
                    for (int c=0; c<tuples.length; c++)
                    {
                        String[] lonlat=tuples[c].split(",");
                        x[c]=Float.parseFloat(lonlat[0]);
                        y[c]=Float.parseFloat(lonlat[1]);
                    }
                    PolygonData ll=new PolygonData(x, y, pname);
                    if (cs==CoordSystem.UTM)
                        ll.convertLL2UTM();
                    else if (cs==CoordSystem.RD)
                        ll.convertLL2RD();
                    else
                        ll.convertLL2WebMercator();
                    // built again, so that the bounding box is that of the converted coordinates
                    pdList.add(new PolygonData(ll.getXcoor(), ll.getYcoor(), pname));
                }
            }
            // pd is assigned only after every Placemark has been parsed, so an exception, which is
            // only printed, leaves pd as it was.
            pd=pdList.toArray(new PolygonData[pdList.size()]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Like getBinary(File), but keeps only the polygons whose header box PolygonData.inBox accepts
     * for the given box.
     */
    public void getBinary(File f,float xminBox, float xmaxBox, float yminBox, float ymaxBox)
    {
        FileInputStream is=null;
        FileChannel channel = null;
        try
        {
            is = new FileInputStream(f);
            channel = is.getChannel();
            ByteBufferHelper buffer = new ByteBufferHelper(channel);
            buffer.clearread();
            int n=buffer.getInt();
            PolygonData[] pdBuf=new PolygonData[n];
            // This fills the class-wide names array, which is shared by all instances and iterated
            // by main.
            names=new String[n];
            boolean[] add=new boolean[n];
            for (int i=0; i<n; i++)
            {
                // The header order here is xmin, ymin, xmax, ymax, while inBox takes the x bounds
                // before the y bounds.
                float xmin = buffer.getFloat();
                float ymin = buffer.getFloat();
                float xmax = buffer.getFloat();
                float ymax = buffer.getFloat();
                add[i]=PolygonData.inBox(xmin,xmax,ymin,ymax,xminBox,xmaxBox,yminBox,ymaxBox);
                names[i]=buffer.getString();
            }
            for (int i=0; i<n; i++)
            {
                // Every body goes through read, rejected ones included, which keeps this pass
                // aligned with the header order; each body's add flag is passed along.
                pdBuf[i]=PolygonData.read( buffer, names[i], add[i]);
            }
            // Only accepted polygons are kept, in file order, so indexes in pd no longer match
            // header positions.
            List<PolygonData> pdList= new ArrayList<PolygonData>();
            for (int i=0; i<n; i++)
            {
                if(add[i])
                {
                    pdList.add(pdBuf[i]);
                }
            }
            pd=pdList.toArray(new PolygonData[pdList.size()]);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            if (channel != null)
            {
                try
                {
                    channel.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
            if (is != null)
            {
                try
                {
                    is.close();
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Writes pd in the layout the getBinary methods read: the count, all headers, then all bodies;
     * pd must already be set.
     */
    public void writeBin(String modelname) throws IOException
    {
        File output = new File(modelname);
        FileOutputStream outputStream=new FileOutputStream(output);
        FileChannel channel=outputStream.getChannel();
        try
        {
            ByteBufferHelper buffer=new ByteBufferHelper(channel);
            // flipwrite brackets the puts, once before the count and once after the last body.
            buffer.flipwrite();
            buffer.putInt(pd.length);
            for (int i=0; i<pd.length; i++)
                pd[i].writeHeader(buffer);
            for (int i=0; i<pd.length; i++)
                pd[i].writeBody(buffer);
            buffer.flipwrite();
        }
        finally
        {
            if (channel != null)
            {
                try
                {
                    channel.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Base names of the KML files that main converts; getBinary with a box also overwrites this
     * array.
     */
    static String names[] ={"test_vergunningen"};

    /**
     * Converts each named KML file into three .bis files, one per coordinate system, then reads
     * the UTM one back.
     */
    public static void main(String[] args)
    {

        String rundrive="C:\\modeldata\\vectormaps_kml\\";
        for (int i=0; i<names.length; i++)
        {
            String name=names[i];

            File file=new File(rundrive+name+".xml");

            System.out.println("processing:"+file.getPath());
            PolygonCollection pcutm=new PolygonCollection(file, false, CoordSystem.UTM);
            PolygonCollection pcrd=new PolygonCollection(file, false, CoordSystem.RD);
            PolygonCollection pcWebM=new PolygonCollection(file, false, CoordSystem.WEB_MERC);

            String binnameutm="C:\\modeldata\\xml\\bin2\\UTM31N\\"+name+".bis";
            String binnamerd="C:\\modeldata\\xml\\bin2\\rd\\"+name+".bis";
            String binnameWebMerc="C:\\modeldata\\xml\\bin2\\wm\\"+name+".bis";


            try
            {
                System.out.println("writing:"+binnameutm);
                pcutm.writeBin(binnameutm);
                pcrd.writeBin(binnamerd);
                pcWebM.writeBin(binnameWebMerc);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // The result is discarded; the read only checks that the written file parses without
            // an exception.
            new PolygonCollection(new File(binnameutm), true, CoordSystem.UTM);

        }
        System.out.println("====ready===");
    }
}
