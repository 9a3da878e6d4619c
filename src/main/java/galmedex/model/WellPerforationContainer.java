/*
 * Holds a project's WellPerforation objects in a Vector addressed by position, with each
 * perforation's id set to its index on insertion and sort restoring id order. Most methods pass
 * one call on to every perforation: boundary-condition setup, discharge mode, output values,
 * output time, file writing and scale. An optional RosimWell list is matched to perforations by
 * index, and an optional DynamicProperties object supplies the time-unit and
 * permeability-multiplier properties, with PropertyFactory globals used while it is null.
 * outputHtoEfficiency2File gathers per-well tables into one summary with summed power and yearly
 * efficiency and writes it to HtoEfficiency.txt.
 */
package galmedex.model;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import properties.AquiferProperties;
import properties.DynamicProperties;

import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.rosim.RosimWell;
import tno.geoenergy.properties.Grid3DProperty;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.util.ColumnOutput;

public class WellPerforationContainer extends Vector<WellPerforation> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * When set, element i belongs to perforation i, so it needs at least size() entries.
	 */
	private ArrayList<RosimWell> rosimWells;
	
	private DynamicProperties dynamicProps = null;
	
	public ArrayList<RosimWell> getOpmWells() {
		return rosimWells;
	}

	public void setRosimWells(ArrayList<RosimWell> opmWells) {
		this.rosimWells = opmWells;
	}

	public WellPerforation getWellPerforation(int i){
		return get(i);
	}

	public void addWellPerforation (WellPerforation p){
		// The id equals the index the perforation gets, and lookups such as
		// getWellPerforation(bc.getWellid()) rely on id and position matching.
		p.setId(size());
		add(p);
	}
	
	public void sort() {
		// WellPerforation has no natural order; the id keeps position equal to id.
		super.sort(Comparator.comparingInt(p -> p.id));
	}

	public void initializeWellBC(ModelComponent mc, int nz) {
		
		// Stays null unless mc is a GAPropertiesPres whose modeled values are a Grid3DProperty;
		// then the whole pressure array is passed to every well.
		double[][][] lastpres = null;
		if (mc instanceof GAPropertiesPres) {
			if (mc.getModeledvalues() instanceof Grid3DProperty) {
				lastpres = ((Grid3DProperty) mc.getModeledvalues()).getValues();
			}
		}
	
		for (int i=0; i<size(); i++) {
			WellPerforation wp=getWellPerforation(i);
			if (rosimWells == null) {
				wp.getBC(mc, null, nz, lastpres);
			} else {
				wp.getBC(mc, rosimWells.get(i), nz, lastpres);
			}
		}
	}

	public void setDischargeMode(int dischargemode) {
		for (int i=0; i<size(); i++) {
			WellPerforation wp=getWellPerforation(i);
			wp.setDischargemode(dischargemode);
		}
	}

	public void setOutput(int component, SmartGrid grid, double[][] viscosity, double salinity, double[][] totalpressure) {
		for (int i=0; i<size(); i++) {
			getWellPerforation(i).setOutput(component, grid, false, viscosity, salinity, totalpressure);
		}
	}
	 
	public void setOutput(double[][][] tempgrid, double[][][] viscosity, double[][][] density, double[][][] salinity, double[][][] relpressure, double[][][] initpressure) {
		for (int iwell=0; iwell<size(); iwell++) {
			getWellPerforation(iwell).setOutput(tempgrid, viscosity, density, salinity, relpressure, initpressure);
		}
	}

	public void setOutputTime (double time) {
		for (int i=0; i<size(); i++) {
			getWellPerforation(i).setOutputTime(time);
		}
	}
	
	public void outputWells2File (String dirname) {
		for (int i=0; i<size(); i++) {
			getWellPerforation(i).outputWells2File(dirname);
		}
	}

	public void outputHtoEfficiency2File (String dirName) {
		
		// The row count comes from the first perforation, so the container must not be empty and
		// all wells are read with this same count.
		int nOutput = getWellPerforation(0).getNoutput() + 1;
		
		StringBuilder headerLine1SB = new StringBuilder();
		StringBuilder headerLine2SB = new StringBuilder();
		StringBuilder[] dataLinesSB = new StringBuilder[nOutput];	
		
		List<String> wellNames = new ArrayList<String>();
		List<double[][]> wellsHtoData = new ArrayList<double[][]>();

		double[] totalPower = new double[nOutput];
		double[] totalEnergyBalance = new double[nOutput];

		double[] yearlyEnergyProd = new double[nOutput];
		double[] efficiency = new double[nOutput];
		
		Property timeUnitProp;
		if (dynamicProps==null) {
			timeUnitProp = PropertyFactory.getProperty(AquiferProperties.ITIMESTEPUNIT);
		}
		else {
			timeUnitProp = dynamicProps.timeStepUnitProp;
		}
		// The property's default value, cast to int, indexes the time-unit name table.
		int unitindex = (int) timeUnitProp.getDefaultValue();
		String timeUnit = PropertyFactory.TIMESTEPUNIT[unitindex];
		
		// Any other unit name leaves both values at zero.
		double hoursInTimeStep = 0.0;
		int timeStepsInYear = 0;
		if (timeUnit.equals("year")) {
			hoursInTimeStep = 365*24.0;
			timeStepsInYear = 1;
		}
		else if (timeUnit.equals("month")) {
			hoursInTimeStep = 30.4*24.0;
			timeStepsInYear = 12;
		}
		else if (timeUnit.equals("week")) {
			hoursInTimeStep = 7*24.0;
			timeStepsInYear = 52;
		}
		else if (timeUnit.equals("day")) {
			hoursInTimeStep = 24.0;
			timeStepsInYear = 365;
		}
		else if (timeUnit.equals("hour")) {
			hoursInTimeStep = 1.0;
			timeStepsInYear = 365*24;
		}
		
		for (int iWell=0; iWell<size(); iWell++) {
			// Each well appends its name and a per-step table; the columns are read below by
			// position, following the header labels.
			getWellPerforation(iWell).addHtoSummary(wellNames, wellsHtoData, hoursInTimeStep);
		}
		
		for (int iTimeStep=0; iTimeStep<nOutput; iTimeStep++) {
			
			// total power, all wells
			for (double[][] wellHtoData : wellsHtoData) {
				totalPower[iTimeStep] += wellHtoData[iTimeStep][3];
				totalEnergyBalance[iTimeStep] += wellHtoData[iTimeStep][4];
			}

			// yearly efficiency
			if ((iTimeStep != 0) && ((iTimeStep%timeStepsInYear)==0)) {
				double yearEnergyProd = 0.0;
				double yearEnergyInj = 0.0;
				for (int iYearTimeStep=iTimeStep-timeStepsInYear; iYearTimeStep<iTimeStep; iYearTimeStep++) {
					if (totalEnergyBalance[iYearTimeStep] < 0.0) {
						yearEnergyInj -= totalEnergyBalance[iYearTimeStep];
					}
					else {
						yearEnergyProd += totalEnergyBalance[iYearTimeStep];
					}
				}
				yearlyEnergyProd[iTimeStep-1] = yearEnergyProd;
				// Results go to the year's last step; a year without injected energy gives
				// Infinity, or NaN when production is also zero.
				efficiency[iTimeStep-1] = 100*yearEnergyProd/yearEnergyInj;
			}
		}

		headerLine1SB.append(ColumnOutput.toColumn(""));
		headerLine2SB.append(ColumnOutput.toColumn(timeUnit));
		
		headerLine1SB.append(ColumnOutput.toColumn("All wells"));
		headerLine2SB.append(ColumnOutput.toColumn("total power [MW-th]"));

		headerLine1SB.append(ColumnOutput.toColumn(""));
		headerLine2SB.append(ColumnOutput.toColumn("total energy prod [MWh-th]"));

		headerLine1SB.append(ColumnOutput.toColumn(""));
		headerLine2SB.append(ColumnOutput.toColumn("yearly energy prod [MWh-th]"));
		
		headerLine1SB.append(ColumnOutput.toColumn(""));
		headerLine2SB.append(ColumnOutput.toColumn("yearly efficiency [%]"));
		
		for (int iTimeStep=0; iTimeStep<nOutput; iTimeStep++) {
			
			dataLinesSB[iTimeStep] = new StringBuilder();
			dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(iTimeStep));
			
			dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(totalPower[iTimeStep],2));
			dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(totalEnergyBalance[iTimeStep],2));
			
			// Rows with zero efficiency get blank yearly columns, so only year-end rows show
			// yearly figures.
			if (efficiency[iTimeStep] == 0.0) {
				dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(""));
				dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(""));
			}
			else{
				dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(yearlyEnergyProd[iTimeStep],2));
				dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(efficiency[iTimeStep],2));
			}
			
			for (int iWell=0; iWell<size(); iWell++) {
			
				// Well headers are added only on the first row, giving four header columns per
				// well in the same order as the data columns.
				if (iTimeStep == 0) {
					headerLine1SB.append(ColumnOutput.toColumn(wellNames.get(iWell)));
					headerLine2SB.append(ColumnOutput.toColumn("temperature [C]"));

					headerLine1SB.append(ColumnOutput.toColumn(""));
					headerLine2SB.append(ColumnOutput.toColumn("average temp [C]"));
					
					headerLine1SB.append(ColumnOutput.toColumn(""));
					headerLine2SB.append(ColumnOutput.toColumn("flow rate [m3/h]"));
										
					headerLine1SB.append(ColumnOutput.toColumn(""));
					headerLine2SB.append(ColumnOutput.toColumn("abs energy prod [MWh-th]"));
				}
				
				dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(wellsHtoData.get(iWell)[iTimeStep][0],2));	
				dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(wellsHtoData.get(iWell)[iTimeStep][1],2));

				dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(wellsHtoData.get(iWell)[iTimeStep][2],2));
				// Column 4, the energy balance, is shown per well; column 3 only enters the total
				// power.
				dataLinesSB[iTimeStep].append(ColumnOutput.toColumn(wellsHtoData.get(iWell)[iTimeStep][4],2));

			}
		}
		
		PrintStream printStream = null;
		try {
			// The file is HtoEfficiency.txt in dirName; any exception is printed and not rethrown.
			printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(dirName+File.separator+"HtoEfficiency.txt")));
			printStream.println(headerLine1SB.toString());
			printStream.println(headerLine2SB.toString());
			for (StringBuilder dataLine : dataLinesSB) {
				printStream.println(dataLine.toString());
			}
			printStream.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}		
	}
		
	/**
	 * For every layer the well cell gets d and its four side neighbours get d/2; the target
	 * property is chosen again for each layer.
	 */
	public void setRanFactor (double d, int nz) {
		for (int i=0; i<size(); i++ ){
			int ii = getWellPerforation(i).getIcell();
			int jj = getWellPerforation(i).getJcell();
			for (int kk=0; kk<nz; kk++) {
				Property ranProperty;
				if (dynamicProps==null) {
					ranProperty = PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS);
				}
				else {
					ranProperty = dynamicProps.permMultiplierProp;
				}
				ranProperty.setValue(ii, jj, kk, d);
				ranProperty.setValue(ii-1, jj, kk, d/2);
				ranProperty.setValue(ii+1, jj, kk, d/2);
				ranProperty.setValue(ii, jj-1, kk, d/2);
				ranProperty.setValue(ii, jj+1, kk, d/2);				
			}
			
		}
	}

	/**
	 * Sets d on the (2*ni+1)×(2*ni+1) columns centred on each well, e.g. ni=1 gives 3×3, in all nz
	 * layers.
	 */
	public void setRanFactor2 (double d, int nz, int ni) {
		for (int iw=0; iw<size(); iw++) {
			int ii = getWellPerforation(iw).getIcell();
			int jj = getWellPerforation(iw).getJcell();
			for (int i=ii-ni; i<ii+ni+1; i++) {
				for (int j=jj-ni; j<jj+ni+1; j++) {
					for (int kk=0; kk<nz; kk++) {
						if (dynamicProps==null) {
							PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).setValue(i, j, kk, d);
						}
						else {
							dynamicProps.permMultiplierProp.setValue(i, j, kk, d);
						}
					}				
				}
			}
		}
	}

	
	public void setScale (double d) {
		for (int i=0; i<size(); i++ ){
			getWellPerforation(i).setScale(d);
		}
	}
	
	/**
	 * Returns true only when every well has discharge mode 3, and also for an empty container.
	 */
	public boolean checkInactive() {
		boolean inactive = true;
		for (int i=0; i<size(); i++ ){
			// discharge mode 3 marks an inactive well
			if (getWellPerforation(i).dischargemode != 3) {
				inactive=false;
			}
		}
		return inactive;
	}

	/**
	 * Passing null restores the PropertyFactory fallback.
	 */
	public void setDynamicProps(DynamicProperties dynamicProps) {
		this.dynamicProps = dynamicProps;
	}
	
}
