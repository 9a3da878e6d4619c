/*
 * Holds a candidate hex node, the node it would snap to, an edge index and a quality score, and
 * ranks candidates so that a lower score sorts first. The static getQuality scores a proposed move
 * either by plain distance or by the negated worst scaled Jacobian of the cells it touches, and
 * returns QUALITYWORST for moves it rejects.
 */
package tno.geoenergy.hexgrid;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

public class CandNode implements Comparable{
	HexNode hexNode = null;
	HexNode snapto = null;
	int iedge =-1;
	public static double QUALITYWORST = 1E38;
	double quality = QUALITYWORST;
	public HexNode getSnapto() {
		return snapto;
	}
	
	public int getIedge() {
		return iedge;
	}

	public double getQuality() {
		return quality;
	}

	
	public CandNode(HexNode h, double quality) {
		hexNode = h;
		this.quality = quality;
	}

	public CandNode(HexNode h, double quality, HexNode snapto, int iedge) {
		hexNode = h;
		this.quality = quality;
		this.snapto = snapto;
		this.iedge = iedge;
	}

	/**
	 * Orders by ascending quality, so sorting puts the lowest score, the best candidate, first,
	 * and QUALITYWORST after every real score.
	 */
	@Override
	public int compareTo(Object o) {
		
		CandNode ocn = (CandNode)o;
		if (ocn.quality > this.quality)
			return -1;
		if (ocn.quality < this.quality)
			return 1;

		return 0;
	}

	public HexNode getHexNode() {
		return hexNode;
	}
	
	public static double getQuality(HexNode n, Vector3d snapto, ArrayList<HexGrid2dCell> cells2visit) {
		
		// A node that is already snapped somewhere other than this target may not move again, so
		// it scores worst.
		if (n.isSnapped() && !n.equal(snapto)) return QUALITYWORST;

		double minscaledJacobian = 1.0;
		if (n.equal(snapto) || cells2visit == null) {
			// Plain distance to the snap target
			Vector3d v = new Vector3d();
			v.sub(n.x,snapto);
			double quality = v.length();
			return quality;
		}
		
		// Minimum scaled Jacobian over the corners of the affected cells, with the node moved to the snap target
		for (HexGrid2dCell cell : cells2visit) {
			for (int i = 0; i < 4; i++) {
				Vector3d nref = cell.h[i].x;
				// Offsets 3 and 1 pick the previous and next corner in cyclic order. If a
				// neighbour coincides with the corner within 1e-10, the offset steps one further:
				// for i=0 with h[3] equal to h[0], h[2] becomes the previous corner.
				int iminshift = 3, iplusshift=1;
				Vector3d  nmin = new Vector3d(cell.h[(i + iminshift) % 4].x);
				Vector3d  nplus = new Vector3d(cell.h[(i + iplusshift) % 4].x);
				Vector3d nmincheck = new Vector3d(nref);
				nmincheck.sub(nmin);
				if (nmincheck.length()<1.e-10)
					nmin = new Vector3d(cell.h[(i + --iminshift) % 4].x);
				Vector3d npluscheck = new Vector3d(nplus);
				npluscheck.sub(nref);
				if (npluscheck.length()<1.e-10)
					nplus = new Vector3d(cell.h[(i + ++iplusshift) % 4].x);
				if (n == cell.h[i])
					nref = snapto;
				else if (n == cell.h[(i + iplusshift) % 4])
					nplus = new Vector3d(snapto);
				else if (n == cell.h[(i + iminshift) % 4])
					nmin = new Vector3d(snapto);

				// nmin becomes the edge arriving at the corner and nplus the edge leaving it.
				// After normalising, their 2D cross product is the sine of the corner angle: 1 for
				// a right angle, negative for a folded corner.
				nmin.sub(nref,nmin);
				nplus.sub(nplus,nref);
				boolean detJexist = nmin.length() > 0.0 && nplus.length() > 0.0 ;
				if (detJexist){
					nmin.normalize();
					nplus.normalize();
					double detJ = nmin.x * nplus.y - nmin.y * nplus.x;
					if (detJ<minscaledJacobian)
						minscaledJacobian=detJ;
				}
			}
		}
		
		// The minimum is negated so that better cells score lower. A minimum of 0.05 or less is
		// rejected: 0.03 gives -0.03, which becomes worst, while 0.8 gives -0.8.
		minscaledJacobian *= -1.0;
		if (minscaledJacobian >= -0.05)
			minscaledJacobian = QUALITYWORST;
		if (cells2visit.size()>1 ) 
			System.out.println("minscaledJacobian"+minscaledJacobian );
		return minscaledJacobian;
	}
}
