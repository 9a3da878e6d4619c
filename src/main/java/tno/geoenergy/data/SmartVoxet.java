package tno.geoenergy.data;

import java.util.Vector;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;

/**
 * a SmartVoxet is a 3D volume containing geometry and a number properties for each cell
 * SmartVoxet wraps Voxet so it can be given a name
 * 
 *
 */

public class SmartVoxet
{
	/**
	 * Last Eclipse grid read from file, shared by all instances. A new SmartVoxet for the same
	 * file reuses it instead of reading again; only one grid is kept.
	 */
	public static EclipseGrid egrLastRead =null;
	private Voxet m_Voxet;
	private Vector<String> m_VoxetProperties;
	String m_file=null;
	String m_name=null;
	boolean geometry_only=false;
	
	/**
	 * @param filename
	 * @param isgeometryonly
	 * @param voxetname
	 */
	public SmartVoxet(String filename, String voxetname, boolean isgeometryonly) {
    this(null, filename, voxetname, isgeometryonly);
  }
  
	/**
	 * @param eclipseGrid
	 * @param filename
	 * @param isgeometryonly
	 * @param voxetname
	 */
	public SmartVoxet(EclipseGrid eclipseGrid,String filename, String voxetname, boolean isgeometryonly) {
		
		m_file = new String(filename);
		m_name = new String(voxetname);
			
		m_Voxet = null;
		geometry_only =	isgeometryonly;	
		
    // load Voxet from eclipse in stead of from file, when eclipseGrid is provided.
    if (eclipseGrid != null)
    {
      // An empty name asks for the geometry, and any other name is taken as a property of the
      // given grid. m_VoxetProperties is only set in the second case.
      if (filename.equals(""))
      {
        m_Voxet=eclipseGrid.getGeomVoxet();
      }
      else
      {
        // Names that are neither keywords nor DX, DY, THICKNESS or CENTERZ leave m_Voxet null, and
        // then the size and origin getters throw NullPointerException.
        m_VoxetProperties=eclipseGrid.keywords;
           
        // load it when it is a keyword, or for the standard keywords: CENTERZ, DX, DY, and THICKNESS.
        if ((m_VoxetProperties.contains(filename)) || (filename.equals("DX")) || (filename.equals("DY")) ||(filename.equals("THICKNESS")) || (filename.equals("CENTERZ")))
        {
          m_Voxet = eclipseGrid.getPropertyVoxet(filename);
        }
      }
    }
    else
    {		
      // Names without .vo are Eclipse files, given as path or path*PROPERTY. The star is escaped
      // because split takes a regular expression.
      if(!filename.contains(".vo") && !filename.contains(".VO"))
      {
        String[] filenamesplit=filename.split("\\*");
        
        EclipseGrid egr = null;
        boolean readegr=true;
        // The cache is matched only on the path before the star.
        if (egrLastRead != null)
        {
          // check if the data required is already in the last egr in memory
          if (egrLastRead.filename.equals(filenamesplit[0]))
              readegr=false;          
        }
        
        if (readegr)
        {
          egr = new EclipseGrid(filenamesplit[0]);
          egrLastRead=egr;
        }
        else
        {
          egr=egrLastRead;
        }
          
        m_VoxetProperties=egr.keywords;
                
        if (filenamesplit.length>1)
        {
          // load it when it is a keyword, or for the standard keywords: CENTERZ, DX, DY, and THICKNESS.
          if ((m_VoxetProperties.contains(filenamesplit[1])) || (filenamesplit[1].equals("DX")) || (filenamesplit[1].equals("DY")) ||(filenamesplit[1].equals("THICKNESS")) || (filenamesplit[1].equals("CENTERZ")))
          {
            m_Voxet = egr.getPropertyVoxet(filenamesplit[1]);
          }
        }
        else
        {
          // Without a property part the geometry voxet is loaded.
          m_Voxet=egr.getGeomVoxet();  
        }
      }
      else if (!filename.endsWith("vo") && !filename.endsWith("VO")){		
        System.out.println("reading voxet");
        String[] filenamesplit=filename.split("\\*");
        m_Voxet = VoxetReader.read(filenamesplit[0],filenamesplit[1]);
        m_VoxetProperties= new Vector<String>(m_Voxet.getPropertyList().keySet());
        
      } else {
        System.out.println("reading voxet");
        // A plain voxet file: all of its properties are loaded and listed.
        m_Voxet = VoxetReader.read(filename);			
        m_VoxetProperties= new Vector<String>(m_Voxet.getPropertyList().keySet());
      }
    }
  }
	
	/**
	 * 
	 * @return vector of voxet properties
	 */
	public Vector<String> getVoxetProperyNames(){
		// Null when an Eclipse grid was passed with an empty name.
		return m_VoxetProperties;
	}
	
	/**
	 * @return isgeometry_only
	 */
	public boolean isGeometry_only() {return geometry_only;}
	
	/**
	 * @param isgeometryonly
	 */
	public void setGeometry_only(boolean isgeometryonly) {this.geometry_only = isgeometryonly;}

	/**
	 * @return the voxet
	 */
	public Voxet getVoxet() {return m_Voxet;}
	
	/**
	 * @return the name
	 */
	public String getName(){return m_name;}
	
	/**
	 * @return the path of the voxet
	 */
	public String getPath(){return m_file;}

	
  /**
   * @return the originx (OX)
   */
	public double getOriginx(){return m_Voxet.getOriginx();}

  /**
   * @return the originy (OY)
   */
	public double getOriginy(){return m_Voxet.getOriginy();}

  /**
   * @return the originz (OZ)
   */
	public double getOriginz(){return m_Voxet.getOriginz();}

  /**
   * @return nx
   */
	public int getNx(){return m_Voxet.getNx();}

  /**
   * @return ny
   */
	public int getNy(){return m_Voxet.getNy();}

  /**
   * @return nz
   */
	public int getNz(){return m_Voxet.getNz();}

  /**
   * @return dx
   */
	public double getDx(){return m_Voxet.getDx();}

  /**
   * @return dy
   */
	public double getDy(){return m_Voxet.getDy();}

  /**
   * @return dz
   */
	public double getDz(){return m_Voxet.getDz();}
	
	/**
	 * @return true if the name ends with vo or VO
	 */
	public boolean isVoxetFile(){return ((getName().endsWith("vo") || getName().endsWith("VO")));}

}
