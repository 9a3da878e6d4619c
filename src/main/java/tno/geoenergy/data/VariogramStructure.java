/*
 * One variogram structure (nugget, spherical, exponential or Gaussian) with range, sill and
 * horizontal anisotropy, giving covariance by distance. The constructors store the azimuth in
 * radians, derive the anisotropy coefficients and set the distance past which covariance is 0.
 */
package tno.geoenergy.data;

public class VariogramStructure {

	public static int NUGGET = 0;

	public static int SPHERICAL = 1;

	public static int EXPONENTIAL = 2;

	public static int GAUSSIAN = 3;

	int type;

	double range;

	double ratio;

	double azimuth;

	double sill;

	public double caa;

	public double cab;

	public double cac;

	/**
	 * Cutoff distance: range for nugget and spherical, 4*range for exponential, 2*range for
	 * Gaussian, and 0 for other types.
	 */
	double maxrange = 0.0D;

	public VariogramStructure(int type, double range, double azimuth,
			double ratio, double sill) {
		this.type = type;
		this.range = range;
		this.azimuth = Math.toRadians(azimuth);
		this.ratio = ratio;
		this.sill = sill;
		calcAnisotropy();
		if (type == NUGGET) {
			this.maxrange = range;
		}
		if (type == SPHERICAL) {
			this.maxrange = range;
		}
		if (type == EXPONENTIAL) {
			this.maxrange = (4.0D * range);
		}
		if (type == GAUSSIAN)
			this.maxrange = (2.0D * range);
	}

	public VariogramStructure(int type, double range, double sill) {
		this.type = type;
		this.range = range;
		this.azimuth = 0.0D;
		this.ratio = 1.0D;
		this.sill = sill;
		calcAnisotropy();
		if (type == NUGGET) {
			this.maxrange = range;
		}
		if (type == SPHERICAL) {
			this.maxrange = range;
		}
		if (type == EXPONENTIAL) {
			this.maxrange = (4.0D * range);
		}
		if (type == GAUSSIAN)
			this.maxrange = (2.0D * range);
	}

	/**
	 * Spherical at dist = range/2 gives sill*(1-0.75+0.0625) = 0.3125*sill; the nugget gives sill
	 * only below range, so 0 at dist = range.
	 */
	public double getCovariance(double dist) {
		double covariance = 0.0D;
		if (this.type == NUGGET) {
			if (dist < this.maxrange) {
				covariance = this.sill;
			}
		} else if (this.type == SPHERICAL) {
			if (dist <= this.maxrange) {
				covariance = this.sill
						* (1.0D - 1.5D * dist / this.range + 0.5D * Math.pow(
								dist / this.range, 3.0D));
			}
		} else if (this.type == EXPONENTIAL) {
			if (dist <= this.maxrange) {
				covariance = this.sill * Math.exp(-dist / this.range);
			}
		} else if ((this.type == GAUSSIAN) && (dist <= this.maxrange)) {
			covariance = this.sill * Math.exp(-dist * dist
					/ Math.pow(this.range, 2.0D));
		}

		return covariance;
	}

	/**
	 * A ratio of 1 gives caa = cab = 1 and cac = 0 at any azimuth; azimuth 0 gives caa = 1 and cab
	 * = ratio.
	 */
	private void calcAnisotropy() {
		this.caa = (Math.pow(Math.cos(this.azimuth), 2.0D) + this.ratio
				* Math.pow(Math.sin(this.azimuth), 2.0D));
		this.cab = (Math.pow(Math.sin(this.azimuth), 2.0D) + this.ratio
				* Math.pow(Math.cos(this.azimuth), 2.0D));
		this.cac = ((1.0D - this.ratio) * Math.sin(this.azimuth) * Math
				.cos(this.azimuth));
	}
}
