/*
 * Reads, writes and converts gridded surfaces kept in a layered binary format. The header holds
 * the layer count, each layer's name and packed RGB colour, and a bounding rectangle. One block
 * per layer follows, with nx, ny, origin, spacing, the undefined marker and nx*ny floats stored
 * column by column. Text definition files drive three steps: turning single grids into per-grid
 * .bin files, resampling irregular grids with derived _THICKINPUT thickness grids, and gathering
 * per-grid files into one layered file clipped and coarsened to a rectangle. Other entry points
 * split a layered file back into depth, thickness and mid-depth grids, merge several layered
 * files, or gather tiles from a directory. Layers are always handled top to bottom because each is
 * compared with the one before, and several methods resolve paths against the static modelPath.
 */
package tno.geoenergy.data;

import java.awt.Color;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import tno.geoenergy.projection.UTM2RD;
import tno.geoenergy.util.AsciiStream;
import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.ProcessException;

/**
 * All members are static, so nfillfirst, nfillother, modelPath and RD act as shared settings that
 * change the behaviour of later calls and must be set before the operations that read them.
 */
public class BinIO {
	public static int getNfillfirst() {
		return nfillfirst;
	}

	public static void setNfillfirst(int nfillfirst) {
		BinIO.nfillfirst = nfillfirst;
	}

	public static int getNfillother() {
		return nfillother;
	}

	public static void setNfillother(int nfillother) {
		BinIO.nfillother = nfillother;
	}

	/**
	 * Passed as the first argument of Grid.fillHoles for the first grid in convert2BinIrregular;
	 * the default 0 is passed unchanged.
	 */
	public static int nfillfirst = 0;
	/**
	 * Passed the same way for every later grid in convert2BinIrregular, before that grid is
	 * resampled onto the first one.
	 */
	public static int nfillother = 2;

