/*
 * Holds a cell's permeability, centre, viscosity, vertices and faces, and registers itself as a
 * neighbour on every interface it is built with.
 */
package mpfa;

import java.util.ArrayList;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class MpfaCell {
	Matrix3d k=null; // permeability diagonal
	Vector3d center; // cell center
	double visc=1.e-3; // viscosity
	double u=0; // fluid speed
	ArrayList<MpfaVertex> vertices=new ArrayList<MpfaVertex>();
	ArrayList<MpfaInterface> interfaces =new ArrayList<MpfaInterface>();
	public MpfaCell() {
		k=null;
	}
	/**
	 * Adds itself to each interface, so an interface shared by two cells ends with both.
	 */
	public MpfaCell(ArrayList<MpfaVertex> vlist, ArrayList<MpfaInterface> facelist) {
		vertices=vlist;
		interfaces=facelist;
		for (MpfaInterface intface: interfaces) {
			intface.addCell(this);
		}
	}
}
