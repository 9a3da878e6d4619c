package tno.calc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Drives a DoubletCalc step by step on one RosimData. The caller supplies the flow rates,
 * injection temperatures and duration of each step and gets back the temperatures.
 */
public class RosimSequential {
	private DoubletCalc doubletCalc;
	private RosimData rosimData;

	public RosimSequential(File xmlFile, boolean consoleOutput) throws Exception {
		// Passes -1 as the number of time steps kept in memory, the same value the constructor
		// comment calls the default.
		this(xmlFile, consoleOutput, -1);
	}
	
	public RosimSequential(File xmlFile, boolean consoleOutput,
			int nrOfTimeStepsInMemory) throws Exception {
		//Always use ";" as separator when called through this class (sequential)
		PropertyFactory.setXMLSEPARATOR(";");

		//Show console output only when requested
		RosimData.consoleOutput = consoleOutput;
		
		//Load the project and read its property values
		new RosimProject(xmlFile);
		// The RosimProject instance is not kept. Only its construction matters before the model
		// deck reads its property values.
		GenStaticModelDeck genStaticModelDeck = new GenStaticModelDeck();
		genStaticModelDeck.readPropertyValues();

		//Get RosimData; do this after reading property values of the RosimProject and its GenStaticModelDeck
		rosimData = genStaticModelDeck.getRosimData();
		
		//Disable using Linux OPM and wicalc
		rosimData.useLinuxOpmAndWicalc = false;
		
		//Use wicalc for vertical wells
		rosimData.useWicalcVerticalWells = true;
	
		//Number of time steps kept in memory (-1 by default)
		rosimData.sequentialNrOfTimeStepsInMemory = nrOfTimeStepsInMemory; 
		
		//Generate the static model
		generateStaticModel();
		
		//Initialize DoubletCalc for the sequential calculation
		boolean dynamicProps = true;
		// The static model is built before DoubletCalc is initialized, because
		// initializeSequential receives the RosimData it produced.
		initializeDoubletCalc(dynamicProps);
	}

	/**
	 * Public so callers can rebuild the static model. The constructor already calls it once.
	 */
	public void generateStaticModel() throws Exception {
		// Coordinates etc
		rosimData.calcXYZMdPerfs();

		// Build EGrids
		rosimData.buildEclipseGrid();
		
		//Calc initial pressures
		rosimData.calcInitPressures(); 
		
		//Calculate well indices
		rosimData.wiCalcAllWells();
	}
	
	/**
	 * Replaces any earlier DoubletCalc, so steps computed with the previous instance can no longer
	 * be reversed or continued.
	 */
	public void initializeDoubletCalc(
			boolean dynamicProps) throws Exception {
		// Initiate DoubletCalc
		doubletCalc = new DoubletCalc(dynamicProps);
		
		// Initialize with ROSIMData
		doubletCalc.initializeSequential(rosimData);
	}

	/**
	 * flowRates must sum to exactly zero: {200, -200} passes, while {200, -199} throws before any
	 * calculation. nrOfHours is the length of this step.
	 */
	public double[] getTempsNextTimeStep(double[] flowRates,
			double[] tempsInj, int nrOfHours) throws Exception {
		// Check for non-zero net flow
		if (Arrays.stream(flowRates).sum() != 0) { 
			throw new Exception("Non-zero net flow");
		}
		// The three calls must run in this order: set the inputs, calculate, then read the result
		// of that step.
		doubletCalc.setFlowsTempsNextSeqTimeStep(flowRates, tempsInj, nrOfHours);
		doubletCalc.calcNextSeqTimeStep();
		return doubletCalc.getTempsLastSeqTimeStep();
	}
	
	public void reverseTimeSteps(int nrOfTimeSteps) throws Exception {
		doubletCalc.reverseTimeSteps(nrOfTimeSteps);
	}
	
	public RosimData getRosimData() {
		return rosimData;
	}

