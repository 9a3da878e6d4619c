/*
 * Exports a voxet grid of float properties to several formats: a GOCAD-style header plus one raw
 * binary file per property, CSV tables of cell coordinates and values, a NetCDF-3 file, a VTK cell
 * list of eight corner points per cell, and run-length-encoded ECLIPSE text. Property values are
 * indexed [k][j][i] (layer, row, column) throughout. Most exporters loop over voxet.propertyList
 * and call setActiveProperty before getValues or getPropName, so the active property is shared
 * state that each method leaves on the last property it visited. write calls writeHeaderData first
 * and then writeValues once per property. saveVTK builds geometry and value lists through
 * collectNodesofCells and then passes them to VTKwriter.
 */
package tno.geoenergy.data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.CsvWriter;
import tno.geoenergy.util.ProcessException;

import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Holds only static exporters; no instance state exists, so the constructor does nothing.
 */
public class VoxetWriter {

	public VoxetWriter() {

	}

	/**
	 * writes the intial header file of a voxet. A voxet
	 * is saved as <filename>.vo,<filename>_<propname>@@
	 * 
	 * @param voxet
	 * @throws ProcessException
	 * @throws IOException
	 */

	public static void writeHeaderData(Voxet voxet) throws ProcessException, IOException {

		PrintStream pos = null;
		try {

			// The header goes to fileName plus ".vo"; the display settings that follow are fixed
			// text and do not depend on the data.
			pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(voxet.fileName + ".vo")));
			pos.println("GOCAD Voxet 1");
			pos.println("HEADER {");
			pos.println(" name:density2");
			pos.println("*painted:on");
			pos.println("\t         *painted*variable:density");
			pos.println(" *regions*painted_grid:density");
			pos.println("last_selected_folder:Property Sections");
			pos.println("*psections*solid:true");
			pos.println("*density*psections:1 1 1 1 1 1 1 1 1 0");
			pos.println("*psections*grid:false");
			pos.println("properties_movie:off");
			pos.println("movie:on");
			pos.println("*movie_property:density");
			pos.println("*low_clip:0");
			pos.println("*colormap*low_clip_transparent:false");
			pos.println("*colormap*high_clip_transparent:false");
			pos.println("*high_clip:1500");
			pos.println("ascii:off");
			pos.println("}");
			pos.println("GOCAD_ORIGINAL_COORDINATE_SYSTEM");
			pos.println("NAME Default");
			pos.println("AXIS_NAME \"X\" \"Y\" \"Z\"");
			pos.println("AXIS_UNIT \"m\" \"m\" \"ms\"");
			pos.println("ZPOSITIVE Depth");
			pos.println("END_ORIGINAL_COORDINATE_SYSTEM");
			// The origin and the cell steps dx, dy, dz are written as three axis vectors aligned
			// with x, y and z, and AXIS_N gives the cell counts.
			pos.println("AXIS_O " + voxet.getOriginx() + " " + voxet.getOriginy() + " " + voxet.getOriginz());
			pos.println("AXIS_U " + voxet.getDx() + " 0  0");
			pos.println("AXIS_V  0 " + voxet.getDy() + " 0");
			pos.println("AXIS_W  0 0 " + voxet.getDz());
			pos.println("AXIS_MIN 0 0 0");
			pos.println("AXIS_MAX 1 1 1");
			pos.println("AXIS_N " + voxet.getNx() + " " + voxet.getNy() + " " + voxet.getNz());
			pos.println("AXIS_NAME \"axis-1\" \"axis-2\" \"axis-3\"");
			pos.println("AXIS_UNIT \" number\" \" number\" \" number\"");
			pos.println("AXIS_TYPE even even even");
			int i = 0;
			// Properties are numbered from 1 in propertyList iteration order. write iterates the
			// same collection, so each PROP_FILE entry names a file that write creates.
			for (VoxetProperty vp : voxet.propertyList.values()) {
				voxet.setActiveProperty(vp.propname);
				pos.println("PROPERTY " + (i + 1) + " \"" + voxet.getPropName() + "\"");
				pos.println("PROPERTY_CLASS " + (i + 1) + "  \"" + voxet.getPropName() + "\"");
				pos.println("PROPERTY_CLASS_HEADER " + (i + 1) + "  \"" + voxet.getPropName() + "\" {");

				pos.println(" *pclip:99");
				pos.println("last_selected_folder:Property");
				pos.println("*colormap*low_clip_transparent:true");
				pos.println("*colormap*high_clip_transparent:true");
				pos.println("*scale_function:linear");
				pos.println("*low_clip:200");
				pos.println("*high_clip:4386.596");
				pos.println("}");

				pos.println("PROP_ORIGINAL_UNIT " + (i + 1) + "  none");
				pos.println("PROP_UNIT " + (i + 1) + "  none");
				pos.println("PROP_NO_DATA_VALUE " + (i + 1) + " " + voxet.getUnknown());
				// The sample statistics are fixed numbers and are not computed from the property
				// values.
				pos.println("PROP_SAMPLE_STATS " + (i + 1) + " 75000 1367.9 108839 50 1500");
				pos.println("PROP_ESIZE " + (i + 1) + " 4");
				pos.println("PROP_ETYPE " + (i + 1) + "  IEEE");
				pos.println("PROP_FORMAT " + (i + 1) + " RAW");
				pos.println("PROP_OFFSET " + (i + 1) + " 0");
				// Only the base name is used, so PROP_FILE points to a data file in the same
				// directory as the header, which is where write creates it from the full fileName.
				String fname = new File(voxet.fileName).getName();
				pos.println("PROP_FILE " + (i + 1) + " " + fname + "_" + voxet.getPropName() + "@@");

				i++;
			}

