package welbeto;

import java.util.HashMap;

import tno.geoenergy.tableutil.TableFD;

/**
 * Lithology Catalogue
 */
public class LC {
	
	/** density of water       */
	public static final double RHOWATER  = 1066;   //  kg/m3
	/** density of crystalline crust    */
	public static final double RHOCRUST  = 2900;   //  kg/m3
	/** density of mantle         */
	public static final double RHOMANTLE = 3400;   //  kg/m3
	/** density of salt           */
	public static final double RHOSALT   = 2300;   //  kg/m3	
	
	/**
	 * Catalogue of clastic and salt lithologies
	 */
	private static HashMap<String,Lithology> lithologyCatalogue;


	/**
	 * Returns the live map itself, so changes made through it change the catalogue seen by find,
	 * get and size.
	 */
	public static HashMap<String, Lithology> getLithologyCatalogue() {
		return lithologyCatalogue;
	}

	
//	index in catalogue: indicates the position of this lithology in the lithology catalogue
	public static int ISHALE=0;
	public static int ISST=1;
	public static int ICOAL=2;
	public static int ISILT=3;
	public static int ICHALK=4;
	public static int IMARL=5;
	public static int ILST=6;
	public static int ISALT=7;
	public static int IANHY=8;	
	
	/**
	 * The order must match the index constants above, because get(int) looks up lithnames at that
	 * index; for example, get(ICHALK) looks up "Chalk".
	 */
	private static String[] lithnames={"Shale","Sand","Coal","Silt","Chalk","Marl","Lime","Salt","Anhy"};

	
	
	static {
		  lithologyCatalogue = new HashMap<String, Lithology>();
		}

	/**
	 * find lithology based on lithology name
	 * @param lithol lithology name
	 * @return lithological description of this name
	 */
	static public Lithology find(String lithol) {
		 // Gives null when the name is not in the catalogue, including before either init has run.
		 return lithologyCatalogue.get(lithol);
	}

	/**
	 * Initialize catalogue from FD file
	 * @param fname filename
	 */
	 static public void init(String fname) {  // read catalogue of lithologies from file
		 
			TableFD data=null;
			data = new TableFD(fname);
			  try {
					// Only columns 0, 3, 4, 6, 7, 8, 9, 10 and 11 are read. A row that is short or
					// fails to parse ends the loop, and rows already added stay in the catalogue.
					String[][] s = data.getData();
					
					for (int i=0;i<data.getNumberOfLines();i++) {
						String  name = s[i][0];
						double LAMBDA20 = Double.parseDouble(s[i][3]);
						double alpha = Double.parseDouble(s[i][4]);
						double rho = Double.parseDouble(s[i][7]);
						double H = Double.parseDouble(s[i][8]);
						double phi0 = Double.parseDouble(s[i][9]);
						double k = Double.parseDouble(s[i][10]);
						// Parsed as a double and then truncated, so both "2" and "2.0" give 2.
						int rheoid = (int) Double.parseDouble(s[i][11]);
						double f = Double.parseDouble(s[i][6]);
				        // H is passed before rho, which is the reverse of their column order. The
				        // sixth argument is always 0.0 for file entries.
				        Lithology lith = new Lithology(LAMBDA20,alpha,H, rho,phi0,0.0,k,f,name,rheoid);			
						  // A later row with the same name replaces the earlier one.
						  lithologyCatalogue.put(name,lith);					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	    }

	 /**
	  * Initialization of the catalogue, with several, standard lithologies provided.
	  * 
	  */
	static public void init() {  // provides in default catalogue of lithologies
			   
		    // Entries are keyed by lithnames, so get(int) finds every default entry. After
		    // init(String), get(int) finds only entries whose file names match lithnames.
		    Lithology  chalk = new Lithology(2.90,1.07,1.90,1.40,0.25,2680.0,0.70,0.01,0.9,lithnames[ICHALK]);		  
			  lithologyCatalogue.put(lithnames[ICHALK],chalk);					
			  
			  Lithology marl = new Lithology(2.00,1.45,2.5,5.0,2.0,2700.0, 0.5,0.01 ,0.5,lithnames[IMARL]);
			  lithologyCatalogue.put(lithnames[IMARL],marl);					
			  
			  Lithology shale = new Lithology(1.64,1.6, 3.7,12.,2.7,2700,0.7,0.01,0.83,lithnames[ISHALE]);
			  lithologyCatalogue.put(lithnames[ISHALE],shale);					
			  
			  Lithology sst = new Lithology(3.95,1.15,1.3,3.5,1.3, 2720,0.41,0.01,0.31,lithnames[ISST]);
			  lithologyCatalogue.put(lithnames[ISST],sst);					
			  
			  Lithology coal = new Lithology(0.3,1.20,1.5,3.0,0.55, 1600,0.76,0.01,0.43,lithnames[ICOAL]);
			  lithologyCatalogue.put(lithnames[ICOAL],coal);					
			  
			  Lithology silt = new Lithology(2.05,1.5,2.0,5.0,1.0, 2720,0.55,0.01,0.51,lithnames[ISILT]);
			  lithologyCatalogue.put(lithnames[ISILT],silt);					
			  
			  Lithology lst = new Lithology(3.00,1.190,1.0,1.0,0.2, 2740,0.35,0.01,0.010,lithnames[ILST]);
			  lithologyCatalogue.put(lithnames[ILST],lst);					
			
			  Lithology salt = new Lithology(6.5,1.01,0.02,0.01,0.10,2740,0.010,0.01 ,0.000,lithnames[ISALT]);
			  lithologyCatalogue.put(lithnames[ISALT],salt);					
			  
			  Lithology anhy = new Lithology(6.3,1.05,0.10,0.30,0.4, 2970,0.010,0.01,0.000,lithnames[IANHY]);
			  lithologyCatalogue.put(lithnames[IANHY],anhy);					
			  
	    }
		
		/**
		 * return number of lithologies in catalogue
		 * @return number of entries in lithology catalogue
		 */
		static  public int size() {
			return lithologyCatalogue.size();
		}
		 
		
		/**
		 * retrieve lithology based on position in catalogue
		 * @param ilayerincatalogue index of the lithology in the catalogue
		 * @return this lithology
		 */
		static  public Lithology get(int ilayerincatalogue) {
			// An index outside 0..8 throws ArrayIndexOutOfBoundsException. An index whose name is
			// not in the catalogue gives null.
			return lithologyCatalogue.get(lithnames[ilayerincatalogue]);
			
		}

}
