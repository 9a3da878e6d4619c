/*
 * Reads a COMPDAT keyword from a text file into lists of connection lines per well name, in file
 * order. Each record gives the name, i, j, k1, k2, status, a saturation entry, connection factor
 * and diameter. Reading stops at a lone '/' in the name position or at end of input. Any exception
 * is printed and leaves whatever was read so far.
 */
package tno.geoenergy.data.rosim;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tno.geoenergy.util.EclipseAsciiStream;

public class WicalcCompdatReader {
	
	public Map<String, List<CompdatLine>> wellsCompdatLines;
	
	public WicalcCompdatReader(File file) {
		
		String filename = file.getPath();
		wellsCompdatLines = new HashMap<>();

		InputStream inputStream = null;
		try {
			System.out.println("reading wicalc compdat file " + filename);
			inputStream = new FileInputStream(filename);
			EclipseAsciiStream ast = new EclipseAsciiStream(inputStream, 4098);
			ast.setCommentType("--");
			String wellName;
			
			ast.skipTag("COMPDAT");
			while (ast.more()) {
				// Quotes are stripped so quoted and unquoted names land on the same key.
				wellName = ast.readString().replaceAll("\"", "").replaceAll("'", "");
				if (wellName.equals("/"))
					break;
				
				if (!wellsCompdatLines.containsKey(wellName))
						wellsCompdatLines.put(wellName, new ArrayList<>());

				// Integer fields are read as floats and rounded.
				int i = Math.round(ast.readFloat());
				int j = Math.round(ast.readFloat());
				int k1 = Math.round(ast.readFloat());
				int k2 = Math.round(ast.readFloat());
				String status = ast.readString();
				String satNum = ast.readString();
				float conFact = ast.readFloat();
				float diameter = ast.readFloat();

				wellsCompdatLines.get(wellName).add(new CompdatLine(wellName, i, j, k1, k2, status, satNum, conFact, diameter));
				// Skips to the record's terminating '/'.
				ast.skipTag("/");
			}
			ast.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) {
		String f = "C:\\Users\\user\\Documents\\PROJECTS\\RoSim\\AppTest\\test3D1_WICALC\\test3D1_WICALC_compdat.txt";
		new WicalcCompdatReader(new File(f));
	}
}