	/**
	 * Runs 104 weekly steps on a 52-week cycle. Weeks 0-12 inject, 13-25 rest, 26-38 produce and
	 * 39-51 rest. It also exercises reverseTimeSteps at steps 11 and 14.
	 */
	public static void testRosimSeq() throws Exception {
		boolean consoleOutput = false;
		String xmlFilePath = "C:\\Users\\exampleuser\\OneDrive\\PROJECTS\\ROSIM\\Sequential Test\\sequential.xml";
		
		//Number of timesteps, and nr of hours per timestep; equal for all timesteps
		int nrOfTimeSteps = 4* 26;  //104 weeks
		int nrOfHoursInTimeStep = 24 * 7; //1 week

		double[] flowRatesInj = new double[]{200, -200};
		// In these arrays a temperature is given only where the flow rate is positive. -1 fills
		// the other entries.
		double[] tempsInj = {80, -1};
		
		//flow rates for the production period
		double[] flowRatesProd = new double[]{-200, 200};
		double[] tempsProd = {-1, 30};

		//flow rates for the rest period
		double[] flowRatesRest = new double[]{0, 0};
		double[] tempsRest = {-1, -1};

		long start;

		// store timings per timestep
		long[] elapsed = new long[nrOfTimeSteps + 1];
		
		List<double[]> timeStepTemps = new ArrayList<double[]>();
		start = System.currentTimeMillis();

		try {
			// Initialize the RosimSequential, keeping 5 time steps in memory
			System.out.println("Initializing...");
			RosimSequential rosimSeq = new RosimSequential(
					new File(xmlFilePath), consoleOutput, 5);
			elapsed[0] = System.currentTimeMillis() - start;
			// A placeholder so that the temperatures of printed step n sit at list index n.
			timeStepTemps.add(new double[2]);
			
			rosimSeq.generateStaticModel();
			
			boolean dynamicProps = true;
			rosimSeq.initializeDoubletCalc(dynamicProps);
						
			System.out.print("Running time step (of " + nrOfTimeSteps + "): ");
			for (int iStep = 0; iStep < nrOfTimeSteps; iStep++) {
				// Starts a new line before printed steps 1, 26, 51, 76 and 101.
				if (iStep % 25 == 0) {
					//add enter every 25 steps
					System.out.println();
				}
				else if (iStep != 0) {
					//add comma's in between
					System.out.print(",");
				}
				System.out.print(iStep + 1);
				// Only DoubletCalc is stepped back. iStep and timeStepTemps keep advancing.
				if(iStep == 11) {
					rosimSeq.reverseTimeSteps(4);
				}
				if(iStep == 14) {
					rosimSeq.reverseTimeSteps(2);
				}
				// The phase is chosen from the week within the year, e.g. iStep 60 gives 60 % 52 =
				// 8, which is injection.
				if(iStep % 52 < 13) {	
					//injection
					timeStepTemps.add(rosimSeq.getTempsNextTimeStep(flowRatesInj, tempsInj,
							nrOfHoursInTimeStep));
				} else 	if(iStep % 52 < 26) {
					//no injection/production
					timeStepTemps.add(rosimSeq.getTempsNextTimeStep(flowRatesRest, tempsRest,
							nrOfHoursInTimeStep));
				} else if(iStep % 52 < 39) {
					//production
					timeStepTemps.add(rosimSeq.getTempsNextTimeStep(flowRatesProd, tempsProd,
							nrOfHoursInTimeStep));
				} else {
					//no injection/production
					timeStepTemps.add(rosimSeq.getTempsNextTimeStep(flowRatesRest, tempsRest,
							nrOfHoursInTimeStep));
				}
				
				// Measured from start, so it includes initialization.
				elapsed[iStep + 1] = System.currentTimeMillis() - start;
			}
		
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}
		
		System.out.format("\nTiming:\nend initialization + timestep 0: %.2f s\n", elapsed[0]/ (double)1000);
		double timeStepAverage = 0;
		for(int iStep=1; iStep<=nrOfTimeSteps; iStep++) {
			// Per-step time is the difference of two cumulative values.
			System.out.format("timestep %d: %.2f s (cummulative %.2f s)\n", iStep, (elapsed[iStep]-elapsed[iStep-1])/(double)1000, elapsed[iStep]/(double)1000);
			timeStepAverage += (elapsed[iStep]-elapsed[iStep-1])/(double)1000;
		}
		System.out.format("timestep average: %.2f s\n", timeStepAverage/(double)nrOfTimeSteps);
		
		//Print temperatures per time step
		for(int iStep=1; iStep<=nrOfTimeSteps; iStep++) {  
			System.out.println("Time step "+iStep +" temperatures: " + Arrays.toString(timeStepTemps.get(iStep)));
		}
	}
	
