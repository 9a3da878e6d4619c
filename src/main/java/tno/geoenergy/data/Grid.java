/*
 * Holds a regular 2-D raster of float values in values[i][j], with node (i,j) at originx+i*dx,
 * originy+j*dy, and treats nodes equal to the unknown marker as undefined through the defined()
 * tests. Grids are filled by the Geodata constructors, which lead into read() for the ASCII
 * formats, or by readGeoTiff, readNetcdf and readBinGrid, and write() picks a writer from the data
 * format string. Point lookups go through getValueAtxy, which can rotate by azimuth and then
 * blends the four corners of the enclosing cell with bilinearAtXy. Reprojection, hole filling,
 * smoothing, masking and arithmetic build on those lookups. The x/y bounds set by
 * determine_low_high feed the reprojection methods, so they must be current before those are
 * called.
 */
package tno.geoenergy.data;

import com.jhlabs.map.proj.Projection;

import edu.mines.jtk.dsp.Sampling;
import edu.mines.jtk.interp.Gridder2;
import edu.mines.jtk.interp.NearestGridder2;
import edu.mines.jtk.interp.SibsonGridder2;
import edu.mines.jtk.interp.SplinesGridder2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

import org.geotools.coverage.grid.GridCoordinates2D;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.factory.Hints;
import org.geotools.gce.geotiff.GeoTiffReader;
import org.opengis.coverage.grid.GridCoordinates;

import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.projection.ProjectionConverter;
import tno.geoenergy.projection.TnoProjectionFactory;
import tno.geoenergy.projection.UTM2RD;
import tno.geoenergy.util.AsciiOut;
import tno.geoenergy.util.AsciiStream;
import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.ProcessException;

import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * values has nx arrays of ny floats; i runs along x, j along y, and j = 0 is the lowest y row in
 * every reader and writer here.
 */
public class Grid extends Geodata{

	/**
	 * These strings are compared with getDataFormat() in read() and write(); write() also matches
	 * the literals "NETCDF" and "CSV". Neither read() nor write() has a GEOTIFF branch.
	 */
	public static final String FORMAT_GEOTIFF="GEOTIFF";	
	public static final String FORMAT_SURFER="SURFER";
	public static final String FORMAT_ARC="ARC";
	public static final String FORMAT_GMT="GMT";
	public static final String FORMAT_ZYCOR="ZYCOR";
	/**
	 * When true, getI/getJ(x,y), getValueAtxy, writeCsv, getGridMask and rotateGrid rotate
	 * coordinates by azimuth about (originx, originy). It is set by setUseAzimuth or by
	 * setAzimuth.
	 */
	private boolean useAzimuth = false;
	public void setUseAzimuth(boolean useAzimuth) {
		this.useAzimuth = useAzimuth;
	}

	/**
	 * The number of weighted cell corners that bilinearAtXy may find undefined before it returns
	 * unknown. At the default 0, every corner with weight must be defined.
	 */
	private int unknownCellsAllowed = 0;
	
	/**
	 * originx/originy is node (0,0) itself, not a cell edge: readArc and readGeoTiff move corner
	 * origins half a cell inward, and writeArc moves back out.
	 */
	public float originx;
	public float originy;
	/**
	 * Degrees, used only while useAzimuth is true.
	 */
	public float azimuth;
	public float dx;
	public float dy;
	public int nx;
	public int ny;
	/**
	 * The no-data marker; defined(float) compares against it with a tolerance, not by exact
	 * equality.
	 */
	public float unknown;

	public float[][] values;
	
	

	
	public void setUnknownCellsAllowed(int unknownCellsAllowed) {
		// Clamps to 0..3, so 5 becomes 3 and -2 becomes 0; even at 3 at least one weighted corner
		// must be defined.
		this.unknownCellsAllowed = unknownCellsAllowed>3?3:unknownCellsAllowed<0?0:unknownCellsAllowed;
	}



	public Grid(){
		
	}
	
	

	
	/**
	 * Picks a reader by lower-cased file extension: tif/tiff as GeoTIFF, asc/arc as ARC, grd as
	 * Surfer, bin through readBinGrid and nc through readNetcdf. The checks are separate ifs, and
	 * exceptions are printed and swallowed. After them, a grid that is still null is tried as
	 * ZYCOR whatever the extension, which also covers unknown extensions. The result is read into
	 * a temporary Grid whose fields are then copied.
	 */
	public Grid(String filename) {
		Grid m_Grid=null;		
		
		if (filename.toLowerCase().endsWith("tif")||filename.toLowerCase().endsWith("tiff")){
			try {
				try{
					if (RosimData.consoleOutput)System.out.println("reading geotiff");
					m_Grid = new Grid(1f,1f,1f,Grid.FORMAT_GEOTIFF, filename);
				}catch (FileNotFoundException e) {
					System.err.println("GEOTIFF Exception  " + e);
				}
			} catch (ProcessException e) {
				m_Grid=null;
				System.err.println("Exception  " + e);
			} 
		}
		if (filename.toLowerCase().endsWith("asc")||filename.toLowerCase().endsWith("arc")){
			try {
				try{
					if (RosimData.consoleOutput)System.out.println("reading ARC");
					m_Grid = new Grid(1f,1f,1f,Grid.FORMAT_ARC, filename);
				}catch (FileNotFoundException e) {
					System.err.println("ARC Exception  " + e);
				}
			} catch (Exception e) {	
				m_Grid=null;
				System.err.println("Exception  " + e);
			}
		}
		if (filename.toLowerCase().endsWith("grd")){
			try {
				try{
					m_Grid = new Grid(1f,1f,1f,Grid.FORMAT_SURFER, filename);
				}catch (FileNotFoundException e) {
					m_Grid=null;
					if (RosimData.consoleOutput)System.err.println("SURFER Exception  " + e);
				}
			} catch (Exception e) {	
				System.err.println("Exception  " + e);
			} 
		}
		if (filename.toLowerCase().endsWith("bin")){
			try {
				if (RosimData.consoleOutput)System.out.println("reading BIN");
				m_Grid = readBinGrid(filename);
			} catch (Exception e) {	
				System.err.println("BIN reader Exception  " + e);
			} 
		}
		if (filename.toLowerCase().endsWith("nc")){
			try {
				if (RosimData.consoleOutput)System.out.println("reading NC");
				m_Grid = readNetcdf(filename);
			} catch (Exception e) {	
				System.err.println("NC reader Exception  " + e);
			} 
		}
		
		if (m_Grid==null){
			try {
				try{
					if (RosimData.consoleOutput)System.out.println("reading ZYCOR");
					m_Grid = new Grid(1f,1f,1f,Grid.FORMAT_ZYCOR, filename);
				}catch (FileNotFoundException e) {
					System.err.println("ZYCOR Exception  " + e);
				}
			} catch (ProcessException e) {
				System.err.println("Exception  " + e);
			} 
		}

		// Only the file name, format, geometry, marker and values are taken over. The values array
		// is shared with the temporary grid rather than copied, and azimuth, units and x/y/z
		// bounds stay at their defaults.
		setFileName(m_Grid.getFileName());
		setDataFormat(m_Grid.getDataFormat());
		this.values = m_Grid.values;
		this.nx     = m_Grid.nx;
		this.ny     = m_Grid.ny;
		this.unknown= m_Grid.unknown;
		this.originx= m_Grid.originx;
		this.originy= m_Grid.originy;
		this.dx     = m_Grid.dx;
		this.dy     = m_Grid.dy;
	}



	public Grid(float ux, float uy, float uz) {
		super(ux,uy,uz);
	}



	/**
	 * Grid(String) calls this with 1f for all three units and one of the format constants.
	 */
	public Grid(float ux, float uy, float uz, String format, String file)
			throws FileNotFoundException, ProcessException {
		super(ux, uy, uz, format, file);
	}



	public Grid(float ux, float uy, float uz, String format,
			InputStream inputStream) throws ProcessException {
		super(ux, uy, uz, format, inputStream);
	}



	/**
	 * Allocates nx by ny nodes and sets them all to vunknown, so a new grid starts fully
	 * undefined. The azimuth is stored but useAzimuth stays false, so lookups ignore it until
	 * setUseAzimuth or setAzimuth is called.
	 */
	public Grid(float voriginx, float voriginy, float vazimuth, float vdx, float vdy, int vnx, int vny, float vunknown){
		this.originx=voriginx;
		this.originy=voriginy;
		this.azimuth=vazimuth;
		this.dx = vdx;
		this.dy = vdy;
		this.nx = vnx;
		this.ny = vny;
		this.unknown = vunknown;
		values = new float[vnx][vny];
		valuesToUnknown();
	}


	/**
	 * Reads no state of this instance. It builds a new grid with azimuth fixed at 0, so vazimuth
	 * is not used, and then stamps the points into it.
	 */
	public Grid getGridfromPointSet(float voriginx, float voriginy, float vazimuth, float vdx, float vdy, int vnx, int vny, float vunknown,
			double[]x, double[]y, double[]radius , double[] input_values,double default_value){
		Grid g = new Grid(voriginx,voriginy,0f,vdx,vdy,vnx,vny,vunknown);
		g.setValuesfromPointSet(x,y,radius,input_values,default_value);
		return g;
	}

	/**
	 * First sets every node to default_value. Then, for each point k, it writes input_values[k]
	 * into a square of 2r+1 by 2r+1 nodes centred on the point's node, where r =
	 * (int)(radius[k]/dx). For example, radius 250 and dx 100 give r = 2, a 5x5 block. Later
	 * points overwrite earlier ones where squares overlap.
	 */
	public void setValuesfromPointSet(double[]x, double[]y, double[] radius, double[] input_values, double default_value) {
		
		for (int i =0;i<nx;i++){
			for (int j =0;j<ny;j++){
				this.values[i][j]=(float) default_value;
			}
		}
		
		for (int k =0;k<x.length;k++){
			
			// Off-grid points give index -1, so the square is centred on -1 and only its part with
			// index >= 0 is written; with r = 2, nodes 0 and 1 still receive the value.
			int ioff = this.getI(x[k],y[k]);
			int joff = this.getJ(x[k],y[k]);
			// The radius is converted with dx alone, so along j the square also spans r nodes
			// whatever dy is.
			int ijradius = (int) (radius[k]/dx);
			
			for (int i =ioff-ijradius;i<ioff+ijradius+1;i++){
				
				for (int j =joff-ijradius;j<joff+ijradius+1;j++){
					
					int ii = i;
					int jj = j;
					
					if (ii>=0 && ii< nx && jj>=0 && jj< ny){
						System.out.println(k+" "+ioff+" "+joff);
						this.values[ii][jj]=(float) input_values[k];
					}
				}
			}
		}
	}



	/**
	 * Deep-copies values and copies geometry, bounds, units and unknownCellsAllowed. useAzimuth is
	 * not copied, so the copy starts with rotation off.
	 */
	public Grid(Grid s) {
		setUnitX(s.getUnitX());
		setUnitY(s.getUnitY());
		setUnitZ(s.getUnitZ());
		setFileName(s.getFileName());
		setDataFormat(s.getDataFormat());
		this.originx=s.originx;
		this.originy=s.originy;
		this.azimuth=s.azimuth;
		this.dx=s.dx;
		this.dy=s.dy;
		this.nx=s.nx;
		this.ny=s.ny;
		this.unknown= s.unknown;
		this.xlow=s.xlow;
		this.xhigh=s.xhigh; 
		this.ylow=s.ylow;
		this.yhigh=s.yhigh;
		this.zlow=s.zlow;
		this.zhigh=s.zhigh;
		values = new float[nx][ny];
		for (int j=0;j<ny;j++) {
			for (int i=0;i<nx;i++) {
				values[i][j]=s.values[i][j];
			}
		}
		this.unknownCellsAllowed = s.unknownCellsAllowed;
	}

	

	/**
	 * Fills undefined nodes outside the mask with an in-place multigrid relaxation. Each undefined
	 * node starts at 0 and is repeatedly set to the mean of its four neighbours at distance kstep
	 * = 2^k, working from k = lod down to 0. Defined nodes never change. Nodes whose mask value is
	 * exactly 1 are skipped and keep 0. The mask is indexed by the same i,j, so it needs at least
	 * nx by ny nodes.
	 */
	public void interpolateUndefined(int niter, int lod, Grid mask){
		if (niter>0){

			boolean[][]defined = new boolean[nx][ny];
			for (int i=0;i<nx;i++){
				for (int j=0;j<ny;j++){
					defined[i][j] = defined(i,j);
					if (!defined[i][j])values[i][j]=0;
				}
			}	


			for (int k=lod;k>=0; k--){
				int kstep =(int) Math.pow(2,k);
				// Passes per level are niter/kstep, so coarse levels run fewer: niter=16 and lod=2
				// give 4 passes at step 4, 8 at step 2 and 16 at step 1. Only nodes on multiples
				// of kstep are updated at a level. A level with kstep > niter gets no pass.
				for (int iter=0;iter< niter/kstep;  iter++){
					for (int i=0;i<nx;i+=kstep){
						for (int j=0;j<ny;j+=kstep){
							if (!defined[i][j] && (mask==null || mask.values[i][j]!=1f)){
								int ncount = 0;
								float sum = 0f;
								// Neighbours beyond the edge are left out and the mean uses those
								// present, two at a corner. Neighbours are read whether or not
								// they were defined, so values already updated in this sweep feed
								// into later nodes.
								if (i<(nx-kstep)){
									sum+= values[i+kstep][j];
									ncount++;
								}
								if (j<(ny-kstep)){
									sum+= values[i][j+kstep];
									ncount++;
								}
								if (i>=kstep){
									sum+= values[i-kstep][j];
									ncount++;
								}
								if (j>=kstep){
									sum+= values[i][j-kstep];
									ncount++;
								}
								if (ncount>0){
									values[i][j] = sum/ncount;
								}	
							}		
						}
					}
				}	
			}
		}
	}


