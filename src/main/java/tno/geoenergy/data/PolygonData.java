/*
 * Holds one polygon's float x/y coordinates (z is optional), line and fill colors, a line width
 * and a running bounding box. It is written to a ByteBufferHelper in two parts: writeHeader writes
 * the bounding box and name, and writeBody writes the count, colors, alpha and x/y pairs. read
 * consumes exactly that body layout, or skips over it. Each in-place conversion from
 * latitude/longitude to UTM, RD or Web Mercator rebuilds the bounding box afterwards.
 */
package tno.geoenergy.data;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.nio.BufferOverflowException;

import tno.geoenergy.projection.ProjectionConverter;
import tno.geoenergy.projection.UTM2RD;
import tno.geoenergy.util.ByteBufferHelper;

public class PolygonData implements Serializable {
    private static final long serialVersionUID = 1L;
    int ncoor = 0;
	 float[] xcoor = null;
	 float[] ycoor = null;
	 float[] zcoor = null;
	 Color lineColor=Color.BLACK;
	 int lineWidth;
	 Color fillColor=Color.BLACK;
	 /**
	  * The bounds start at opposite extremes so the first point sets all four; with no points they
	  * stay inverted, with xmin greater than xmax.
	  */
	 float xmin=1E30F;
	 float xmax=-1E30F;
	 float ymin=1E30F;
	 float ymax=-1E30F;
	 int filepos;
	 static int nerror=0;
	 public String name=null;
	 public PolygonData(float[] xcoor, float[] ycoor, float[] zcoor,
			Color lineColor, int lineWidth, Color fillColor, String name) {
		super();
		this.xcoor = xcoor;
		this.ycoor = ycoor;
		this.zcoor = zcoor;
		this.name = name;
		ncoor = xcoor.length;
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.lineWidth = lineWidth;
		determineBoundingbox();
	}
	 
	 public PolygonData(float[] xcoor, float[] ycoor, String name) {
		super();
		this.xcoor = xcoor;
		this.ycoor = ycoor;
		this.name = name;
		ncoor = xcoor.length;
		determineBoundingbox();
	}
	 
	 public Color getLineColor() {
		return lineColor;
	}

	public Color getFillColor() {
		// This is an identity comparison: only the shared Color.BLACK instance, the field default,
		// gives null. A black fill built by read is a new Color object and is returned.
		if (fillColor==Color.BLACK) return null;
		return fillColor;
	}

	/**
	 * Only widens the current bounds, so after coordinates change recomputeBoundingbox must reset
	 * them first or the old extremes remain.
	 */
	public void determineBoundingbox() {
		  for (int i=0;i<ncoor;i++){
			  if (xcoor[i]>xmax) xmax=xcoor[i];
			  if (xcoor[i]<xmin) xmin=xcoor[i];
			  if (ycoor[i]>ymax) ymax=ycoor[i];
			  if (ycoor[i]<ymin) ymin=ycoor[i];
		  }
	}
	/**
	 * check if the bounding box of the polygon is in the given box.
	 */
	public boolean inBox(float xminbox, float xmaxbox, float yminbox, float ymaxbox) {
	    // This is an overlap test, not containment: it is false only when the boxes are apart on
	    // some axis, and touching edges count. Example: polygon x 0..10 against box x 10..20 gives
	    // true.
	    boolean ok=true;
	    if (xmax<xminbox) ok=false;
	    if (xmin>xmaxbox) ok=false;
	    if (ymax<yminbox) ok=false;
	    if (ymin>ymaxbox) ok=false;
	    return ok;
	  }
	/**
	 * read a polygondata body from a bytebuffer.
	 * if read==false: don't read body: just skip it
	 */
	public static PolygonData read(ByteBufferHelper buffer, String name, boolean read) throws IOException {
	    PolygonData pd=null;
	    int ncoor = buffer.getInt();
	    if (read){
	    	Color lc = new Color(buffer.getInt()); // lineColor	
	    	int lstyle = buffer.getInt();//lineWidth
	    	int rgb= buffer.getInt(); // fillcolor
	    	Color c = new Color(rgb);
	    	// Color(int) ignores the high alpha byte, so alpha comes from the separate int that
	    	// writeBody stores after the fill RGB.
	    	Color fill=new Color(  c.getRed(),c.getGreen(),c.getBlue() , buffer.getInt()); // fillcolor
	    	float[] x=new float[ncoor];
	    	float[] y=new float[ncoor];
	    	for (int i=0;i<ncoor;i++){
	    		x[i]= buffer.getFloat();
	    		y[i]= buffer.getFloat();
	    	}
	    	pd=new PolygonData( x, y, y, lc, lstyle, fill, name );
	    }else{ // skip the polygon body
	    	// Skips the four ints after the count (line color, width, fill RGB, alpha) and two
	    	// floats per point. This must match writeBody's layout so the buffer stays aligned for
	    	// the next record.
	    	buffer.skipInt(4);
	        buffer.skipFloat(ncoor*2);
	    }
	    return pd;
	  }
	/**
	 * write header (boundingbox)  of 1 polygon Data to a byte buffer
	 */
	 public  void writeHeader(ByteBufferHelper buffer) throws IOException {
		
		buffer.putFloat(xmin);
		buffer.putFloat(ymin);
    	buffer.putFloat(xmax);
        buffer.putFloat(ymax);
        try{
        	// On overflow the four bounding-box floats are already written; the error is only
        	// counted and printed, and the method returns normally.
        	buffer.putString(name);
        }catch(BufferOverflowException e){
        	e.printStackTrace();
        	nerror++;
        	System.out.println("name: "+name+" "+nerror);
        	
        }
	  }
	
