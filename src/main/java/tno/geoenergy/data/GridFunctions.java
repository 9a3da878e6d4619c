/*
 * Samples a list of named grids and numeric constants at map points, and writes every grid clipped
 * to an active mask. setGrids supplies the grids, initGridOrValue maps each name to a constant in
 * values or to a grid index in isgrid, and getGridOrValue reads those two arrays for each point. A
 * new initGridOrValue replaces the previous mapping.
 */
package tno.geoenergy.data;

import java.io.File;

public class GridFunctions
{
  public static final double UNDEFINED=-1.2345e37f;

  SmartGrid[] grids=null;
  int[] isgrid=null;
  double[] values=null;

  // UNIFY GRIDS AND VALUES
public String[] initGridOrValue(String[] names, boolean ignore_error) throws Exception
  {
    String[] s=new String[names.length];
    int nnames=names.length;
    if (grids==null) System.out.println("grids should be filled with all available grids");
    // The arrays are reused when the name count is unchanged; values[i] is written only for names
    // that parse as numbers.
    if (isgrid==null || isgrid.length!=nnames)
    {
      isgrid=new int[nnames];
      values=new double[nnames];
    }
    for (int i=0; i<nnames; i++)
    {
      try
      {
        // A name that parses as a number, e.g. "2.5", becomes a constant, and isgrid -1 marks the
        // entry as one.
        values[i]=Double.parseDouble(names[i]);
        s[i]=null;
        isgrid[i]=-1;
      }
      catch (Exception e)
      {
        isgrid[i]=-1;
        // Otherwise the name must equal a grid name exactly; the first matching grid wins.
        isgrid[i]=gridsIndexOf(grids, names[i]);
        s[i]=null;
        if (isgrid[i]<0)
        {
          if (!ignore_error)
          {
            throw new Exception("GridFunctions   checkGridOrValue  could not find name : "+names[i]+"\n in the list of grid names");
          }
          else
          {
            // With ignore_error the name is returned in s and its entry stays -1, so later lookups
            // read values[i] for it.
            s[i]=names[i];
          }
        }
      }
    }
    return s;
  }

private static int gridsIndexOf(SmartGrid[] grids, String name)
{
  for (int i=0; i<grids.length; i++)
  {
    if (grids[i].getName().equals(name)) return i;
  }
  return -1;
}

/**
 * Once a grid value is undefined, ret stays UNDEFINED, so every later entry is UNDEFINED too:
 * constant 1, an undefined grid, then constant 2 give {1, UNDEFINED, UNDEFINED}.
 */
public double[] getGridOrValue(double x, double y)
{
  double ret=0.1;
  boolean rejectwell=false;
  double[] retval=new double[isgrid.length];
  SmartGrid g=null;
  for (int k=0; k<isgrid.length; k++)
  {
    if (rejectwell)
    {
    }
    else
    {
      if (isgrid[k]<0)
      {
        ret=values[k];
      }
      else
      {
        g=grids[isgrid[k]];
        ret=g.m_Grid.getValueAtxy((float) x, (float) y);
        rejectwell=!grids[isgrid[k]].m_Grid.defined((float) ret);
        if (rejectwell) ret=UNDEFINED;
      }
    }
    retval[k]=ret;
  }
  return(retval);
}

/**
 * Same as the two-argument version, except that the clip flag is passed on to the grid lookup.
 */
public double[] getGridOrValue(double x, double y, boolean clip)
{
  double ret=0.1;
  boolean rejectwell=false;
  double[] retval=new double[isgrid.length];
  SmartGrid g=null;
  for (int k=0; k<isgrid.length; k++)
  {
    if (rejectwell)
    {
    }
    else
    {
      if (isgrid[k]<0)
      {
        ret=values[k];
      }
      else
      {
        g=grids[isgrid[k]];
        ret=g.m_Grid.getValueAtxy((float) x, (float) y, clip);
        rejectwell=!grids[isgrid[k]].m_Grid.defined((float) ret);
        if (rejectwell) ret=UNDEFINED;
      }
    }
    retval[k]=ret;
  }
  return(retval);
}

/**
 * Writes .grd, .asc and .dat files under one base name; a failing write is printed and skips the
 * formats after it.
 */
private void writeAsciiGrids(SmartGrid grid, String powername)
{
  Grid outputgrid=grid.getAsGrid();
  outputgrid.determine_low_high();
  outputgrid.setDataFormat("SURFER");
  outputgrid.setFileName(powername+".grd");
  try
  {
    outputgrid.write();
    outputgrid.setDataFormat("ARC");
    outputgrid.setFileName(powername+".asc");
    outputgrid.write();
    outputgrid.setDataFormat("ZYCOR");
    outputgrid.setFileName(powername+".dat");
    outputgrid.write();
  }
  catch (Exception e)
  {
    e.printStackTrace();
  }
}


/**
 * gclip is reused as the output buffer for each grid in turn, and its unknown marker is taken from
 * the current grid before the cells are filled.
 */
public void write_clippedinput(String clippeddir, SmartGrid gclip, SmartGrid active)
{
  float x, y;
  SmartGrid g=null;
  System.out.println(" number of grids "+grids.length);
  for (int k=0; k<grids.length; k++)
  {
    g=grids[k];
    gclip.unknown=g.m_Grid.unknown;
    for (int i=0; i<gclip.nx; i++)
    {
      for (int j=0; j<gclip.ny; j++)
      {
        x=gclip.originx+i*gclip.dx;
        y=gclip.originy+j*gclip.dy;
        // A cell counts as active when its mask value is within 0.001 of 1; every other cell gets
        // the unknown marker.
        if (Math.abs(active.values[i][j]-1f)<0.001f)
        {
          float v=g.m_Grid.getValueAtxy(x, y);
          if (g.m_Grid.defined(v))
          {
            gclip.values[i][j]=g.m_Grid.getValueAtxy(x, y);
          }
          else
          {
            gclip.values[i][j]=gclip.unknown;
            System.out.println("WRITE CLIPPED GRIDS UNEXPECTED UNDEFINED VALUE FOR "+g.getName());
          }
        }
        else
        {
          gclip.values[i][j]=gclip.unknown;
        }
      }
    }

    // The file name is the grid name's last path part cut at its first dot, e.g.
    // "maps/depth.v2.grd" gives "depth".
    String fname1=g.getName();
    File f=new File(fname1);
    String fname=f.getName();
    int ioff=fname.indexOf(".");
    if (ioff>0) fname=fname.substring(0, ioff);

    writeAsciiGrids(gclip, clippeddir+"/"+fname);
  }

}


    public SmartGrid[] getGrids()
    {
        return grids;
    }

    public void setGrids(SmartGrid[] grids)
    {
        this.grids = grids;
    }
}
