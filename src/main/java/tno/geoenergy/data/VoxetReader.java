/*
 * Loads a voxet from a text header ending in ".vo" and one binary value file per property. read
 * opens the header, and readHeaderData takes the origin, cell sizes and counts up to the AXIS_N
 * line. readNextProperty then walks to each PROP_FILE entry. For each entry, the value file is
 * read into a [z][y][x] grid and set on the voxet with its name and no-data value, then
 * addPropertyToList is called. The header must be read first, since readValues sizes its grid from
 * the counts. Failures are printed and give null.
 */
package tno.geoenergy.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.StringTokenizer;

import tno.geoenergy.util.AsciiStream;
import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.ProcessException;

public class VoxetReader {
	/**
	 * Reads header lines of up to 150 characters, keyed by their first word, until AXIS_N; AXIS_U,
	 * AXIS_V and AXIS_W give dx, dy and dz from their first, second and third number, so "AXIS_W 0
	 * 0 25" sets dz to 25.
	 */
	public static void readHeaderData(Voxet voxet, AsciiStream stream)
			throws ProcessException, IOException {
		int newLineCount = 0;
		String AxisO = "AXIS_O";
		String AxisU = "AXIS_U";
		String AxisV = "AXIS_V";
		String AxisW = "AXIS_W";
		String AxisN = "AXIS_N";
		String asciiDataFile = "ASCII_DATA_FILE";

		while (stream.more()) {
			String line_str = stream.readString(150, false);
			if(line_str == null)
				break;
			newLineCount++;
			StringTokenizer st = new StringTokenizer(line_str);
			if (st.countTokens() != 0) {
				String singleWord = st.nextToken();

				if (singleWord.equals(AxisO)) {
					voxet.setOriginx(Float.valueOf(st.nextToken()));
					voxet.setOriginy(Float.valueOf(st.nextToken()));
					voxet.setOriginz(Float.valueOf(st.nextToken()));
				}
				if (singleWord.equals(AxisU)) {
					voxet.setDx(Float.valueOf(st.nextToken()));
				}
				if (singleWord.equals(AxisV)) {
					double d = Float.valueOf(st.nextToken()).floatValue();
					voxet.setDy(Float.valueOf(st.nextToken()));
				}
				if (singleWord.equals(AxisW)) {
					double d = Float.valueOf(st.nextToken()).floatValue();
					d = Float.valueOf(st.nextToken()).floatValue();
					voxet.setDz(Float.valueOf(st.nextToken()));
				}
				if (singleWord.equals(AxisN)) {
					// Counts are parsed as floats and truncated, so "10.0" gives 10.
					voxet.setNx((int) Float.valueOf(st.nextToken())
							.floatValue());
					voxet.setNy((int) Float.valueOf(st.nextToken())
							.floatValue());
					voxet.setNz((int) Float.valueOf(st.nextToken())
							.floatValue());
					// Stops on the AXIS_N line, so header keys after it are not read here.
					break;
				}
			}
			stream.nextLine();
		}
	}

