/*
 * Models a boundary temperature drop theta that spreads as (theta + pc*x + qc*x*x)*exp(-x/d), with
 * depth d growing as the square root of time. updatePcQc steps to a new time and drop and refits
 * pc and qc, and calcHeatflow and getTemperature then read the fitted state. k and conductivity
 * are static, so they are shared by all instances.
 */
package elvinor;

import java.util.Random;

public class Elvinor {

	private static double k = 1.e-6;
	private static double conductivity = 3.0;

	private double d = 0.0;
	private double time = 0.0;
	private double oldtime = time;
	double pc = 0.0;
	double oldpc;

	public double getPc() {
		return pc;
	}

	public double getQc() {
		return qc;
	}

	public double getIc() {
		return Ic;
	}

	double qc = 0.0;
	double oldqc = qc;
	double theta = 0.0;
	double oldtheta = theta;
	double Ic = 0.0;
	double oldIc = Ic;

	private void calcD() {
		// For k=1e-6 and one day (86400 s), d = 0.5*sqrt(0.0864) ≈ 0.147 m; d stays zero until a
		// positive time is set.
		d = 0.5 * Math.pow(k * time, 0.5);
	}

	public double calcHeatflow() {
		// This is the slope of the profile at x=0 times conductivity; for example, theta=150,
		// d=0.147 and pc=0 give about 3*1020 ≈ 3060.
		double q = conductivity * (theta / d - pc);
		return q;
	}

	public void updatePcQc(double newtime, double newtheta) {
		double dtheta = newtheta - theta;
		double dtime = newtime - time;
		backup();
		// Ic needs the old state, including the old d, so it must come before setTime; on the
		// first call d is zero, so Ic is zero.
		Ic = theta * d + pc * d * d + 2 * qc * d * d * d;
		setTime(newtime);
		theta = newtheta;
		double kk = k;
		// This needs the new d and a newtime different from the old time, because dtime divides
		// here; pc is solved before qc, which uses it.
		pc = (kk * dtime * theta / d + Ic - (d * d * d * dtheta) / (kk * dtime)) /( 3 * d * d + kk * dtime);
		qc = (2 * pc * d - theta + (d * d * dtheta) / (kk * dtime)) / (2 * d * d);
	}

	private void backup() {
		oldtheta = theta;
		oldtime = time;
		oldIc = Ic;
		oldqc = qc;
		oldpc = pc;
	}

	private void restore() {
		theta = oldtheta;
		time = oldtime;
		Ic = oldIc;
		qc = oldqc;
		pc = oldpc;
		calcD();
	}

	public static void main(String[] args) {
		double tinit = 200.0;
		double twall = 50.0;
		Elvinor elvinor1 = new Elvinor();
		double startup = 10.0;
		double theta = tinit - twall;
		int ndays=100;
		System.out.println("time [days], heat flow [W/m-2], pc, qc, Ic ");
		int Nmult = 1;
		double day=0.1;
		double stepday=0.1;
		Random ran = new Random();
		for (int i = 1; i < 100*Nmult; i++) {
			day+=stepday;
			elvinor1.updatePcQc(day * 24.0 * 3600.0 / Nmult, theta);
			if (i % Nmult == 0) {
				System.out.println("" + day + " " + elvinor1.calcHeatflow() + " " + elvinor1.getPc() + " " + elvinor1.getQc() + " " + elvinor1.getIc());
			}

		}
		System.out.println("temperature profile for days : "+day);
		System.out.println("x[m]  temp[C] ");
		double step=0.1;
		int nx=50;
		double[] temp=elvinor1.getTemperature(tinit,nx,step);
		for(int i=0;i<nx;i++) {
			System.out.println(""+i*step+" "+temp[i]);
		}

	}

	public double[] getTemperature(double initialTemperatureWall, int nx, double step) {
		double[] temp =new double[nx];
		double x=0.0;
		for(int i=0;i<nx;i++) {
			x=i*step;
			temp[i]= getTemperature( initialTemperatureWall, x);
		}
		return temp;
	}

	public double getTemperature(double initialTemperatureWall, double x) {
		// This gives initialTemperatureWall - theta at x=0 and approaches initialTemperatureWall
		// far away as exp(-x/d) decays.
		return initialTemperatureWall - (theta + pc * x + qc * x * x) * Math.exp(-x / d);
	}

	public static double getK() {
		return k;
	}

	public static void setK(double k) {
		Elvinor.k = k;
	}

	public static double getConductivity() {
		return conductivity;
	}

	public static void setConductivity(double conductivity) {
		Elvinor.conductivity = conductivity;
	}

	public double getD() {
		return d;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
		calcD();
	}

}