			pos.println("END");

			// PrintStream does not throw on write errors, so checkError is read before close and
			// turned into an IOException.
			boolean failed = pos.checkError();
			pos.close();
			if (failed)
				throw new IOException("Error writing " + voxet.fileName + ".vo");
		} catch (Exception e) {
			// Any exception is logged and rethrown unchanged, so the caller still sees the
			// IOException or ProcessException.
			System.err.println("Exception\n  " + e);
			throw e;
		}

	}

	/**
	 * Puts every value of the active property into the buffer with x fastest, then y, then z. For
	 * nx=2, ny=2, nz=1 the order is [0][0][0], [0][0][1], [0][1][0], [0][1][1].
	 */
	private static void writeValues(Voxet voxet, ByteBufferHelper buffer) throws IOException {

		if (RosimData.consoleOutput) {
			System.out.println(" Nx " + voxet.getNx());
			System.out.println(" Ny " + voxet.getNy());
			System.out.println(" Nz " + voxet.getNz());
		}
		// getValues from Voxet
		float[][][] values = voxet.getValues();

		for (int i = 0; i < voxet.getNz(); i++) {
			for (int j = 0; j < voxet.getNy(); j++) {
				for (int k = 0; k < voxet.getNx(); k++) {
					buffer.putFloat(values[i][j][k]);
				}
			}
		}
	}

	/**
	 * Voxet write main
	 * 
	 * @param voxet
	 */
	public static void write(Voxet voxet) {

		FileOutputStream is = null;
		FileChannel channel = null;

		// With an empty property list the header would have no PROPERTY blocks and no data file
		// would be made, so addPropertyToList is called first in that case.
		if (voxet.getPropertyList().size() == 0)
			voxet.addPropertyToList();
		else if (RosimData.consoleOutput)
			System.out.println("voxet.getPropertyList().size()" + voxet.getPropertyList().size());

		try {

			if (RosimData.consoleOutput)
				System.out.println(" writing voxet " + voxet.fileName + "_" + voxet.getPropName() + ".vo");

			// The header is written before any data file and reads the same property list.
			VoxetWriter.writeHeaderData(voxet);

			for (VoxetProperty vp : voxet.propertyList.values()) {

				// The previous property's channel and stream are closed before the next file is
				// opened, so at most one data file is open at a time; the finally block closes the
				// last one.
				if (channel != null)
					channel.close();
				if (is != null)
					is.close();

				voxet.setActiveProperty(vp.propname);
				if (RosimData.consoleOutput)
					System.out.println(" writing " + voxet.fileName + "_" + voxet.getPropName() + "@@");

				// The file name fileName_propname@@ matches the PROP_FILE entry in the header.
				File f = new File(voxet.fileName + "_" + voxet.getPropName() + "@@");
				is = new FileOutputStream(f);
				channel = is.getChannel();
				ByteBufferHelper buffer = new ByteBufferHelper(channel);
				VoxetWriter.writeValues(voxet, buffer);

				// flipwrite is called only after writeValues has put every float of this property.
				buffer.flipwrite();

			}

		} catch (IOException e) {

			// Failures are printed and not rethrown, so a caller gets no signal that a file is
			// incomplete.
			e.printStackTrace();
		} catch (ProcessException e) {
			e.printStackTrace();
		} finally {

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
	}

	/**
	 * The x and y coordinates come from v[0], and every voxet is read at the same [k][j][i], so
	 * all voxets must be at least as large as v[0] in each dimension. name needs one entry per
	 * voxet.
	 */
	public static void SaveFileCSV(Voxet v[], String[] name, String filename) {

		String[] getColNames = { "X", "Y", "Z" };
		StringBuffer Strbuf = new StringBuffer();
		File file = new File(filename);
		FileOutputStream StreamOut = null;
		try {
			StreamOut = new FileOutputStream(filename);
		} catch (IOException e) {
			System.out.println("Error opening output file: " + filename);
			return;
		}

		// nrs only sets the length of the header loop over the three coordinate columns.
		double[] nrs = new double[getColNames.length];
		for (int i = 0; i < nrs.length; i++) {

			if (i > 0)
				Strbuf.append(",");
			Strbuf.append(getColNames[i]);
		}

		for (int iv = 0; iv < v.length; iv++) {
			Strbuf.append("," + name[iv]);
		}

		Strbuf.append("\n");

		for (int k = 0; k < v[0].getNz(); k++) {
			for (int j = 0; j < v[0].getNy(); j++) {
				for (int i = 0; i < v[0].getNx(); i++) {
					double x = v[0].getX(i, j);
					double y = v[0].getY(i, j);
					// Depth is negated and scaled by ten; a getZ of 150 gives -1500.0.
					double z = -10. * v[0].getZ(i, j, k);
					String Str;
					byte[] byteDataOut;
					try {

						Strbuf.append(x + "," + y + "," + z);
						for (int iv = 0; iv < v.length; iv++) {
							Strbuf.append("," + v[iv].getValues()[k][j][i]);
						}

						Strbuf.append("\n");
					} catch (NumberFormatException er) {
						break;
					} catch (NullPointerException en) {
						break;
					}
					Str = Strbuf.toString();

					byteDataOut = Str.getBytes();
					// Each row of cells is written as soon as it is built and the buffer is
					// replaced, so only one row is held in memory.
					Strbuf = new StringBuffer();
					try {
						StreamOut.write(byteDataOut);
					} catch (IOException e) {
						// A failed write is reported and the loops go on with the next cell.
						System.out.println("Error writing to output file " + filename);
					}

				}
			}
		} // loop layers
		try {
			StreamOut.close();

		} catch (IOException e) {

			e.printStackTrace();
			System.out.println(e);

		}
		return;
	}

	public static void saveNetCDF(Voxet voxet) {

		if (voxet.getPropertyList().size() == 0)
			voxet.addPropertyToList();
		else
			System.out.println("voxet.getPropertyList().size()" + voxet.getPropertyList().size());

		
		String filename = voxet.fileName + ".nc";
		NetcdfFileWriter dataFile = null;
		try {

			// The NetCDF-3 file is named fileName plus ".nc". Dimensions are added in k, j, i
			// order to match the [k][j][i] layout of the values.
			dataFile = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, filename);
			Dimension zDim = dataFile.addDimension(null, "k", voxet.getNz());
			Dimension yDim = dataFile.addDimension(null, "j", voxet.getNy());
			Dimension xDim = dataFile.addDimension(null, "i", voxet.getNx());

			List<Dimension> dims = new ArrayList<Dimension>();
			dims.add(zDim);
			dims.add(yDim);
			dims.add(xDim);

			// variables
			Variable dataZ = dataFile.addVariable(null, "z", DataType.FLOAT, dims);
			Variable dataY = dataFile.addVariable(null, "y", DataType.FLOAT, dims);
			Variable dataX = dataFile.addVariable(null, "x", DataType.FLOAT, dims);
			int nprops=voxet.propertyList.values().size();
			Variable [] dataP= new Variable [nprops];
			// Every variable, including one per property, must be defined before create() ends
			// define mode; the data can only be written after that.
			int icount=0;
			for (VoxetProperty vp : voxet.propertyList.values()) {
				voxet.setActiveProperty(vp.propname);
				dataP[icount] = dataFile.addVariable(null, vp.propname, DataType.FLOAT, dims);
				icount++;
			}
			// create the file
			dataFile.create();

			ArrayFloat.D3 zz = new ArrayFloat.D3(zDim.getLength(), yDim.getLength(), xDim.getLength());
			ArrayFloat.D3 yy = new ArrayFloat.D3(zDim.getLength(), yDim.getLength(), xDim.getLength());
			ArrayFloat.D3 xx = new ArrayFloat.D3(zDim.getLength(), yDim.getLength(), xDim.getLength());
			
			// Coordinates are origin plus index times step. With originx 1000 and dx 50, column
			// i=2 gets x = 1100.
			for (int i = 0; i < xDim.getLength(); i++) {
				for (int j = 0; j < yDim.getLength(); j++) {
					for (int k = 0; k < zDim.getLength(); k++) {
						// set takes (k, j, i), which is the dimension order of the variables.
						xx.set(k, j, i, (voxet.getOriginx() + (i) * voxet.getDx()));
						yy.set(k, j, i, (voxet.getOriginy() + (j) * voxet.getDy()));
						zz.set(k, j, i, (voxet.getOriginz() + (k) * voxet.getDz()));

					}
				}
			}

			dataFile.write(dataX, xx);
			dataFile.write(dataY, yy);
			dataFile.write(dataZ, zz);

			icount=0;
			for (VoxetProperty vp : voxet.propertyList.values()) {
				// A new array is filled for each property and written to that property's variable.
				ArrayFloat.D3 p1 = new ArrayFloat.D3(zDim.getLength(), yDim.getLength(), xDim.getLength());

				voxet.setActiveProperty(vp.propname);
				for (int i = 0; i < xDim.getLength(); i++) {
					for (int j = 0; j < yDim.getLength(); j++) {
						for (int k = 0; k < zDim.getLength(); k++) {
							p1.set(k, j, i, (voxet.getValues()[k][j][i]));
						}
					}

				}
				
				// dataP is indexed by the position of the property in the definition loop, so both
				// loops depend on propertyList.values() giving the same order.
				dataFile.write(dataP[icount], p1);
				icount++;
			}
		

		} catch (IOException e) {
			e.printStackTrace();
			return;

		} catch (InvalidRangeException e) {
			e.printStackTrace();
			return;

		} finally {
			if (null != dataFile)
				try {
					dataFile.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();

				}
		}

		System.out.println("*** SUCCESS writing voxet to netcdf!");

	}

	/**
	 * 
	 * @param v
	 * @param filename
	 */
	public static void SaveFileCSV(Voxet v, String filename) {
		// Columns are X, Y, Zvoxet and then one column per property in propertyList order. Values
		// are read from each property's own array, so the active property is not changed.
		VoxetProperty vactive[] = v.getPropertyList().values().toArray(new VoxetProperty[0]);
		int nprops = vactive.length;

		String[] getColNames = new String[3 + nprops];
		getColNames[0] = "X";
		getColNames[1] = "Y";
		getColNames[2] = "Zvoxet";

		for (int iprop = 0; iprop < nprops; iprop++) {
			getColNames[iprop + 3] = vactive[iprop].getPropname();
		}

		StringBuffer Strbuf = new StringBuffer();
		File file = new File(filename);
		FileOutputStream StreamOut = null;
		try {
			StreamOut = new FileOutputStream(filename);
		} catch (IOException e) {
			System.out.println("Error opening output file: " + filename);
			return;
		}

		double[] nrs = new double[getColNames.length];
		for (int i = 0; i < nrs.length; i++) {

			if (i > 0)
				Strbuf.append(",");
			Strbuf.append(getColNames[i]);
		}
		Strbuf.append("\n");

		for (int k = 0; k < v.getNz(); k++) {
			for (int j = 0; j < v.getNy(); j++) {
				for (int i = 0; i < v.getNx(); i++) {
					double x = v.getX(i, j);
					double y = v.getY(i, j);
					// Zvoxet is the negated getZ of the cell.
					double z = -v.getZ(i, j, k);
					String Str;
					byte[] byteDataOut;
					try {

						Strbuf.append(x + "," + y + "," + z);

						for (int iprop = 0; iprop < nprops; iprop++) {
							// A property named "Z" is negated as well, so its sign matches the
							// Zvoxet column.
							if (getColNames[iprop + 3].equals("Z"))
								Strbuf.append("," + (-vactive[iprop].values[k][j][i]));
							else
								Strbuf.append("," + vactive[iprop].values[k][j][i]);
						}

						Strbuf.append("\n");
					} catch (NumberFormatException er) {
						break;
					} catch (NullPointerException en) {
						break;
					}
					Str = Strbuf.toString();

					byteDataOut = Str.getBytes();
					Strbuf = new StringBuffer();
					try {
						StreamOut.write(byteDataOut);
					} catch (IOException e) {
						System.out.println("Error writing to output file " + filename);
					}

				}
			}
		} // loop layers
		try {
			StreamOut.close();

		} catch (IOException e) {

			e.printStackTrace();
			System.out.println(e);

		}
		return;
	}

	public static void saveVTK(Voxet v, String filename, double originx, double originy, boolean topbottom0shift,
			String maskprop, float[] undefined, float[] tresholdminmax, int[] krange) {

		// A null filename falls back to the voxet's own fileName.
		if (filename == null) {
			filename = v.fileName;
		}
		System.out.println(" saving VTK " + filename);

		List<Vector3d[]> n = new ArrayList();
		VoxetProperty vactive[] = v.getPropertyList().values().toArray(new VoxetProperty[1]);
		int nprops = vactive.length;
		HashMap<String, List<Float>> iprop = new HashMap<String, List<Float>>();

		// Fills n with eight corner points for each kept cell and fills iprop with one value list
		// per property, plus index lists, in the same cell order.
		collectNodesofCells(v, n, iprop, topbottom0shift, maskprop, undefined, tresholdminmax, krange);

		// subtract origin from coordinates
		VTKwriter.shiftXY2origin(n, originx, originy);
		// The x and y coordinates are shifted by the given origin before saving.
		VTKwriter.saveFloatProp(filename, n, iprop);

	}

	private static void collectNodesofCells(Voxet v, List<Vector3d[]> n, HashMap<String, List<Float>> iprop,
			boolean topbottom0shift, String maskprop, float[] undefined, float[] tresholdminmax, int[] krange) {
		
		List<Float> ioctree = new ArrayList();
		List<Float> ii = new ArrayList();
		List<Float> ij = new ArrayList();
		List<Float> ik = new ArrayList();
		// determine thicknes for each cell
		int NX = v.getNx();
		int NY = v.getNy();
		int NZ = v.getNz();
		String ZNAME = "Z";
		// When a property named "Z" exists, its values give the center depth of each cell in each
		// column. Otherwise every column uses the uniform dz spacing.
		VoxetProperty Zprop = v.getPropertyList().get(ZNAME);

		double dx = v.getDx();
		double dy = v.getDy();
		double topdepth[][] = new double[NX][NY];
		double zcenter[] = new double[NZ];
		double h[] = new double[NZ];
		double colzc[][][] = new double[NX][NY][];
		double colh[][][] = new double[NX][NY][];
		Voxet Z1 = null;
		if (Zprop != null) {
			v.setActiveProperty(ZNAME);
			Z1 = v;
		}

		// Without Z, all columns share h, filled with dz, and zcenter, taken from getZ(0, 0, k).
		if (Z1 == null) {
			for (int i = 0; i < NX; i++) {
				for (int j = 0; j < NY; j++) {
					topdepth[i][j] = v.getOriginz() - .5 * v.getDz(); // no Z property, correct for cell center
				}
			}
			for (int k = 0; k < NZ; k++) {
				h[k] = v.getDz();
				zcenter[k] = v.getZ(0, 0, k);
			}

		} else {

			for (int i = 0; i < NX; i++) {
				for (int j = 0; j < NY; j++) {
					// Columns whose top Z value is undefined keep null in colh and colzc. They
					// later fall back to h and zcenter, which then hold the arrays of the last
					// defined column, or arrays of zeros if no column was defined.
					if (Z1.defined(Z1.getValues()[0][j][i])) {
						// Fresh arrays are made for each column so that each colh and colzc entry
						// owns its own array.
						h = new double[NZ];
						zcenter = new double[NZ];
						for (int k = 0; k < NZ; k++) {

							h[k] = 0;

							// Inner cells take half their thickness as the gap from the lower face
							// of the cell above to their own center. Centers 10, 20, 35, 45 give h
							// = 10, 10, 20, 10, where the first and last cells use a plain
							// difference. This branch needs NZ of at least 2.
							if ((k != 0) && (k != NZ - 1))
								h[k] = 2 * (Z1.getValues()[k][j][i] - Z1.getValues()[k - 1][j][i] - .5 * h[k - 1]);
							else {
								if (k == 0)
									h[k] = Z1.getValues()[k + 1][j][i] - Z1.getValues()[k][j][i];
								if (k == NZ - 1)
									h[k] = Z1.getValues()[k][j][i] - Z1.getValues()[k - 1][j][i];
							}
							zcenter[k] = Z1.getValues()[k][j][i];

						}

						topdepth[i][j] = Z1.getValues()[0][j][i] - .5 * h[0]; // correct for cell center
						colh[i][j] = h;
						colzc[i][j] = zcenter;
					} // defined
				}
			}
		} // Z1 null

		// collect mask array
		boolean firstloop = true;
		// The mask is built once, on the first property pass. If maskprop is null it uses
		// whichever property is active at that point, which is Z when that property exists.
		boolean defined[][][] = new boolean[NX][NY][NZ];
		for (VoxetProperty vp : v.propertyList.values()) {
			if (firstloop) {
				if (maskprop != null)
					v.setActiveProperty(maskprop);
				for (int i = 0; i < NX; i++) {
					for (int j = 0; j < NY; j++) {
						for (int k = 0; k < NZ; k++) {
							float val = v.getValues()[k][j][i];
							defined[i][j][k] = v.defined(val);

							if (defined[i][j][k] && undefined != null) {
								for (int iu = 0; iu < undefined.length; iu++) {
									// A value within 1e-5 of any entry in undefined is masked out.
									if ((defined[i][j][k]) && Math.abs(undefined[iu] - val) < 0.00001)
										defined[i][j][k] = false;
								}
							}
							// tresholdminmax keeps only values in the closed range from min to
							// max.
							if ((defined[i][j][k]) && tresholdminmax != null
									&& (val < tresholdminmax[0] || val > tresholdminmax[1])) {
								defined[i][j][k] = false;
							}
							// krange is half-open: {2, 5} keeps layers 2, 3 and 4.
							if ((defined[i][j][k]) && krange != null && (k < krange[0] || k >= krange[1])) {
								defined[i][j][k] = false;

							}
						}
					}
				}
			}

			// The property is activated after the mask is built, so the mask read in the first
			// pass is not affected by it.
			v.setActiveProperty(vp.propname);
			List<Float> ivals = new ArrayList();

			for (int i = 0; i < NX; i++) {
				for (int j = 0; j < NY; j++) {
					for (int k = 0; k < NZ; k++) {

						if (defined[i][j][k]) {
							float val = v.getValues()[k][j][i];
							// Geometry and index lists are added only on the first pass. n and
							// every value list therefore have the same length and the same i, j, k
							// order.
							if (firstloop) {
								// Packs the parities of i, j and k into three bits; i=1, j=0, k=1
								// gives 5.
								int inode = i % 2 + (j % 2) * 2 + (k % 2) * 4;
								ioctree.add((float) (inode));
								ik.add((float) (k));
								ii.add((float) (i));
								ij.add((float) (j));

								double[] hcol = colh[i][j] != null ? colh[i][j] : h;
								double[] zcol = colzc[i][j] != null ? colzc[i][j] : zcenter;
								Vector3d xc[] = new Vector3d[8];
								Vector3d center = new Vector3d();
								center.x = v.getX(i);// definition of center from info in voxet, may be offset
														// from center
								center.y = v.getY(j);// definition of center from info in voxet, may be offset
														// from center
								center.z = zcol[k]; // definition of center from info in voxet, may be
														// offset from center

								double xshift[][] = { { -1, -1, 1 }, { 1, -1, 1 }, { 1, 1, 1 }, { -1, 1, 1 },
										{ -1, -1, -1 }, { 1, -1, -1 }, { 1, 1, -1 }, { -1, 1, -1 } };
								// Corners 0 to 3 are shifted by +h/2 in z and corners 4 to 7 by
								// -h/2, using the thickness of this column.
								for (int ic = 0; ic < 8; ic++) {

									Vector3d s = null;
									double zshift = xshift[ic][2] * .5 * hcol[k];
									// In the first layer the -h/2 face and in the last layer the
									// +h/2 face are placed at the cell center depth instead.
									if (topbottom0shift) {
										if (k == 0 && ic > 3)
											zshift = 0;
										if (k == NZ - 1 && ic < 4)
											zshift = 0;
									}
									s = new Vector3d(xshift[ic][0] * .5 * dx, xshift[ic][1] * .5 * dy, zshift);
									s.add(center);
									// Depth is negated after shifting. A center at 100 with h = 10
									// puts corner 0 at z = -105.
									s.z *= -1;
									xc[ic] = s;
								}
								n.add(xc);

							} // firstloop
							// A value is stored for every kept cell, for every property.
							ivals.add(v.getValues()[k][j][i]);
						} // defined
					}
				}
			}

			// The index lists are stored once, under the keys ioctree, ii, ij and ik. Each
			// property's values are stored under the property's name.
			if (firstloop) {
				iprop.put("ioctree", ioctree);
				iprop.put("ii", ii);
				iprop.put("ij", ij);
				iprop.put("ik", ik);

			}
			iprop.put(vp.propname, ivals);
			firstloop = false;
		}

	}

	/**
	 * Works like the multi-voxet SaveFileCSV, but uses the three-argument getX, getY and getZ of
	 * v[0] and negates z without scaling it.
	 */
	public static void VoxetsToCSV(Voxet v[], String[] name, String filename) {

		String[] getColNames = { "X", "Y", "Z" };
		StringBuffer Strbuf = new StringBuffer();
		File file = new File(filename);
		FileOutputStream StreamOut = null;
		try {
			StreamOut = new FileOutputStream(filename);
		} catch (IOException e) {
			System.out.println("Error opening output file: " + filename);
			return;
		}

		double[] nrs = new double[getColNames.length];
		for (int i = 0; i < nrs.length; i++) {

			if (i > 0)
				Strbuf.append(",");
			Strbuf.append(getColNames[i]);
		}

		for (int iv = 0; iv < v.length; iv++) {
			Strbuf.append("," + name[iv]);
		}
		Strbuf.append("\n");

		for (int k = 0; k < v[0].getNz(); k++) {
			for (int j = 0; j < v[0].getNy(); j++) {
				for (int i = 0; i < v[0].getNx(); i++) {
					double x = v[0].getX(i, j, k);
					double y = v[0].getY(i, j, k);
					double z = -v[0].getZ(i, j, k);
					String Str;
					byte[] byteDataOut;
					try {

						Strbuf.append(x + "," + y + "," + z);
						for (int iv = 0; iv < v.length; iv++) {
							Strbuf.append("," + v[iv].getValues()[k][j][i]);
						}
						Strbuf.append("\n");
					} catch (NumberFormatException er) {
						break;
					} catch (NullPointerException en) {
						break;
					}
					Str = Strbuf.toString();

					byteDataOut = Str.getBytes();
					Strbuf = new StringBuffer();
					try {
						StreamOut.write(byteDataOut);
					} catch (IOException e) {
						System.out.println("Error writing to output file " + filename);
					}

				}
			}
		} // loop layers
		try {
			StreamOut.close();

		} catch (IOException e) {

			e.printStackTrace();
			System.out.println(e);

		}
		return;
	}

	/**
	 * * Saves an ECLIPSE property file
	 * 
	 * @param v         the voxet to be saved
	 * @param saveAsInt if true write the values as integers
	 */
	public static void SaveEclProperty(Voxet v, boolean saveAsInt) {
		// The output goes to fileName plus ".GRDECL", with the property-name header and the
		// closing "/" line.
		StringBuffer sb = VoxetWriter.StringBufferEclProperty(v, saveAsInt);
		CsvWriter.write(v.getFileName() + ".GRDECL", sb);
	}

	public static StringBuffer StringBufferEclProperty(Voxet v, boolean saveAsInt) {
		return StringBufferEclProperty(v, saveAsInt, true, true);
	}

	/**
	 * Runs of equal consecutive values in k, j, i order are written as count*value. For 3, 3, 3, 7
	 * the output is "3*3 " and then "7 ". The first value only starts a run, and the last run is
	 * written after the loops. Because == is used, NaN values are never merged into a run.
	 */
	public static StringBuffer StringBufferEclProperty(Voxet v, boolean saveAsInt, boolean writeHeader,
			boolean writeDelimiter) {
		StringBuffer sb = new StringBuffer();
		if (writeHeader) {
			String header = v.getPropName().toUpperCase();
			sb.append(header + " \r\n");
		}
		// prev starts at 1E38 and start is set, so the first value opens a run and nothing is
		// written for it yet.
		float prev = 1E38F;
		boolean start = true;
		int count = 1;
		int items = 0;

		// run-length encoded values, repeated values written as count*value
		for (int k = 0; k < v.getNz(); k++) {
			for (int j = 0; j < v.getNy(); j++) {
				for (int i = 0; i < v.getNx(); i++) {
					float val = v.getValues()[k][j][i];

					if (prev == val)
						count++;
					else if (start) {
						prev = val;
						start = false;
					} else {
						if (count > 1)
							sb.append(count + "*");
						if (saveAsInt) {
							// With saveAsInt the value is cast toward zero, so 2.9 is written as
							// 2.
							sb.append((int) prev + " ");
						} else {
							sb.append(prev + " ");
						}
						prev = val;
						count = 1;
						// A line break follows the 1st, 16th, 31st and later written runs, so the
						// first line holds one run and each later line holds fifteen.
						if (items++ % 15 == 0)
							sb.append(" \r\n");
					}
				}
			}
		}

		if (count > 1) {
			sb.append(count + "*");
		}
		if (saveAsInt) {
			sb.append((int) prev + " ");
		} else {
			sb.append(prev + " ");
		}

		if (writeDelimiter)
			sb.append("/ \r\n");

		return sb;
	}

	/**
	 * Reads a voxet and saves it as VTK. KV is used as the mask, values from 0 to 5 are kept, and
	 * the top and bottom faces are placed at the cell center depth.
	 */
	public static void main(String[] args) throws FileNotFoundException, ProcessException {

		String fname = "C:\\data\\voxets\\result\\restart.vo";
		Voxet v = VoxetReader.read(fname);

		float[] undefined = { 1 };
		float[] tresholdminmax = { 0, 5 };

		// offset
		float orx = v.getOriginx();
		// Passing the voxet's own origin makes the saved x and y coordinates relative to that
		// origin.
		float ory = v.getOriginy();

		saveVTK(v, null, orx, ory, true, "KV", null, tresholdminmax, null);

	}
}
