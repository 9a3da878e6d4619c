package mpfa;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

public class MpfaFactory {
	public ArrayList<MpfaVertex> allvertices=new ArrayList<MpfaVertex>(); // vertices across all Cells
	public ArrayList<MpfaInterface> allinterfaces=new ArrayList<MpfaInterface>(); // interface set 
	public static int ICELLHEXA=1;
	public static int ICELLTRIANGLETOP=2;  // shape of cell, triangle (tetrahedron when extruded) with top as pressure, bottom as injection pressure
	public static double TINY=0.001;
	/**
	 * Vertices are merged first, because interface lookup goes through the vertices; the cell is
	 * created last.
	 */
	public MpfaCell addCell(ArrayList<Vector3d> nodes, ArrayList<int []> faces) {
		ArrayList<MpfaVertex> vlist=new ArrayList<MpfaVertex>();
		ArrayList<MpfaInterface> facelist=new ArrayList<MpfaInterface>();
		for (Vector3d n: nodes) {
			MpfaVertex v=addVertex(n);
			vlist.add(v);
		}
		for (int [] face: faces) {
			MpfaInterface f=addInterface(face, vlist);
			if (f!=null) {
				facelist.add(f);
			}
		}
		MpfaCell cell=createCell(vlist, facelist); // cell will add itself to all interfaces
		return cell;
		
	}
	private MpfaCell createCell(ArrayList<MpfaVertex> vlist, ArrayList<MpfaInterface> facelist) {
		MpfaCell cell=new MpfaCell(vlist, facelist);
		return cell;
	}
	private MpfaInterface addInterface(int[] face, ArrayList<MpfaVertex> vlist) {
		//  first find all vertices belonging to face
		ArrayList<MpfaVertex> verticesface=new ArrayList<MpfaVertex>();
		for (int i=0; i<face.length; i++) {
			// Face entries index this cell's node list. Repeated indices are dropped, so the
			// vertex count is the number of distinct corners.
			MpfaVertex v2add=vlist.get(face[i]);
			if (!verticesface.contains(v2add)) {
				verticesface.add(v2add);
			}
		}
		// pick one and check vertices on all interfaces already existing there, if equal, return that one  (as comparison can be harder)
		ArrayList<MpfaInterface> interfaces=verticesface.get(0).getInterfaces();
		for (MpfaInterface intface: interfaces) {
			if (intface.equalsV(verticesface)) {
				return intface;
			}
		}
		MpfaInterface intface=generateMpfaInterface(verticesface);
		return intface;
		
	}
	private MpfaInterface generateMpfaInterface(ArrayList<MpfaVertex> verticesface) {
		MpfaInterface intface=null;
		// Only 3 or 4 distinct vertices give an interface; other counts yield null, which is not
		// stored.
		if (verticesface.size()==3) {
			intface=new MpfaInterfaceTriangle(verticesface);
		}
		else if (verticesface.size()==4) {
			intface=new MpfaInterfaceQuad(verticesface);
		}
		if (intface!=null) {
			allinterfaces.add(intface);
		}
		return intface;		
	}
	private MpfaVertex addVertex(Vector3d n) {
		// A linear scan over all vertices, so the cost grows with mesh size.
		for (MpfaVertex v: allvertices) {
			if (v.equalsV(n)) {
				return v;
			}
		}
		MpfaVertex v=new MpfaVertex(n);
		allvertices.add(v);
		return v;
	}
	/**
	 * Squared distance, with no square root.
	 */
	public static double dist2(Vector3d x, Vector3d y) { return Math.pow(x.x-y.x,2)+Math.pow(x.y-y.y,2)+Math.pow(x.z-y.z,2); }
}
