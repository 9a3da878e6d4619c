/*
 * Collects keywords read from five file types into one list per type and edits them to extend a
 * simulation result by new report steps. addKeyword keeps the first keyword of each name and
 * merges later ones of that name in as further report steps, while findKeyword looks names up with
 * spaces ignored. appendTimeStepWithLastValues copies the last step of every restart and summary
 * keyword, then advances their sequence counters, dates and elapsed time. The set methods
 * overwrite pressure, temperature and well values in whatever step is currently last, so they act
 * on the step appended before them.
 */
package tno.geoenergy.data.eclbin;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EclBinKeywordContainer {

	public static final String SMSPEC = "SMSPEC";
	public static final String EGRID = "EGRID";
	public static final String INIT = "INIT";
	public static final String UNSMRY = "UNSMRY";
	public static final String UNRST = "UNRST";
	public static final String[] EGRID_EXTENSIONS = new String[] {SMSPEC,EGRID,INIT,UNSMRY,UNRST};
	public static final String UNRST_SEQKEYWORD = "SEQNUM"; // sequence number for each restart file
	public static final String UNSMRY_SEQKEYWORD = "SEQHDR"; // sequence number for each smry file, +1 from one report step to the next
	public static final String UNSMRY_STEPKEYWORD = "MINISTEP"; // reporting step number

	private List<EclBinKeyword>	smspecKeywords 	= new ArrayList<EclBinKeyword>();
	private List<EclBinKeyword>	egridKeywords 	= new ArrayList<EclBinKeyword>();
	private List<EclBinKeyword>	initKeywords 	= new ArrayList<EclBinKeyword>();
	private List<EclBinKeyword>	unsmryKeywords 	= new ArrayList<EclBinKeyword>();
	private List<EclBinKeyword>	unrstKeywords  	= new ArrayList<EclBinKeyword>();	
	/**
	 * Holds the five lists themselves, not copies, so keywords added later show up here, in the
	 * order SMSPEC, EGRID, INIT, UNSMRY, UNRST.
	 */
	private List<List<EclBinKeyword>>	allKeywords = new ArrayList<List<EclBinKeyword>>(Arrays.asList(smspecKeywords, egridKeywords, initKeywords, unsmryKeywords, unrstKeywords));
	
	public static final List<String> nonPropertyKeywords = Arrays.asList("FILEHEAD", "INTEHEAD", "LOGIHEAD", "DOUBHEAD", "SEQNUM", 	// header keywords
			"TABDIMS", "TAB", "CON", "TRANNNC", "IWEL", "ZWEL",
			"OPM_XWEL", "ICON", "STARTSOL", "ENDSOL", "SWEL", "XWEL", "SCON", "XCON", "ZUDN", "ZUDL", "IUDQ", "DUDG", "IGPH",
			"IGRP", "SGRP", "XGRP", "ZGRP");
	
	public void addKeyword(EclBinKeyword eclKeyword, String fileType, int reportStep) throws IOException {
		// An unrecognised file type makes findKeyword return null, so such a call always reaches
		// the default case and throws.
		EclBinKeyword existingEclKeyword = findKeyword(eclKeyword.name, fileType);
		
		if (existingEclKeyword==null) {
			switch (fileType) {
			case SMSPEC:
				smspecKeywords.add(eclKeyword);
				break;
			case EGRID:
				egridKeywords.add(eclKeyword);
				break;
			case INIT:
				initKeywords.add(eclKeyword);
				break;
			case UNSMRY:
				unsmryKeywords.add(eclKeyword);
				break;
			case UNRST:
				unrstKeywords.add(eclKeyword);
				break;
			default:
				throw new IOException("Unrecognized file format: " + fileType);
			}
		}
		else {
			// A repeated name places its step 0 at reportStep of the keyword already stored, so
			// the list keeps only the first keyword object per name.
			existingEclKeyword.addReportStepValues(eclKeyword, reportStep);
		}
	}
	
	public void addNew4DKeyword(String unrst_newkeywordstring) {
		// adds a new keyword in the 'UNRST' writer file
		EclBinKeyword presKeyword = findKeyword("PRESSURE","UNRST");
		// The new REAL keyword gets as many values as PRESSURE's first step and only step 0;
		// PRESSURE must already be in UNRST or this throws.
		EclBinKeyword newKeyword = new EclBinKeyword(unrst_newkeywordstring, EclBinIO.IOType.REAL, presKeyword.valuesFloat.get(0).length);
		int index = unrstKeywords.indexOf(presKeyword);
		// Inserting right after PRESSURE keeps the new array next to it in list order.
		unrstKeywords.add(index+1, newKeyword);
	}
	
	public void appendTimeStepWithLastValues(LocalDate date) {
		// unrst
		for (EclBinKeyword eclKeyword : unrstKeywords) eclKeyword.appendReportStepWithLastValues();
		// unsmry
		for (EclBinKeyword eclKeyword : unsmryKeywords) eclKeyword.appendReportStepWithLastValues();
	
		// - unrst
		// separated kw-file types: SEQNUM=i+1, INTEHEAD=new date, DOUBHEAD=new date    .INIT kw-file is not changed
		EclBinKeyword kwSEQNUM = findKeyword(UNRST_SEQKEYWORD,UNRST);
		// Each entry of the new SEQNUM step becomes one above the copied value.
		for (int i=0;i<kwSEQNUM.valuesInteger.get(kwSEQNUM.valuesInteger.size()-1).length;i++) 
			kwSEQNUM.valuesInteger.get(kwSEQNUM.valuesInteger.size()-1)[i]++;
		
		EclBinKeyword kwINTEHEAD = findKeyword("INTEHEAD",UNRST);
		// Entries 64 to 66 of INTEHEAD hold day, month and year; the step before supplies the
		// previous date, so at least two steps must exist after the append.
		kwINTEHEAD.valuesInteger.get(kwINTEHEAD.valuesInteger.size()-1)[64] = date.getDayOfMonth();
		kwINTEHEAD.valuesInteger.get(kwINTEHEAD.valuesInteger.size()-1)[65] = date.getMonthValue();
		kwINTEHEAD.valuesInteger.get(kwINTEHEAD.valuesInteger.size()-1)[66] = date.getYear();
		
		int prevDay = kwINTEHEAD.valuesInteger.get(kwINTEHEAD.valuesInteger.size()-2)[64];
		int prevMonth = kwINTEHEAD.valuesInteger.get(kwINTEHEAD.valuesInteger.size()-2)[65];
		int prevYear = kwINTEHEAD.valuesInteger.get(kwINTEHEAD.valuesInteger.size()-2)[66];
		
		EclBinKeyword kwDOUBHEAD = findKeyword("DOUBHEAD",UNRST);					// DOUBHEAD has accumulated days since t=0
		// Example: a previous date of 1 January 2020 and a new date of 31 January 2020 give 30, so
		// DOUBHEAD[0] becomes the previous total plus 30 and DOUBHEAD[1] becomes 30.
		int daysSinceLast = (int) ChronoUnit.DAYS.between(LocalDate.of(prevYear,prevMonth,prevDay), date);
		kwDOUBHEAD.valuesDouble.get(kwDOUBHEAD.valuesDouble.size()-1)[0] = daysSinceLast+kwDOUBHEAD.valuesDouble.get(kwDOUBHEAD.valuesDouble.size()-2)[0]; 
		kwDOUBHEAD.valuesDouble.get(kwDOUBHEAD.valuesDouble.size()-1)[1] = daysSinceLast; 
		
		// - unsmry  file type: SEQHDR=previous+1, PARAMS= previous+dayssince.  .SMSPEC kw-file is not changed
		EclBinKeyword kwSEQHDR = findKeyword(UNSMRY_SEQKEYWORD,UNSMRY);
		// The new SEQHDR is one above the largest value across all steps, not just the previous
		// step.
		kwSEQHDR.valuesInteger.get(kwSEQHDR.valuesInteger.size()-1)[0] = kwSEQHDR.getMaxIntValue()+1; 
		
		EclBinKeyword kwMINISTEP = findKeyword(UNSMRY_STEPKEYWORD,UNSMRY);
		kwMINISTEP.valuesInteger.get(kwMINISTEP.valuesInteger.size()-1)[0] = 1+kwMINISTEP.valuesInteger.get(kwMINISTEP.valuesInteger.size()-2)[0]; 

		// PARAMS holds days and years since start, advanced by the days since the previous INTEHEAD date
		EclBinKeyword kwPARAMS = findKeyword("PARAMS",UNSMRY);
		float prevDayFloat = kwPARAMS.valuesFloat.get(kwPARAMS.valuesFloat.size()-2)[0];
		float prevYearFloat = kwPARAMS.valuesFloat.get(kwPARAMS.valuesFloat.size()-2)[1];
		kwPARAMS.valuesFloat.get(kwPARAMS.valuesFloat.size()-1)[0] = prevDayFloat+daysSinceLast; 
		// Continuing the example, 30 days add 30 to the day count and about 0.0821 to the year
		// count; the int is divided by a double, so nothing is truncated before the cast to float.
		kwPARAMS.valuesFloat.get(kwPARAMS.valuesFloat.size()-1)[1] = (float) (prevYearFloat+daysSinceLast/365.24); 
	}

	public float[] getInitialPressureValues() {
		// get initial pressures from UNRST PRESSURE array
		EclBinKeyword presKeyword = findKeyword("PRESSURE","UNRST");
		// Copies step 0 so callers can change the result without touching the stored pressures.
		float[] values =  new float[presKeyword.valuesFloat.get(0).length];
		for (int i=0; i<presKeyword.valuesFloat.get(0).length; i++) values[i] = presKeyword.valuesFloat.get(0)[i];
		return values;
	}
	public float[] getInitialPressureValuesWells(int nrOfWells) {
		EclBinKeyword keywordsKeyword = findKeyword("KEYWORDS","SMSPEC");
		// Well pressures come from consecutive PARAMS entries starting at the first WBHP entry of
		// KEYWORDS, one per well; the name keeps its padding to eight characters because
		// List.indexOf compares exactly.
		int iFirstWellPres = Arrays.asList(keywordsKeyword.valuesString.get(0)).indexOf("WBHP    ");
		EclBinKeyword paramsKeyword = findKeyword("PARAMS","UNSMRY");
		float[] values =  new float[nrOfWells];
		for (int iWell = 0; iWell < nrOfWells; iWell++) values[iWell] = paramsKeyword.valuesFloat.get(0)[iFirstWellPres+iWell];
		return values;
	}

	public void setValuesLastReportStep(float[] values,String unrst_keywordname,boolean appendnew) {
		EclBinKeyword valKeyword = findKeyword(unrst_keywordname,UNRST);
		// Without appendnew the current last step is overwritten in place; with it, a copy is
		// appended first so the earlier step keeps its values.
		if (appendnew) valKeyword.appendReportStepWithLastValues(); // copies the previous value array
		for (int i=0; i<values.length; i++) valKeyword.valuesFloat.get(valKeyword.valuesFloat.size()-1)[i] = values[i];
		}	


	public void setPTValuesLastReportStep(float [] initialPresValues,float[] presValues, float [] tempValues) {
		// add to initial values, in order to correctly obtain PRESSURE from Total pressure
		EclBinKeyword presKeyword = findKeyword("PRESSURE","UNRST");
		EclBinKeyword tempKeyword = findKeyword("TEMP    ","UNRST");
		for (int i=0;i<presValues.length;i++) {
			// The stored pressure is the given value plus the initial one, e.g. initial 200 and
			// given 5 store 205; both input arrays must be at least as long as presValues.
			presKeyword.valuesFloat.get(presKeyword.valuesFloat.size()-1)[i] = presValues[i]+initialPresValues[i];
			tempKeyword.valuesFloat.get(tempKeyword.valuesFloat.size()-1)[i] = tempValues[i];
		}
	}

	public void setWellDataLastReportStep(float[] flowRateWells,float[] absPressureWells, float[] tempWells,float stepSeconds) {  
		EclBinKeyword keywordsKeyword = findKeyword("KEYWORDS","SMSPEC");		
		// Each index is the position of the first well's entry for one quantity; well iWell is
		// read and written at that index plus iWell.
		int iFirstWellInjRate = Arrays.asList(keywordsKeyword.valuesString.get(0)).indexOf("WWIR    ");	
		int iFirstWellInjTotal = Arrays.asList(keywordsKeyword.valuesString.get(0)).indexOf("WWIT    ");	
		int iFirstWellProdRate = Arrays.asList(keywordsKeyword.valuesString.get(0)).indexOf("WWPR    ");	
		int iFirstWellProdTotal = Arrays.asList(keywordsKeyword.valuesString.get(0)).indexOf("WWPT    ");	
		int iFirstWellPres = Arrays.asList(keywordsKeyword.valuesString.get(0)).indexOf("WBHP    ");	
		int iFirstWellTemp = Arrays.asList(keywordsKeyword.valuesString.get(0)).indexOf("WTPCHEA ");	
		EclBinKeyword paramsKeyword = findKeyword("PARAMS","UNSMRY");

		for (int iWell = 0; iWell < absPressureWells.length; iWell++) {
			float[] lastParamsValues = paramsKeyword.valuesFloat.get(paramsKeyword.valuesFloat.size()-1); 
			
			float prevTotalInj;
			float prevTotalProd;
			
			// Cumulative totals continue from the previous step, or from zero when PARAMS has only
			// one step.
			if (paramsKeyword.valuesFloat.size()>1) {
				prevTotalInj = paramsKeyword.valuesFloat.get(paramsKeyword.valuesFloat.size()-2)[iFirstWellInjTotal + iWell];
				prevTotalProd = paramsKeyword.valuesFloat.get(paramsKeyword.valuesFloat.size()-2)[iFirstWellProdTotal + iWell];
			}
			else {
				prevTotalInj = 0;
				prevTotalProd = 0;				
			}
			
			if (flowRateWells[iWell] > 0.0f) {  // injection well , flow rate > 0
				lastParamsValues[iFirstWellInjRate + iWell] = flowRateWells[iWell];
				// stepSeconds/86400 turns the step into days, so a rate of 100 over 43200 seconds
				// adds 50 to the injection total.
				lastParamsValues[iFirstWellInjTotal + iWell] = flowRateWells[iWell] * stepSeconds/86400+prevTotalInj;
				lastParamsValues[iFirstWellProdRate + iWell] = 0.0f;
				lastParamsValues[iFirstWellProdTotal + iWell] = prevTotalProd;  // no production
			}		
			else {  // production well , flow rate <= 0
				// A zero rate also lands here, storing zero rates and leaving both totals
				// unchanged.
				lastParamsValues[iFirstWellInjRate + iWell] = 0.0f;
				lastParamsValues[iFirstWellInjTotal + iWell] = prevTotalInj;
				lastParamsValues[iFirstWellProdRate + iWell] = -flowRateWells[iWell];
				lastParamsValues[iFirstWellProdTotal + iWell] = -flowRateWells[iWell] * stepSeconds/86400+prevTotalProd;  
			}
			paramsKeyword.valuesFloat.get(paramsKeyword.valuesFloat.size()-1)[iFirstWellPres + iWell] = absPressureWells[iWell];
			// Well temperature is stored only for a negative rate; injectors and zero-rate wells
			// get 0.
			if (flowRateWells[iWell]<0) 
				paramsKeyword.valuesFloat.get(paramsKeyword.valuesFloat.size()-1)[iFirstWellTemp + iWell] = tempWells[iWell];
			else 
				paramsKeyword.valuesFloat.get(paramsKeyword.valuesFloat.size()-1)[iFirstWellTemp + iWell] = 0f;
		}
	}

	/**
	 * Returns the live nested list, so changes made by the caller affect this container.
	 */
	public List<List<EclBinKeyword>> getAllKeywords() {
		return allKeywords;
	}
	
	/**
	 * Returns the live list for the type and throws for an unknown type, whereas findKeyword
	 * returns null.
	 */
	public List<EclBinKeyword> getKeywords(String fileType) throws IOException {
		switch (fileType) {
		case SMSPEC:
			return smspecKeywords;
		case EGRID:
			return egridKeywords;
		case INIT:
			return initKeywords;
		case UNSMRY:
			return unsmryKeywords;
		case UNRST:
			return unrstKeywords;
		default:
			throw new IOException("Unrecognized file format: " + fileType);
		}
	}
	
	public EclBinKeyword findKeyword(String keywordName, String fileType) {
		switch (fileType) {
		case SMSPEC:
			for (EclBinKeyword eclKeyword : smspecKeywords) {
				// All spaces are removed from both names, so "TEMP    " matches "TEMP", and the
				// first match in list order wins.
				if (eclKeyword.name.replaceAll(" ","").contentEquals(keywordName.replaceAll(" ",""))) return eclKeyword;
			}
			break;
		case EGRID:
			for (EclBinKeyword eclKeyword : egridKeywords) {
				if (eclKeyword.name.replaceAll(" ","").contentEquals(keywordName.replaceAll(" ",""))) return eclKeyword;
			}
			break;
		case INIT:
			for (EclBinKeyword eclKeyword : initKeywords) {
				if (eclKeyword.name.replaceAll(" ","").contentEquals(keywordName.replaceAll(" ",""))) return eclKeyword;
			}
			break;
		case UNSMRY:
			for (EclBinKeyword eclKeyword : unsmryKeywords) {
				if (eclKeyword.name.replaceAll(" ","").contentEquals(keywordName.replaceAll(" ",""))) return eclKeyword;
			}
			break;
		case UNRST:
			for (EclBinKeyword eclKeyword : unrstKeywords) {
				if (eclKeyword.name.replaceAll(" ","").contentEquals(keywordName.replaceAll(" ",""))) return eclKeyword;
			}
			break;
		}
		// Reached when no name matches or the file type is unrecognised.
		return null;
	}
}