	/**
	 * Bins each row {x, y, z} into the node given by getI/getJ, which apply the azimuth rotation
	 * when it is on. Each hit node gets the mean of its z values, or their sum when sumduplicates
	 * is set: z = 3 and 5 in one node give 4, or 8. Nodes not hit keep their old value if it is
	 * defined, and every node still undefined then gets defaultval.
	 */
	public void mapScattedValues(float[][]xyvalues, float defaultval, boolean sumduplicates) {
		

		// This local map shadows the values field; the grid itself is reached through this.values.
		Map<List<Integer>, ArrayList<Float>> values = new HashMap<List<Integer>, ArrayList<Float>>();

		for (int v = 0;v<xyvalues.length;v++){
			float x=xyvalues[v][0];
			float y=xyvalues[v][1];
			float z=xyvalues[v][2];
			int i = getI(x,y);
			int j= getJ(x,y);
			List<Integer> index = Arrays.asList(i, j);
			// getI/getJ return -1 off the grid, so this check drops points outside.
			if (i>=0 && j>=0){
				if (values.containsKey(index)){
					values.get(index).add(z);
				} else {
					ArrayList<Float> data = new ArrayList<>();
					data.add(z);
					values.put(index, data);
				}
			}

		}

		for (List<Integer> ijindex : values.keySet()) {
			ArrayList<Float> val = values.get(ijindex);
			float mapvalue=0;
			if (val.size()>1) {
				for (Float mval : val) {
					mapvalue += mval;
				}
				if (!sumduplicates)mapvalue /= val.size();
			} else {
				mapvalue = val.get(0);
			}
			this.values[ijindex.get(0)][ijindex.get(1)]=mapvalue;
		}

		for (int ii=0;ii<nx;ii++){
			for (int jj=0;jj<ny;jj++){
				if (!defined(ii,jj) )this.values[ii][jj] = defaultval;
			}
		}

	}



	/**
	 * The (int) cast truncates toward zero, so x up to one dx below originx still maps to 0 (for
	 * example -0.5 becomes 0). Inside the grid the result is the lower node: originx+1.9*dx gives
	 * 1. Results past nx-1 become -1.
	 */
	public int getI(double x ){
		int i = (int) ((x-originx)/dx);
		if (i<0 || i> nx-1)i=-1;
		return i;
	}
	
	/**
	 * Same rule as getI(x), using originy, dy and ny.
	 */
	public int getJ(double y ){
		int i = (int) ((y-originy)/dy);
		if (i<0 || i> ny-1)i=-1;
		return i;
	}
	
	/**
	 * With useAzimuth the offset from the origin is rotated by azimuth before indexing, which is
	 * why y is needed for an i index. Without it, y is ignored.
	 */
	public int getI(double x, double y){
		
		if (useAzimuth){
			double c = Math.cos(azimuth*Math.PI/180d);
			double s = Math.sin(azimuth*Math.PI/180d);
			x-=originx;
			y-=originy;
			Vector3d xrot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
			x=(float) (xrot.x+originx);
			y=(float) (xrot.y+originy);
		}
		return getI(x);
	}
	
	/**
	 * The j counterpart of getI(x,y); x only matters for the rotation.
	 */
	public int getJ(double x, double y){
		if (useAzimuth) {
			double c = Math.cos(azimuth*Math.PI / 180d);
			double s = Math.sin(azimuth*Math.PI/180d);
			x-=originx;
			y-=originy;
			Vector3d xrot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
			x=(float) (xrot.x+originx);
			y=(float) (xrot.y+originy);
		}
		return getJ(y);
	}



	/**
	 * The same relaxation as the three-argument version, except that undefined nodes start at
	 * defaultval instead of 0.
	 */
	public void interpolateUndefined(int niter, int lod, Grid mask, float defaultval){
		if (niter>0){

			boolean[][]defined = new boolean[nx][ny];
			for (int i=0;i<nx;i++){
				for (int j=0;j<ny;j++){
					defined[i][j] = defined(i,j);
					if (!defined[i][j])values[i][j]=defaultval;
				}
			}	


			for (int k=lod;k>=0; k--){
				int kstep =(int) Math.pow(2,k);
				for (int iter=0;iter< niter/kstep;  iter++){
					for (int i=0;i<nx;i+=kstep){
						for (int j=0;j<ny;j+=kstep){
							if (!defined[i][j] && (mask==null || mask.values[i][j]!=1f)){
								int ncount = 0;
								float sum = 0f;
								if (i<(nx-kstep)){
									sum+= values[i+kstep][j];
									ncount++;
								}
								if (j<(ny-kstep)){
									sum+= values[i][j+kstep];
									ncount++;
								}
								if (i>=kstep){
									sum+= values[i-kstep][j];
									ncount++;
								}
								if (j>=kstep){
									sum+= values[i][j-kstep];
									ncount++;
								}
								if (ncount>0){
									values[i][j] = sum/ncount;
								}	
							}		
						}
					}
				}	
			}
		}
	}

	
	/**
	 * Projects the four corners of g's bounding box (xlow..xhigh, ylow..yhigh) to the target
	 * system and builds an axis-aligned grid over their extent. The spacing is g.dx times
	 * LL2UTMSCALE, and the origin is padded one cell below the minimum. Each new node is mapped
	 * back with the inverse converter and sampled with g.getValueAtxy, which gives g.unknown
	 * outside g. For example, corners 500000..520000 with dx 0.01 give dx 1000, originx 499000 and
	 * nx = (int)(21000/1000)+1 = 22.
	 */
	public static  Grid convertLL2WebMercartor(Grid g) {

		float minx=1e30f;
		float maxx=-1e30f;
		float miny=1e30f;
		float maxy=-1e30f;
		float LL2UTMSCALE=100000f;
		// all corners
		double[] xc = new double[] { g.xlow, g.xhigh,g.xhigh, g.xlow };
		double[] yc = new double[] { g.ylow, g.ylow, g.yhigh, g.yhigh };
		ProjectionConverter pcCorners = ProjectionConverter.LL2WebMercartor(xc, yc);
		// The returned value is not used; the corner coordinates are read afterwards through
		// getCoordinates(i).
		pcCorners.getTransformedCoords();
		for (int i = 0, length = xc.length; i < length; i++) {
			double[] xyWeb = pcCorners.getCoordinates(i);
			if (xyWeb[0]  < minx)minx  = (float) xyWeb[0];
			if (xyWeb[0]  > maxx)maxx  = (float) xyWeb[0];
			if (xyWeb[1]  < miny)miny  = (float) xyWeb[1];
			if (xyWeb[1]  > maxy)maxy  = (float) xyWeb[1];
		}

		
		// now define new grid coords with the corner coords
		Grid gtemplate = new Grid();
		// The one-cell pad below the minimum and the +1 in the node count make the new nodes span
		// from one cell below the minimum to at least the maximum.
		gtemplate.originx = minx-g.dx*LL2UTMSCALE;
		gtemplate.originy = miny-g.dy*LL2UTMSCALE;
		int nx = (int) ((maxx-gtemplate.originx)/(g.dx*LL2UTMSCALE))+1;
		int ny = (int) ((maxy-gtemplate.originy)/(g.dy*LL2UTMSCALE))+1;

		gtemplate.values = new float[nx][ny];
		gtemplate.nx=nx;
		gtemplate.ny=ny;
		gtemplate.dx=g.dx*LL2UTMSCALE;
		gtemplate.dy=g.dy*LL2UTMSCALE;
		gtemplate.unknown=g.unknown;
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;

		// convert one by one
		ProjectionConverter gridConverter = ProjectionConverter.webMercartor2LL(null,null);
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				double xWeb = gnew.getx(ii);
				double yWeb = gnew.gety(jj);
				float[] utmCoords = gridConverter.transformCoordinates(xWeb,yWeb);
				gnew.values[ii][jj]=g.getValueAtxy(utmCoords[0],utmCoords[1]);
			}

