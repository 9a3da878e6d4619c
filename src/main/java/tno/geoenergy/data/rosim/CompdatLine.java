package tno.geoenergy.data.rosim;

import java.io.Serializable;

/**
 * One COMPDAT record: the connection of a well to cells i,j,k1..k2 (1-based, inclusive). It is
 * part of the serialized RosimData (RosimWell.compdatLines).
 */
public class CompdatLine implements Serializable {
	private static final long serialVersionUID = 1L;
	public String wellName;
	public int i, j, k1, k2;
	public String status;
	public String satNum;
	public float conFact;
	public float diameter;

	public CompdatLine(String wellName, int i, int j, int k1, int k2, String status, String satNum, float conFact,
			float diameter) {
		this.wellName = wellName;
		this.i = i;
		this.j = j;
		this.k1 = k1;
		this.k2 = k2;
		this.status = status;
		this.satNum = satNum;
		this.conFact = conFact;
		this.diameter = diameter;
	}
}
