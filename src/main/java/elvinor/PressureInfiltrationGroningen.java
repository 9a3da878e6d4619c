/*
 * Drives an Elvinor profile as a pressure drop at a boundary. The drop ramps linearly for 50
 * years, then faster for 10 years, then stays fixed for 40 more. Every 100th day it prints the
 * normalized drop at four distances, plus the boundary drop.
 */
package elvinor;

import java.util.Random;

public class PressureInfiltrationGroningen {

	public PressureInfiltrationGroningen() {

	}

	public static void main(String[] args) {
		double tinit = 330.0;
		double tend1 = 200.0;
		double tend2 = 120.0;
		Elvinor elvinor1 = new Elvinor();
		Elvinor.setK(1e-6);
		Elvinor.setConductivity(1.0);
		double startup = 10.0;
		int ndays=60*365;
		int ndays1=50*365;
		int ndays2=ndays-ndays1;
		// ndays2 is already taken when these 40 years are added, so theta stays constant for them;
		// ndays1=18250 and ndays2=3650.
		ndays+=40*365;
		
		// For example, 130/18250 ≈ 0.0071 per day.
		double dtheta1 = (tinit - tend1) / ndays1;// in deg C/day
		double dtheta2 = (tend1 - tend2) / ndays2;// in deg C/day
	
		int Nmult = 100;
		double[] xinspect = { 1.0, 2.0, 5.0 , 10.0};// distance from boundary in m
		double day = 1.0;// days
		double stepday = 1.0;// days
		Random ran = new Random();
		double theta = 0.0;
		System.out.print("time[y]");
		for (int i = 0; i < xinspect.length; i++) {
			System.out.print(",DP@x_" + xinspect[i]);
		}
		System.out.println(",DP");

		
		
		for (int i = 1; i < ndays; i++) {
			day += stepday;
			if(i<ndays1) {
				theta+=dtheta1;
			} else if(i<ndays1+ndays2) {
				
				theta+=dtheta2;
			}
			elvinor1.updatePcQc(day * 24.0 * 3600.0 / Nmult, theta);
			if (i % Nmult == 0) {
				double DP = theta;
				double Pwall = tinit - DP;
				System.out.print("" + day * 1. / 365.);// time in years
				for (int j = 0; j < xinspect.length; j++) {
					// This equals 1 where the pressure matches the boundary value Pwall and 0
					// where it is still tinit.
					System.out.print("," + (1. - (elvinor1.getTemperature(tinit, xinspect[j]) - Pwall) / DP));
				}
				System.out.println("," + DP);
			}

		}

	}

}
