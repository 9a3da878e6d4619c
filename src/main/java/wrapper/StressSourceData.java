/*
 * Ordered list of StressSource patches with operations over all of them. It resets per-patch
 * displacements, applies rock density and runs every source against an observation set. It also
 * sums rupture area and seismic moment and writes positions with volumetric strain to CSV. Moment
 * and displacement use the shear modulus DCCON2.MYU, so the two are exact inverses for a given
 * area.
 */
package wrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.vecmath.Vector3d;

import selrabex.DCCON2;

public class StressSourceData extends Vector {
	
	public StressSourceData() {
		super();
	}

	/**
	 * The copy holds the same StressSource objects, not duplicates.
	 */
	public StressSourceData(StressSourceData sd) {
		super();
		for (int i = 0; i < sd.size(); i++) {
			add(sd.get(i));
		}
	}

	public void setRockDens(double rockdens){
		for (int i = 0; i < size(); i++) {
			get(i).rockdens=rockdens;
		}
	}
	
	/**
	 * Takes the first n sources of sd.
	 */
	public StressSourceData(StressSourceData sd, int n) {
		super();
		for (int i = 0; i < n; i++) {
			add(sd.get(i));
		}
	}

	public void final_u2u() {
		for (int i = 0; i < size(); i++)
			get(i).final_u2u();
	}

	public void clearRupture_u() {
		for (int i = 0; i < size(); i++)
			get(i).clearRupture_u();
	}

	public void clearEvent_u() {
		for (int i = 0; i < size(); i++)
			get(i).clearEvent_u();
	}

	/**
	 * Moment is DCCON2.MYU times the sum of |rupture_u|·length·width, and the centroid is the
	 * slip-weighted mean position. Example: areas 100 each, slips 1 and 3 at (0,0,0) and (10,0,0)
	 * give 400·MYU and centroid (7.5,0,0).
	 */
	public double calculateMoment(Vector3d ruptureCentroid) {
		double m = 0.0;
		double d = 0.0;
		double sumd = 0.0;
		ruptureCentroid.scale(0.0);
		Vector3d scaledmom = new Vector3d();
		int ncount = 0;
		for (int i = 0; i < size(); i++) {
			ncount++;
			d = get(i).rupture_u.length();
			sumd += d;
			m += d * get(i).length * get(i).width;
			scaledmom.scale(d, get(i).x);
			ruptureCentroid.add(scaledmom);

		}
		// If every slip is zero, sumd is zero and the centroid components become NaN.
		ruptureCentroid.scale(1.0 / sumd);
		m *= DCCON2.MYU;
		return m;
	}

	/**
	 * Same as calculateMoment, but it uses event_u and only patches whose indexevent entry equals
	 * indexOfSeismicEvent.
	 */
	public double calculateMoment2(int indexOfSeismicEvent, int[] indexevent, Vector3d ruptureCentroid) {
		double m = 0.0;
		double d = 0.0;
		double sumd = 0.0;
		ruptureCentroid.scale(0.0);
		Vector3d scaledmom = new Vector3d();
		for (int i = 0; i < size(); i++) {
			if (indexevent[i] == indexOfSeismicEvent) {
				d = get(i).event_u.length();
				sumd += d;
				m += d * get(i).length * get(i).width;
				scaledmom.scale(d, get(i).x);
				ruptureCentroid.add(scaledmom);

			}
		}
		ruptureCentroid.scale(1.0 / sumd);
		m *= DCCON2.MYU;
		return m;
	}

	public double calculateRuptureArea(int indexOfSeismicEvent, int[] indexevent) {
		double a = 0;
		int ncount = 0;
		for (int i = 0; i < size(); i++) {
			ncount++;
			if (indexevent[i] == indexOfSeismicEvent)
				a += get(i).length * get(i).width;
		}
		return a;
	}

	/**
	 * Inverts the moment formula: d = M/(MYU·A).
	 */
	public double calculateDisplacement(double area, double moment) {
		double d = moment / (DCCON2.MYU * area);
		return d;
	}

	/**
	 * Counts only patches whose rupture slip exceeds 1e-30; each printout shows the total before
	 * that patch is added.
	 */
	public double calculateRuptureArea() {
		double a = 0;
		int ncount = 0;
		for (int i = 0; i < size(); i++) {
			ncount++;
			if (get(i).rupture_u.length() > 1.e-30) {
				System.out.println("area of rupture : " + a);
				a += get(i).length * get(i).width;
			}
		}
		return a;
	}

	public StressSource get(int i) {
		return (StressSource) super.get(i);
	}

	public void calculateAll(ObservationPointData opd) {
		StressSource ss;
		for (int i = 0; i < size(); i++) {
			ss = get(i);

			ss.calculate(opd);
		}
	}
	
	/**
	 * Writes a header of X[m], Y[m], Z[m] and strength, then one row per source with its position
	 * and volstrain. Each row is written and the buffer cleared as it goes. A failed open prints a
	 * message and returns, and a failed write prints a message and continues.
	 */
	public void saveCsv(String filename) {
		String[] getColNames = {"X[m]","Y[m]","Z[m]","strength"};
		StringBuffer Strbuf = new StringBuffer();
		
		File filetemp = new File(filename);
		FileOutputStream StreamOut = null;
		try {
			StreamOut = new FileOutputStream(filename);
		} catch (IOException e) {
			System.out.println("Error opening output file: " + filename);
			return;
		}
		
		double[] nrs = new double[getColNames.length];
		for (int i = 0; i < nrs.length; i++) {
			if (i>0) Strbuf.append(",");
			Strbuf.append(getColNames[i]);
		}
		
		Strbuf.append("\n");
		
		for( int k = 0; k < size(); k++ ) {
			StressSource ss = get(k);
			double x = ss.x.x;
			double y = ss.x.y;
			double z = ss.x.z;
			double strength = ss.volstrain;
			try {			
				Strbuf.append( x + ","+ y + ","+ z +"," + strength + "\n" );
			} catch (NumberFormatException er) {
				break;
			} catch (NullPointerException en) {
				break;
			}

			String Str = Strbuf.toString();
			byte[] byteDataOut = Str.getBytes();
			Strbuf = new StringBuffer();
			try {
				StreamOut.write(byteDataOut);
			} catch (IOException e) {
				System.out.println("Error writing to output file " + filename);
			}
		}
		
		try {
			StreamOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e);
		}
	}
}