	/**
	 * Each year has four steps totalling 8760 hours: injection of 2208 hours, then rest,
	 * production and rest of 2184 hours each. Production is shortened when the temperature at
	 * index 0 drops below cutoffTemp.
	 */
	public static void htoRosimSeq() throws Exception {
		boolean consoleOutput = false;

		String xmlFilePath = "C:\\Users\\exampleuser\\OneDrive\\PROJECTS\\ThermoGIS\\ThermoGIS-HTO\\Calculation\\ROSIMxml\\tg_simple.xml"; // doublet  
		
		//Number of years, and nr of hours per quarter year
		int nrOfYears = 10; //for testing
		// 91 * 24 = 2184 hours.
		int nrOfHoursIn3Months = 91*24; //3 months

		double[] flowRatesInj = new double[]{200, -200};
		double[] tempsInj = {80, -1};
		
		//flow rates for the production period
		double[] flowRatesProd = new double[]{-200, 200};
		double[] tempsProd = {-1, 30};

		//flow rates for the rest period
		double[] flowRatesRest = new double[]{0, 0};
		double[] tempsRest = {-1, -1};
		
		double cutoffTemp = 50;

		long start;

		// store timings per timestep
		long[] elapsed = new long[4*nrOfYears + 1];
		
		List<double[]> timeStepTemps = new ArrayList<double[]>();
		start = System.currentTimeMillis();

		try {
			System.out.println("Initializing...");
			
			RosimSequential rosimSeq = new RosimSequential(new File(xmlFilePath), consoleOutput);
			elapsed[0] = System.currentTimeMillis() - start;
			// A placeholder at index 0. Year y then fills indexes 4y-3 to 4y, so the "Start inj"
			// line of year y prints the result of year y-1's last rest step, or zeros for year 1.
			timeStepTemps.add(new double[2]);
			
			rosimSeq.generateStaticModel();
			
			boolean dynamicProps = true;
			rosimSeq.initializeDoubletCalc(dynamicProps);
						
			System.out.print("Running year (of " + nrOfYears + "): ");
			double[] endProdTemps;
			double[] startProdTemps;
			for (int iYear = 0; iYear < nrOfYears; iYear++) {
				System.out.println((iYear + 1)+ ",");
				// The extra 24 hours make the year add up to 2208 + 3 * 2184 = 8760 hours.
				timeStepTemps.add(rosimSeq.getTempsNextTimeStep(flowRatesInj, tempsInj,
						nrOfHoursIn3Months + 24));
				startProdTemps = rosimSeq.getTempsNextTimeStep(flowRatesRest, tempsRest,
						nrOfHoursIn3Months);
				timeStepTemps.add(startProdTemps);
				endProdTemps = rosimSeq.getTempsNextTimeStep(flowRatesProd, tempsProd,
						nrOfHoursIn3Months);
				System.out.println("endProdTemp:" + endProdTemps[0]);
				// Linear interpolation between the start and end of production. For example, start
				// 70, end 40 and cutoff 50 give prodFrac (70-50)/(70-40) = 0.667.
				if(endProdTemps[0] < cutoffTemp) { //Recalculate a shorter production period, to end at cutoffTemp
					double prodFrac = ((startProdTemps[0] - cutoffTemp)/(startProdTemps[0]-endProdTemps[0]));
					System.out.println("prodFrac: " + prodFrac);
					// Undoes the full production step just calculated, so the shorter one replaces
					// it.
					rosimSeq.reverseTimeSteps(1);
					endProdTemps = rosimSeq.getTempsNextTimeStep(flowRatesProd, tempsProd,
							(int) (nrOfHoursIn3Months * prodFrac));
					System.out.println("endProdTemp:" + endProdTemps[0]);
				}
				
				timeStepTemps.add(endProdTemps);
				timeStepTemps.add(rosimSeq.getTempsNextTimeStep(flowRatesRest, tempsRest,
						nrOfHoursIn3Months));
				
				elapsed[iYear + 1] = System.currentTimeMillis() - start;
			}
		
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}
		
		System.out.format("\nTiming:\nend initialization + timestep 0: %.2f s\n", elapsed[0]/ (double)1000);
		double yearAverage = 0;
		for(int iYear=1; iYear<=nrOfYears; iYear++) {
			System.out.format("year %d: %.2f s (cummulative %.2f s)\n", iYear, (elapsed[iYear]-elapsed[iYear-1])/(double)1000, elapsed[iYear]/(double)1000);
			yearAverage += (elapsed[iYear]-elapsed[iYear-1])/(double)1000;
		}
		System.out.format("year average: %.2f s\n", yearAverage/(double)nrOfYears);
		
		//Print temperatures per year
		for(int iYear=1; iYear<=nrOfYears; iYear++) {
			System.out.println("Start inj of year " + iYear + " temperatures: " + Arrays.toString(timeStepTemps.get(iYear * 4 - 4)));
			System.out.println("End of inj of year " + iYear + " temperatures: " + Arrays.toString(timeStepTemps.get(iYear * 4 - 3)));
			System.out.println("Start of prod of year " + iYear + " temperatures: " + Arrays.toString(timeStepTemps.get(iYear * 4 - 2)));
			System.out.println("End of prod of year " + iYear + " temperatures: " + Arrays.toString(timeStepTemps.get(iYear * 4 - 1)));
		}
	}
	
	/**
	 * Only the weekly test runs; htoRosimSeq is not called here.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("RosimSequential");
		
		testRosimSeq();
		
		System.out.println("RosimSequential finished");
	}

}
