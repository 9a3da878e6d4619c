/*
 * Describes one output map file: property name and units from a Property, a base name, an optional
 * time step and the full path. The path is basedir, a separator added if missing, the name, the
 * time step when given, and the extension EXT[iformat]. The static strings are shared file name
 * stems.
 */
package quamevan;

import java.io.File;

import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

public class OutputReference {

	public static String presureprefix = "pres";
	public static String inipresureprefix = "pres_ini";
	public static String temperatureprefix = "temp";
	public static String viscosityprefix = "visc";
	public static String subsidenceprefix = "subs";
	public static String velocityxprefix = "velx";
	public static String velocityyprefix = "vely";
	public static String velocityzprefix = "velz";
	public static String massbalprefix = "massbal";
	public static String refdensprefix = "refdens";
	public static String difdensprefixk = "difdensk";
	public static String difdensprefixi = "difdensi";
	public static String difdensprefixj = "difdensj";
	public static String densprefix = "dens";
	public static String righthandsideprefix = "rhs";
	public static String topdepth = "topdepth";
	
	public static String actnum = "actnum";
	public static String thickness = "thickness";
	public static String poro = "porosity";
	public static String ntg = "ng";
	public static String temperatureinitial = "temp_init";
	public static String ranfactors = "ranfactors";
	public static String permx = "permx";
	public static String permy = "permy";
	public static String permz = "permz";
	public static String angle_permz = "angle_permz";

	
	
	
	 String pname;
	 String basename;
	 String units;
	 /**
	  * -1 means not time-stepped; isTimeStepped and OutputReferenceContainer.getMap rely on this
	  * value.
	  */
	 int timestep=-1;
	 String filename;
	 String filepath;
	 float min;
	 float max;
	 
	/**
	 * iformat indexes this array, so it must lie from 0 to 5; e.g. 0 gives .grd.
	 */
	String [] EXT = {".grd", ".asc", ".dat", ".txt", ".csv", ".nc"} ;

	public OutputReference(Property p, String basedir, String name, int iformat) {
		init(p, basedir, name, iformat);
	}

	public OutputReference(int iprop, String basedir, String name, int iformat) {
		Property p = PropertyFactory.getProperty(iprop);
		init(p, basedir, name, iformat);
	}

	/**
	 * Overwrites the path built by init to include the step: basedir out, name temp, step 1005 and
	 * iformat 0 give out, separator, temp1005.grd. filename stays null here.
	 */
	public OutputReference(Property p, String basedir, String name, int tstep, int iformat) {
		init(p, basedir, name, iformat);
		timestep=tstep;
		if (!basedir.endsWith(File.separator)) basedir+=File.separator;
		filepath=basedir+name+tstep+EXT[iformat];
	}

	/**
	 * The only constructor that also sets filename, so getFileName returns null for objects built
	 * by the others.
	 */
	public OutputReference(int iprop, String basedir, String name, int tstep, int iformat) {
		Property p = PropertyFactory.getProperty(iprop);
		init(p, basedir, name, iformat);
		timestep=tstep;
		filename=name+tstep+EXT[iformat];
		if (!basedir.endsWith(File.separator)) basedir+=File.separator;
		filepath=basedir+filename; 
	}

	private void init(Property p, String basedir, String name, int iformat) {
		pname = p.getName();
		units = p.getUnits();
		basename = name;
		if (!basedir.endsWith(File.separator)) basedir+=File.separator;
		filepath=basedir+name+EXT[iformat];
		
	}
	
	public String getName() {
		return basename;
	}
	public String getFileName() {
		return filename;
	}
	public String getFilePath() {
		return filepath;
	}
	public String getUnits() {
		return units;
	}

	public boolean isTimeStepped() {
		return timestep>-1;
	}

}