	/**
	 * Scans tokens to the next PROP_FILE, putting the name in parts[0] and the latest no-data
	 * value in parts[1], which stays null if none came before; returns false when the stream ends
	 * first.
	 */
	static boolean readNextProperty(AsciiStream stream, String[] parts, String base)
			throws ProcessException, IOException {
		while (stream.more()) {
			String token = stream.readString();
			if (token == null)
				break;
			if (token.equals("PROP_NO_DATA_VALUE")) {
				// Skips the token after the keyword and keeps the next one as the no-data text.
				stream.readString();
				String dummy = new String(stream.readString());
				parts[1] = dummy;
			}
			if (token.equals("PROP_FILE")) {
				stream.readString();
				// the rest of the line, as a file name may hold blanks
				String name = stream.readString(1024, true).trim();
				parts[0] = name;
				// Name comes from the file name, after the base and "_": base "temp_init" and
				// "temp_init_temp@@" give "temp@@". A file not named after the base keeps the latter
				// half of its pieces: "a_b_temp_init@@" gives "temp_init@@". The trailing "@@" is
				// then cut off. Such a name with no "_" throws here.
				String[] pieces = name.split("_");
				if (name.startsWith(base + "_")) {
					parts[0] = name.substring(base.length() + 1);
				} else if (pieces.length > 2) {
					parts[0] = "";
					for (int i = pieces.length / 2; i < pieces.length; i++) {
						if (i == pieces.length - 1) {
							parts[0] = parts[0] + pieces[i];
						} else {
							parts[0] = parts[0] + pieces[i] + "_";
						}
					}
				} else {
					parts[0] = pieces[1];
				}
				parts[0] = parts[0].substring(0, parts[0].length() - 2);
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads nz*ny*nx floats with x fastest, then y, then z; with nx = 2 the third float goes to
	 * [0][1][0].
	 */
	private static void readValues(Voxet voxet, ByteBufferHelper buffer)
			throws IOException {
		float[][][] values = new float[voxet.getNz()][voxet.getNy()][voxet
				.getNx()];
		for (int i = 0; i < voxet.getNz(); i++) {
			for (int j = 0; j < voxet.getNy(); j++) {
				for (int k = 0; k < voxet.getNx(); k++) {
					values[i][j][k] = buffer.getFloat();
				}
			}
		}
		voxet.setValues(values);
		voxet.getMinMax();
	}

	/**
	 * A trailing ".vo" is stripped, so "x" and "x.vo" both open x.vo and value files named
	 * x_<prop>@@.
	 */
	public static Voxet read(String fileName) {
		InputStream inputStream = null;
		FileInputStream is = null;
		FileChannel channel = null;

		if (fileName.endsWith(".vo")) {
			fileName = fileName.substring(0, fileName.length() - 3);
		}
		Voxet voxet = new Voxet();
		voxet.setFileName(fileName);
		try {
			inputStream = new FileInputStream(fileName + ".vo");
			AsciiStream ast = new AsciiStream(inputStream, 4098);

			readHeaderData(voxet, ast);

			boolean ok = true;
			while (ok) {
				String[] s = new String[2];
				// Only the header's file name, without folders, is the base that PROP_FILE names
				// are matched against.
				ok = readNextProperty(ast, s, new File(fileName).getName());
				if (ok) {
					voxet.setPropName(s[0]);
					voxet.setUnknown(Float.parseFloat(s[1]));

					// The value file comes from the header path and the parsed name, not from the
					// path after PROP_FILE.
					File f = new File(fileName + "_" + voxet.getPropName()
							+ "@@");
					is = new FileInputStream(f);
					channel = is.getChannel();

					ByteBufferHelper buffer = new ByteBufferHelper(channel);
					buffer.clearread();
					readValues(voxet, buffer);
					voxet.addPropertyToList();
					is.close();
					channel.close();
				}
			}
			ast.close();
			return voxet;
		} catch (IOException e) {
			// Errors are printed, not thrown, and the method returns null.
			e.printStackTrace();
		} catch (ProcessException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// if the channel was opened, it must be closed
			if (channel != null)
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * Loads only properties whose parsed name equals propname; with no match the voxet still comes
	 * back with just its header data.
	 */
	public static Voxet read(String fileName, String propname) {
		InputStream inputStream = null;
		FileInputStream is = null;
		FileChannel channel = null;

		if (fileName.endsWith(".vo")) {
			fileName = fileName.substring(0, fileName.length() - 3);
		}
		Voxet voxet = new Voxet();
		voxet.setFileName(fileName);
		try {
			inputStream = new FileInputStream(fileName + ".vo");
			AsciiStream ast = new AsciiStream(inputStream, 4098);

			readHeaderData(voxet, ast);

			boolean ok = true;
			while (ok) {
				String[] s = new String[2];
				ok = readNextProperty(ast, s, new File(fileName).getName());
				if ((ok) && (s[0].equals(propname))) {
					voxet.setPropName(s[0]);
					voxet.setUnknown(Float.parseFloat(s[1]));

					File f = new File(fileName + "_" + voxet.getPropName()
							+ "@@");
					is = new FileInputStream(f);
					channel = is.getChannel();

					ByteBufferHelper buffer = new ByteBufferHelper(channel);
					buffer.clearread();
					readValues(voxet, buffer);
					voxet.addPropertyToList();
					is.close();
					channel.close();
				}
			}
			ast.close();
			return voxet;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProcessException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (channel != null)
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * Reads one fixed voxet path and prints its values.
	 */
	public static void main(String[] args) throws FileNotFoundException,
			ProcessException {
		String fname = "D:\\temp\\sandbox\\3ddome\\input\\temp_init";
		Voxet voxet = read(fname);
		voxet.printValues();
	}
}
