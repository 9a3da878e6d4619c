package pcg.inversion;

import pcg.PCG3DBand;

/**
 * A block of cells that share the boundary condition of its centre cell. The ranges are clipped to
 * the grid; the centre is the middle of the unclipped range, moved into the clipped one.
 */
public class BCStamp {

	public int imin, imax, jmin, jmax, kmin, kmax;
	int istamp, jstamp, kstamp;

	public BCStamp(int imin, int imax, int jmin, int jmax, int kmin, int kmax, PCG3DBand pcg) {
		this.imin = Math.max(imin, 0);
		this.imax = Math.min(imax, pcg.NX - 1);
		this.jmin = Math.max(jmin, 0);
		this.jmax = Math.min(jmax, pcg.NY - 1);
		this.kmin = Math.max(kmin, 0);
		this.kmax = Math.min(kmax, pcg.NZ - 1);
		istamp = Math.max(this.imin, Math.min((imin + imax) / 2, this.imax));
		jstamp = Math.max(this.jmin, Math.min((jmin + jmax) / 2, this.jmax));
		kstamp = Math.max(this.kmin, Math.min((kmin + kmax) / 2, this.kmax));
	}

	public int getIstamp() {
		return istamp;
	}

	public int getJstamp() {
		return jstamp;
	}

	/** the centre cell, or null when the stamp lies outside the grid of pcg */
	public int[] getIJK(PCG3DBand pcg) {
		if (imin > imax || jmin > jmax || kmin > kmax)
			return null;
		return new int[] { istamp, jstamp, kstamp };
	}

	/** copies the centre's boundary code and value over the stamp */
	public void extendBC(PCG3DBand pcg) {
		for (int i = imin; i <= imax; i++) {
			for (int j = jmin; j <= jmax; j++) {
				for (int k = kmin; k <= kmax; k++) {
					pcg.bccodes[i][j][k] = pcg.bccodes[istamp][jstamp][kstamp];
					pcg.bcval[i][j][k] = pcg.bcval[istamp][jstamp][kstamp];
				}
			}
		}
	}
}
