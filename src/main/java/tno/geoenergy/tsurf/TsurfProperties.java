/*
 * Keeps an ordered list of TsurfProperty objects, addressed by index. add appends, so a new
 * property is at size()-1.
 */
package tno.geoenergy.tsurf;

import java.util.ArrayList;

public class TsurfProperties {
	
	private ArrayList p = new ArrayList();	//list of TsurfProperty objects
	
	public TsurfProperties() {
	}
	
	public boolean add(String n, String itype, int iD, float iu) {
		return p.add( new TsurfProperty(n,itype,iD,iu) );
	}
	
	public boolean add(String n) {
		return p.add( new TsurfProperty(n) );
	}
	
	public boolean add() {
		return p.add( new TsurfProperty() );
	}
	
	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public TsurfProperty getProp(int i) {
		try {
			return (TsurfProperty)p.get(i);
		} catch ( IndexOutOfBoundsException e ) {return null;}
	}
	
	public TsurfProperty remove(int i) {
		return (TsurfProperty)p.remove(i);
	}
	
	public int size() {
		return p.size();
	}
	
	/* 
	 * Below some specialty functions
	 */
	//returns tsurfproperty containing the normal
	public TsurfProperty getNormal() {
		// Returns the first property whose name contains "norm" in any letter case, for example
		// "Normals". It returns null when none match.
		int size = size();
		for (int i=0; i<size; i++) {
			String iname=getProp(i).getName();
			if (iname != null && iname.toLowerCase().indexOf("norm") != -1) 
				return getProp(i);
		}
		return null;
	}
	
	//MAIN
	public static void main(String[] args) {
	}
	
}