		return gnew;
	}

	/**
	 * The same corner-box resampling as convertLL2WebMercartor, between UTM31N and Web Mercator.
	 * g's spacing is kept unscaled and the origin is padded by one g.dx.
	 */
	public static  Grid convertUTM2WebMercartor(Grid g) {

		float minx=1e30f;
		float maxx=-1e30f;
		float miny=1e30f;
		float maxy=-1e30f;
		// all corners
		double[] xc = new double[] { g.xlow, g.xhigh,g.xhigh, g.xlow };
		double[] yc = new double[] { g.ylow, g.ylow, g.yhigh, g.yhigh };
		ProjectionConverter pcCorners = ProjectionConverter.utm31n2WebMercartor(xc, yc);
		pcCorners.getTransformedCoords();
		for (int i = 0, length = xc.length; i < length; i++) {
			double[] xyWeb = pcCorners.getCoordinates(i);
			if (xyWeb[0]  < minx)minx  = (float) xyWeb[0];
			if (xyWeb[0]  > maxx)maxx  = (float) xyWeb[0];
			if (xyWeb[1]  < miny)miny  = (float) xyWeb[1];
			if (xyWeb[1]  > maxy)maxy  = (float) xyWeb[1];
		}

		// now define new grid coords with the corner coords
		Grid gtemplate = new Grid();
		gtemplate.originx = minx-g.dx;
		gtemplate.originy = miny-g.dy;
		int nx = (int) ((maxx-gtemplate.originx)/(g.dx))+1;
		int ny = (int) ((maxy-gtemplate.originy)/(g.dy))+1;

		gtemplate.values = new float[nx][ny];
		gtemplate.nx=nx;
		gtemplate.ny=ny;
		gtemplate.dx=g.dx;
		gtemplate.dy=g.dy;
		gtemplate.unknown=g.unknown;
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;

		// convert one by one
		ProjectionConverter gridConverter = ProjectionConverter.webMercartor2utm31n(null,null);
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				double xWeb = gnew.getx(ii);
				double yWeb = gnew.gety(jj);
				float[] utmCoords = gridConverter.transformCoordinates(xWeb,yWeb);
				gnew.values[ii][jj]=g.getValueAtxy(utmCoords[0],utmCoords[1]);
			}

		return gnew;
	}


	/**
	 * Same scheme, but the corners go through UTM2RD.convertUTM2WebMercator and each node comes
	 * back through UTM2RD.convertWebMercator2UTM. g's spacing is kept, and the box extent is
	 * printed.
	 */
	public static  Grid convertUTM2LL84(Grid g) throws Exception {
		float minx=1e30f;
		float maxx=-1e30f;
		float miny=1e30f;
		float maxy=-1e30f;
		// all corners
		double[] xyRD=null;
		xyRD = UTM2RD.convertUTM2WebMercator(g.xlow, g.ylow);
		if (xyRD[0]  < minx)minx  = (float) xyRD[0];
		if (xyRD[0]  > maxx)maxx  = (float) xyRD[0];
		if (xyRD[1]  < miny)miny  = (float) xyRD[1];
		if (xyRD[1]  > maxy)maxy  = (float) xyRD[1];
		xyRD = UTM2RD.convertUTM2WebMercator(g.xhigh, g.ylow);
		if (xyRD[0]  < minx)minx  = (float) xyRD[0];
		if (xyRD[0]  > maxx)maxx  = (float) xyRD[0];
		if (xyRD[1]  < miny)miny  = (float) xyRD[1];
		if (xyRD[1]  > maxy)maxy  = (float) xyRD[1];
		xyRD = UTM2RD.convertUTM2WebMercator(g.xhigh, g.yhigh);
		if (xyRD[0]  < minx)minx  = (float) xyRD[0];
		if (xyRD[0]  > maxx)maxx  = (float) xyRD[0];
		if (xyRD[1]  < miny)miny  = (float) xyRD[1];
		if (xyRD[1]  > maxy)maxy  = (float) xyRD[1];
		xyRD = UTM2RD.convertUTM2WebMercator(g.xlow, g.yhigh);
		if (xyRD[0]  < minx)minx  = (float) xyRD[0];
		if (xyRD[0]  > maxx)maxx  = (float) xyRD[0];
		if (xyRD[1]  < miny)miny  = (float) xyRD[1];
		if (xyRD[1]  > maxy)maxy  = (float) xyRD[1];
		System.out.println(minx+" "+maxx+" "+miny+" "+maxy);
		Grid gtemplate = new Grid();
		gtemplate.originx = minx-g.dx;
		gtemplate.originy = miny-g.dy;
		int nx = (int) ((maxx-gtemplate.originx)/(g.dx))+1;
		int ny = (int) ((maxy-gtemplate.originy)/(g.dy))+1;

		gtemplate.values = new float[nx][ny];
		gtemplate.nx=nx;
		gtemplate.ny=ny;
		gtemplate.dx=g.dx;
		gtemplate.dy=g.dy;
		gtemplate.unknown=g.unknown;
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;

		// convert one by one
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				double xRD = gnew.getx(ii);
				double yRD = gnew.gety(jj);
				double[] xyUTM = UTM2RD.convertWebMercator2UTM(xRD, yRD);
				float val = g.getValueAtxy((float) xyUTM[0], (float) xyUTM[1]);
				gnew.values[ii][jj] = val;
			}
		return gnew;
	}

	/**
	 * Same scheme through UTM2RD.convert2RD. The utm2rd flag sets the corner direction, and the
	 * per-node lookup passes !utm2rd so that it runs the opposite way.
	 */
	public static  Grid convertUTM2RD(Grid g, boolean utm2rd) {
		float minx=1e30f;
		float maxx=-1e30f;
		float miny=1e30f;
		float maxy=-1e30f;
		// all corners
		double[] xyRD=null;
		xyRD = UTM2RD.convert2RD(g.xlow, g.ylow,utm2rd);
		if (xyRD[0]  < minx)minx  = (float) xyRD[0];
		if (xyRD[0]  > maxx)maxx  = (float) xyRD[0];
		if (xyRD[1]  < miny)miny  = (float) xyRD[1];
		if (xyRD[1]  > maxy)maxy  = (float) xyRD[1];
		xyRD = UTM2RD.convert2RD(g.xhigh, g.ylow,utm2rd);
		if (xyRD[0]  < minx)minx  = (float) xyRD[0];
		if (xyRD[0]  > maxx)maxx  = (float) xyRD[0];
		if (xyRD[1]  < miny)miny  = (float) xyRD[1];
		if (xyRD[1]  > maxy)maxy  = (float) xyRD[1];
		xyRD = UTM2RD.convert2RD(g.xhigh, g.yhigh,utm2rd);
		if (xyRD[0]  < minx)minx  = (float) xyRD[0];
		if (xyRD[0]  > maxx)maxx  = (float) xyRD[0];
		if (xyRD[1]  < miny)miny  = (float) xyRD[1];
		if (xyRD[1]  > maxy)maxy  = (float) xyRD[1];
		xyRD = UTM2RD.convert2RD(g.xlow, g.yhigh,utm2rd);
		if (xyRD[0]  < minx)minx  = (float) xyRD[0];
		if (xyRD[0]  > maxx)maxx  = (float) xyRD[0];
		if (xyRD[1]  < miny)miny  = (float) xyRD[1];
		if (xyRD[1]  > maxy)maxy  = (float) xyRD[1];
		Grid gtemplate = new Grid();
		gtemplate.originx = minx-g.dx;
		gtemplate.originy = miny-g.dy;
		int nx = (int) ((maxx-gtemplate.originx)/(g.dx))+1;
		int ny = (int) ((maxy-gtemplate.originy)/(g.dy))+1;

		gtemplate.values = new float[nx][ny];
		gtemplate.nx=nx;
		gtemplate.ny=ny;
		gtemplate.dx=g.dx;
		gtemplate.dy=g.dy;
		gtemplate.unknown=g.unknown;
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;

		// convert one by one
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				double xRD = gnew.getx(ii);
				double yRD = gnew.gety(jj);
				double[] xyUTM = UTM2RD.convert2RD(xRD, yRD, !utm2rd);
				gnew.values[ii][jj] = g.getValueAtxy((float) xyUTM[0], (float) xyUTM[1]);
			}
		return gnew;
	}


	/**
	 * Unlike the other converters, this one keeps g's node counts and stretches the spacing
	 * instead. It scales dx by (nx'+1)/(g.nx+1), where nx' is the count the target box would need
	 * at g's spacing, does the same for dy, and takes the larger as a square spacing. For example,
	 * g at 100x50 with spacing 10 and nx'=120, ny'=55 gives scales 121/101 and 56/51, so dx = dy ≈
	 * 11.98. Along the axis with the smaller scale the grid then reaches past the box.
	 */
	public static  Grid convertProjection(int ESPGsource, int ESPGtarget, Grid g) {
		float minx=1e30f;
		float maxx=-1e30f;
		float miny=1e30f;
		float maxy=-1e30f;
		// all corners
		double[] xc = new double[] { g.xlow, g.xhigh,g.xhigh, g.xlow };
		double[] yc = new double[] { g.ylow, g.ylow, g.yhigh, g.yhigh };
		ProjectionConverter pcCorners = new ProjectionConverter(ESPGsource, ESPGtarget, xc, yc);
		pcCorners.getTransformedCoords();
		for (int i = 0, length = xc.length; i < length; i++) {
			double[] xyWeb = pcCorners.getCoordinates(i);
			if (xyWeb[0]  < minx)minx  = (float) xyWeb[0];
			if (xyWeb[0]  > maxx)maxx  = (float) xyWeb[0];
			if (xyWeb[1]  < miny)miny  = (float) xyWeb[1];
			if (xyWeb[1]  > maxy)maxy  = (float) xyWeb[1];
		}

		// now define new grid coords with the corner coords
		Grid gtemplate = new Grid();
		gtemplate.originx = minx-g.dx;
		gtemplate.originy = miny-g.dy;
		int nx = (int) ((maxx-gtemplate.originx)/(g.dx))+1;
		int ny = (int) ((maxy-gtemplate.originy)/(g.dy))+1;
		float scalex = ((float)nx+1f)/((float)g.nx+1f);  
		float scaley = ((float)ny+1f)/((float)g.ny+1f);
		gtemplate.values = new float[g.nx][g.ny];
		gtemplate.nx=g.nx;
		gtemplate.ny=g.ny;
		gtemplate.dx=g.dx*scalex;
		gtemplate.dy=g.dy*scaley;
		gtemplate.dx=Math.max(gtemplate.dx, gtemplate.dy);
		gtemplate.dy=gtemplate.dx;
		gtemplate.unknown=g.unknown;
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;

		// convert one by one
		ProjectionConverter gridConverter =  new ProjectionConverter(ESPGtarget, ESPGsource, xc, yc);
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				double xWeb = gnew.getx(ii);
				double yWeb = gnew.gety(jj);
				float[] utmCoords = gridConverter.transformCoordinates(xWeb,yWeb);
				gnew.values[ii][jj]=g.getValueAtxy(utmCoords[0],utmCoords[1]);
			}

		return gnew;
	}
	
	/**
	 * Like the previous overload, but the node spacing is dxdynew on both axes and the node counts
	 * come from the box extent.
	 */
	public static  Grid convertProjection(int ESPGsource, int ESPGtarget, Grid g, float dxdynew) {
		float minx=1e30f;
		float maxx=-1e30f;
		float miny=1e30f;
		float maxy=-1e30f;
		// all corners
		double[] xc = new double[] { g.xlow, g.xhigh,g.xhigh, g.xlow };
		double[] yc = new double[] { g.ylow, g.ylow, g.yhigh, g.yhigh };
		ProjectionConverter pcCorners = new ProjectionConverter(ESPGsource, ESPGtarget, xc, yc);
		pcCorners.getTransformedCoords();
		for (int i = 0, length = xc.length; i < length; i++) {
			double[] xyWeb = pcCorners.getCoordinates(i);
			if (xyWeb[0]  < minx)minx  = (float) xyWeb[0];
			if (xyWeb[0]  > maxx)maxx  = (float) xyWeb[0];
			if (xyWeb[1]  < miny)miny  = (float) xyWeb[1];
			if (xyWeb[1]  > maxy)maxy  = (float) xyWeb[1];
		}

		// now define new grid coords with the corner coords
		Grid gtemplate = new Grid();
		gtemplate.originx = minx-dxdynew;
		gtemplate.originy = miny-dxdynew;
		int nx = (int) ((maxx-gtemplate.originx)/(dxdynew))+1;
		int ny = (int) ((maxy-gtemplate.originy)/(dxdynew))+1;
		
		gtemplate.nx=nx;
		gtemplate.ny=ny;
		gtemplate.values = new float[gtemplate.nx][gtemplate.ny];
		gtemplate.dx=dxdynew;
		gtemplate.dy=dxdynew;
		gtemplate.dx=Math.max(gtemplate.dx, gtemplate.dy);
		gtemplate.unknown=g.unknown;
		
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;

		// convert one by one
		ProjectionConverter gridConverter =  new ProjectionConverter(ESPGtarget, ESPGsource, xc, yc);
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				double xWeb = gnew.getx(ii);
				double yWeb = gnew.gety(jj);
				float[] utmCoords = gridConverter.transformCoordinates(xWeb,yWeb);
				gnew.values[ii][jj]=g.getValueAtxy(utmCoords[0],utmCoords[1]);
			}

		return gnew;
	}
	

	/**
	 * Corner and node coordinates go through TnoProjectionFactory.convert with the UTM31N
	 * projection: false for the four corners and true for each node mapped back. The one-element
	 * x/y arrays are reused as scratch through fillxy, and convert's result is read as [0][0] for
	 * x and [1][0] for y. The new spacing is dydx on both axes, and the origin is padded one cell
	 * below the box minimum.
	 */
	public static  Grid convertLL2UTM(Grid g, float dydx) {
		float minx=1e30f;
		float maxx=-1e30f;
		float miny=1e30f;
		float maxy=-1e30f;
		// all corners

		Projection projection = ProjectionConverter.getProjection(ProjectionConverter.UTM31N);
		double[] x= new double[1];
		double[] y= new double[1];
		double[][] xyRD=null;
		fillxy(g.xlow, g.ylow,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, false);
		fillxy(xyRD[0][0], xyRD[1][0],x,y);
		if (x[0]  < minx)minx  = (float) x[0];
		if (x[0]  > maxx)maxx  = (float) x[0];
		if (y[0]  < miny)miny  = (float) y[0];
		if (y[0]  > maxy)maxy  = (float) y[0];

		fillxy(g.xhigh, g.ylow,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, false);
		fillxy(xyRD[0][0], xyRD[1][0],x,y);
		if (x[0]  < minx)minx  = (float) x[0];
		if (x[0]  > maxx)maxx  = (float) x[0];
		if (y[0]  < miny)miny  = (float) y[0];
		if (y[0]  > maxy)maxy  = (float) y[0];
		fillxy(g.xhigh, g.yhigh,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, false);
		fillxy(xyRD[0][0], xyRD[1][0],x,y);
		if (x[0]  < minx)minx  = (float) x[0];
		if (x[0]  > maxx)maxx  = (float) x[0];
		if (y[0]  < miny)miny  = (float) y[0];
		if (y[0]  > maxy)maxy  = (float) y[0];
		fillxy(g.xlow, g.yhigh,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, false);
		fillxy(xyRD[0][0], xyRD[1][0],x,y);
		if (x[0]  < minx)minx  = (float) x[0];
		if (x[0]  > maxx)maxx  = (float) x[0];
		if (y[0]  < miny)miny  = (float) y[0];
		if (y[0]  > maxy)maxy  = (float) y[0];
		Grid gtemplate = new Grid();
		gtemplate.originx = minx-dydx;
		gtemplate.originy = miny-dydx;
		int nx = (int) ((maxx-gtemplate.originx)/(dydx))+1;
		int ny = (int) ((maxy-gtemplate.originy)/(dydx))+1;

		gtemplate.values = new float[nx][ny];
		gtemplate.nx=nx;
		gtemplate.ny=ny;
		gtemplate.dx=dydx;
		gtemplate.dy=dydx;
		gtemplate.unknown=g.unknown;
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;

		// convert one by one
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				double xRD = gnew.getx(ii);
				double yRD = gnew.gety(jj);
				fillxy(xRD, yRD,x,y);
				xyRD =TnoProjectionFactory.convert(projection, x, y, true);
				fillxy(xyRD[0][0], xyRD[1][0],x,y);
				gnew.values[ii][jj] = g.getValueAtxy((float) x[0], (float) y[0]);
			}
		return gnew;
	}
	
	/**
	 * Mirror of convertLL2UTM with the flags swapped: true for the corners and false for the
	 * per-node mapping back.
	 */
	public static  Grid convertUTM2LL(Grid g, float dydx) {
		float minx=1e30f;
		float maxx=-1e30f;
		float miny=1e30f;
		float maxy=-1e30f;
		// all corners

		Projection projection = ProjectionConverter.getProjection(ProjectionConverter.UTM31N);
		double[] x= new double[1];
		double[] y= new double[1];
		double[][] xyRD=null;
		fillxy(g.xlow, g.ylow,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, true);
		fillxy(xyRD[0][0], xyRD[1][0],x,y);
		if (x[0]  < minx)minx  = (float) x[0];
		if (x[0]  > maxx)maxx  = (float) x[0];
		if (y[0]  < miny)miny  = (float) y[0];
		if (y[0]  > maxy)maxy  = (float) y[0];

		fillxy(g.xhigh, g.ylow,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, true);
		fillxy(xyRD[0][0], xyRD[1][0],x,y);
		if (x[0]  < minx)minx  = (float) x[0];
		if (x[0]  > maxx)maxx  = (float) x[0];
		if (y[0]  < miny)miny  = (float) y[0];
		if (y[0]  > maxy)maxy  = (float) y[0];
		fillxy(g.xhigh, g.yhigh,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, true);
		fillxy(xyRD[0][0], xyRD[1][0],x,y);
		if (x[0]  < minx)minx  = (float) x[0];
		if (x[0]  > maxx)maxx  = (float) x[0];
		if (y[0]  < miny)miny  = (float) y[0];
		if (y[0]  > maxy)maxy  = (float) y[0];
		fillxy(g.xlow, g.yhigh,x,y);
		xyRD = TnoProjectionFactory.convert(projection, x, y, true);
		fillxy(xyRD[0][0], xyRD[1][0],x,y);
		if (x[0]  < minx)minx  = (float) x[0];
		if (x[0]  > maxx)maxx  = (float) x[0];
		if (y[0]  < miny)miny  = (float) y[0];
		if (y[0]  > maxy)maxy  = (float) y[0];
		Grid gtemplate = new Grid();
		gtemplate.originx = minx-dydx;
		gtemplate.originy = miny-dydx;
		int nx = (int) ((maxx-gtemplate.originx)/(dydx))+1;
		int ny = (int) ((maxy-gtemplate.originy)/(dydx))+1;

		gtemplate.values = new float[nx][ny];
		gtemplate.nx=nx;
		gtemplate.ny=ny;
		gtemplate.dx=dydx;
		gtemplate.dy=dydx;
		gtemplate.unknown=g.unknown;
		for (int ii=0;ii<gtemplate.nx;ii++)
			for (int jj=0;jj<gtemplate.ny;jj++) {
				gtemplate.values[ii][jj]=gtemplate.unknown;
			}

		Grid gnew = gtemplate;

		// convert one by one
		for (int ii=0;ii<gnew.nx;ii++)
			for (int jj=0;jj<gnew.ny;jj++) {
				double xRD = gnew.getx(ii);
				double yRD = gnew.gety(jj);
				fillxy(xRD, yRD,x,y);
				xyRD =TnoProjectionFactory.convert(projection, x, y, false);
				fillxy(xyRD[0][0], xyRD[1][0],x,y);
				gnew.values[ii][jj] = g.getValueAtxy((float) x[0], (float) y[0]);
			}
		return gnew;
	}

	/**
	 * Writes one coordinate pair into slot 0 of the scratch arrays passed to
	 * TnoProjectionFactory.convert.
	 */
	private static void  fillxy(double xlow, double ylow, double[] x, double[] y) {
		x[0]=xlow;
		y[0]=ylow;
	}


	public void valuesToUnknown(){
		for (int j=0;j<ny;j++) {
			for (int i=0;i<nx;i++) {
				values[i][j]=unknown;
			}
		}
	}

	
	/**
	 * Replaces every undefined node with val; getGridMask uses it to turn a fresh all-unknown grid
	 * into all 1.
	 */
	public void unknownToValue(float val){
		for (int j=0;j<ny;j++) {
			for (int i=0;i<nx;i++) {
				if (!defined(values[i][j]))values[i][j]=val;
			}
		}
	}




	/**
	 * Each pass removes one ring of defined nodes that touch an undefined 4-neighbour. Candidates
	 * are marked first and cleared afterwards, so a removal does not spread further within the
	 * same pass. Nodes on the outer border are never examined, so they are never removed. A
	 * defined 5x5 block inside undefined nodes becomes 3x3 after one pass.
	 */
	public void shrink(int ntimes){
		while (ntimes>0){
			ntimes--;
			boolean[][]todelete = new boolean[nx][ny];
			for (int i=0;i<nx;i++)
				for (int j=0;j<ny;j++)
					todelete[i][j]=false;
					
			for (int i=1;i<nx-1;i++)
				for (int j=1;j<ny-1;j++)
					if (defined(i,j) && (!defined(i+1,j) ||!defined(i-1,j) ||!defined(i,j-1) ||!defined(i,j+1)))todelete[i][j]=true;
			for (int i=1;i<nx-1;i++)
				for (int j=1;j<ny-1;j++)
					if (todelete[i][j])values[i][j]=unknown;
		}
	}

	
	/**
	 * Wraps the stream in an AsciiStream with a 4098 buffer, runs the reader matching the format,
	 * then recomputes bounds. A format with no branch reads nothing but still recomputes bounds.
	 * Any IOException becomes a ProcessException.
	 */
	@Override
	public void read(InputStream inputStream) throws ProcessException{
		String format = getDataFormat();
		try {

			AsciiStream ast = new AsciiStream(inputStream,4098);
			
			long timer = System.currentTimeMillis();
			if (format.equals(FORMAT_SURFER))   this.readSurfer(ast);
			if (format.equals(FORMAT_ARC))      this.readArc(ast);
			if (format.equals(FORMAT_GMT))      this.readGmt(ast);
			if (format.equals(FORMAT_ZYCOR))    this.readZycor(ast);
			determine_low_high();
			timer =  System.currentTimeMillis()-timer;
		} catch (IOException e) {
			// For ZYCOR input with SKIPZYCORLINES equal to 4 the stack trace is not printed, but
			// the ProcessException is still thrown.
			boolean stillok = format.equals(FORMAT_ZYCOR)&& SKIPZYCORLINES==4;
			if (!stillok)e.printStackTrace();
			throw new ProcessException("Interrupted or read error occured");
		}
	}

	/**
	 * Dispatches on the data format to the netCDF, Surfer, ARC, GMT, ZYCOR or CSV writer.
	 * IOExceptions are printed and not passed on, and an unmatched format writes nothing.
	 */
	public void write() throws Exception{
		long timer = System.currentTimeMillis();
		if (getDataFormat().equals("NETCDF")) {
			try {
				this.writeNetcdf();
			} catch (IOException e) {
				System.err.println("IOException\n  " + e);
			}
		}
		if (getDataFormat().equals(FORMAT_SURFER)) {
			try {
				this.writeSurfer();
			} catch (IOException e) {
				System.err.println("IOException\n  " + e);
			}
		}
		if (getDataFormat().equals(FORMAT_ARC)) {
			try {
				this.writeArc();
			} catch (IOException e) {
				System.err.println("IOException\n  " + e);
			}
		}
		if (getDataFormat().equals(FORMAT_GMT)) {
			try {
				this.writeGmt();
			} catch (IOException e) {
				System.err.println("IOException\n  " + e);
			}
		}
		if (getDataFormat().equals(FORMAT_ZYCOR)) {
			try {
				this.writeZycor();
			} catch (IOException e) {
				System.err.println("IOException\n  " + e);
			}
		}
		if (getDataFormat().equals("CSV")) {
			try {
				this.writeCsv();
			} catch (IOException e) {
				System.err.println("IOException\n  " + e);
			}
		}

		timer =  System.currentTimeMillis()-timer;
	}

	/*****************************************************************************
	 * fill the undefined cells of this grid with values sampled from grid s
	 *****************************************************************************/
	public void sample(Grid s){
		for (int j=0;j<ny;j++) {
			for (int i=0;i<nx;i++) {
				if (!defined(i, j)){

					// An exact match with s.unknown is turned into this grid's marker, so grids
					// with different markers can be combined; bilinearAtXy returns the marker
					// itself when a value is missing.
					float value = s.getValueAtxy(getx(i),gety(j));
					if (value==s.unknown) {
						values[i][j]=unknown;
					} else {
						values[i][j] = value;
					}
				}
			}
		}
	}

	/**
	 * Fills undefined nodes with the coarser lod lookup of s. The result is stored as returned, so
	 * s's marker is not turned into this grid's marker, and azimuth is not applied.
	 */
	public void sample(Grid s, int lod){
		for (int j=0;j<ny;j++) {
			for (int i=0;i<nx;i++) {
				if (!defined(i, j)){
					values[i][j] = s.getValueAtxy(getx(i),gety(j),lod);
				}
			}
		}
	}



	/**
	 * Changes only undefined nodes, and only where s gives a defined value; the rest keep this
	 * grid's marker.
	 */
	public void sampleFillunknown(Grid s){
		for (int j=0;j<ny;j++) {
			for (int i=0;i<nx;i++) {
				if (!defined(i, j)){
					float v = s.getValueAtxy(getx(i),gety(j));
					if (s.defined(v))	values[i][j]=v;
				}
			}
		}
	}

	/**
	 * The reverse of sampleFillunknown: a defined node becomes unknown where s is undefined at the
	 * same position.
	 */
	public void mask(Grid s){
		for (int j=0;j<ny;j++) {
			for (int i=0;i<nx;i++) {
				if (defined(i, j)){
					float v = s.getValueAtxy(getx(i),gety(j));
					if (!s.defined(v))values[i][j]= unknown;
				}
			}
		}
	}

	public  float getx(int i){
		return originx+i*dx;
	}

	public  float gety(int j){
		return originy+j*dy;
	}


	/**
	 * x/y bounds are the first and last node positions, not cell edges. z bounds cover defined
	 * cells only. With no defined cell, zlow stays Float.MAX_VALUE and zhigh stays
	 * -Float.MAX_VALUE.
	 */
	@Override
	public  void  determine_low_high(){
		
		xlow  = Float.MAX_VALUE;
		ylow  = Float.MAX_VALUE;
		zlow  = Float.MAX_VALUE;
		xhigh = Float.MIN_VALUE;
		yhigh = Float.MIN_VALUE;
		zhigh = -Float.MAX_VALUE;

		xlow  = originx;
		ylow  = originy;
		
		// xhigh/yhigh are the last node positions; with a negative dx or dy they lie below
		// xlow/ylow.
		xhigh = xlow + dx*(nx-1);
		yhigh = ylow + dy*(ny-1);
		
		for (int j=0;j<ny;j++) {
			for (int i=0;i<nx;i++) {
				if (defined(i,j)){
					if (values[i][j]<zlow)zlow=values[i][j];
					if (values[i][j]>zhigh)zhigh=values[i][j];
				}
			}
		}
	}


	/**
	 * Blends the four corners (ioff,joff), (iplus,joff), (iplus,jplus), (ioff,jplus) with weights
	 * (1±r)(1±s), where r and s place the point on [-1,1] across the cell. Corners with weight at
	 * most 0.001 are ignored and not counted. Weighted corners that are undefined are skipped and
	 * counted, and the rest form a weighted mean. At the cell centre all weights are 1, so the
	 * result is the mean of the defined corners.
	 */
	public float bilinearAtXy(int ioff, int joff, int iplus, int jplus, float x, float y){
		
		int nrOfUnknownCells =0;
		
		// r = 2*fraction-1: with ioff=3, iplus=4 and (x-originx)/dx = 3.25, r is -0.5. Dividing by
		// iplus-ioff lets lod lookups pass cells wider than one node.
		float r  = 2f*((((x-originx)/dx-ioff)/(iplus-ioff))) -1f;
		float s  = 2f*((((y-originy)/dy-joff)/(jplus-joff))) -1f;

		// Together with the exact clamp below, this limits r and s to [-1,1], so a point beyond
		// the cell takes the value of its nearest edge instead of extrapolating.
		if (r <-1.001)r= -1f;
		if (r > 1.001)r =  1f;
		if (s <-1.001)s= -1f;
		if (s > 1.001)s =  1f;
		
		// Index 0 is unused; entries 1..4 hold the corner signs in the same order as
		// weights[0..3].
		float[] rr = new float[] {0f,-1f, 1f, 1f,-1f};
		float[] ss = new float[] {0f,-1f,-1f, 1f, 1f};
		float[] weights = new float[4];
		
		if (r < -1.0f) {
			r=-1.0f;
		} else if (r > 1.0f) {
			r=1.0f;
		}
		if (s < -1.0f) {
			s=-1.0f;
		} else if (s > 1.0f) {
			s=1.0f;
		}
		//linear
		weights[0] = (1f+rr[1]*r) * (1f+ss[1]*s);
		weights[1] = (1f+rr[2]*r) * (1f+ss[2]*s);
		weights[2] = (1f+rr[3]*r) * (1f+ss[3]*s);
		weights[3] = (1f+rr[4]*r) * (1f+ss[4]*s);
		
		float value = 0f;
		float totalWeight = 0f;
		if (weights[0]>0.001 && defined(ioff,joff)){
			// Running mean: (value*W + v*w)/(W+w) adds one corner without keeping a separate sum.
			value = (value*totalWeight+values[ioff ][joff ]*weights[0])/(totalWeight+weights[0]);
			totalWeight+=weights[0];
		} else
		{
			if (weights[0]>0.001)nrOfUnknownCells++;
		}
		if (weights[1]>0.001 && defined(iplus,joff)){
			value = (value*totalWeight+values[iplus][joff ]*weights[1])/(totalWeight+weights[1]);
			totalWeight+=weights[1];
		} else
		{
			if (weights[1]>0.001)nrOfUnknownCells++;
		}
		if (weights[2]>0.001 && defined(iplus,jplus)){
			value = (value*totalWeight+values[iplus][jplus]*weights[2])/(totalWeight+weights[2]);
			totalWeight+=weights[2];
		} else
		{
			if (weights[2]>0.001)nrOfUnknownCells++;
		}
		if (weights[3]>0.001 && defined(ioff,jplus)){
			value = (value*totalWeight+values[ioff ][jplus]*weights[3])/(totalWeight+weights[3]);
			totalWeight+=weights[3];
		} else
		{
			if (weights[3]>0.001)nrOfUnknownCells++;
		}
		
		
		// More undefined weighted corners than allowed, or no usable weight at all, gives the
		// marker.
		if (nrOfUnknownCells>unknownCellsAllowed || totalWeight==0f)value = unknown;
		return value;	
	}

	/**
	 * After the optional rotation, the cell is found with floor. Points up to one cell below the
	 * first node and up to two cells above the last node are clamped onto the edge cell; farther
	 * points give unknown. With nx=10, dx=1 and origin 0: x=-0.5 uses node 0, x=10.5 gives r=4,
	 * which clamps to node 9, and x=11.2 or x=-1.2 gives unknown.
	 */
	public float getValueAtxy(float x, float y){

		if (useAzimuth){
			double c = Math.cos(azimuth*Math.PI/180d);
			double s = Math.sin(azimuth*Math.PI/180d);
			x-=originx;
			y-=originy;
			Vector3d xrot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
			x=(float) (xrot.x+originx);
			y=(float) (xrot.y+originy);
		}

		int ioff = (int) Math.floor((x-originx)/dx);
		int joff = (int) Math.floor((y-originy)/dy);
		if (ioff < 0) {  if  (ioff<-1)  return unknown; ioff = 0; } else 
			if (ioff > nx-2) {  if  (ioff>nx)   return unknown; ioff = nx-2; }
		if (joff < 0) {  if  (joff<-1)  return unknown; joff = 0; } else 
			if (joff > ny-2) {  if  (joff>ny)   return unknown; joff = ny-2; }

		return  bilinearAtXy(ioff,joff,ioff+1,joff+1, x,  y);	
	}

	/**
	 * With clip true there is no range test, so any point, however far off, is clamped to the edge
	 * cell and gets an edge value.
	 */
	public float getValueAtxy(float x, float y, boolean clip){
		if  (!clip)return getValueAtxy( x,  y);

		if (useAzimuth){
			double c = Math.cos(azimuth*Math.PI/180d);
			double s = Math.sin(azimuth*Math.PI/180d);
			x-=originx;
			y-=originy;
			Vector3d xrot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
			x=(float) (xrot.x+originx);
			y=(float) (xrot.y+originy);
		}

		int ioff = (int) Math.floor((x-originx)/dx);
		int joff = (int) Math.floor((y-originy)/dy);
		if (ioff < 0)         ioff = 0; 
		else if (ioff > nx-2) ioff = nx-2;
		if (joff < 0)         joff = 0; 
		else if (joff > ny-2) joff = ny-2;

		return  bilinearAtXy(ioff,joff,ioff+1,joff+1, x,  y);	
	}


	/**
	 * Samples a coarser lattice that keeps every lod-th node, plus a last node clamped to nx-1
	 * when the spacing does not divide evenly. With nx=10 and lod=4 the lattice nodes are i = 0,
	 * 4, 8 and 9. Points beyond the edges are clamped, never rejected, and azimuth is not applied.
	 * A lod of 0 throws ArithmeticException in the integer division.
	 */
	public float getValueAtxy(float x, float y, int lod){
		int iofflod = (int) Math.floor((x-originx)/ (dx*lod));
		int jofflod = (int) Math.floor((y-originy)/ (dy*lod));

		int lodnx = (nx-1)/lod+1; if ((nx-1)%lod>0)lodnx++;
		int lodny = (ny-1)/lod+1; if ((ny-1)%lod>0)lodny++;

		if (iofflod < 0) { iofflod = 0;        } else 
			if (iofflod > lodnx-2) { iofflod = lodnx-2;  }
		if (jofflod < 0) { jofflod = 0;        } else 
			if (jofflod > lodny-2) { jofflod = lodny-2;  }


		int ioff   = this.ilod2i(iofflod ,lod); 
		int joff   = this.jlod2j(jofflod ,lod); 
		int iplus  = this.ilod2i(iofflod+1,lod); 
		int jplus  = this.jlod2j(jofflod+1,lod); 

		return  bilinearAtXy(ioff,joff,iplus,jplus, x,  y);	
	}

	private  int ilod2i(int ilod,int lod){
		int ii =ilod*lod; if (ii<nx) return ii; return nx-1;
	}
	private  int jlod2j(int jlod,int lod){
		int jj =jlod*lod; if (jj<ny) return jj; return ny-1;
	}


	/**
	 * Out-of-range indices count as undefined, which lets callers probe neighbours without their
	 * own bounds checks.
	 */
	public boolean defined(int i, int j) {
		if (i>=nx)return false;
		if (i<0)  return false;
		if (j>=ny)return false;
		if (j<0)  return false;
		return defined(values[i][j]);
	}

	/**
	 * For a marker with magnitude under 10 the test is absolute with tolerance 1e-7. Otherwise it
	 * is relative with tolerance 1e-4: against -999, the value -999.05 differs by about 5e-5 and
	 * so counts as undefined.
	 */
	public boolean defined(float value) {
		if (Math.abs(unknown)<10f){
			return Math.abs(value-unknown)>1e-07;
		} else
		{
			float test=Math.abs((value/unknown)-1f);
			return test>0.0001f;
		}
	}

	/**
	 * Same rule as the instance test, except that the absolute tolerance for small markers is
	 * 1e-4.
	 */
	public static boolean defined(float value, float unknown) {
		if (Math.abs(unknown)<10f){
			return Math.abs(value-unknown)>0.0001f;
		} else
		{
			float test=Math.abs((value/unknown)-1f);
			return test>0.0001f;
		}
	}


	protected void checkDimension(int nx, int ny) throws ProcessException {
		// Caps each axis at 10000 nodes. The ASCII readers call it, Surfer, ARC and GMT before
		// they allocate the array.
		if (nx>10000 || ny >10000)throw new ProcessException("Maximum grid dimension exceeded");

	}

	
	/**
	 * True when the node holds value (within 0.01) and at least one defined 4-neighbour differs
	 * from it by more than 0.01, that is, the node lies on the edge of a patch of value. The
	 * defined array is the caller's snapshot.
	 */
	public boolean checkForAllow2repair(int i, int j, boolean[][]defined, float value){
		boolean ok = false;
		
		ok = Math.abs(values[i][j]-value)<0.01;
		
		if (ok) {
			ok = false;
			if (i>0 		&& defined[i-1][j] && Math.abs(values[i-1][j]-value)>0.01)ok = true; 
			if (j>0 		&& defined[i][j-1] && Math.abs(values[i][j-1]-value)>0.01)ok = true; 
			if (i<nx-1 && defined[i+1][j]   && Math.abs(values[i+1][j]-value)>0.01)ok = true; 
			if (j<ny-1 && defined[i][j+1]   && Math.abs(values[i][j+1]-value)>0.01)ok = true; 
		}
		
		return ok;
	}
		

	/**
	 * Works in three steps. It marks seed nodes that hold value at a patch edge, or interior nodes
	 * with all four neighbours defined that jump by more than 10 from any of them. It grows the
	 * marks by two nodes. It then runs niter in-place passes that set each marked node to the mean
	 * of its defined 4-neighbours. Undefined nodes are never marked.
	 */
	public void fillParticularValues(float value, int niter){

		if (niter>0){
			boolean[][]defined = new boolean[nx][ny];
			boolean[][]allowed = new boolean[nx][ny];
			boolean[][]allowedorig = new boolean[nx][ny];
			for (int i=0;i<nx;i++){
				for (int j=0;j<ny;j++){
					defined[i][j] = defined(i,j);
				}
			}	

			for (int i=0;i<nx;i++){
				for (int j=0;j<ny;j++){
					allowedorig[i][j]=false;
					if  (defined[i][j]){
						allowedorig[i][j] = checkForAllow2repair(i,j,defined,value);
						
						if (!allowedorig[i][j]){
							boolean ok = i<nx-1 && j < ny-1 && i>0 && j>0 && defined[i][j-1] && defined[i][j+1] && defined[i+1][j] && defined[i-1][j] ;
							
							if (ok){
								
								double s= values[i][j];
								double minjump = 10f;
								
								if (Math.abs(values[i][j-1]-s)>minjump)allowedorig[i][j]=true; 
								if (Math.abs(values[i+1][j]-s)>minjump)allowedorig[i][j]=true; 
								if (Math.abs(values[i-1][j]-s)>minjump)allowedorig[i][j]=true; 
								if (Math.abs(values[i][j+1]-s)>minjump)allowedorig[i][j]=true; 
							}
						}
					}
				}
			}	
			
			// Two dilation passes over defined nodes; copying allowed back into allowedorig lets
			// the second pass grow from the first one's result, so marks spread two nodes.
			for (int k=0;k<2;k++){
				for (int i=0;i<nx;i++){
					for (int j=0;j<ny;j++){
						if  (defined[i][j]){
							allowed[i][j]=allowedorig[i][j];
							if (!allowedorig[i][j]){
								if (i<nx-1 &&  allowedorig[i+1][j])allowed[i][j]=true; 
								if (j<ny-1 &&  allowedorig[i][j+1])allowed[i][j]=true; 
								if (i>0    &&  allowedorig[i-1][j])allowed[i][j]=true; 
								if (j>0    &&  allowedorig[i][j-1])allowed[i][j]=true; 
							}
						}
					}
				}	
				
				for (int i=0;i<nx;i++){
					for (int j=0;j<ny;j++){
						allowedorig[i][j] =  allowed[i][j]; 
					}
				}
			}
			
			


			// Neighbour values are read as they are updated, so changes within a pass feed into
			// later nodes.
			for (int iter=0;iter< niter;  iter++){
				for (int i=0;i<nx;i++){
					for (int j=0;j<ny;j++){
						if (allowed[i][j]){
							int ncount = 0;
							float sum = 0f;
							if (i<nx-1 && defined(values[i+1][j])){
								sum+= values[i+1][j];
								ncount++;
							}
							if (j<ny-1 && defined(values[i][j+1])){
								sum+= values[i][j+1];
								ncount++;
							}
							if (i>0 && defined(values[i-1][j])){
								sum+= values[i-1][j];
								ncount++;
							}
							if (j>0 && defined(values[i][j-1])){
								sum+= values[i][j-1];
								ncount++;
							}
							if (ncount>0){
								values[i][j] = sum/ncount;
							}	
						}		
					}
				}
			}	
		}
	}
	
	/**
	 * The first phase runs niter passes, each filling the undefined nodes that have a defined
	 * 4-neighbour with the mean of those neighbours, so the defined region grows by one ring per
	 * pass. A gap five nodes wide closes after three passes. The second phase runs niter2 in-place
	 * smoothing passes over nodes that were undefined at the start and are now defined. Nodes
	 * defined at the start are never changed, and nothing runs when niter is 0.
	 */
	public void fillHoles(int niter, int niter2 ){
		
		
		if (niter>0){
			boolean[][]defined = new boolean[nx][ny];
			boolean[][]allowed = new boolean[nx][ny];
			for (int i=0;i<nx;i++){
				for (int j=0;j<ny;j++){
					defined[i][j] = defined(i,j);
				}
			}	
			for (int iter=0;iter< niter;  iter++){
				boolean ok=false;
				// The front is fixed for the pass before any value changes, so it advances at most
				// one ring per pass.
				for (int i=0;i<nx;i++){
					for (int j=0;j<ny;j++){
						allowed[i][j] = !defined(i,j);
						if (allowed[i][j]){
							ok =false;
							
							if (!ok && i>0	)   		ok=ok||defined(i-1,j);
							if (!ok && i<nx-1)   	ok=ok||defined(i+1,j);
							if (!ok && j>0    )  	ok=ok||defined(i,j-1);
							if (!ok && j<ny-1 )  	ok=ok||defined(i,j+1);
							allowed[i][j] = ok;
						}

					}
				}
				// Updates happen in place, so a front node may average in a neighbour filled
				// earlier in the same sweep.
				for (int i=0;i<nx;i++){
					for (int j=0;j<ny;j++){
						if (allowed[i][j]){
							int ncount = 0;
							float sum = 0f;
							if (i<nx-1 && defined(values[i+1][j])){
								sum+= values[i+1][j];
								ncount++;
							}
							if (j<ny-1 && defined(values[i][j+1])){
								sum+= values[i][j+1];
								ncount++;
							}
							if (i>0 && defined(values[i-1][j])){
								sum+= values[i-1][j];
								ncount++;
							}
							if (j>0 && defined(values[i][j-1])){
								sum+= values[i][j-1];
								ncount++;
							}
							if (ncount>0){
								values[i][j] = sum/ncount;
							}	
						}		
					}
				}
			}	
			for (int iter=0;iter< niter2;  iter++){
			for (int i=0;i<nx;i++){
				for (int j=0;j<ny;j++){
					if (!defined[i][j] && defined(i,j)){
						int ncount = 0;
						float sum = 0f;
						if (i<nx-1 && defined(values[i+1][j])){
							sum+= values[i+1][j];
							ncount++;
						}
						if (j<ny-1 && defined(values[i][j+1])){
							sum+= values[i][j+1];
							ncount++;
						}
						if (i>0 && defined(values[i-1][j])){
							sum+= values[i-1][j];
							ncount++;
						}
						if (j>0 && defined(values[i][j-1])){
							sum+= values[i][j-1];
							ncount++;
						}
						if (ncount>0){
							values[i][j] = sum/ncount;
						}	
					}		
				}
			}
		}	
		}
	}
	
	
	
	/**
	 * The empty method name matches no case, so Sibson gridding is used.
	 */
	public void interpolate(){
		interpolate("");
	}
	
	/**
	 * Takes the defined nodes as scattered samples in index space (i, j) and grids them with a
	 * Mines JTK gridder onto unit samplings 0..nx-1 and 0..ny-1. Every node is then overwritten
	 * with the gridder output, including nodes that were defined.
	 */
	public void interpolate(String method) {

		System.out.print("Grid interpolation nx,ny: " + nx + "," + ny);

		float[] x1 = new float[nx*ny];
		float[] x2 = new float[nx*ny];
		float[] fValues = new float[nx*ny];
		float[][] interpGrid = new float[nx][ny];
		Sampling samplingX = new Sampling(nx);
		Sampling samplingY = new Sampling(ny);

		int index = -1;

		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++)
			{	 if (defined(values[i][j])) {
				index++;
				x1[index] = i;
				x2[index] = j;
				fValues[index] = values[i][j];
			}
			}
		}	

		float[] x1F = new float[index+1];
		float[] x2F = new float[index+1];
		float[] fValuesF = new float[index+1];

		for (int i=0;i<=index;i++) {
			x1F[i] =x1[i];
			x2F[i] =x2[i];
			fValuesF[i] =fValues[i];
		}


		Gridder2 gridder2 = null;

		// "nearest" and "splines" pick those gridders, anything else Sibson
		switch(method){
		case "nearest":
			gridder2 = new NearestGridder2(fValuesF,x1F,x2F);
			break;
		case "splines":
			gridder2 = new SplinesGridder2(fValuesF,x1F,x2F);
			break;
		default:
			gridder2 = new SibsonGridder2(fValuesF,x1F,x2F);
		}

		// JTK returns the array with the second coordinate as the outer index, so it is transposed
		// back into values[i][j].
		interpGrid = gridder2.grid(samplingX, samplingY);
		for (int i=0;i<nx;i++)
			for (int j=0;j<ny;j++)
				values[i][j] = interpGrid[j][i];

	}

	

	/**
	 * Reads the x y z lines of the defined nodes, as writeGmt writes them. The spacing is the
	 * smallest step between distinct x (y) values; nodes without a line stay unknown.
	 */
	void readGmt(AsciiStream ast) throws IOException, ProcessException {
		List<float[]> xyz = new ArrayList<>();
		String s;
		while ((s = ast.readString()) != null)
			xyz.add(new float[] { x2si(Float.parseFloat(s)), y2si(ast.readFloat()), z2si(ast.readFloat()) });
		if (xyz.isEmpty()) throw new ProcessException("no x y z values");
		float[][] axis = new float[2][xyz.size()];
		for (int k = 0; k < xyz.size(); k++) { axis[0][k] = xyz.get(k)[0]; axis[1][k] = xyz.get(k)[1]; }
		float[] step = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };
		for (int a = 0; a < 2; a++) {
			Arrays.sort(axis[a]);
			for (int k = 1; k < axis[a].length; k++) {
				float d = axis[a][k] - axis[a][k - 1];
				// Differences within 4 ulp count as the same coordinate. Sorted x of 100, 100,
				// 150, 200 give differences 0, 50, 50, so dx = 50.
				if (d > 4 * Math.ulp(Math.max(1f, Math.abs(axis[a][k]))) && d < step[a]) step[a] = d;
			}
		}
		// When an axis has only one distinct value its step is taken from the other axis, or set
		// to 1 when both have one.
		if (step[0] == Float.MAX_VALUE) step[0] = step[1] == Float.MAX_VALUE ? 1f : step[1];
		if (step[1] == Float.MAX_VALUE) step[1] = step[0];
		originx = axis[0][0];
		originy = axis[1][0];
		dx = step[0];
		dy = step[1];
		nx = Math.round((axis[0][xyz.size() - 1] - originx) / dx) + 1;
		ny = Math.round((axis[1][xyz.size() - 1] - originy) / dy) + 1;
		checkDimension(nx, ny);
		// The file carries no marker, so the Surfer no-data value is used and nodes without a line
		// keep it.
		unknown = (float) 1.70141E+38;
		values = new float[nx][ny];
		valuesToUnknown();
		// Each point goes to its nearest node; later duplicates overwrite earlier ones.
		for (float[] p : xyz) values[Math.round((p[0] - originx) / dx)][Math.round((p[1] - originy) / dy)] = p[2];
	}

	/**
	 * Axis order is forced to longitude first so that coordinate 0 is x. The grid range high is
	 * inclusive, hence +1. The envelope holds the pixel edges, so node 0 lies half a pixel in. Raster
	 * row 0 is the top, so rows are flipped into j = 0 at the bottom. Only band 0 is kept, and
	 * read errors leave the grid partly set.
	 */
	@Override
	public void readGeoTiff(String file) {
		GeoTiffReader reader = null;
		try {
			reader = new GeoTiffReader(file, new Hints(Hints.FORCE_LONGITUDE_FIRST_AXIS_ORDER, Boolean.TRUE));
			GridCoordinates maxDimensions = reader.getOriginalGridRange().getHigh();
			this.nx = maxDimensions.getCoordinateValue(0)+1;
			this.ny = maxDimensions.getCoordinateValue(1)+1;
			
			double[] lowerCorner = reader.getOriginalEnvelope().getLowerCorner().getCoordinate();
			double[] upperCorner = reader.getOriginalEnvelope().getUpperCorner().getCoordinate();
			// The envelope spans pixel edges, so x from 0 to 1000 with nx = 100 gives dx = 10 and
			// a first node at 5.
			this.dx = (float) (upperCorner[0]-lowerCorner[0])/this.nx;
			this.dy = (float) (upperCorner[1]-lowerCorner[1])/this.ny;
			this.originx = (float) lowerCorner[0]+0.5f*this.dx;
			this.originy = (float) lowerCorner[1]+0.5f*this.dy;
			
			int numBands = reader.getGridCoverageCount();
			GridCoverage2D coverage = reader.read(null);
			this.values = new float[this.nx][this.ny];
			for (int j=0;j<this.ny;j++){
				for (int i=0; i<this.nx;i++){
					double[] vals = new double[numBands];
					coverage.evaluate(new GridCoordinates2D(i, this.ny-j-1), vals);
					this.values[i][j]=(float) vals[0];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.dispose();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Reads Surfer ASCII: it skips the first line, then reads nx ny, the x range, the y range and
	 * the z range, then the values row by row from j = 0 upward. The ranges are node positions, so
	 * x from 0 to 100 with nx = 11 gives dx = 10. Values equal to the marker stay raw so that they
	 * still match unknown. The z range read here is replaced when read() recomputes bounds.
	 */
	void readSurfer(AsciiStream ast) throws IOException, ProcessException {
		float UNKNOWN=(float) 1.70141E+38;
		ast.skipTag("\n");
		float hix =0f;
		float hiy =0f;
		nx = Math.round(ast.readFloat());
		ny = Math.round(ast.readFloat());
		checkDimension(nx,ny);
		originx=x2si(ast.readFloat());
		hix=x2si(ast.readFloat());
		originy=y2si(ast.readFloat());
		hiy=y2si(ast.readFloat());
		dx = (hix-originx)/(nx-1);
		dy = (hiy-originy)/(ny-1);
		
		zlow     = z2si(ast.readFloat());
		zhigh    = z2si(ast.readFloat());
		if (zlow>zhigh) { float tmp=zlow; zlow=zhigh; zhigh=tmp; }
		unknown = UNKNOWN;
		values = new float[nx][ny];
		int i=0;
		int j=0;
		for (j=0;j<ny;j++) {
			for (i=0;i<nx;i++) {
				values[i][j]=ast.readFloat();
				if (defined(i,j))values[i][j]= z2si(values[i][j]);
			}
		}
	}

  
	
    /**
     * Reads an ARC header with node counts, two labelled origins and a spacing label. A single
     * value follows when the label contains "cellsize"; otherwise a separate dy follows. A
     * "corner" label moves the origin half a cell inward to the first node centre. The first
     * stored row is the top, so rows fill from j = ny-1 down. The marker is kept raw and, like the
     * other readers, unconverted nodes keep it.
     */
    void readArc(AsciiStream ast) throws IOException, ProcessException {
		ast.setSkipType(2);
		nx      = Math.round(ast.readFloat());
		ny      = Math.round(ast.readFloat());
		checkDimension(nx,ny);
		ast.setSkipType(1);
		
		String originxLabel=ast.readString();
		originx = x2si(ast.readFloat());
		String originyLabel=ast.readString();
		originy = y2si(ast.readFloat());
		String spacingLabel=ast.readString();
		ast.setSkipType(2);
		dx      = x2si(ast.readFloat());
		if (spacingLabel.toLowerCase().contains("cellsize"))dy=dx; else dy      = x2si(ast.readFloat());
		if (originxLabel.toLowerCase().contains("corner"))originx+=0.5f*dx;
		if (originyLabel.toLowerCase().contains("corner"))originy+=0.5f*dy;
		unknown = ast.readFloat();
		values = new float[nx][ny];
		
		for (int j=ny-1;j>=0;j--) {	
			for (int i=0;i<nx;i++) {
				values[i][j]=ast.readFloat();
				if (defined(i,j))values[i][j]= z2si(values[i][j]);
			}
		}
	}

    
    /**
     * Reads ZYCOR: it skips SKIPZYCORLINES-1 lines, then takes the nodes-per-line count after the
     * second comma and then the field width and marker. The next line gives rows (ny), columns
     * (nx) and the x and y ranges, which are node positions. Values run column by column from the
     * top row down, each a fixed-width field, with a line break after every ncolumn values and
     * after a partial line at a column's end.
     */
    void readZycor(AsciiStream ast) throws IOException, ProcessException {
  		ast.setSkipType(1);
  		for (int i=0;i<SKIPZYCORLINES-1;i++)ast.skipTag("\n");
  		
  		int ncolumn = 5;
  		ast.skipTag(",");
  		ast.skipTag(",");
  		ncolumn = Math.round(ast.readFloat());
		float hix =0f;
		float hiy =0f;	
  		
  		int fieldlength = 0;
  		fieldlength = Math.round(ast.readFloat());
		unknown = ast.readFloat();
  		ast.skipTag("\n");
  		ny       = Math.round(ast.readFloat());
		nx       = Math.round(ast.readFloat());
		originx=x2si(ast.readFloat());
		hix=x2si(ast.readFloat());
		originy=y2si(ast.readFloat());
		hiy=y2si(ast.readFloat());
		dx = (hix-originx)/(nx-1);
		dy = (hiy-originy)/(ny-1);
  		checkDimension(nx,ny);
  		
  		ast.skipTag("\n");
  		ast.skipTag("\n");
		values = new float[nx][ny];
		int i=0;
		int j=0;
  		int icount=0; 
		for (i=0;i<nx;i++) {
			for (j=ny-1;j>=0;j--) {
				String s = ast.readString(fieldlength,false);
				icount++;
				if (icount%ncolumn==0)ast.skipTag("\n");
				values[i][j] = Float.parseFloat(s);
				if (defined(i,j))values[i][j]= z2si(values[i][j]);
			}
			// A column ending on a partial line needs its own newline skip, and the counter
			// restarts. With ny = 12 and 5 per line, each column takes lines of 5, 5 and 2. A
			// column that is an exact multiple stays aligned without a reset.
			if (icount%ncolumn!=0){
				icount =0;
				ast.skipTag("\n");
			}
		}
  	}

      
    

    
    /**
     * An older ZYCOR layout: it skips SKIPZYCORLINES lines, discards one number and reads the
     * marker, then reads whitespace-separated values with no fixed field width or line counting.
     */
    void readZycorOld(AsciiStream ast) throws IOException, ProcessException {
		ast.setSkipType(1);
		for (int i=0;i<SKIPZYCORLINES;i++)ast.skipTag("\n");
		float hix =0f;
		float hiy =0f;
		Math.round(ast.readFloat());
		unknown = ast.readFloat();
		ast.skipTag("\n");
		ny       = Math.round(ast.readFloat());
		nx       = Math.round(ast.readFloat());
		originx=x2si(ast.readFloat());
		hix=x2si(ast.readFloat());
		originy=y2si(ast.readFloat());
		hiy=y2si(ast.readFloat());
		dx = (hix-originx)/(nx-1);
		dy = (hiy-originy)/(ny-1);
		checkDimension(nx,ny);
		ast.skipTag("\n");
		ast.skipTag("\n");
		values = new float[nx][ny];
		int i=0;
		int j=0;
		for (i=0;i<nx;i++) {
			for (j=ny-1;j>=0;j--) {
				values[i][j]=ast.readFloat();
				if (defined(i,j))values[i][j]= z2si(values[i][j]);
			}
		}
	}

    /**
     * Writes Surfer ASCII after refreshing bounds: the header, the z range in ascending order,
     * then rows from j = 0 upward with 10 values per line and line breaks after each row.
     * Undefined nodes are written with the Surfer marker whatever this grid's marker is.
     * Exceptions are printed, not thrown.
     */
    void writeSurfer() throws IOException {
		PrintStream pos = null;
		determine_low_high();
		try { pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(getFileName())));
		float UNKNOWN=(float) 1.70141E+38;
		pos.println("DSAA");
		pos.println(nx+" "+ny);
		float hix = originx+(nx-1)*dx;
		float hiy = originy+(ny-1)*dy;
		pos.println(si2x(originx)+" "+si2x(hix));
		pos.println(si2y(originy)+" "+si2y(hiy));
		if (si2z(zlow)<si2z(zhigh))
			pos.println(si2z(zlow)+" "+si2z(zhigh));
		else
			pos.println(si2z(zhigh)+" "+si2z(zlow));

		int icount=0;

		for (int j=0;j<ny;j++) {
			icount=0;
			for (int i=0;i<nx;i++) {
				icount++;

				if (!defined(i, j))
					pos.print(UNKNOWN+" ");
				else
					pos.print(si2z(values[i][j])+" ");
				if (icount%10==0) pos.println();
			}
			pos.println();pos.println();
		}
		pos.close();
		} catch(Exception  e) {System.err.println("Exception\n  " + e); }
	}

    
    
    /**
     * Writes one x y z line per defined node, rows from the bottom; undefined nodes are left out,
     * which is why readGmt fills the gaps with its marker.
     */
    void writeGmt() throws IOException {
		PrintStream pos = null;
		try { 
			pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(getFileName())));
			for (int j=0;j<ny;j++) {
				for (int i=0;i<nx;i++) {
					if (defined(i, j)){
						pos.println(si2x(getx(i))+" "+si2y(gety(j))+" "+si2z(values[i][j]));
					}  
				}
			}
			pos.close();
		} catch(Exception  e) {System.err.println("Exception\n  " + e); }

	}
	

	
	


	/**
	 * Standard counter-clockwise rotation in the xy plane by azimuth degrees; z of the result
	 * stays 0. (1,0) at 90 degrees gives about (0,1).
	 */
	Vector3d rotateCoordinates(Vector3d x, double azimuth) {
		Vector3d xrot = new Vector3d();
		double c = Math.cos(azimuth*Math.PI/180.0);
		double s = Math.sin(azimuth*Math.PI/180.0);
		xrot.x = c*x.x-s*x.y;
		xrot.y = s*x.x+c*x.y;
		return xrot;
	}

	/**
	 * Takes a precomputed cosine and sine so that loops compute the trigonometry once.
	 */
	Vector3d rotateCoordinates(Vector3d x, double c, double s) {
		Vector3d xrot = new Vector3d();
		xrot.x = c*x.x-s*x.y;
		xrot.y = s*x.x+c*x.y;
		return xrot;
	}

	/**
	 * Also switches rotation on for all azimuth-aware lookups and writers.
	 */
	public void setAzimuth(double a) {
		azimuth=(float) a;
		useAzimuth=true;
	}

	/**
	 * Reads the six-value "param" variable (origin x, y, dx, dy, marker, azimuth) and the 2-D
	 * "value" variable of shape nx by ny, the layout writeNetcdf produces. The casts require FLOAT
	 * variables of rank 1 and 2. An InvalidRangeException is printed and the grid is returned as
	 * far as it was filled. Azimuth is stored but useAzimuth stays false.
	 */
	public static Grid readNetcdf(String fileName) throws IOException, ProcessException {
		NetcdfFile dataFile = null;
		Grid g = new Grid();
		g.setFileName(fileName);
		try {
			dataFile = NetcdfFile.open(fileName, null);

			Variable paramVar = dataFile.findVariable("param");
			Variable dataVar = dataFile.findVariable("value");
			if(paramVar == null) {
				System.out.println("Cant find Variable data");
				throw new IOException("cannot find Variable (param)  in " + fileName);
			}
			if(dataVar == null) {
				System.out.println("Cant find Variable data");
				throw new IOException("cannot find Variable (value)  in " + fileName);
			}

			int shapepar[] = paramVar.getShape();
			int originpar[] =new int[1];

			ArrayFloat.D1 parArray = (ArrayFloat.D1) paramVar.read(originpar,shapepar);
			g.originx = parArray.get(0);
			g.originy = parArray.get(1);
			g.dx      = parArray.get(2);
			g.dy      = parArray.get(3);
			g.unknown = parArray.get(4);
			g.azimuth = parArray.get(5);
			
			int shape[] = dataVar.getShape();
			int origin[] =new int[2];

			ArrayFloat.D2 dataArray = (ArrayFloat.D2) dataVar.read(origin,shape);
			g.nx=shape[0];
			g.ny=shape[1];
			g.values = new float[g.nx][g.ny];
			for (int i=0;i<g.nx;i++){
				for (int j=0;j<g.ny;j++){
					g.values[i][j]=dataArray.get(i, j);
				}
			}
			g.determine_low_high();

		}       
		catch (IOException e) {
			e.printStackTrace();

			throw e;
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}   
		finally {
			if (null != dataFile) {
				try {
					dataFile.close();
				} catch (IOException ioe) { 
					ioe.printStackTrace();
					throw ioe;
				}     
			}     
		}     
		return g;
	}

	/**
	 * Writes a netCDF-3 file with "param" (origin x, y, dx, dy, marker, azimuth) and "value"
	 * [i][j]. Values are written raw, with no unit conversion, and the useAzimuth flag is not
	 * stored.
	 */
	public void writeNetcdf() throws IOException {
		String filename = this.getFileName();
		NetcdfFileWriter dataFile = null;

		float parameters[] = new float[6];
		parameters[0]=originx;
		parameters[1]=originy;
		parameters[2]=dx;
		parameters[3]=dy;
		parameters[4]=unknown;
		parameters[5]=azimuth;
		try {

			dataFile = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, filename);

			Dimension parDim = dataFile.addDimension(null, "parameters",parameters.length);
			List<Dimension> pardims = new ArrayList<Dimension>();
			pardims.add(parDim);

			Dimension xDim = dataFile.addDimension(null, "i",nx);
			Dimension yDim = dataFile.addDimension(null, "j",ny);

			List<Dimension> dims = new ArrayList<Dimension>();
			dims.add(xDim);
			dims.add(yDim);
			
			Variable parV = dataFile.addVariable(null, "param", DataType.FLOAT, pardims);
			Variable dataV = dataFile.addVariable(null, "value", DataType.FLOAT, dims);

			// Dimensions and variables must be declared before create(), and data can be written
			// only after it.
			dataFile.create();

			ArrayFloat.D1 parv = new ArrayFloat.D1(parDim.getLength());

			for (int i=0;i<parDim.getLength();i++)
			{
					parv.set(i, parameters[i]);
			}
			ArrayFloat.D2 v = new ArrayFloat.D2(xDim.getLength(), yDim.getLength());
			for (int i=0;i<xDim.getLength();i++)
			{
				for (int j=0;j<yDim.getLength();j++)
				{
					v.set(i,j, values[i][j]);
				}
			}
			dataFile.write(parV, parv);
			dataFile.write(dataV, v);


		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}   
		finally {
			if (null != dataFile) {
				try {
					dataFile.close();
				} catch (IOException ioe) { 
					ioe.printStackTrace();
					throw ioe;
				}
			}
		}

		System.out.println("*** SUCCESS writing grid to netcdf!");
	}
	
	/**
	 * Writes a header and then one x,y,value line per defined node. With useAzimuth, each node's
	 * offset from the origin is rotated by -azimuth, the inverse of the rotation used in lookups.
	 */
	void writeCsv() throws IOException {
		PrintStream pos = null;
		try {
			pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(getFileName())));
			pos.println("x[m],y[m],val[m]");
			double c = Math.cos(-azimuth*Math.PI/180.0);
			double s = Math.sin(-azimuth*Math.PI/180.0);
			for (int j=0;j<ny;j++) {
				for (int i=0;i<nx;i++) {
					if (defined(i, j)){
						if (useAzimuth) {
							float x = si2x(getx(i))-originx;
							float y = si2y(gety(j))-originy;
							Vector3d xrot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
							pos.println((xrot.x+originx)+","+(xrot.y+originy)+","+si2z(values[i][j]));
						} else {
							pos.println(si2x(getx(i))+","+si2y(gety(j))+","+si2z(values[i][j]));
						}
					}  
				}
			}
			pos.close();
		} catch(Exception  e) {System.err.println("Exception\n  " + e); }
	}


	/**
	 * Writes ARC ASCII with a corner origin half a cell below the first node, the inverse of
	 * readArc's shift, and a single cellsize taken from dx. Rows go from the top down, one row per
	 * line, since a row ends after nx values. The marker is written raw.
	 */
	void writeArc() throws IOException {
		PrintStream pos = null;
		try { pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(getFileName())));
		float originxx = originx-0.5f*this.dx;
		float originyy = originy-0.5f*this.dy;

		pos.println("ncols  "        + nx);
		pos.println("nrows  "        + ny);
		pos.println("xllcorner  "    + si2x(originxx));
		pos.println("yllcorner  "    + si2y(originyy));
		pos.println("cellsize  "     + si2x(dx));
		pos.println("NODATA_value  " + unknown);

		int icount=0;
		for (int j=ny-1;j>=0;j--) {
			icount=0;
			for (int i=0;i<nx;i++) {
				icount++;

				if (!defined(i, j))
					pos.print(unknown+" ");
				else
					pos.print(si2z(values[i][j])+" ");

				if (icount%nx==0) pos.println();
			}
		}

		pos.close();
		} catch(Exception  e) {System.err.println("Exception\n  " + e); }
	}

	
	/**
	 * Writes ZYCOR with comment lines, a header giving 5 nodes per line and field width 15, the
	 * marker, rows and columns with the node ranges, dx, and the "@" terminator. Values run column
	 * by column from the top row down, 5 per line, with a break after a partial line: the layout
	 * readZycor expects.
	 */
	void writeZycor() throws IOException {
		PrintStream pos = null;
		int fieldwidth=15;
		int nodesperline = 5;
		
		try {
			
			AsciiOut fout = new AsciiOut("0.00000E00",fieldwidth);
			AsciiOut foutfloat = new AsciiOut("0.00000E00",fieldwidth);
			
			pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(getFileName())));
			DateTimeFormatter dtfDate = DateTimeFormatter.ofPattern("dd/MM/uuuu");
			LocalDate localDate = LocalDate.now();
			DateTimeFormatter dtfTime = DateTimeFormatter.ofPattern("HH:mm:ss");
			LocalTime localTime = LocalTime.now();
			pos.println("!");
			pos.println("! ZIMS FILE NAME : "+new File(getFileName()).getName());
			pos.println("! FORMATTED FILE CREATION DATE: "+dtfDate.format(localDate));
			pos.println("! FORMATTED FILE CREATION TIME: "+dtfTime.format(localTime));
			pos.println("!");
			pos.println("@Grid HEADER   ,   GRID  , "+nodesperline);
			
			float UNKNOWN=unknown;
			pos.println(""+fieldwidth+","+foutfloat.format(UNKNOWN)+",  , 1 , 1");
			float hix = originx+(nx-1)*dx;
			float hiy = originy+(ny-1)*dy;
			pos.println("   "+ ny + ",   "+ nx + "," 
			+fout.format(si2x(originx))+","+fout.format(si2x(hix))
			+","+fout.format(si2y(originy))+","+fout.format(si2y(hiy)));
			pos.println(dx+",  0.0,  0.0    ");
			pos.println("@");
			
			for (int i=0;i<nx;i++) {
				int icount=0;
				for (int j=ny-1;j>=0;j--) {
					icount++;
					if (!defined(i, j)){
						pos.print(foutfloat.format(UNKNOWN));
					} else {
						String valueString = foutfloat.format(si2z(values[i][j]));
						pos.print(valueString);
					}
					if (icount%nodesperline==0) pos.println();
				}
				if (icount%nodesperline!=0)pos.println();
			}

			pos.close();
		} catch(Exception  e) {System.err.println("Exception\n  " + e); }
	}
	    
	/**
	 * Without rotation, returns a copy whose defined nodes are set to 1, while undefined nodes
	 * keep the marker. With rotation, builds an axis-aligned grid of 1s over this grid's bounds
	 * widened by either the nodes rotated by -azimuth (crop) or the rotated corner points. The
	 * spacing is stretched so that whole cells fit the span: span 1050 with dx 100 gives nx 10 and
	 * spacing 105.
	 */
	public Grid getGridMask(boolean crop) {
		Grid mask;
		if (useAzimuth){
			double c = Math.cos(-azimuth*Math.PI/180d);
			double s = Math.sin(-azimuth*Math.PI/180d);
			float xmin = this.xlow;
			float xmax = this.xhigh;
			float ymin = this.ylow;
			float ymax = this.yhigh;

			if (crop){
				for (int ii=0;ii<this.nx;ii++)
					for (int jj=0;jj<this.ny;jj++) {
						if (defined(ii, jj)){
							float x = si2x(getx(ii))-originx;
							float y = si2y(gety(jj))-originy;
							Vector3d rot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
							float xnew = (float) rot.x + originx;
							float ynew = (float) rot.y + originy;
							xmin=Math.min(xmin,xnew);
							xmax=Math.max(xmax,xnew);
							ymin=Math.min(ymin,ynew);
							ymax=Math.max(ymax,ynew);
						}
					}
			} else {
				for (int ii=0;ii<2;ii++)
					for (int jj=0;jj<2;jj++) {
						// ii*nx and jj*ny reach one step past the last node, so this takes the
						// corners of the full cell extent.
						float x = si2x(getx(ii*this.nx))-originx;
						float y = si2y(gety(jj*this.ny))-originy;
						Vector3d rot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
						float xnew = (float) rot.x + originx;
						float ynew = (float) rot.y + originy;
						xmin=Math.min(xmin,xnew);
						xmax=Math.max(xmax,xnew);
						ymin=Math.min(ymin,ynew);
						ymax=Math.max(ymax,ynew);
					}
			}
			
			int nx = (int) Math.abs((xmax-xmin)/dx);
			int ny = (int) Math.abs((ymax-ymin)/dy);
			mask = new Grid(xmin,ymin,0f,(xmax-xmin)/nx,(ymax-ymin)/ny, nx, ny, unknown);
			mask.unknownToValue(1f);
		} else {
			mask = new Grid(this);
			for (int j=0;j<mask.ny;j++) {
				for (int i=0;i<mask.nx;i++) {
					if (mask.defined(i, j))mask.values[i][j]=1f;
				}
			}
		}	
		return mask;
	}
	
	/**
	 * Returns null unless useAzimuth is set. crop is fixed true, so the extent always comes from
	 * the rotated defined nodes widened to at least the current bounds. Each defined node is
	 * rotated by -azimuth, binned into the new axis-aligned grid and averaged per bin. One growth
	 * pass then fills single-node gaps, and also adds one ring around the data edge.
	 */
	public Grid rotateGrid(){
		boolean crop = true;
		if (useAzimuth){
			double c = Math.cos(-azimuth*Math.PI/180d);
			double s = Math.sin(-azimuth*Math.PI/180d);
			float xmin = this.xlow;
			float xmax = this.xhigh;
			float ymin = this.ylow;
			float ymax = this.yhigh;

			if (crop){
				for (int ii=0;ii<this.nx;ii++)
					for (int jj=0;jj<this.ny;jj++) {
						if (defined(ii, jj)){
							float x = si2x(getx(ii))-originx;
							float y = si2y(gety(jj))-originy;
							Vector3d rot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
							float xnew = (float) rot.x + originx;
							float ynew = (float) rot.y + originy;
							xmin=Math.min(xmin,xnew);
							xmax=Math.max(xmax,xnew);
							ymin=Math.min(ymin,ynew);
							ymax=Math.max(ymax,ynew);
						}
					}
			} else {
				for (int ii=0;ii<2;ii++)
					for (int jj=0;jj<2;jj++) {
						float x = si2x(getx(ii*this.nx))-originx;
						float y = si2x(gety(jj*this.ny))-originy;
						Vector3d rot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
						float xnew = (float) rot.x + originx;
						float ynew = (float) rot.y + originy;
						xmin=Math.min(xmin,xnew);
						xmax=Math.max(xmax,xnew);
						ymin=Math.min(ymin,ynew);
						ymax=Math.max(ymax,ynew);
					}
			}
			int nx = (int) Math.abs((xmax-xmin)/dx);
			int ny = (int) Math.abs((ymax-ymin)/dy);
			Grid rotated = new Grid(xmin,ymin,0f,(xmax-xmin)/nx,(ymax-ymin)/ny, nx, ny, unknown);
			Map<List<Integer>, ArrayList<Float>> valuesr = new HashMap<List<Integer>, ArrayList<Float>>();

			for (int j=0;j<this.ny;j++) {
				for (int i=0;i<this.nx;i++) {
					if (defined(i, j)){
						float x = si2x(getx(i))-originx;
						float y = si2y(gety(j))-originy;
						Vector3d xrot = rotateCoordinates(new Vector3d(x,y,0d),c,s);
						// The new grid has useAzimuth off, so these calls index the rotated
						// coordinates directly.
						int ir = rotated.getI(xrot.x+originx,xrot.y+originy);
						int jr = rotated.getJ(xrot.x+originx,xrot.y+originy);
						List<Integer> index = Arrays.asList(ir, jr);
						if (ir>=0 && jr>=0){
							if (valuesr.containsKey(index)){
								valuesr.get(index).add(values[i][j]);
							} else {
								ArrayList<Float> data = new ArrayList<>();
								data.add(values[i][j]);
								valuesr.put(index, data);
							}
						}
					}
				}
			}

			for (List<Integer> ijindex : valuesr.keySet()) {
				ArrayList<Float> val = valuesr.get(ijindex);
				float mapvalue=0;
				if (val.size()>1) {
					for (Float mval : val) {
						mapvalue += mval;
					}
					mapvalue /= val.size();
				} else {
					mapvalue = val.get(0);
				}
				rotated.values[ijindex.get(0)][ijindex.get(1)]=mapvalue;
			}
			
			rotated.fillHoles(1, 0);
			rotated.setDataFormat(getDataFormat());
			rotated.setFileName(getFileName());
			return rotated;
		}
		return null;
	}
	
	/**
	 * Reads the layout written by writeBinGrid. It returns null after an IOException, which is
	 * printed, and the channel and stream are closed in every case.
	 */
	public static Grid readBinGrid(String fileName) {
		FileInputStream is = null;
		FileChannel channel = null;
		try {
			File f = new File(fileName);
			is = new FileInputStream(f);
			channel = is.getChannel();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			
			Grid grid = new Grid();
			grid.setFileName(fileName);
			grid.readBinValues(buffer);
			
			return grid;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Close the channel and the stream
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return null; // only reached after a read error
	}
	
	/**
	 * Layout: int nx, int ny, float originx, originy, dx, dy, marker, then nx*ny floats with all j
	 * of i = 0 first. Azimuth is not part of it.
	 */
	private void readBinValues(ByteBufferHelper buffer) throws IOException {
		this.nx = buffer.getInt();
		this.ny = buffer.getInt();
		this.originx = buffer.getFloat();
		this.originy = buffer.getFloat();
		this.dx = buffer.getFloat();
		this.dy = buffer.getFloat();
		this.unknown = buffer.getFloat();
		
		this.values=new float[this.nx][this.ny];
		
		for (int i = 0; i < this.nx; i++)
			for (int j = 0; j < this.ny; j++)
				this.values[i][j]=buffer.getFloat();

		determine_low_high();
	}
	
	/**
	 * Puts the header and values in exactly the order readBinValues gets them, then calls
	 * flipwrite after all puts. IOExceptions are printed and rethrown, while errors on closing are
	 * only printed.
	 */
	public void writeBinGrid(String fileName) throws IOException {
		File output = new File(fileName);
		FileOutputStream outputStream = null;
		FileChannel channel = null;
		try {
			outputStream = new FileOutputStream(output);
			channel = outputStream.getChannel();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.putInt(this.nx);
			buffer.putInt(this.ny);
			buffer.putFloat(this.originx);
			buffer.putFloat(this.originy);
			buffer.putFloat(this.dx);
			buffer.putFloat(this.dy);
			buffer.putFloat(this.unknown);
			
			for (int ix = 0; ix < this.nx; ix++) {
				float[] valuesX = this.values[ix];
				for (int iy = 0; iy < this.ny; iy++)
					buffer.putFloat(valuesX[iy]);
			}

			buffer.flipwrite();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Close the channel and the stream
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Splits the grid into nwindow by nwindow blocks and fills each block's undefined nodes with
	 * the largest defined value in that block; defined nodes keep their values because the result
	 * goes into a copy. With nwindow 4 the block centres are 2, 6, 10 and each block spans [i-2,
	 * i+2), so the blocks tile from 0. A block with no defined node fills with the marker.
	 */
	public void windowMax(int nwindow) {
		
		float[][]newval = new float[this.nx][this.ny];
		for (int i=0;i<this.nx;i++)
			for (int j=0;j<this.ny;j++){
				newval[i][j]=this.values[i][j];
			}
		
		for (int i=nwindow/2;i<this.nx;i+=nwindow)
			for (int j=nwindow/2;j<this.ny;j+=nwindow){
				float max = unknown;
				for (int ii=i-nwindow/2;ii<i+nwindow/2;ii++)
					for (int jj=j-nwindow/2;jj<j+nwindow/2;jj++){
						if (defined(ii, jj)){
							if (defined(max)){
								max = Math.max(this.values[ii][jj], max);
							} else {
								max = this.values[ii][jj];
							}
						}
					} 
				for (int ii=i-nwindow/2;ii<i+nwindow/2;ii++)
					for (int jj=j-nwindow/2;jj<j+nwindow/2;jj++){
						if (!defined(ii, jj)){
							if (ii<nx && jj<ny){
								newval[ii][jj]= max;
							}
						}
					}
			}
		values = newval;
	}

	/**
	 * Only defined nodes are scaled; the product is taken in double and narrowed back to float.
	 */
	public void scale(double scale) {
		for (int i=0;i<this.nx;i++){
			for (int j=0;j<this.ny;j++){
				if (defined(i,j)){
					this.values[i][j]*=scale;
				}
			}
		}
		
	}

	/**
	 * Adds scale times gadd sampled at each defined node's position; where gadd is undefined the
	 * node is left unchanged.
	 */
	public void add(Grid gadd, float scale) {
		float v=0.0f;
		for (int i=0;i<this.nx;i++){
			for (int j=0;j<this.ny;j++){
				if (defined(i,j)){
					v = gadd.getValueAtxy(getx(i), this.gety(j));
					if (gadd.defined(v)){
						this.values[i][j]+=v*scale;
					} 
				}
			}
		}
	}

	public void add(float val) {
		for (int i=0;i<this.nx;i++){
			for (int j=0;j<this.ny;j++){
				if (defined(i,j)){
					this.values[i][j]+=val;
				}
			}
		}
	}
	
	/**
	 * Replaces the grid with one where each defined node holds max minus min over its left, lower
	 * and lower-left neighbours, the node itself excluded, when that range exceeds stepmin. All
	 * other nodes get the marker. Neighbours 3, 10 and 4 give 7, which is kept when stepmin is 5.
	 * Node (0,0) has no such neighbours and always gets the marker.
	 */
	public void findsteepgradient(float stepmin){
		float[][]grad = new float[nx][ny];
		
		for (int i=0;i<this.nx;i++){
			for (int j=0;j<this.ny;j++){
				grad[i][j]= unknown;
			}
		}
		boolean okii = true;
		boolean okjj = true; 
		for (int i=0;i<this.nx;i++)
			for (int j=0;j<this.ny;j++){
				if (defined(i,j)){
					float min =1e38f;
					float max = -1e38f;
					boolean okpass=false;
					for (int ii=-1;ii<1;ii++)
						for (int jj=-1;jj<1;jj++){
							int iii=i+ii;
							int jjj=j+jj;
							okii = iii>=0 && iii<nx;
							okjj = jjj>=0 && jjj<ny;
							if (okii && okjj && ( iii!=i || jjj != j) &&defined(iii, jjj)){
								okpass=true;
								if (this.values[iii][jjj]<min)min=this.values[iii][jjj];
								if (this.values[iii][jjj]>max)max=this.values[iii][jjj];
							}
						} 
					
					if (okpass && (max-min>stepmin)){
						System.out.println(" gradient found "+(max-min));
						grad[i][j]=max-min;
					}
				}
			}
		values = grad;
		
	}

	/**
	 * With imode 1, builds an error grid of this minus gin where both are defined. Error nodes
	 * more than distance_error/dx growth rings from any sample are pinned to 0 (500 with dx 100
	 * gives 5 rings). The rest is filled and smoothed, so the correction fades to 0 away from the
	 * overlap, and it is then added to gin by index, so gin must share this grid's nx by ny
	 * layout. Any other imode fills this grid's undefined nodes from gin.
	 */
	public void concat(Grid gin,int imode,double distance_error){
				
		if (imode==1) {
			Grid error = new Grid(this);
		
			// fill the error grid with the differences between this grid and gin
			for (int j=0;j<ny;j++) {
				for (int i=0;i<nx;i++) {
					if (defined(this.values[i][j]) && gin.defined(gin.getValueAtxy(getx(i), gety(j)))) {
						error.values[i][j]=this.getValueAtxy(this.getx(i), this.gety(j))-gin.getValueAtxy(getx(i), gety(j));
					} else {
						error.values[i][j]=unknown;
					}
				}
			}

			Grid m = new Grid(error);
			m.fillHoles((int)Math.round(distance_error/dx), (int)Math.round(distance_error/dx));
			for (int j=0;j<ny;j++) {
				for (int i=0;i<nx;i++) {
					if (!m.defined(i,j)) {
						if (!error.defined(i, j)) {
							error.values[i][j]=0f;
						}
					} 
				}
			}
		
			error.fillHoles(10000, 10000);			
					
			for (int j=0;j<ny;j++) {
				for (int i=0;i<nx;i++) {
					gin.values[i][j]+=error.values[i][j];
				}
			}
		} else {		
			this.sampleFillunknown(gin);
		}

	}
	
	/**
	 * Static, so one array is shared by every Grid instance.
	 */
	public static float[][] zlevel = null;
	
	public static float[][] getZlevel() {
		return zlevel;
	}
	
	public static void setZlevel(float[][] zlevel) {
		Grid.zlevel = zlevel;
	}

	
	/**
	 * Mean of the defined nodes, summed in float; with no defined node it is 0/0, which is NaN.
	 */
	public float getAverage() {
		float sum = 0;
		int n = 0;
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				if (defined(i,j)){
					sum+=values[i][j];
					n++;
				}
			}
		}
		return sum/n;
	}
	
	/**
	 * Reads the whole file through Grid(String), then keeps the index window given.
	 */
	public Grid(int il, int ih, int jl, int jh, String filename){
		Grid s = new Grid(filename);
		subsample(s,il,ih,jl,jh);
	}
	
	public Grid(Grid s, int il, int ih, int jl, int jh){
		subsample(s,il,ih,jl,jh);
	}
	
	/**
	 * When all four bounds are 0 the whole grid is copied, so a one-node window at (0,0) cannot be
	 * requested. Otherwise the window il..ih by jl..jh is inclusive and must lie inside s: il=10,
	 * ih=19 with dx 50 gives nx 10 and an origin moved by 500. The z bounds are copied from s, not
	 * recomputed for the window.
	 */
	public void subsample(Grid s, int il, int ih, int jl, int jh){
		
		setUnitX(s.getUnitX());
		setUnitY(s.getUnitY());
		setUnitZ(s.getUnitZ());
		setFileName(s.getFileName());
		setDataFormat(s.getDataFormat());
		if (il==0 && ih==0 && jl==0 &&jh==0) {
			this.dx=s.dx;
			this.dy=s.dy;
			this.originx=s.originx;
			this.originy=s.originy;
			this.azimuth=s.azimuth;
			this.nx=s.nx;
			this.ny=s.ny;
			this.unknown= s.unknown;
			this.xlow=s.xlow;
			this.xhigh=s.xhigh; 
			this.ylow=s.ylow;
			this.yhigh=s.yhigh;
			this.zlow=s.zlow;
			this.zhigh=s.zhigh;
			values = new float[nx][ny];
			for (int j=0;j<ny;j++) {
				for (int i=0;i<nx;i++) {
					values[i][j]=s.values[i][j];
				}
			}
		} else
		{
			this.dx=s.dx;
			this.dy=s.dy;
			this.originx=s.originx+il*s.dx;
			this.originy=s.originy+jl*s.dy;
			this.azimuth=s.azimuth;
			this.nx=ih-il+1;
			this.ny=jh-jl+1;
			this.unknown= s.unknown;
			this.xlow=s.xlow+il*s.dx;
			this.xhigh=s.xlow+ih*s.dx; 
			this.ylow=s.ylow+jl*s.dy;
			this.yhigh=s.ylow+jh*s.dy;
			this.zlow=s.zlow;
			this.zhigh=s.zhigh;
			values = new float[nx][ny];
			for (int j=0;j<ny;j++) {
				for (int i=0;i<nx;i++) {
					values[i][j]=s.values[i+il][j+jl];
				}
			}
		}
	}
	
	/**
	 * Only defined nodes change; Math.log gives NaN for negative values and -Infinity for 0.
	 */
	public void log(double base) {
		for (int i=0;i<nx;i++)
			for (int j=0;j<ny;j++) {
				if (defined(i,j)) {
					this.values[i][j]=(float) (Math.log(this.values[i][j])/Math.log(base));
				}
			}
	}
	
	/**
	 * Each defined node becomes the index of the first threshold above its value, or ap.length
	 * when there is none. With ap = {0, 10, 100}: -5 gives 0, 5 gives 1, 50 gives 2 and 500 gives
	 * 3. The thresholds are taken as ascending.
	 */
	public void classify(double[]ap) {
		for (int i=0;i<nx;i++)
			for (int j=0;j<ny;j++) {
				if (defined(i,j)) {
					int iap=0;
					boolean ok = false;
					while (iap<ap.length && ok==false) {
						if (this.values[i][j]<ap[iap]) {
							ok=true;
						} else
						{
							iap++;
						}
					}
					this.values[i][j]=iap;
				}
			}
	}

	/**
	 * Scans every node, markers included, so when the marker is present its magnitude can be the
	 * result.
	 */
	public double maxAbsValue() {
		double max = 0f;
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				if (Math.abs(this.values[i][j])>max) {
					max = Math.abs(this.values[i][j]);
				}
			}
		}
		return max;
	}

	/**
	 * Starts from values[0][0] and includes marker nodes in the comparison; it needs at least one
	 * node.
	 */
	public double getMaxValue() {
		double max = this.values[0][0];
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				if (this.values[i][j]>max) {
					max = this.values[i][j];
				}
			}
		}
		return max;
	}

	/**
	 * Like getMaxValue, it scans all nodes, markers included, and starts from values[0][0].
	 */
	public double getMinValue() {
		double min = this.values[0][0];
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				if (this.values[i][j]<min) {
					min = this.values[i][j];
				}
			}
		}
		return min;
	}
	
}
