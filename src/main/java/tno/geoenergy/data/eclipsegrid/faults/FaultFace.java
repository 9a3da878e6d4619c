package tno.geoenergy.data.eclipsegrid.faults;

/**
 * One record of an Eclipse FAULTS keyword: the face of cell i,j (0-based) towards its i+1 ("X")
 * or j+1 ("Y") neighbour, over the layers k1..k2 (0-based, inclusive), of the fault called name.
 */
public class FaultFace {
	public String name;
	public int i, j, k1, k2;
	public String face;

	public FaultFace(String name, int i, int j, int k1, int k2, String face) {
		this.name = name;
		this.i = i;
		this.j = j;
		this.k1 = k1;
		this.k2 = k2;
		this.face = face;
	}
}
