/*
 * Holds one named array of values of a single data type, stored as one fixed-length array per
 * report step. The constructor creates only the list that matches the format and reserves step 0.
 * Setters, step growth, text output and float conversion all switch on that same format. A
 * container can merge later keywords of the same name in as extra report steps, and steps can be
 * extended by copying the last one.
 */
package tno.geoenergy.data.eclbin;

import java.util.ArrayList;
import java.util.List;

/**
 * Base container class for Eclipse binary file data
 *
 */
public class EclBinKeyword {

	public String				name;
	public int 					numOfValues;
	public EclBinIO.IOType		format;
	/**
	 * Only the list matching format is created and the rest stay null, so a setter or reader for
	 * another type fails on a null list; each element is one report step with numOfValues entries.
	 */
	public List<int[]> 			valuesInteger;
	public List<boolean[]>		valuesBoolean;
	public List<double[]>		valuesDouble;
	public List<float[]>		valuesFloat;
	public List<String[]>		valuesString;
	
	public EclBinKeyword(String name, EclBinIO.IOType format, int numOfValues) {
		this.name = name;
		this.format = format; 
		this.numOfValues = numOfValues;
		switch (this.format) {
		case INTE:
			this.valuesInteger = new ArrayList<int[]>();
			break;
		case LOGI:
			this.valuesBoolean = new ArrayList<boolean[]>();
			break;
		case DOUB:
			this.valuesDouble = new ArrayList<double[]>();
			break;
		case REAL:
			this.valuesFloat = new ArrayList<float[]>();
			break;
		case CHAR:
			this.valuesString = new ArrayList<String[]>();
			break;
		}
		// Makes sure step 0 always exists, which appendReportStepWithLastValues and other
		// keywords' addReportStepValues rely on.
		addReportStep(0);
	}

	public void addValue(int value, int reportStep,int index) {
		valuesInteger.get(reportStep)[index] = value;
	}

	public void addValue(boolean value, int reportStep, int index) {
		valuesBoolean.get(reportStep)[index] = value;
	}

	public void addValue(double value, int reportStep, int index) {
		// Indexes at or beyond numOfValues are dropped here without error; the other setters have
		// no such check, so an index past the array end throws there.
		if (index < numOfValues) 
			valuesDouble.get(reportStep)[index] = value;
	}

	public void addValue(float value, int reportStep, int index) {
		valuesFloat.get(reportStep)[index] = value;
	}

	public void addValue(String value, int reportStep, int index) {
		valuesString.get(reportStep)[index] = value;
	}

	/**
	 * Pads the list with fresh arrays (zeros, false or nulls) until the given step exists, keeping
	 * existing steps; with one step stored and reportStep 3, three arrays are added.
	 */
	public void addReportStep(int reportStep) {
		switch (format) {
		case INTE:
			while (valuesInteger.size() <= reportStep) 
				valuesInteger.add(new int[numOfValues]);
			break;
		case LOGI:
			while (valuesBoolean.size() <= reportStep) 
				valuesBoolean.add(new boolean[numOfValues]);
			break;
		case DOUB:
			while (valuesDouble.size() <= reportStep) 
				valuesDouble.add(new double[numOfValues]);
			break;
		case REAL:
			while (valuesFloat.size() <= reportStep) 
				valuesFloat.add(new float[numOfValues]);
			break;
		case CHAR:
			while (valuesString.size() <= reportStep) 
				valuesString.add(new String[numOfValues]);
			break;
		}
	}

	/**
	 * Stores step 0 of the other keyword at the given step as the same array object, not a copy;
	 * the other keyword needs this format or its list is null.
	 */
	public void addReportStepValues(EclBinKeyword eclKeyword, int reportStep) {
		this.addReportStep(reportStep);
		switch (format) {
		case INTE:
			this.valuesInteger.set(reportStep, eclKeyword.valuesInteger.get(0)); 
			break;
		case LOGI:
			this.valuesBoolean.set(reportStep, eclKeyword.valuesBoolean.get(0)); 
			break;
		case DOUB:
			this.valuesDouble.set(reportStep, eclKeyword.valuesDouble.get(0)); 
			break;
		case REAL:
			this.valuesFloat.set(reportStep, eclKeyword.valuesFloat.get(0)); 
			break;
		case CHAR:
			this.valuesString.set(reportStep, eclKeyword.valuesString.get(0)); 
			break;
		}
	}

