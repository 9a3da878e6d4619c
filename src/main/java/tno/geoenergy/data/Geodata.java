/*
 * Serves as an abstract base for gridded geodata read from a file or stream, holding per-axis unit
 * factors, the data extent, a file name and a format tag. Constructors set the units, then the
 * format, then optionally the file name, call the preRead hook and finally read. Subclasses supply
 * the stream reader, the GeoTIFF reader and determine_low_high, while x2si and its siblings
 * multiply by a unit factor and si2x and its siblings divide by it.
 */
package tno.geoenergy.data;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.vecmath.Point3f;

import tno.geoenergy.util.ProcessException;

public abstract class Geodata {
	private float unitX;
	private float unitY;
	private float unitZ;

	public float xlow;
	public float xhigh;
	public float ylow;
	public float yhigh;
	public float zlow;
	public float zhigh;
	
	private String fileName;
	private String dataFormat;

	/**
	 * read(String) changes this header line count: 6 on the first attempt and 4 on the retry.
	 */
	int SKIPZYCORLINES=4;

	public Geodata(float unitX, float unitY, float unitZ) {
		setUnitX(unitX);
		setUnitY(unitY);
		setUnitZ(unitZ);

		// The extent starts inverted, with low at the largest float and high at the most negative
		// one, so any real value is below the low and above the high.
		xlow = Float.MAX_VALUE;
		ylow = Float.MAX_VALUE;
		zlow = Float.MAX_VALUE;
		
		xhigh = -Float.MAX_VALUE;
		yhigh = -Float.MAX_VALUE;
		zhigh = -Float.MAX_VALUE;
	}

	public Geodata(){
		this(1.0f,1.0f,1.0f);
	}
	
	public Geodata(float unitX, float unitY, float unitZ, String dataFormat) {
		this(unitX,unitY,unitZ);
		setDataFormat(dataFormat);
	}
	
	public Geodata(float unitX, float unitY, float unitZ, String dataFormat, InputStream is) throws ProcessException {
		this(unitX,unitY,unitZ,dataFormat);
		read(is);
	}

	public Geodata(float unitX, float unitY, float unitZ, String dataFormat, String fileName) throws ProcessException, FileNotFoundException {
		this(unitX,unitY,unitZ,dataFormat);
		setFileName(fileName);
		read(fileName);
	}

	/**
	 * preRead runs after the units, format and file name are set and before any data is read.
	 */
	public Geodata(float unitX, float unitY, float unitZ, String dataFormat, String fileName, Object notifier) throws ProcessException, FileNotFoundException {
		this(unitX,unitY,unitZ,dataFormat);
		setFileName(fileName);
		preRead(notifier);
		read(fileName);
	}

	public Geodata(float unitX, float unitY, float unitZ, String dataFormat, InputStream is, Object notifier) throws ProcessException {
		this(unitX,unitY,unitZ,dataFormat);
		preRead(notifier);
		read(is);
	}

	public Geodata(float unitX, float unitY, float unitZ, String dataFormat, InputStream is, String fileName, Object notifier) throws ProcessException {
		this(unitX,unitY,unitZ,dataFormat);
		setFileName(fileName);
		preRead(notifier);
		read(is);
	}
	
	protected void preRead(Object notifier) {
		// hook called before reading; does nothing by default
	}

	
	public abstract void determine_low_high();
	
	
	public void setUnitX(float unitX){
		// A zero or negative value is rejected with a message and the previous value is kept;
		// during construction that previous value is 0.
		if (unitX <= 0){
			System.err.println("setunitX ( " + unitX + " ): ignored! argument should be > 0");
		}
		else{
			this.unitX = unitX;
		}
	}

	public void setUnitY(float unitY){
		if (unitY <= 0){
			System.err.println("setunitY ( " + unitY + " ): ignored! argument should be > 0");
		}
		else{
			this.unitY = unitY;
		}
	}

	/**
	 * There is no check here, so a negative or zero Z factor is stored as given.
	 */
	public void setUnitZ(float unitZ){
		this.unitZ = unitZ;
	}

	public float getUnitX(){
		return this.unitX;
	}
	
	public float getUnitY(){
		return this.unitY;
	}

	public float getUnitZ(){
		return this.unitZ;
	}
	
	public void setFileName (String fileName){
		this.fileName = fileName;
	}
	
	public String getFileName (){
		return this.fileName;
	}
	
	/**
	 * Cuts at the last dot, so "grid.v2.dat" gives "grid.v2" and a name without a dot comes back
	 * unchanged; a file name must already be set.
	 */
	public String getFileNameNoExtension(){
		String fileNameNoExtension = this.fileName;
		int lastPoint = fileNameNoExtension.lastIndexOf(".");
		if (lastPoint>=0){
			fileNameNoExtension = fileNameNoExtension.substring( 0 , lastPoint);
		}
		return fileNameNoExtension;
	}
	
	
	public void setDataFormat (String dataFormat){
		this.dataFormat = dataFormat;
	}
	
	public String getDataFormat (){
		return this.dataFormat;
	}
	
	/**
	 * For example, with unitX 2 this turns 100 into 200, and si2x turns 200 back into 100.
	 */
	public float x2si (float ix){
		return ix*unitX;
	}
	
	public float y2si (float iy){
		return iy*unitY;
	}
	
	public float z2si (float iz){
		return iz*unitZ;
	}
	
	public float si2x (float six){
		return six/unitX;
	}
	
	public float si2y (float siy){
		return siy/unitY;
	}
	
	public float si2z (float siz){
		return siz/unitZ;
	}
	
	public double si2x (double six){
		return six/unitX;
	}
	
	public double si2y (double siy){
		return siy/unitY;
	}
	
	public double si2z (double siz){
		return siz/unitZ;
	}
	
	public Point3f minXyz() {
		return new Point3f(xlow,ylow,zlow);
	}

	public Point3f maxXyz() {
		return new Point3f(xhigh,yhigh,zhigh);
	}
	
	/**
	 * GEOTIFF goes to readGeoTiff, and any other format is first read as a stream with a 6-line
	 * header. On any exception the stream is closed and a fresh one is read with 4 lines, and a
	 * failure there propagates. The finally block closes whichever stream is current, and the file
	 * name is recorded only after a read succeeds.
	 */
	protected void read(String fileName) throws FileNotFoundException, ProcessException {
		if ("GEOTIFF".equals(getDataFormat())){
			readGeoTiff(fileName);
		}
		else{
		InputStream inStream = new FileInputStream(fileName);
		try {
			SKIPZYCORLINES=6;
			read(inStream);
		} catch (Exception e1){
			e1.printStackTrace();
			try {
				inStream.close();
			} catch (IOException e2) {
			}
			// retry with the other header length
			SKIPZYCORLINES=4;
			inStream = new FileInputStream(fileName);
			read(inStream);
		}
		finally {
			try {
				inStream.close();
			} catch (IOException e3) {
				System.out.println(e3);;
			}
		}}
		setFileName(fileName);
	}
	
	public abstract void read(InputStream is) throws ProcessException;
	public abstract void readGeoTiff(String fileName);
	
}
