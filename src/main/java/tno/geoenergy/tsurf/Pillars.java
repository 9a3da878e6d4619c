/*
 * Reads fault pillars from a Petrel model ASCII file into lists of 3-D points, one fault per
 * instance. Constructing with a file name or stream makes an AsciiStream, skips the header up to
 * the first FAULT keyword and reads that fault. The stream is kept, and isAnotherFault reports
 * whether a further fault follows. The copy constructor then reads the next fault from where the
 * previous instance stopped. Only the "PETRELMODEL" format is parsed; any other format reads
 * nothing.
 */
package tno.geoenergy.tsurf;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.vecmath.Vector3f;

import tno.geoenergy.util.AsciiStream;
import tno.geoenergy.util.ProcessException;

public class Pillars {

	/**
	 * Number of points read for each pillar, and also the number of drag-id tokens skipped after
	 * it.
	 */
	public static final int NUMNODES=5;
	
	private String fileName			= null;
	private InputStream inputStream = null;
	private String dataFormat 		= null;
	private String faultName 		= null;
	/**
	 * One entry per pillar, in file order, each an ArrayList of NUMNODES Vector3f points.
	 */
	private ArrayList pillarlist 	= new ArrayList();
	/**
	 * True when the token that ended the pillar loop was "FAULT", so the shared stream is
	 * positioned at the next fault's name.
	 */
	private boolean anotherFault    = false;
	private AsciiStream asciiStream	= null;
	
	public Pillars() {		
	}
	
	public Pillars( InputStream inputStream, String format ) throws FileNotFoundException, ProcessException{
		setDataFormat( format );
		read( inputStream, null );
	}
	
	/**
	 * Continues on p's AsciiStream without skipping the header. The previous read already consumed
	 * the "FAULT" token, so parsing starts at the next fault name.
	 */
	public Pillars( Pillars p ) throws FileNotFoundException, ProcessException{
		setDataFormat( p.getDataFormat() );
		read( null, p.getAsciiStream() );
	}
	
	public Pillars( String file, String format ) throws FileNotFoundException, ProcessException{
		openRead( file );
		setDataFormat( format );
		read( getInputStream(), null );
	}
	
	public void read( InputStream inputStream, AsciiStream ast ) throws ProcessException{
		// A null ast means a fresh stream whose header still has to be skipped; a given ast is
		// reused as is.
		boolean firsttime=ast==null;
		try{
			if (firsttime) ast = new AsciiStream( inputStream, 4098 );
			this.asciiStream=ast;
			long timer = System.currentTimeMillis();

			String format = getDataFormat();
			// Any other format leaves pillarlist empty and only prints the timing.
			if (format.equals("PETRELMODEL")) {
				if (firsttime) {
					//skip header of the ropeset pillar file up till the fault key
					ast.skipTag("VERSION"); //VERSION 1
					ast.skipTag("VERSION"); //VERSIoN 1
					ast.skipTag("FAULT");
				}
				readPetrelModelAscii(ast);
			}	

			timer = System.currentTimeMillis()-timer;
			System.out.println("Ready ("+timer+" ms)");
		}
		catch( IOException e ){
			System.out.println("error reading " + faultName);
			e.printStackTrace();
			throw new ProcessException("Interrupted or read error occured");
		}
	}
		
	/**
	 * Parses one fault: its name, a skipped depth value, then PILLAR blocks until some other token
	 * or an exception ends them. Pillars are appended to pillarlist.
	 */
	void readPetrelModelAscii(AsciiStream ast) throws IOException, ProcessException{
		String f=null;
		f=ast.readString();
		if (f==null) {
			f=null;
		}
		// Drops the first and last character of the name token, so a name token of seven
		// characters yields the five in between.
		setFaultName(f.substring(1, f.length()-1));
		System.out.println("readiing fault " + faultName);
		
		//skip common depth
		ast.readFloat(); 
		
		boolean nextpillar;
		ArrayList pillar=null;
		// Each block starts with the keyword "PILLAR", followed by NUMNODES x, y, z triples.
		nextpillar=ast.readString().equals("PILLAR");
		while (nextpillar) {
			pillar=new ArrayList();
			for (int i=0; i<NUMNODES; i++) {
				Vector3f point=new Vector3f();
				point.x = ast.readFloat();
				point.y = ast.readFloat();
				point.z = ast.readFloat();
				pillar.add(point);
			}
			pillarlist.add(pillar);
			for (int i=0; i<2; i++) { ast.skipTag("\n"); } //skip the inactive pillar flag
			// Only the last of the five tokens stays in f, and only that one is tested against
			// "TRUE".
			for (int i=0; i<NUMNODES; i++) { f=ast.readString(); } // skip the drag ids
			if (f.equals("TRUE")) {
				ast.skipTag("\n"); ast.skipTag("\n"); // skip stick slip values
			}
			// Any exception while reading the next token, such as hitting the end of input, stops
			// the loop instead of propagating.
			try {
				f=ast.readString();
				nextpillar=f.equals("PILLAR");
			} catch (Exception e) { nextpillar=false; }
		}
		// f holds the token that stopped the loop. "FAULT" tells the caller that another fault can
		// be read with the copy constructor.
		if (f!=null) anotherFault=f.equals("FAULT");
		else anotherFault=false;
	}
	
	protected void openRead( String file ) throws FileNotFoundException{
		setFileName( file );
		inputStream = new FileInputStream( file );
	}

	/**
	 * An IOException on close is printed rather than thrown.
	 */
	protected void closeRead( ) throws FileNotFoundException, ProcessException{
		try {
			inputStream.close();
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String filename) {
		this.fileName = filename;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getFaultName() {
		return faultName;
	}

	public void setFaultName(String faultName) {
		this.faultName = faultName;
	}

	public ArrayList getPillarlist() {
		return pillarlist;
	}

	public void setPillarlist(ArrayList pillarlist) {
		this.pillarlist = pillarlist;
	}
	public boolean isAnotherFault() {
		return anotherFault;
	}

	public AsciiStream getAsciiStream() {
		return asciiStream;
	}
}