	/**
	 * Returns null when the step does not exist yet, but the index is not checked and throws when
	 * out of range.
	 */
	public String getStringValue(int index, int reportStep) {
		switch (format) {
		case INTE:
			if (valuesInteger.size()>reportStep)
				return String.valueOf( valuesInteger.get(reportStep)[index]);
			else 
				return null;
		case LOGI:
			if (valuesBoolean.size()>reportStep)
				return String.valueOf(valuesBoolean.get(reportStep)[index]);
			else 
				return null;
		case DOUB:
			if (valuesDouble.size()>reportStep)
				return String.valueOf(valuesDouble.get(reportStep)[index]);
			else 
				return null;
		case REAL:
			if (valuesFloat.size()>reportStep)
				return String.valueOf(valuesFloat.get(reportStep)[index]);
			else 
				return null;
		case CHAR:
			if (valuesString.size()>reportStep)
				return valuesString.get(reportStep)[index];
			else 
				return null;
		default:
			return null;
		}
	}

	public String toString() {
		// A step limit of 0 makes the loop print nothing, so only the name, value count, format
		// and step count appear.
		return toString(numOfValues,0);
	}
	
	public String toString(int maxNrOfValuesToPrint, int maxReportStepToPrint) {
		StringBuilder sb = new StringBuilder();
		final int valuesPerLine = 40;
		sb.append("\nname: " + name);
		sb.append("\nnumOfValues: " + numOfValues);
		sb.append("\nformat: " + format);
		int nrOfReportSteps;
		switch (format) {
		case INTE:
			nrOfReportSteps = valuesInteger.size();
			break;
		case LOGI:
			nrOfReportSteps = valuesBoolean.size();
			break;
		case DOUB:
			nrOfReportSteps = valuesDouble.size();
			break;
		case REAL:
			nrOfReportSteps = valuesFloat.size();
			break;
		case CHAR:
			nrOfReportSteps = valuesString.size();
			break;
		default:
			nrOfReportSteps = 0;
			break;
		}
		sb.append("\nnumber of reporting steps: " + nrOfReportSteps);

		// Example: 100 values with a limit of 50 prints indexes 0 to 39 separated by commas, a
		// line break after index 39, then 40 to 49, and since 49 is below 99 the truncation note
		// follows.
		int nrOfValuesToPrint = maxNrOfValuesToPrint < numOfValues ? maxNrOfValuesToPrint : numOfValues;
		for (int iReportStep = 0; iReportStep < maxReportStepToPrint; iReportStep++) {
			if (iReportStep < nrOfReportSteps) {
				if (nrOfValuesToPrint > 0)
					sb.append("\nvalues for report step "+ (iReportStep+1)+":\n");
				for (int i = 0; i < nrOfValuesToPrint; i++) {
					sb.append(getStringValue(i, iReportStep));
					if (i!=(nrOfValuesToPrint-1)) {
						if (((i+1)%valuesPerLine)==0) 
							sb.append("\n");
						else
							sb.append(",");		
					}
					else if (i<numOfValues-1) {
						sb.append(", max print values reached");
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * INTE and DOUB values are converted into a new array, while REAL returns the stored array
	 * itself, so writing to it changes the keyword; other formats give null.
	 */
	public float[] getValuesAsFloat(int reportStep) {
		float[] values;
		switch (format) {
		case INTE:
			values = new float[numOfValues];
			for (int ii=0; ii<numOfValues;ii++) {
				values[ii] = (float)valuesInteger.get(reportStep)[ii];
			}		
			break;
		case DOUB:
			values = new float[numOfValues];
			for (int ii=0; ii<numOfValues;ii++) {
				values[ii] = (float)valuesDouble.get(reportStep)[ii];
			}
			break;
		case REAL:
			values = valuesFloat.get(reportStep);
			break;
		default:
			values = null;
			break;
	}
		return values;
	}

	/**
	 * Appends a copy of the last step; only this format's list is non-null, and step 0 from the
	 * constructor guarantees a step to copy.
	 */
	public void appendReportStepWithLastValues() {
		if (this.valuesInteger != null) this.valuesInteger.add(this.valuesInteger.get(this.valuesInteger.size()-1).clone());
		if (this.valuesBoolean != null) this.valuesBoolean.add(this.valuesBoolean.get(this.valuesBoolean.size()-1).clone());
		if (this.valuesDouble != null) this.valuesDouble.add(this.valuesDouble.get(this.valuesDouble.size()-1).clone());
		if (this.valuesFloat != null) this.valuesFloat.add(this.valuesFloat.get(this.valuesFloat.size()-1).clone());
		if (this.valuesString != null) this.valuesString.add(this.valuesString.get(this.valuesString.size()-1).clone());
	}

	/**
	 * Scans every value of every step and returns 0 when there are none; a non-INTE keyword has a
	 * null integer list.
	 */
	public int getMaxIntValue() {
		int maxInt = 0;
		boolean maxSet = false;
		for (int[] intVals : this.valuesInteger) {
			for (int intVal : intVals) {
				if (!maxSet) {
					maxInt = intVal;
					maxSet = true;}
				else
					maxInt = maxInt < intVal ? intVal : maxInt;
			}
		}
		return maxInt;
	}
	
	
	
}