	/**
	 * write data of 1 polygon Data to a byte buffer
	 */
	public void writeBody(ByteBufferHelper buffer) throws IOException {
				buffer.putInt(ncoor);
				int rgb=lineColor.getRGB();
				buffer.putInt(rgb);
			    buffer.putInt(lineWidth);
				rgb=fillColor.getRGB();
				buffer.putInt(rgb);
				int a= fillColor.getAlpha();
				buffer.putInt(a);
			   for (int i=0;i<ncoor;i++){
	    		buffer.putFloat(xcoor[i]);
	    		buffer.putFloat(ycoor[i]);
	    	}
	  }
	
	
	/**
	 * check if the polygon data  is in the given box
	 */
	public static boolean inBox(float xmin, float xmax,float ymin,float ymax, float xminBox, float xmaxBox,float yminBox,float ymaxBox ) {
		    boolean ok=true;
		    if (xmax<xminBox) ok=false;
		    if (xmin>xmaxBox) ok=false;
		    if (ymax<yminBox) ok=false;
		    if (ymin>ymaxBox) ok=false;
		    return ok;
		  }
	
	  /** convert an imported polygon data set from Latitude and Longitude to UTM coordinates */
	  public void convertLL2UTM() {
		  for (int i=0;i<ncoor;i++){
		    
			  // xcoor holds longitude and ycoor latitude, hence the swapped argument order.
			  double[] utm=UTM2RD.convertLatLong2UTM(ycoor[i],xcoor[i]);
			 xcoor[i]=(float)(utm[0]); 
			 ycoor[i]=(float)(utm[1]);
		  }
		  recomputeBoundingbox();
	  }

	  
	  public void convertLL2RD() {
		  for (int i=0;i<ncoor;i++){
		    
			  double[] utm=UTM2RD.convertLatLong2UTM(ycoor[i],xcoor[i]);
			  // RD is reached through UTM: the UTM pair is converted again, and only the final
			  // pair is stored.
			  double[] rd=UTM2RD.convert2RD(utm[0], utm[1]);
				  xcoor[i]=(float)(rd[0]); 
				  ycoor[i]=(float)(rd[1]);
		  }
		  recomputeBoundingbox();
	  }
	  /** convert an imported polygon data set from Latitude and Longitude to Web Mercator coordinates
	   * 
	   */
	  public void convertLL2WebMercator() {
		double[] xc=new double[ncoor];
		double[] yc=new double[ncoor];
		for (int i=0;i<ncoor;i++){
			xc[i]= xcoor[i];
			yc[i]=ycoor[i];
		}
		double[][] wm=ProjectionConverter.LL2WebMercartor(xc, yc).getTransformedCoords();
		for (int i=0;i<ncoor;i++){
			xcoor[i]=(float)(wm[i][0]);
			ycoor[i]=(float)(wm[i][1]);
		}
		recomputeBoundingbox();
	}

	private void recomputeBoundingbox() {
		xmin=1E30F;
		xmax=-1E30F;
		ymin=1E30F;
		ymax=-1E30F;
		determineBoundingbox();
	}
	  
	  public float[] getXcoor() {
		  return xcoor;
	  }

	public float[] getYcoor() {
		  return ycoor;
	  }


	public String getName() {
		return name;
	}


	

	
}
