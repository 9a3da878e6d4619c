package quamevan;

import quamevan.gui.AquiferDialog;

import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

import logging.Logger;

import pcg.SymBandMatrix;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.gui.MainProgram;
import tno.geoenergy.gui.ProgressDialog;

/**
 * The main program of the aquifer application.
 */
public class AQUIFERMAIN extends Thread implements MainProgram
{
    
    /** The logger. */
    private static Logger logger = Logger.getLogger(AQUIFERMAIN.class.getName());  
    
    /** The main program. */
    private static AQUIFERMAIN mainprogram=null;
    
    /** The dialog. */
    public static AquiferDialog m=null;
    
    /** The aquifer project. */
    private static AquiferProject aquiferProject=null;
    
	/** The curdir. */
	private static String curdir=null;
	
	/** The guimode. */
	private static int guimode;
	
	/** The guimodes. */
	private static Map<String,Integer> GUIMODES = new HashMap<String,Integer>();
	
	static {
		GUIMODES.put("3DMode", AquiferDialog.GUIMODE2D3D);
		GUIMODES.put("batch", 2);
	}
	

	/**
	 * Reads the project file.
	 *
	 * @param file the file with aquifer properties
	 */
	public static void read(File file,Frame frameParent)
	{
		aquiferProject=new AquiferProject(file,frameParent);
	}
	
	/**
	 * Reads the project file.
	 *
	 * @param file the file with aquifer properties
	 */
	public static void read(File file)
	{
		aquiferProject=new AquiferProject(file);
	}

	/**
	 * The main method.
	 *
	 * @param argv the arguments
	 */
	public static void main(String argv[]) { 
		// If the look and feel cannot be set, the error is ignored and the font is not applied
		// either, so the default look and feel and fonts stay.
		try { 
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 
			setUIFont (new FontUIResource("Segoe UI", Font.PLAIN, 11)); 
		}  catch(UnsupportedLookAndFeelException  | ClassNotFoundException | InstantiationException |IllegalAccessException e) {
		} 
		// one or no arguments -> GUI mode
		if (argv.length==1 || argv.length==0) {
			// first argument can be 3DMode to select AquiferDialog.GUIMODE2D3D
			if (argv.length==1) {
				try {
					// An unknown argument makes get return null, and unboxing it throws, so any
					// unrecognized mode falls back to GUIMODE2D.
					guimode=GUIMODES.get(argv[0]);
					if (guimode==2) guimode=AquiferDialog.GUIMODE2D;
				} catch (Exception e) {
					guimode=AquiferDialog.GUIMODE2D;
				}
			} else {
				// With no arguments the dialog opens in the combined 2D/3D mode.
				if (argv.length==0) guimode=AquiferDialog.GUIMODE2D3D;
			}

			AQUIFERMAIN app = new AQUIFERMAIN();
			// The instance is stored before the thread starts because run passes it to the dialog.
			mainprogram=app;
			app.start();
		// two arguments means it is in batch mode	
		} else if (argv.length==2) {
			// The argument is lower-cased before lookup, so "batch" is accepted in any case.
			Integer mode=GUIMODES.get(argv[0].toLowerCase());
			if (mode!=null) guimode=mode;
			// batch mode
			if (guimode==2) {
				AQUIFERMAIN app = new AQUIFERMAIN();
				mainprogram=app;
				String filename=argv[1];
				File file=new File(filename);
				if (file.exists()) {
					// The project must be read before start, because run calculates it straight
					// away in batch mode.
					read(file);
					// Output goes next to the input file; getParent gives null when the filename
					// has no directory part.
					setCurrentDir(file.getParent());
					app.start();
				} else {
					System.out.println("problem reading file "+filename);
				}
			// unrecognized mode
			} else {
				// A missing file or unknown mode only prints a message and exits without starting
				// the thread.
				System.out.println("argument "+argv[0]+"not recognized, use batch");
			}
		}
	}
	
	/**
	 * Sets the UI font.
	 *
	 * @param f the new UI font
	 */
	public static void setUIFont (FontUIResource f){ 
	    // Replaces every default font that is a FontUIResource, so fonts set directly on
	    // components are left unchanged.
	    Enumeration keys = UIManager.getDefaults().keys(); 
	    while (keys.hasMoreElements()) { 
	      Object key   = keys.nextElement(); 
	      Object value = UIManager.get (key); 
	      if (value != null && value instanceof FontUIResource ) 
	        UIManager.put (key, f); 
	      } 
	} 
	
