package wrapper;

import javax.vecmath.Vector3d;

/**
 * A point compaction source next to a fault. On a fault patch close by (ObservationPointPlane)
 * its effect is taken from a CompactionFaultKernel, the stress of a unit compaction element
 * integrated over a fine grid of the fault plane, scaled to this source's volume strain; farther
 * away it acts as a plain point source.
 */
public class PointSourceFaultKernel extends PointSource {

	CompactionFaultKernel k;

	public PointSourceFaultKernel(CompactionFaultKernel k, Vector3d x, double azim, double dip, double length, double width,
			double height, Vector3d u, double volstrain, boolean checkdist) {
		super(x, azim, dip, length, width, height, u, volstrain, checkdist);
		this.k = k;
	}

	/**
	 * Leaves the effect on the fault patch centred at planeCentre (length by width) in output_*
	 * and stress_change: from the kernel when the patch lies in its range, else at the centre.
	 */
	public void calculateForFaultPlane(Vector3d planeCentre, double length, double width) {
		if (k.getRange(x, planeCentre, length, width)) {
			k.integrateStressStrainDisp(this);
		} else {
			calculateAtObservation(planeCentre);
			rotateOutputGetStressChangeTensor();
			copyStressChange();
		}
	}
}