	/**
	 * Copies one layer from the per-grid file modelPath/GridName into buffer as a layer block,
	 * keeping only the window of mr and every iresx-th column and iresy-th row. grid is read for
	 * its footprint and overwritten cell by cell with the values written. A cell undefined in grid
	 * therefore stays undefined in every layer, and each call's output lies on or below what the
	 * previous call left.
	 */
	public static void writeInsetofGrid(String modelPath, String GridName,
			Grid grid, MapRect mr, int iresx, int iresy, boolean depth,
			ByteBufferHelper buffer) throws IOException {
		int ixMin = 0;
		int ixMax = grid.nx;
		int iyMin = 0;
		int iyMax = grid.ny;
		// determine i min and max based on xylow and xyhigh
		ixMin = MapRect.getI(mr.getXymin().x, grid.originx, grid.dx, grid.nx,
				iresx);
		ixMax = MapRect.getI(mr.getXymax().x, grid.originx, grid.dx, grid.nx,
				iresx);
		iyMin = MapRect.getJ(mr.getXymin().y, grid.originy, grid.dy, grid.ny,
				iresy);
		iyMax = MapRect.getJ(mr.getXymax().y, grid.originy, grid.dy, grid.ny,
				iresy);

		// Window spans in source cells; divided by the steps they give the output size, e.g. a
		// span of 40 rows at iresy 2 gives 20 output rows.
		int nx = (ixMax - ixMin);
		int ny = (iyMax - iyMin);
		// set-up reading
		FileInputStream is = new FileInputStream(modelPath + "/" + GridName);

		FileChannel channel = is.getChannel();
		ByteBufferHelper bufin = new ByteBufferHelper(channel);
		bufin.clearread();
		// read header
		int gnx = bufin.getInt();
		int gny = bufin.getInt();
		float gxlow = bufin.getFloat();
		float gylow = bufin.getFloat();
		float gxhigh = bufin.getFloat();
		float gyhigh = bufin.getFloat();
		float gunknown = bufin.getFloat();
		// Output block header in the order nx, ny, origin, spacing, undefined marker, which is the
		// order read and readFill expect. The origin moves by the window start and the spacing
		// grows by the step, e.g. dx 100 at iresx 3 gives 300.
		buffer.putInt(nx / iresx);
		buffer.putInt(ny / iresy);

		buffer.putFloat(grid.originx + ixMin * grid.dx);
		buffer.putFloat(grid.originy + iyMin * grid.dy);

		buffer.putFloat(grid.dx * iresx);
		buffer.putFloat(grid.dy * iresy);
		buffer.putFloat(grid.unknown);
		// read
		float value = 0f;
		// cursor position
		bufin.skipFloat(ixMin * gny);
		boolean defined = true;
		// Layers whose name contains THICKINPUT hold a thickness rather than a surface, as
		// produced by convert2BinIrregular, and are turned into a surface by adding to or
		// subtracting from the layer above.
		boolean isthickness= GridName.contains("THICKINPUT");

		for (int ix = ixMin; ix < ixMax; ix = ix + iresx) {
			// A column consumes iyMin floats, then iresy per output row, then gny - iyMax, which
			// sums to gny and lands on the next column when iyMax - iyMin is a multiple of iresy;
			// e.g. gny 100, iyMin 10, iyMax 50, iresy 2 gives 10 + 40 + 50.
			bufin.skipFloat(iyMin);
			for (int iy = iyMin; iy < iyMax; iy = iy + iresy) {
				// The value is read for every visited cell, even one that is masked below, so the
				// cursor stays in step with the file.
				value = bufin.getFloat();
				// Cells undefined in grid are written as grid's marker and never receive a value,
				// so the first layer's footprint limits every later layer.
				if (!grid.defined(ix, iy)) {
					buffer.putFloat(grid.unknown);
				} else if (depth) {
					// A hole in this layer takes the value stored for the layer above, which gives
					// zero thickness at that cell.
					if (!Grid.defined(value, gunknown)) {
						value = grid.values[ix][iy];
					} else { 
						// A thickness is added to the depth above, e.g. 1200 above plus a
						// thickness of 300 gives 1500.
						if (isthickness){
							value=grid.values[ix][iy]+value;
						}
						// Clamping with max keeps each layer at least as deep as the value stored
						// for the layer above.
						value = Math.max(value, grid.values[ix][iy]);
					}
					 
					// Depths are written negated, as elevations, e.g. a depth of 1500 is written
					// as -1500.
					buffer.putFloat(-value);
					// The depth (not the written elevation) goes back into grid, which is the same
					// grid object for every layer of one call. The next layer is compared against
					// this one, so the layers must be written in order.
					grid.values[ix][iy] = value;
				} else {
					// Elevation mode mirrors the depth branch: holes copy the layer above, a
					// thickness is subtracted from it, and min keeps each layer at or below the
					// previous one, e.g. -1200 minus 300 gives -1500.
					if (!Grid.defined(value, gunknown)) {
						value = grid.values[ix][iy];
					} else {
						if (isthickness){
							value=grid.values[ix][iy]-value;
						}
						value = Math.min(value, grid.values[ix][iy]);
					}
					
					buffer.putFloat(value);
					grid.values[ix][iy] = value;
				}
				if (iresy > 1) {
					bufin.skipFloat(iresy - 1);
				}
			}
			// Skips the rest of the column, then the whole columns that the x step passes over,
			// e.g. iresx 3 skips 2*gny floats.
			bufin.skipFloat(gny - iyMax);
			if (iresx > 1)
				bufin.skipFloat((iresx - 1) * gny);
		} // for x
		// Called once per layer, after all of its values have been put, so the block goes out
		// before the next layer is read.
		buffer.flipwrite();
		// close channel
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// close file stream
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the layered file modelPath/modelname from the per-grid files named in grids, in the
	 * given order, clipped to the rectangle and coarsened to spacing res. Each ColoredObject's
	 * object must be a String file name relative to modelPath. The result is false when the first
	 * grid has no defined cell inside the fitted rectangle, and true otherwise.
	 */
	public static boolean writeCustomlayers(String modelname,
			ColoredObject[] grids, String modelPath, float xMin, float xMax,
			float yMin, float yMax, float res, boolean depth)
			throws FileNotFoundException, IOException {

		File output = new File(modelPath + "/" + modelname);
		FileOutputStream outputStream = new FileOutputStream(output);
		FileChannel channel = outputStream.getChannel();
		ByteBufferHelper buffer = new ByteBufferHelper(channel);
		// The layer count is put before the emptiness check below.
		buffer.putInt(grids.length);
		// read first grid to determine extent
		Grid shrinkgrid = Grid.readBinGrid(modelPath + "/"
				+ (String) grids[0].object);

		// set initial box to be filled to entire grid
		MapRect mr = new MapRect(xMin, yMin, xMax, yMax);
		// shrink2Grid fits the requested box to this grid at spacing res; the fitted rectangle is
		// the one recorded in the header.
		mr.shrink2Grid(shrinkgrid, res);
		// test for defined values
		boolean ok = false;
		// Looks for any cell that is defined and lies inside the fitted rectangle, with all four
		// edges inclusive.
		for (int i = 0; i < shrinkgrid.nx; i++) {
			for (int j = 0; j < shrinkgrid.ny; j++) {
				float x = shrinkgrid.getx(i);
				float y = shrinkgrid.gety(j);
				if (x >= mr.getXymin().x && y >= mr.getXymin().y
						&& x <= mr.getXymax().x && y <= mr.getXymax().y) {
					if (shrinkgrid.defined(i, j))
						ok = true;
				}
			}
		}
		// With nothing defined inside, the stream is closed and false returned before names,
		// rectangle or layers are written.
		if (!ok) {
			outputStream.close();
			return ok;
		}
		ok = true;
		// Each layer's header entry is its name string followed by its colour packed by
		// Color.getRGB, which readers unpack with new Color(int).
		for (int i = 0; i < grids.length; i++) {
			buffer.putString((String) grids[i].object);
			Color c = grids[i].color;
			buffer.putInt(c.getRGB());
		}
		// The rectangle corners go in the order xmin, ymin, xmax, ymax, which is the order the
		// readers use.
		buffer.putFloat(mr.getXymin().x);
		buffer.putFloat(mr.getXymin().y);
		buffer.putFloat(mr.getXymax().x);
		buffer.putFloat(mr.getXymax().y);
		buffer.flipwrite();

		// loop grids and fill box
		int iresx = Math.round(res / shrinkgrid.dx);
		int iresy = Math.round(res / shrinkgrid.dy);
		// Layers must be written in file order, because writeInsetofGrid compares each one with
		// the values the previous one left in shrinkgrid.
		for (int i = 0; i < grids.length; i++) {
			String gridname = (String) grids[i].object;
			writeInsetofGrid(modelPath, gridname, shrinkgrid, mr, iresx, iresy,
					depth, buffer);
		}
		// close channel
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// close file stream
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

	/**
	 * Reads the text definition modelPath/gridsdefinition: a layer count, a depth flag, then for
	 * each layer a file name and red, green and blue values. Numbers are read as floats and
	 * rounded. A depth flag of 1 selects depth mode in writeCustomlayers, and any other value
	 * selects elevation mode.
	 */
	public static boolean create3DBIN(String modelname, String gridsdefinition,
			String modelPath, float xMin, float xMax, float yMin, float yMax,
			float res) throws FileNotFoundException, IOException {

		File file = new File(modelPath + "/" + gridsdefinition);
		InputStream inputStream = new FileInputStream(file);
		AsciiStream ast = new AsciiStream(inputStream, 4098);
		ast.setSkipType(1);
		int ngrids = Math.round(ast.readFloat());
		int DEPTH = Math.round(ast.readFloat());
		ColoredObject[] grids = new ColoredObject[ngrids];
		for (int i = 0; i < ngrids; i++) {
			String name = ast.readString();
			int r = Math.round(ast.readFloat());
			int g = Math.round(ast.readFloat());
			int b = Math.round(ast.readFloat());
			// Color rejects components outside 0 to 255 with IllegalArgumentException.
			grids[i] = new ColoredObject(name, new Color(r, g, b));
		}
		inputStream.close();
		return writeCustomlayers(modelname, grids, modelPath, xMin, xMax, yMin,
				yMax, res, DEPTH == 1);
	}

	/**
	 *
	 * @param fbin - array of bin-files
	 * @param imode- array of merge modes, one per bin-file
	 * @param ithick hole filling per grid: 1 fills holes in the merged grid,
	 * 				2 fills holes relative to the previous merged grid
	 * @param outputbin - name of output bin-file
	 */
	public static void merge3Dbin(String[] fbin, int[] imode, int[] ithick,
			String outputbin, String modelPath, float xmin, float xmax,
			float ymin, float ymax, float distance_error) {
		// The static modelPath is overwritten here and stays changed after the call, so later
		// calls that rely on it, such as the bin3DgetDepthFromSurface variants, read from this
		// directory.
		BinIO.modelPath=modelPath;
		int nbin = fbin.length;
		ColoredObject[][] co = null;
		int ngrids = 0;
		// Iteration count passed as both arguments of Grid.fillHoles in the hole filling below.
		int niter_fillholes=3000;
		// Every layered file is read completely into memory; the first file's layer count sets
		// ngrids and the width of co.
		for (int i = 0; i < fbin.length; i++) {
			File f = new File(modelPath + "/" + fbin[i]);
			ColoredObject[] coread = readCustomlayers(f);
			if (co == null) {
				ngrids = coread.length;
				co = new ColoredObject[fbin.length][ngrids];
			}
			if (co != null) {
				if (coread.length < ngrids) {
					co[i] = new ColoredObject[ngrids];
					for (int ic = 0; ic < coread.length; ic++) {
					}
				}
				// co[i] is the array read from file i, which may hold fewer layers than the first
				// file; the length check in the merge loop handles that case.
				co[i] = coread;
			}
		}
		// The output spacing is the x spacing of the first file's first layer and is used for both
		// axes of the master grid.
		Grid g = co[0][0].getGrid();
		float res = g.dx;
		ColoredObject[] co_result = new ColoredObject[ngrids];
		//create master grid
		int nx=Math.round((xmax-xmin)/res)+1;
		int ny=Math.round((ymax-ymin)/res)+1;
		float unknown=-999999f;
		Grid master=new Grid(xmin,ymin,0f,res,res,nx,ny,unknown);

		// Result layers take the names and colours of the first file's layers; writeCustomlayers
		// later opens these names under modelPath.
		for (int i = 0; i < ngrids; i++) {
			// copy color and name
			Color color = co[0][i].getColor();
			master.setFileName( co[0][i].getGrid().getFileName());
			co_result[i] = new ColoredObject(master.getFileName(), color);
	 
		}

		// mask[i] keeps file i's first layer, and every later layer of that file is passed through
		// Grid.mask with it before merging.
		Grid[] mask=new Grid[nbin];
		Grid allmask=null;
		Grid prev=null;
		// Layers are merged top to bottom: allmask ends up as the merged first layer and prev as
		// the merged layer before j, and both are used for hole filling.
		for (int j = 0; j < ngrids; j++) {
			boolean filledholes=false;
			// Each layer starts from a fresh copy of the master grid and takes in the files in
			// order through concat, using that file's merge mode imode[i].
			Grid gmerge = new Grid(master);
			for (int i = 0; i < nbin; i++) {
				if (co[i].length > j){
					Grid gin=co[i][j].getGrid();
					if (j==0){
						mask[i]=gin;
					}
					if (j>0)
						gin.mask(mask[i]);
					
				gmerge.concat(gin, imode[i],distance_error);
				} else {
					if (ithick!=null){
						if (ithick[j]==0){
							
						} else if (ithick[j]==1){
							if (!filledholes) {
							System.out.println("filling holes");
							gmerge.fillHoles(niter_fillholes, niter_fillholes);
							gmerge.mask(allmask);
							filledholes=true;
							}
						} else if(ithick[j]==2){
							if (!filledholes){
								gmerge.add(prev, -1f);
								System.out.println("filling holes");
								gmerge.fillHoles(niter_fillholes, niter_fillholes);
								gmerge.mask(allmask);
								gmerge.add(prev,1f);
								filledholes=true;
								}
						}
					}
					
				}
			}//	for fbin file
			// The merged first layer becomes the mask used by later hole filling.
			if (j==0)
				allmask=gmerge;

			prev=gmerge;
			// Each merged layer is written to BinIO.modelPath as a per-grid .bin file named after
			// the first file's layer, without extension.
			try {
				gmerge.writeBinGrid(BinIO.modelPath + "/"
						+ co[0][j].getGrid().getFileNameNoExtension()+".bin");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// The merged layers are then gathered into the layered output file outputbin, in elevation
		// mode at the master spacing.
		try {
			writeCustomlayers(outputbin, co_result, modelPath, xmin, xmax, ymin,
					ymax, res, false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Delegates with outputGrd and outputBin both true.
	 */
	public static void bin3DgetDepthFromSurface(String binname,
			String dataformat, boolean TVDSS, boolean clipdepth,
			int nfillclean, float cleanmatch,String thickgridsdir ) {
		bin3DgetDepthFromSurface(  binname,  dataformat,  TVDSS,clipdepth,nfillclean,cleanmatch,thickgridsdir,true,true);
	}
		/**
		 * Splits a layered file under the static modelPath into grid files next to it. The first
		 * layer is written as _TOP. Each layer but the last is written as a depth grid, _TVDSS or
		 * _TVD. Each layer after the first is written as a thickness grid, _THICK3DBIN, measured
		 * from the layer above. Layers are handled in pairs from the top, with gold holding the
		 * previous layer.
		 */
		public static void bin3DgetDepthFromSurface(String binname,
			String dataformat, boolean TVDSS, boolean clipdepth,
			int nfillclean, float cleanmatch,String thickgridsdir, boolean outputGrd, boolean outputBin ) {

		// Reads modelPath/binname; all output files go to that file's parent directory.
		File f = new File(modelPath + "/" + binname);
		FileInputStream is = null;
		FileChannel channel = null;
		final float TINY=0.001f;
		try {
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			int n = buffer.getInt();
			Grid gtop = null;
			Grid gold = null;
			String[] gridnames = new String[n];
			// Header pass: the names are kept and the colours discarded, and the first name also
			// becomes the top grid's name.
			for (int i = 0; i < n; i++) {
				String fileName = buffer.getString();
				if (i == 0) {
					gtop = new Grid();
					gtop.setFileName(fileName);
				}
				gridnames[i] = fileName;
				Color c = new Color(buffer.getInt());

			}
			// The four rectangle floats are read only to reach the first layer block.
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			for (int i = 0; i < n; i++) {
				if (i == 0) {
					read(gtop, buffer);
					// The extension follows the format: SURFER gives .grd, ARC .asc, ZYCOR .dat
					// and anything else .notknown; the same mapping recurs below and in the other
					// export methods.
					String ext="";
					if (dataformat.equals("SURFER"))
						ext=".grd";
					else if(dataformat.equals("ARC"))
						ext=".asc";
					else if(dataformat.equals("ZYCOR"))
						ext=".dat";
					else
						ext=".notknown";
					gtop.setFileName(new File(f.getParent()).getAbsolutePath()
							+ "/" + gtop.getFileNameNoExtension() + "_TOP" + ext);
					gtop.setDataFormat(dataformat);
					System.out.println("writing " + gtop.getFileName());
					try {
						gtop.write();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// gold starts as a copy of the top, so gtop keeps the stored top values for
					// the depth-below-top formula.
					gold = new Grid(gtop);
				} else {
					Grid g = new Grid();
					BinIO.read(g, buffer);
					g.setFileName(gridnames[i]);
					// Layers whose name contains THICKINPUT already store a thickness, so their
					// stored value is used as the thickness directly.
					boolean thickinput =gridnames[i].contains("THICKINPUT");

					Grid gthick = new Grid(g);
					// Depth conversion of the previous layer: with TVDSS its elevation is negated,
					// e.g. -1200 becomes 1200; otherwise it becomes the depth below the top, e.g.
					// with top -50, -(-1200 - -50) gives 1150.
					for (int ii = 0; ii < g.nx; ii++) {
						for (int jj = 0; jj < g.ny; jj++) {
							// Only cells defined in this layer, in the top and in the previous
							// layer are converted; other cells of gold and gthick keep their
							// stored values.
							if (g.defined(ii, jj) && gtop.defined(ii, jj)
									&& gold.defined(ii, jj)) {
								// The thickness is previous minus current, positive when the
								// current layer lies lower, e.g. previous -1200 and current -1500
								// give 300.
								if (!thickinput)
									// positive difference
									gthick.values[ii][jj] = -(g.values[ii][jj] - gold.values[ii][jj]);
								else
									gthick.values[ii][jj] = g.values[ii][jj];
								// clip cells where the thickness vanishes
								if (clipdepth && !(Math.abs(gthick.values[ii][jj]) > TINY)) {
									// With clipdepth set, a thickness within 0.001 of zero removes
									// the cell from both the depth grid and the thickness grid.
									gold.values[ii][jj] = gold.unknown;
									gthick.values[ii][jj]= gold.unknown;
								} else if (TVDSS) // positive deep
									gold.values[ii][jj] = -gold.values[ii][jj];
								else
									// positive positive difference, negative
									// above
									gold.values[ii][jj] = -(gold.values[ii][jj] - gtop.values[ii][jj]);
							}
						}
					}

					String ext="";
					if (dataformat.equals("SURFER"))
						ext=".grd";
					else if(dataformat.equals("ARC"))
						ext=".asc";
					else if(dataformat.equals("ZYCOR"))
						ext=".dat";
					else
						ext=".notknown";
					// The depth grid carries the previous layer's name because gold holds layer
					// i-1, so the last layer is never written as a depth grid.
					gold.setFileName(gridnames[i-1]);
					System.out.println("grid "+gridnames[i-1]+" grid number "+i);
					System.out
							.println("writing " + gold.getFileName());
					if (TVDSS)
						gold.setFileName(new File(f.getParent())
								.getAbsolutePath()
								+ "/"
								+ gold.getFileNameNoExtension()
								+ "_TVDSS"
								+ ext);
					else
						gold.setFileName(new File(f.getParent())
								.getAbsolutePath()
								+ "/"
								+ gold.getFileNameNoExtension()
								+ "_TVD"
								+ ext);
		
					gold.setDataFormat(dataformat);
					gthick.setDataFormat(dataformat);
					// thickname is taken before the directory and suffix are added, so takemin
					// matches against the bare layer name.
					String thickname=gthick.getFileNameNoExtension();
					gthick.setFileName(new File(f.getParent())
					.getAbsolutePath()
					+ "/"
					+ gthick.getFileNameNoExtension()
					+ "_THICK3DBIN" +ext);
					try {
						gold.write();
						// With nfillclean above 0, cells matching cleanmatch are refilled by
						// fillParticularValues. When thickgridsdir is given, each cell is then
						// capped by a matching limit grid through takemin.
						if (nfillclean > 0) {
							gthick.fillParticularValues(cleanmatch, nfillclean);
							if (thickgridsdir!=null){
							takemin (gthick,  thickname,f, thickgridsdir);
							}
						}
						gthick.write();

					} catch (Exception e) {
						e.printStackTrace();
					}
					// set previous grid
					gold = new Grid(g);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// close channel
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// close file stream
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}


	/**
	 * Exports each layer of a layered file under the static modelPath as its own grid next to that
	 * file, scaled by -1 when TVDSS is set and suffixed _TVDSS or _TVD. Every layer, including the
	 * last, is written, and no thickness grids are made.
	 */
	public static void bin3DgetDepthFromSurfaceNEW(String binname,
			String dataformat, boolean TVDSS, boolean clipdepth,
			int nfillclean, float cleanmatch,String thickgridsdir ) {

		File f = new File(modelPath + "/" + binname);
		FileInputStream is = null;
		FileChannel channel = null;
		final float TINY=0.001f;
		try {
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			int n = buffer.getInt();
			Grid gtop = null;
			Grid gold = null;
			String[] gridnames = new String[n];
			for (int i = 0; i < n; i++) {
				String fileName = buffer.getString();
				if (i == 0) {
					gtop = new Grid();
					gtop.setFileName(fileName);
				}
				gridnames[i] = fileName;
				Color c = new Color(buffer.getInt());

			}
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			for (int i = 0; i < n; i++) {
				Grid g = new Grid();
					read(g, buffer);
					if (TVDSS)
						g.scale(-1.);
					g.setFileName(gridnames[i]);
					g.setDataFormat(dataformat);
					String ext="";
					if (dataformat.equals("SURFER"))
						ext=".grd";
					else if(dataformat.equals("ARC"))
						ext=".asc";
					else if(dataformat.equals("ZYCOR"))
						ext=".dat";
					else
						ext=".notknown";
					// The message shows the layer name before the directory and suffix are added.
					System.out
					.println("writing " + g.getFileName());
					if (TVDSS)
						g.setFileName(new File(f.getParent())
								.getAbsolutePath()
								+ "/"
								+ g.getFileNameNoExtension()
								+ "_TVDSS"
								+ ext);
					else
						g.setFileName(new File(f.getParent())
								.getAbsolutePath()
								+ "/"
								+ g.getFileNameNoExtension()
								+ "_TVD"
								+ ext);
					try {
						g.write();
					} catch (Exception e) {
							e.printStackTrace();
					}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// close channel
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// close file stream
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	/**
	 * Caps thickness cells with a limit grid found in thickgridsdir under the layered file's
	 * directory. The file used is the first whose name matches thickname as described below. It is
	 * read as an ARC grid, and each defined thickness is replaced where the limit is defined and
	 * smaller.
	 */
	static private void takemin(Grid gthick, String thickname, File f, String thickgridsdir) { 
		String dir=f.getParent()+"/"+thickgridsdir;
		// dirlist ends the program when the directory cannot be listed.
		String[] files=dirlist(dir);
		File fnew = null;
		int imatch=-1;
			// fnew is only reassigned until a match is found, so after the loop it names the
			// matching file whenever imatch is set.
			for (int i=0;i<files.length;i++){
				if (imatch==-1){
				String fname;
			 	fnew = new File(files[i]);
				fname=fnew.getName();
				// The matched part lies between the last underscore and the last dot, e.g.
				// lim_Abc.asc gives Abc, so a thickname containing abc_bot matches; a name without
				// an underscore uses everything before its last dot.
				String fmatch=fname.substring(fname.lastIndexOf("_")+1, fname.lastIndexOf("."));
				if (thickname.indexOf(fmatch.toLowerCase()+"_bot")>=0)
					imatch=i;
				}
			}
			if (imatch>=0){
				System.out.println(" correcting "+thickname+" with grid "+fnew.getName());
				Grid g;
				try {
					// A failure while reading or sampling the limit grid is printed, not thrown.
					g = new Grid(1.0f, 1.0f, 1.0f, "ARC", dir+"/"+ fnew.getName());
					for (int i=0;i<gthick.nx;i++) {						
						for (int j=0;j<gthick.ny;j++) {						
								float x=gthick.getx(i);
								float y=gthick.gety(j);
								if (gthick.defined(i, j)){
								float v0=gthick.values[i][j];
								// The limit grid is sampled at the thickness cell's coordinates,
								// so the two grids need not share a layout.
								float v1=g.getValueAtxy(x, y);
								if (g.defined(v1) && v1<v0)
									gthick.values[i][j]= v1;
								}
							}
						}
				
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (ProcessException e) {
						e.printStackTrace();
					}

		
			}
	}

	/**
	 * Returns the entry names from File.list, which gives null when the path is not a listable
	 * directory. In that case the message and the path are printed and the JVM exits with status
	 * 0, so the return after the exit is never reached.
	 */
	private static String[] dirlist(String directory) {
		String[] chld = null;
		File dir = new File(directory);
		chld = dir.list();
		if (chld == null) {
			System.out
					.println("BINIO Specified directory does not exist or is not a directory.");
			System.out.println(directory);
			System.exit(0);
			return chld;
		}
		return chld;
	}

	/**
	 * For each name in the definition file, reads modelPath/<name without extension>.bin and
	 * writes it in format to modelPath/<name>.asc; the .asc extension is used whatever the format
	 * is. Per-grid failures are printed and the loop goes on.
	 */
	public static void convertBin2orig(String gridsdefinition, String format,
			String modelPath) throws FileNotFoundException, IOException {

		File file = new File(modelPath + "/" + gridsdefinition);
		InputStream inputStream = new FileInputStream(file);
		AsciiStream ast = new AsciiStream(inputStream, 4098);
		ast.setSkipType(1);
		int ngrids = Math.round(ast.readFloat());
		// The second number, the depth flag, is read only to step past it to the names.
		int DEPTH = Math.round(ast.readFloat());
		for (int i = 0; i < ngrids; i++) {
			String gridname = ast.readString();
			try {
				// lastIndexOf strips only the last extension, e.g. top.v2.asc becomes top.v2.
				int index = gridname.lastIndexOf(".");
				if (index >= 0) {
					gridname = gridname.substring(0, index);
				}
				Grid g = Grid.readBinGrid(modelPath+"/"+gridname+".bin");
				g.setDataFormat(format);
 
				g.setFileName(modelPath + "/" + gridname + ".asc");
				g.write();

			} catch (ProcessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		inputStream.close();
	}
	
	/**
	 * Reads each grid named in the definition file from modelPath in the given format and writes
	 * it as modelPath/<name without extension>.bin; a ProcessException is printed and only that
	 * grid is skipped.
	 */
	public static void convert2Bin(String gridsdefinition, String format,
			String modelPath) throws FileNotFoundException, IOException {

		File file = new File(modelPath + "/" + gridsdefinition);
		InputStream inputStream = new FileInputStream(file);
		AsciiStream ast = new AsciiStream(inputStream, 4098);
		ast.setSkipType(1);
		int ngrids = Math.round(ast.readFloat());
		int DEPTH = Math.round(ast.readFloat());
		for (int i = 0; i < ngrids; i++) {
			String gridname = ast.readString();
			try {
				Grid g = new Grid(1.0f, 1.0f, 1.0f, format, modelPath + "/"
						+ gridname);
				// remove extension
				int index = gridname.lastIndexOf(".");
				if (index >= 0) {
					gridname = gridname.substring(0, index);
				}
				g.writeBinGrid(modelPath + "/" + gridname + ".bin");

			} catch (ProcessException e) {
				e.printStackTrace();
			}
		}
		inputStream.close();
	}
	
	/**
	 * Resamples each listed grid from its own coordinates onto a grid laid out in the coordinates
	 * returned by UTM2RD.convert2RD, and writes modelPath/<name>.binRD. The input names are opened
	 * as given, not joined to modelPath, while the outputs go under modelPath.
	 */
	public static void convertBin2RD(String gridsdefinition, String format,
			String modelPath) throws FileNotFoundException, IOException {

		File file = new File(modelPath + "/" + gridsdefinition);
		InputStream inputStream = new FileInputStream(file);
		AsciiStream ast = new AsciiStream(inputStream, 4098);
		ast.setSkipType(1);
		int ngrids = Math.round(ast.readFloat());
		int DEPTH = Math.round(ast.readFloat());
		//determine common extent
		float minx=1e30f;
		float maxx=-1e30f;
		float miny=1e30f;
		float maxy=-1e30f;
		// template is set up from the first grid and shared by all grids
		Grid gtemplate= new Grid();
		for (int i = 0; i < ngrids; i++) {
			String gridname = ast.readString();
			Grid g= Grid.readBinGrid(gridname);
			double xRD;
			double yRD;
			double xyRD[];
			if (i==0 ){
					// The four corners are converted one by one, and the minimum and maximum over
					// them give the target box.
					xyRD=UTM2RD.convert2RD(g.xlow, g.ylow);
					if (xyRD[0]<minx)minx=(float)xyRD[0];
					if (xyRD[0]>maxx)maxx=(float)xyRD[0];
					if (xyRD[1]<miny)miny=(float)xyRD[1];
					if (xyRD[1]>maxy)maxy=(float)xyRD[1];
					xyRD=UTM2RD.convert2RD(g.xhigh, g.ylow);
					if (xyRD[0]<minx)minx=(float)xyRD[0];
					if (xyRD[0]>maxx)maxx=(float)xyRD[0];
					if (xyRD[1]<miny)miny=(float)xyRD[1];
					if (xyRD[1]>maxy)maxy=(float)xyRD[1];		
					xyRD=UTM2RD.convert2RD(g.xhigh, g.yhigh);
					if (xyRD[0]<minx)minx=(float)xyRD[0];
					if (xyRD[0]>maxx)maxx=(float)xyRD[0];
					if (xyRD[1]<miny)miny=(float)xyRD[1];
					if (xyRD[1]>maxy)maxy=(float)xyRD[1];
					xyRD=UTM2RD.convert2RD(g.xlow, g.yhigh);
					if (xyRD[0]<minx)minx=(float)xyRD[0];
					if (xyRD[0]>maxx)maxx=(float)xyRD[0];
					if (xyRD[1]<miny)miny=(float)xyRD[1];
					if (xyRD[1]>maxy)maxy=(float)xyRD[1];
						gtemplate= new Grid();
					// The origin is one cell below and left of the converted minimum, and the
					// counts reach the maximum, e.g. minx 1000, maxx 2000 and dx 100 give origin
					// 900 and nx (int)(1100/100)+1 = 12.
					gtemplate.originx=minx-g.dx;
					gtemplate.originy=miny-g.dy;
					gtemplate.dx=g.dx;
					gtemplate.dy=g.dy;
					int nx=(int)(((maxx-gtemplate.originx)/g.dx))+1;
					int ny=(int)(((maxy-gtemplate.originy)/g.dy))+1;
					gtemplate.values=new float[nx][ny];
					gtemplate.nx=nx;
					gtemplate.ny=ny;
					gtemplate.unknown=g.unknown;
				// Template cells start undefined before any grid is sampled into a copy.
				for (int ii=0;ii<gtemplate.nx;ii++) {
					for (int jj=0;jj<gtemplate.ny;jj++) {
					gtemplate.values[ii][jj]=gtemplate.unknown;
					}
				}
			}
			int index = gridname.lastIndexOf(".");
			if (index >= 0) {
				gridname = gridname.substring(0, index);
			}
			Grid gnew=new Grid(gtemplate);
			for (int ii=0;ii<gnew.nx;ii++) {
				for (int jj=0;jj<gnew.ny;jj++) {
				xRD=gnew.getx(ii);
				yRD=gnew.gety(jj);
				// Each target cell centre is converted back with convert2UTM and sampled from the
				// source grid with getValueAtxy.
				double[] xyUTM = UTM2RD.convert2UTM(xRD, yRD);
				gnew.values[ii][jj]=g.getValueAtxy((float)xyUTM[0],(float)xyUTM[1]);
				}
			}
			gnew.writeBinGrid(modelPath + "/" + gridname + ".binRD");
		}
		inputStream.close();
	}	
			
	public static void convert2BinIrregular(String gridsdefinition,
			String format, String modelPath) throws FileNotFoundException,
			IOException {
		// Delegates with outputGrd and outputBin both true.
		convert2BinIrregular(gridsdefinition,
				format,  modelPath, true, true);
	}
			
			/**
			 * Puts grids of differing layouts onto the first grid's layout as per-grid .bin files
			 * and derives thickness grids between consecutive ones. After each later grid, the
			 * previous grid minus it is written as <name>_THICKINPUT, named after the lower grid.
			 * At the end, a mask of cells where a later grid falls below the first is written to
			 * gmask.grd.
			 */
			public static void convert2BinIrregular(String gridsdefinition,
			String format, String modelPath, boolean outputGrd, boolean outputBin) throws FileNotFoundException,
			IOException {

		File file = new File(modelPath + "/" + gridsdefinition);
		InputStream inputStream = new FileInputStream(file);
		AsciiStream ast = new AsciiStream(inputStream, 4098);
		ast.setSkipType(1);
		int ngrids = Math.round(ast.readFloat());
		int DEPTH = Math.round(ast.readFloat());
		Grid guide = null;
		Grid gmask = null;
		Grid gout = null;
		Grid gprev = null;
		float val = 0;
		for (int i = 0; i < ngrids; i++) {
			String gridname = ast.readString();
			// format is overridden from the extension and carries over to later names whose
			// extension is not recognised.
			System.out.println("grid input "+gridname);
			if (gridname.endsWith("asc") || gridname.endsWith("ASC"))
				format = "ARC";
			if (gridname.endsWith("dat") || gridname.endsWith("DAT"))
				format = "ZYCOR";
			if (gridname.endsWith("grd") || gridname.endsWith("GRD"))
				format = "SURFER";
			try {
				Grid g;
				// A depth flag of -1 flips the sign of every input grid, and the flipped copy is
				// first written as modelPath/INPUT<name>.
				if (DEPTH == -1) {
					g = new Grid(1.0f, 1.0f, 1.0f, format, modelPath + "/"
							+ gridname);
					g.scale(-1.0);
					g.setFileName(modelPath + "/INPUT" + gridname);
					try {
						g.write();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					g = new Grid(1.0f, 1.0f, 1.0f, format, modelPath + "/"
							+ gridname);
				}
				// remove extension
				int index = gridname.lastIndexOf(".");
				if (index >= 0) {
					gridname = gridname.substring(0, index);
				}

				// The first grid, the guide, keeps its own layout after fillHoles with nfillfirst.
				// gmask starts as a copy of it with every cell undefined.
				if (i == 0) {
					guide = g;
					guide.fillHoles(nfillfirst, 0);					
					gmask = new Grid(guide);
					for (int ii = 0; ii < gmask.nx; ii++) {
						for (int jj = 0; jj < gmask.ny; jj++) {
							gmask.values[ii][jj] = gmask.unknown;
						}
					}
					g.writeBinGrid(modelPath + "/" + gridname + ".bin");
				} else {
					// Later grids get fillHoles with nfillother and are then sampled at every
					// guide cell; a cell stays undefined where the sample is undefined.
					g.fillHoles(nfillother, 0);
					gout = new Grid(guide);
					System.out.println(" processing resampling of nx "+gout.nx +" - ny  "+gout.ny);
					for (int ii = 0; ii < gout.nx; ii++) {
						if (ii % 10==0)
						System.out.print(" .. "+ii + "..");
						for (int jj = 0; jj < gout.ny; jj++) {
							val = g.getValueAtxy(gout.getx(ii), gout.gety(jj));
							gout.values[ii][jj] = gout.unknown;
							if (g.defined(val)) {
								gout.values[ii][jj] = val;
								// gmask becomes 1 where a defined sample lies below the guide's
								// defined value, e.g. guide -100 and sample -120; all other cells
								// stay undefined.
								if (guide.defined(ii, jj))
									if (val < guide.values[ii][jj])
										gmask.values[ii][jj] = 1.0f;

							}
						}
					}
					System.out.println();
					gout.writeBinGrid(modelPath + "/" + gridname + ".bin");
					if (outputGrd) {
						gout.setFileName(modelPath + "/" + gridname+".grd");
						gout.setDataFormat("SURFER");
						try {
							gout.write();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			} catch (ProcessException e) {
				e.printStackTrace();
				inputStream.close();
				throw new IOException(e);
			}
			// take away from upper grid
			final float TINY=0.001f;
			// The thickness is the previous grid minus this one where both are defined, e.g. -100
			// minus -350 gives 250. A difference under 0.001 makes the cell undefined, and cells
			// where either grid is undefined keep the previous grid's value.
			if (i > 0){
				for (int ii = 0; ii < gout.nx; ii++) {
 					for (int jj = 0; jj < gout.ny; jj++) {
						if (gprev.defined(ii, jj) && gout.defined(ii, jj))
								if (Math.abs(gprev.values[ii][jj]
										- gout.values[ii][jj])>=TINY)
							gprev.values[ii][jj] -= gout.values[ii][jj];
						else
							gprev.values[ii][jj]= gprev.unknown;
					}
				}
				// prepare output with indicator for extra grid output
				if (outputBin)
					gprev.writeBinGrid(modelPath + "/" + gridname
						+ "_THICKINPUT.bin");
				if (outputGrd) {
				gprev.setFileName(modelPath + "/" +  gridname
						+ "_THICKINPUT.grd");
				gprev.setDataFormat("SURFER");
				try {
					gprev.write();
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				// The .asc copy is written whatever the output flags are.
				gprev.setDataFormat("ARC");
				gprev.setFileName(modelPath + "/" + gridname
						+ "_THICKINPUT.asc");
				try {
					gprev.write();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// save previous grid
			if (i == 0)
				gprev = new Grid(guide);
			else
				gprev = new Grid(gout);

		}// loop grids
		inputStream.close();

		// gmask is written last, as SURFER, after every grid has marked it.
		gmask.setFileName(modelPath + "/" + "gmask.grd");
		gmask.setDataFormat("SURFER");
		try {
			gmask.write();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * extendbingrids - fill holes in all bin grids except the first
	 * 
	 * @param gridsdefinition
	 * @param modelPath
	 */
	private static void extendbingrids_notseabed(String gridsdefinition,
			String modelPath) {

		// Names from the definition are used as they stand, extension included, and each file is
		// rewritten in place under the same name.
		File file = new File(modelPath + "/" + gridsdefinition);
		try {
			InputStream inputStream;
			inputStream = new FileInputStream(file);
		

			AsciiStream ast = new AsciiStream(inputStream, 4098);
			ast.setSkipType(1);
			int ngrids = Math.round(ast.readFloat());
			int DEPTH = Math.round(ast.readFloat());
 
			for (int i = 0; i < ngrids; i++) {
				String gridname = ast.readString();
				System.out.println("processing grid "+gridname);

				Grid g=Grid.readBinGrid( modelPath + "/" + gridname);
				if (i>0){
					g.fillHoles(100, 0);
					 
				}
				
				g.writeBinGrid(modelPath + "/" + gridname);
			 
			} // loop grids

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

 
	}

	/**
	 * read the custom layers from a 3D bin file.
	 * 
	 * @param f
	 * @return the layers, or null when reading fails
	 */
	public static ColoredObject[] readCustomlayers(File f) {

		FileInputStream is = null;
		FileChannel channel = null;
		try {
			is = new FileInputStream(f);

			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			// Header names become empty Grid objects whose blocks read fills in the same order;
			// the rectangle is read only to reach the first block.
			int n = buffer.getInt();
			ColoredObject[] grids = new ColoredObject[n];
			for (int i = 0; i < grids.length; i++) {
				Grid g = new Grid();
				g.setFileName(buffer.getString());
				Color c = new Color(buffer.getInt());
				grids[i] = new ColoredObject(g, c);
			}
			float xmin = buffer.getFloat();
			float ymin = buffer.getFloat();
			float xmax = buffer.getFloat();
			float ymax = buffer.getFloat();
			for (int i = 0; i < grids.length; i++) {
				read((Grid) grids[i].object, buffer);
			}
			return grids;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// close channel
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// close file stream
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an IOException, which has already been printed.
		return null;
	}

	/**
	 * read complete 3D model, write each grid in the given format together
	 * with mid-depth and thickness grids of each layer
	 * 
	 * @param binname
	 * @param dataformat
	 * @param thickness
	 */
	public static void bin3D2grids(String binname, String dataformat,
			boolean thickness) {

		// binname is used as a path as given, not joined to modelPath; outputs go to its parent
		// directory.
		File f = new File(binname);
		FileInputStream is = null;
		FileChannel channel = null;
		try {
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			int n = buffer.getInt();
			ColoredObject[] grids = new ColoredObject[n];
			for (int i = 0; i < grids.length; i++) {
				Grid g = new Grid();
				g.setFileName(buffer.getString());
				Color c = new Color(buffer.getInt());
				grids[i] = new ColoredObject(g, c);
			}
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			Grid gold = null;
			Grid gsurface = null;
			Grid gmdepth = null;
			Grid gthickness = null;
			Grid goldthickness = null;
			for (int i = 0; i < grids.length; i++) {
				Grid g = new Grid();
				BinIO.read(g, buffer);
				// The first layer is kept as the reference surface for all mid-depth grids.
				if (i == 0)
					gsurface = g;
				String ext;
				if (dataformat.equals("SURFER"))
					ext=".grd";
				else if(dataformat.equals("ARC"))
					ext=".asc";
				else if(dataformat.equals("ZYCOR"))
					ext=".dat";
				else
					ext=".notknown";
				String filename = ((Grid) grids[i].object).getFileName();
				// remove extension if possible
				int iend = filename.indexOf(".");
				if (iend > 0) { 
					filename = filename.substring(0, iend);
				}
				g.setFileName(new File(f.getParent()).getAbsolutePath() + "/"
						+ filename + ext);
				g.setDataFormat(dataformat);
				try {
					g.write();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// For each layer after the first, gmdepth and gthickness start as copies of the
				// previous layer, so cells undefined in the current layer keep the previous
				// layer's values.
				if (i > 0) {
					gthickness = new Grid(gold);
					gmdepth = new Grid(gold);
					for (int ii = 0; ii < g.nx; ii++) {
						for (int jj = 0; jj < g.ny; jj++) {
							if (g.defined(ii, jj)) {
								if (gold.defined(ii, jj)) {
									// Mid-depth is the surface minus the mean of the two layers,
									// e.g. surface 0, previous -100 and current -300 give 200, and
									// the thickness, previous minus current, is 200 as well. Where
									// only the current layer is defined, mid-depth is the surface
									// minus the current value.
									gmdepth.values[ii][jj] = gsurface.values[ii][jj]
											- 0.5f * (gold.values[ii][jj] + g.values[ii][jj]);
									float g1 = gold.values[ii][jj];
									float g2 = g.values[ii][jj];
									float d = (g1 - g2);
									gthickness.values[ii][jj] = d;
								} else
									gmdepth.values[ii][jj] = gsurface.values[ii][jj]
											- g.values[ii][jj];
							}
						} // y
					} // x
					// mask cells where the layer above is thinner than 3
					Grid reducedthickness = new Grid(gthickness);
					// From the third layer on, goldthickness holds the thickness computed for the
					// pair of layers above.
					if (i>1){
												for (int ii = 0; ii < g.nx; ii++) {
													for (int jj = 0; jj < g.ny; jj++) {
														if (reducedthickness.defined(ii, jj))
															if (goldthickness.values[ii][jj]<3.)
																reducedthickness.values[ii][jj]=reducedthickness.unknown;
														}
													}
													
						}
					String fname = filename + "_MDEPTH";
					gmdepth.setFileName(new File(f.getParent()).getAbsolutePath()
							+ "/" + fname + ext);
					gmdepth.setDataFormat(dataformat);
					fname = filename + "_MTHICK";
					gthickness.setFileName(new File(f.getParent()).getAbsolutePath()
							+ "/" + fname + ext);
					gthickness.setDataFormat(dataformat);
					fname = filename + "_MTHICKREDUCED";
					reducedthickness.setFileName(new File(f.getParent()).getAbsolutePath()
							+ "/" + fname + ext);
					reducedthickness.setDataFormat(dataformat);
					// The mid-depth grid is always written, and the thickness and reduced
					// thickness grids only when thickness is true.
					try {
						gmdepth.write();
						if (thickness) {
							gthickness.write();
							reducedthickness.write();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// set previous grid
				gold = g;
				// goldthickness keeps this pair's thickness for the reduced-thickness test of the
				// next layer.
				goldthickness = gthickness;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// close channel
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// close file stream
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * read complete 3D model, write the depth of each grid and the thickness
	 * between consecutive grids
	 * 
	 * @param binname
	 * @param dataformat
	 * @param TVDSS
	 * @param clipdepth
	 * @param nfillclean
	 * @param cleanmatch
	 */
	public static void bin3DgetDepthFromSurface(String binname,
			String dataformat, boolean TVDSS, boolean clipdepth,
			int nfillclean, float cleanmatch) {

		// Same export as the variant taking thickgridsdir, except that every thickness is previous
		// minus current, with no THICKINPUT case and no takemin step.
		File f = new File(modelPath + "/" + binname);
		FileInputStream is = null;
		FileChannel channel = null;
		final float TINY=0.001f;
		try {
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			int n = buffer.getInt();
			Grid gtop = null;
			Grid gold = null;
			String[] gridnames = new String[n];
			for (int i = 0; i < n; i++) {
				String fileName = buffer.getString();
				if (i == 0) {
					gtop = new Grid();
					gtop.setFileName(fileName);
				}
				gridnames[i] = fileName;
				Color c = new Color(buffer.getInt());
	
			}
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			for (int i = 0; i < n; i++) {
				if (i == 0) {
					read(gtop, buffer);
					String ext;
					if (dataformat.equals("SURFER"))
						ext=".grd";
					else if(dataformat.equals("ARC"))
						ext=".asc";
					else if(dataformat.equals("ZYCOR"))
						ext=".dat";
					else
						ext=".notknown";
					gtop.setFileName(new File(f.getParent()).getAbsolutePath()
							+ "/" + gtop.getFileNameNoExtension() + "_TOP" + ext);
					gtop.setDataFormat(dataformat);
					System.out.println("writing " + gtop.getFileName());
					try {
						gtop.write();
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					gold = new Grid(gtop);
				} else {
					Grid g = new Grid();
					BinIO.read(g, buffer);
					g.setFileName(gridnames[i]);
	
					Grid gthick = new Grid(g);
					for (int ii = 0; ii < g.nx; ii++) {
						for (int jj = 0; jj < g.ny; jj++) {
							if (g.defined(ii, jj) && gtop.defined(ii, jj)
									&& gold.defined(ii, jj)) {
								gthick.values[ii][jj] = -(g.values[ii][jj] - gold.values[ii][jj]);
								// clip cells where the thickness vanishes
								if (clipdepth && !(Math.abs(gthick.values[ii][jj]) > TINY)) {
									gold.values[ii][jj] = gold.unknown;
									gthick.values[ii][jj]= gold.unknown;
								} else if (TVDSS) // positive deep
									gold.values[ii][jj] = -gold.values[ii][jj];
								else
									// positive positive difference, negative
									// above
									gold.values[ii][jj] = -(gold.values[ii][jj] - gtop.values[ii][jj]);
							}
						}
					}
					String ext="";
					if (dataformat.equals("SURFER"))
						ext=".grd";
					else if(dataformat.equals("ARC"))
						ext=".asc";
					else if(dataformat.equals("ZYCOR"))
						ext=".dat";
					else
						ext=".notknown";
					gold.setFileName(gridnames[i-1]);
					System.out.println("grid "+gridnames[i-1]+" grid number "+i);
					System.out
							.println("writing " + gold.getFileName());
					if (TVDSS)
						gold.setFileName(new File(f.getParent())
								.getAbsolutePath()
								+ "/"
								+ gold.getFileNameNoExtension()
								+ "_TVDSS"
								+ ext);
					else
						gold.setFileName(new File(f.getParent())
								.getAbsolutePath()
								+ "/"
								+ gold.getFileNameNoExtension()
								+ "_TVD"
								+ ext);
		
					gold.setDataFormat(dataformat);
					gthick.setDataFormat(dataformat);
					gthick.setFileName(new File(f.getParent())
					.getAbsolutePath()
					+ "/"
					+ gthick.getFileNameNoExtension()
					+ "_THICK3DBIN" +ext);
					try {
						gold.write();
						if (nfillclean > 0) {
							gthick.fillParticularValues(cleanmatch, nfillclean);
	
						}
						gthick.write();
	
					} catch (Exception e) {
						e.printStackTrace();
					}
					// set previous grid
					gold = new Grid(g);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// close channel
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// close file stream
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}


	/**
	 * Exports the two layers named topgrid and basegrid from a layered file under the static
	 * modelPath, in the given format, next to that file, with the extension added to the full
	 * stored name. The buffer is read in sequence, so every other layer block is still read to get
	 * past it. A name that is not found leaves its grid null and nothing is written for it.
	 */
	public static void bin3DgetThickness(String binname, String dataformat,
			String topgrid, String basegrid, String thick) {

		File f = new File(modelPath + "/" + binname);
		FileInputStream is = null;
		FileChannel channel = null;
		try {
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			int n = buffer.getInt();
			Grid gtop = null;
			Grid gbase = null;
			int itop = -1;
			int ibase = -1;

			for (int i = 0; i < n; i++) {
				String fileName = buffer.getString();
				if (fileName.equals(topgrid)) {
					gtop = new Grid();
					gtop.setFileName(fileName);
					itop = i;
				}
				if (fileName.equals(basegrid)) {
					gbase = new Grid();
					gbase.setFileName(fileName);
					ibase = i;
				}
				Color c = new Color(buffer.getInt());

			}
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			buffer.getFloat();
			for (int i = 0; i < n; i++) {
				// When one name matches both topgrid and basegrid, only this top branch runs for
				// that layer.
				if (itop == i) {
					read(gtop, buffer);
					String ext;
					if (dataformat.equals("SURFER"))
						ext=".grd";
					else if(dataformat.equals("ARC"))
						ext=".asc";
					else if(dataformat.equals("ZYCOR"))
						ext=".dat";
					else
						ext=".notknown";
					gtop.setFileName(new File(f.getParent()).getAbsolutePath()
							+ "/" + gtop.getFileName() + ext);
					gtop.setDataFormat(dataformat);
					try {
						gtop.write();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (ibase == i) {
					read(gbase, buffer);
					String ext;
					if (dataformat.equals("SURFER"))
						ext=".grd";
					else if(dataformat.equals("ARC"))
						ext=".asc";
					else if(dataformat.equals("ZYCOR"))
						ext=".dat";
					else
						ext=".notknown";
					gbase.setFileName(new File(f.getParent()).getAbsolutePath()
							+ "/" + gbase.getFileName() + ext);
					gbase.setDataFormat(dataformat);
					try {
						gbase.write();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Grid g = new Grid();
					BinIO.read(g, buffer);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// close channel
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// close file stream
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * read-in the custom layers from all files under dir;
	 * the directory name gives the resolution
	 * 
	 * @param dir
	 * @param mr
	 * @return the layers filled within the target rectangle
	 */
	public static ColoredObject[] readCustomlayers(File dir, MapRect mr) {

		// Three passes over the non-directory files in dir. The first reads headers to find which
		// files overlap mr and the union of all file rectangles. The second reads the first file's
		// layer list. The third reads the layer blocks of the overlapping files into one target
		// grid per layer.
		FileInputStream is = null;
		FileChannel channel = null;
		if (!dir.isDirectory()) {
			System.out.println("cannot read, no directory");
			return null;
		}
		File[] files = null;
		boolean[] okfile = null;
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) { 
				return (!file.isDirectory());
			}
		};
		files = dir.listFiles(fileFilter);
		okfile = new boolean[files.length];
		float gxmin = 1.e30f;
		float gymin = 1.e30f;
		float gxmax = -1.e30f;
		float gymax = -1.e30f;
		for (int ifile = 0; ifile < files.length; ifile++) {
			try {
				is = new FileInputStream(files[ifile]);
				channel = is.getChannel();
				int filesize = (int) channel.size();
				ByteBufferHelper buffer = new ByteBufferHelper(channel);
				buffer.clearread();
				int n = buffer.getInt();
				ColoredObject[] grids = new ColoredObject[n];
				for (int i = 0; i < grids.length; i++) {
					Grid g = new Grid();
					g.setFileName(buffer.getString());
					Color c = new Color(buffer.getInt());
					grids[i] = new ColoredObject(g, c);
				}
				float xmin = buffer.getFloat();
				float ymin = buffer.getFloat();
				float xmax = buffer.getFloat();
				float ymax = buffer.getFloat();
				// A file is used when its rectangle overlaps mr, touching edges included, e.g. mr
				// from 0 to 100 and a file from 100 to 200 overlap. The union extent below takes
				// every readable file, overlapping or not.
				if (mr.getXymin().x > xmax || mr.getXymin().y > ymax
						|| mr.getXymax().x < xmin || mr.getXymax().y < ymin)
					okfile[ifile] = false;
				else
					okfile[ifile] = true;
				if (xmin < gxmin)
					gxmin = xmin;
				if (ymin < gymin)
					gymin = ymin;
				if (xmax > gxmax)
					gxmax = xmax;
				if (ymax > gymax)
					gymax = ymax;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				// close channel
				if (channel != null) {
					try {
						channel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// close file stream
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		MapRect mrtarget = new MapRect(gxmin, gymin, gxmax, gymax);
		// The directory name must parse as a float, e.g. 250; otherwise NumberFormatException ends
		// the call.
		float res=Float.parseFloat(dir.getName());
		
		// The layout of every target grid comes from mrtarget after shrink2target with mr and res,
		// through getDefaultGrid(res).
		mrtarget.shrink2target(mr, res);
		ColoredObject[] grids=null;
		try {
			is = new FileInputStream(files[0]);
			channel = is.getChannel();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			int n = buffer.getInt();
			grids = new ColoredObject[n];
			// Layer names and colours come from the first listed file, whether it overlaps or not,
			// so all files are expected to hold the same layers in the same order.
			for (int i = 0; i < grids.length; i++) {
				Grid g = mrtarget.getDefaultGrid(res);
				g.setFileName(buffer.getString());
				Color c = new Color(buffer.getInt());
				grids[i] = new ColoredObject(g, c);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {

			// close channel
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// close file stream
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		for (int ifile = 0; ifile < files.length; ifile++) {
			if (okfile[ifile]) {
				try {
					is = new FileInputStream(files[ifile]);
					channel = is.getChannel();
					ByteBufferHelper buffer = new ByteBufferHelper(channel);
					buffer.clearread();
					int n = buffer.getInt();
					// The header is skipped using the first file's layer count rather than this
					// file's n, so the counts must agree.
					for (int i1 = 0; i1 < grids.length; i1++) {
						buffer.getString();
						 buffer.getInt();
 					}
					float xmin = buffer.getFloat();
					float ymin = buffer.getFloat();
					float xmax = buffer.getFloat();
					float ymax = buffer.getFloat();
					// readFill places each block into the matching target grid at its offset, and
					// later files overwrite earlier ones where both are defined.
					for (int i1 = 0; i1 < grids.length; i1++) {
						readFill((Grid) grids[i1].object, buffer);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// close channel
					if (channel != null) {
						try {
							channel.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// close file stream
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		for (int i=0;i<grids.length;i++){
			//set corner positions correctly
			((Grid)grids[i].object).determine_low_high();
		}
		return grids;
	}

	/**
	 * Reads one layer block and copies its defined values into grid, shifted by the offset between
	 * the two origins measured in the block's spacing, which must equal grid's for the cells to
	 * line up. Undefined values and cells falling outside grid are skipped, so values already in
	 * grid stay where the block has none.
	 */
	public static void readFill(Grid grid, ByteBufferHelper buffer)
			throws IOException {
		// read header
		int nx = buffer.getInt();
		int ny = buffer.getInt();
		float originx = buffer.getFloat();
		float originy = buffer.getFloat();
		float dx = buffer.getFloat();
		float dy = buffer.getFloat();
		// E.g. block origin 1500, grid origin 1000 and dx 250 give ioffset 2, so block column 0
		// goes to grid column 2.
		int ioffset=Math.round((originx-grid.originx)/dx);
		int joffset=Math.round((originy-grid.originy)/dy);
		float unknown = buffer.getFloat();
		// read values
		float valf = 0f;
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				valf = buffer.getFloat();
				// A value counts as undefined when it lies within a relative 1e-5 of the block's
				// marker, e.g. -999998.9 matches a marker of -999999.
				double valtest=Math.abs(valf/unknown-1.f);
				if (valtest>1e-5){
					if (i+ioffset<0|| i+ioffset>=grid.nx || j+joffset<0|| j+joffset>=grid.ny){
						// values outside the target grid are skipped
					}else
					grid.values[i + ioffset][j + joffset] = valf;
				}

			}
		}
	}

	/**
	 * read one file from buffer
	 * 
	 * @param grid
	 * @param buffer
	 * @throws IOException
	 */
	public static void read(Grid grid, ByteBufferHelper buffer)
			throws IOException {
		// read header
		grid.nx = buffer.getInt();
		grid.ny = buffer.getInt();
		grid.originx = buffer.getFloat();
		grid.originy = buffer.getFloat();
		grid.dx = buffer.getFloat();
		grid.dy = buffer.getFloat();
		grid.unknown = buffer.getFloat();
		// read values
		float[][] values = new float[grid.nx][grid.ny];
		for (int i = 0; i < grid.nx; i++) {
			for (int j = 0; j < grid.ny; j++) {
				values[i][j] = buffer.getFloat();
			}
		}
		grid.values = values;
		grid.determine_low_high();
	}

	/**
	 * Reads a single layer block, without the layered-file header, from
	 * sourceDir/<fileName>.gridbin, and the grid keeps fileName without that extension. Returns
	 * null, after printing the error, when the file cannot be read.
	 */
	public static Grid readGrid(File sourceDir, String fileName) {

		FileInputStream is = null;
		FileChannel channel = null;
		try {
			File f = new File(sourceDir, fileName + ".gridbin");

			is = new FileInputStream(f);
			channel = is.getChannel();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			Grid grid = new Grid();
			grid.setFileName(fileName);
			read(grid, buffer);

			return grid;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// close channel
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// close file stream
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Base directory for the methods that take no path argument and for the default entry points
	 * below; merge3Dbin overwrites it with its own argument.
	 */
	public static String modelPath = "d:\\3dmodelfiles";
	final static int PREPARECONVERTGRIDS = 1;
	final static int CREATE3DBIN = 2;
	final static int CREATE3DBINCUSTOM = 3;
	final static int EXPORTTVDSS = 4;

	/**
	 * Converts the grids listed in inputconvert.txt under modelPath from ARC form to .bin files,
	 * printing any error.
	 */
	public static void convert() {
		String gridnames = "inputconvert.txt";

		try {
			BinIO.convert2Bin(gridnames, "ARC", modelPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs convert2BinIrregular on inputconvert.txt under modelPath in ARC form, with both output
	 * flags true.
	 */
	public static void convertIrregular() {
		String gridnames = "inputconvert.txt";

		try {
			BinIO.convert2BinIrregular(gridnames, "ARC", modelPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void convertIrregular(String gridnames) {
		convertIrregular(  gridnames, true, true);
	}
			/**
			 * The definition name is resolved under modelPath, and format ARC applies only to
			 * names whose extension convert2BinIrregular does not recognise.
			 */
			public static void convertIrregular(String gridnames , boolean outputGrd, boolean outputBin) {
 
		try {
			BinIO.convert2BinIrregular(gridnames, "ARC", modelPath, outputGrd, outputBin);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses one fixed rectangle when RD is true and another otherwise; writeCustomlayers then fits
	 * it to the first grid. Any exception is printed, and the boolean result is dropped.
	 */
	public static void create3DBIN(String modelname, String gridnames, float res) {
		try {
			if (RD)
				create3DBIN(modelname, gridnames, modelPath, 0f, 300000f,
						300000f, 650000f, res);
			else
				create3DBIN(modelname, gridnames, modelPath, 521000f, 783500f,
						5626000f, 5948500f, res);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wrapper that uses the static modelPath and prints any exception instead of throwing it.
	 */
	public static void create3DBIN(String modelname, String gridnames,
			float xmin, float xmax, float ymin, float ymax, float res) {
		try {
			create3DBIN(modelname, gridnames, modelPath, xmin, xmax, ymin, ymax,
					res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Same as the wrapper above, with res placed before the definition name.
	 */
	public static void create3DBIN(String modelname, float res, String inputname, float xmin, float xmax, float ymin, float ymax) {
		String gridnames = inputname;
		try {
			create3DBIN(modelname, gridnames, modelPath, xmin,
							xmax, ymin, ymax, res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same RD-dependent rectangles as create3DBIN(modelname, gridnames, res), with the
	 * arguments in a different order.
	 */
	public static void create3DBIN(String modelname, float res, String inputname) {
		String gridnames = inputname;
		try {
			if (RD)
				create3DBIN(modelname, gridnames, modelPath, 0f, 300000f,
						300000f, 650000f, res);
			else
				create3DBIN(modelname, gridnames, modelPath, 521000f, 783500f,
						5626000f, 5948500f, res);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses which fixed rectangle the create3DBIN wrappers without coordinates use.
	 */
	public static boolean RD = true;

	public static void main(String[] args) {
	}
}