	/**
	 * Runs the calculation in batch mode or opens the dialog.
	 * 
	 */
	@Override
	public void run() {
		try {
        	logger.info("Starting Aquifer");
    		// These static flags are set before any grid load or solve and stay in effect for the
    		// rest of the JVM.
    		EclipseGrid.directLoadGlobalCoords=true;
    		SymBandMatrix.SINGLECORE=true;
    		if (guimode==2) {
    			logger.info("calculating in batch mode");
    			getProject().calculate(curdir, null);
				try {
					finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
    		} else {
    			// set dialog
    			m=new AquiferDialog(getProductName(),guimode,mainprogram);  
    			m.setSize(900, 900);
    	        m.setVisible(true);
    		}
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}
	
	/**
	 * Gets the project.
	 *
	 * @return the project
	 */
	@Override
	public AquiferProject getProject() {
		return aquiferProject;
	}

	/**
	 * Sets the project.
	 *
	 * @param p the new project
	 */
	public static void setProject(AquiferProject p) {
		aquiferProject=p;
	}
	
	/**
	 * Gets the dialog.
	 *
	 * @return the dialog
	 */
	@Override
	public AquiferDialog getDialog() {
		return m;
	}
	
    /**
     * Gets the version name, used to show a version number to the user.
     * 
     * @return version name
     */
    public static String getVersionName()    {
        return ("1.0");
    }

    /**
     * Gets the icon name, a small icon that is shown in different locations.
     * 
     * @return icon name
     */
    @Override
    public String getIconName() {
        return "/icons/TNO_icon.png";
    }

    /**
     * Gets the icon slogan name.
     * 
     * @return the icon slogan name
     */
    public static String getIconSloganName() {
        return "/icons/TNOinnovationforlife_small.png";
    }
    
    /**
     * Gets the application name.
     * 
     * @return the application name
     */
    public static String getApplicationName()    {
        String name = "DoubletCalc 2D/3D";
        
        return name;
    }

    /**
     * Name used for about frame
     */
    public static String getProductName()  {
        // For example "DoubletCalc 2D/3D 1.0".
        return getApplicationName()+ " " + getVersionName();
    }

    /**
     * The name used in the copyright string of the program
     */
    public static String getCopyright() {
        return ("(c)"+ "Example Institute 2015. All Rights Reserved");
    }

    /**
     * A string with the author of this program
     */
    public static String getAuthor()    {
        return (" Alex Sample \n Robin Example \n Chris Placeholder \n support@geo.example");
    }

    /**
     * Description of this program.
     * 
     * @return the about text
     */
    public static String getAboutText() {
        String temp = "DoubletCalc 2D/3D is a software tool that is being developed by Example Institute. It enables to calculate the temperature and pressure development around two or more geothermal wells in two dimensions over time. The software aims at bridging the gap between simple 1D prediction tools like Example Institute's DoubletCalc v1.43 (DC1D, Sample et al. 2014), and sophisticated 2D and 3D reservoir simulators like Eclipse.";
        return temp;
    }
	
	/**
	 * Calculate project.
	 *
	 * @param curdir current directory (location to save files to)
	 */
	public void calculate(String curdir,ProgressDialog pd) {
		getProject().calculate(curdir,pd);
		// Needs the dialog, so this is only usable in GUI mode; batch mode calls the project
		// directly.
		updateGUIResults();
	}
	
	/**
	 * Sets the current dir.
	 *
	 * @param dirname name of the directory
	 */
	public static void setCurrentDir(String dirname) {
		curdir=dirname;
	}
	
	/**
	 * Gets the current dir.
	 *
	 * @return current directory 
	 */
	public static String getCurrentDir() {
		return curdir;
	}
	
	/* (non-Javadoc)
	 * @see tno.geoenergy.gui.MainProgram#updateGUIFromProject()
	 */
	@Override
	public void updateGUIFromProject() {
		// m is null in batch mode, so the three update methods must only be called once the dialog
		// exists.
		m.updateGUIFromProject(mainprogram.getProject());
	}

	/* (non-Javadoc)
	 * @see tno.geoenergy.gui.MainProgram#updateProjectFromGUI()
	 */
	@Override
	public void updateProjectFromGUI() {
		m.updateProjectFromGUI(mainprogram.getProject());
	}
	
	/**
	 * Update the GUI with results from calculation.
	 */
	public void updateGUIResults() {
		m.updateGUIResults(mainprogram.getProject());
	}
}
