/*
 * Reads a table of ID, X and Y columns into fault polylines at z = 0, starting a new line wherever
 * the ID changes and reusing one HexNode for points whose coordinates match within 1E-10. Each
 * node records every line it joins. The result can be written to VTK as one entry per segment, or
 * queried for its end nodes.
 */
package tno.geoenergy.hexgrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.VTKwriter;
import tno.geoenergy.tableutil.TableFD;

// just a list of polylines..
public class PolyLines extends ArrayList<PolyLine> {

	public PolyLines() {}
	
	public PolyLines(String fname) {

		PolyLine allVertices = new PolyLine();
		TableFD data = new TableFD(fname);
		int idline[] = null;
		double x[] = null;
		double y[] = null;
		
		try {
			idline = data.parseInt("ID", true);
			x = data.parseDouble("X", true);
			y = data.parseDouble("Y", true);
		} catch (Exception e) {
			System.out.println (e.getMessage());
			throw new IllegalArgumentException(e.getMessage(), e);
		}

		int n = x.length;

		// get the start index of each line
		ArrayList<Integer> ipol = new ArrayList<Integer>();
		ipol.add(0);

		// a new line starts wherever the id changes..
		int idlineold = idline[0];
		for (int i=1;i<n;i++)
			if (idline[i] != idlineold) {
				idlineold = idline[i];
				ipol.add(i);
			}
		// The final sentinel n closes the last line; for IDs 7,7,9 the starts are 0,2,3, giving
		// lines [0,2) and [2,3).
		ipol.add(n);

		// OK, let's start importing the data
		for (int ii=0;ii<ipol.size()-1;ii++) {

			// The line id is its order of appearance, not the ID value read from the file.
			PolyLine line = new PolyLine(PolyLine.FAULT, ii);
			this.add(line);

			// loop over nodes..
			for (int i=ipol.get(ii);i<ipol.get(ii+1);i++) {

				Vector3d v = new Vector3d(x[i], y[i], 0);

				// search in all vertices..
				HexNode h = null;
				// Matching by coordinate makes a point shared by two lines one node, so it is
				// connected to both.
				int ih = allVertices.index(v);
				if (ih >=0)
					h = allVertices.get(ih);
				else {
					h = new HexNode(v);
				}
				line.add(h);
				// associate the fault line with the node..
				h.addConnectedPolyLine(line);
				allVertices.add(h);
			}
		}
	}
	
	public void writeVTK(String filename) {

		HashMap<String, List<Float>> iprop = new HashMap<String, List<Float>>();
		List<Float> ip = new ArrayList<Float>();
		iprop.put("i", ip);
		System.out.println("saving PolyLinesVTK to "+filename);

		List<Vector3d[]> n = new ArrayList<Vector3d[]>();

		PolyLine line = null;
		for (int i=0;i<this.size();i++) {
			line = this.get(i);
			for (int j=0;j<line.size()-1;j++) {

				Vector3d[] v = line.getLineSegmentVectors(j);				

				n.add(v);
				// Property i holds each segment's index within its own line.
				ip.add((float)j);
			}
		}
		
		VTKwriter.saveFloatProp(filename, n, iprop);
	}
	
	public HashMap<HexNode, Integer> getExtremities() {
		HashMap<HexNode, Integer> hmap = new HashMap<HexNode, Integer>();
		
		for (PolyLine fault : this) {
			
			// get the end nodes..
			HexNode h[] = new HexNode[]{fault.getStart(), fault.getEnd()};
			
			// check for duplicates..
			for (int i=0;i<2;i++) {
				if (!hmap.containsKey(h[i])) {
					// The value counts the polylines connected to the node, stored once even if
					// the node ends several lines.
					hmap.put(h[i], h[i].getConnectedPolyLine().size());
				}
			}
		}
		return hmap;
	}
}
