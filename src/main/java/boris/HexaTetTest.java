/*
 * Exercises the tetrahedral sources. testPhi prints the summed source matrix at points along a
 * vertical line below one box. testStressThermalCompaction builds a 10 by 10 grid of boxes and
 * sums their matrices at points on the central vertical axis. It turns each sum into strain and
 * stress through StressParameters and writes a CSV. It can then compute a point-source result
 * along the same axis into a second CSV. getTetrahedrons splits each box into six tetrahedra, and
 * TetSource.getTetSource wraps each one as a source, which also appends it to TetSource's static
 * tetlist.
 */
package boris;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.data.Tetrahedron;

import wrapper.ObservationPoint;
import wrapper.ObservationPointData;
import wrapper.PointSource;
import wrapper.SetupSources;
import wrapper.SourceFactory;

public class HexaTetTest{
	public static void testPhi()
	{
		boolean boris1=false;
		Vector3d c=new Vector3d(0,0,2000);
		Vector3d d=new Vector3d(20,20,10);		
		Tetrahedron[] tets= HexaTetTest.getTetrahedrons(c,d);
		TetSource ts[]=TetSource.getTetSource(tets);

		System.out.println(
				"x"+","+
				"mxx"+","+
				"mxy"+","+
				"mxz"+","+
				"myx"+","+
				"myy"+","+
				"myz"+","+
				"mzx"+","+
				"mzy"+","+
				"mzz"
		);
		
		for (int i=0;i<20;i++)
		{					
			Matrix3d phi= new Matrix3d();				
			// With c.z=2000 and d.z=10, the first point is at z=1989.99, just outside the box
			// bottom. Each later row is 10 lower.
			Vector3d p=new Vector3d(c.x,c.y,c.z-d.z*1.001-i*10);
			for( int its=0;its<ts.length;its++)
			{
				// calcphi_ij returns a new matrix that already includes the previous sum, so it
				// must be reassigned to accumulate.
				phi=ts[its].calcphi_ij(p, boris1,phi);				
			}
			System.out.println(
			p.z+","+
			phi.m00+","+
			phi.m01+","+
			phi.m02+","+
			phi.m10+","+
			phi.m11+","+
			phi.m12+","+
			phi.m20+","+
			phi.m21+","+
			phi.m22
			);		
		}


	}

	public static void testStressThermalCompaction(String outputfile)
	{
		int NX=10; int NY=10;
		double DXDY=100;double DZ=100;
		double DEPTH=2000;
		double DT=-50;
		double alfa=0.00003;
		double E=18e9;double v=0.18;
		
		ObservationPointData opdboris=new ObservationPointData();
		ObservationPointData opdokada=new ObservationPointData();
		
		boolean boris1=false;
		boolean do_selrabex=true;


		// NX/2 is integer division. With NX=10 the shift is 500, so box centres run from -500 to
		// 400 in x and y.
		double xshift=NX/2*DXDY;
		double yshift=NY/2*DXDY;
		// The third dimension holds the six sources of one box, filled per cell below.
		TetSource[][][] allTets= new TetSource[NX][NY][];  
		for (int i=0;i<NX;i++)
		{
			for (int j=0;j<NY;j++)
			{
				Vector3d c=new Vector3d(i*DXDY-xshift,j*DXDY-yshift,2000);
				Vector3d d=new Vector3d(DXDY*0.5,DXDY*0.5,DZ*0.5);		
				Tetrahedron[] tets= HexaTetTest.getTetrahedrons(c,d);
				allTets[i][j]=TetSource.getTetSource(tets);
			}		
		}
		
		
		StressParameters sp=new StressParameters(E,v,alfa);
		double volstrain1=sp.getThermalUnistrain(DT);
		sp.getPseudoDepletionThermal(DT);
		
		double borisfac=-1/(4*Math.PI);
		// The summed face terms are scaled by the thermal uniaxial strain times -1/(4π). The plain
		// volstrain1 is kept for the point-source run.
		double volstrain=volstrain1*borisfac;
		
				
		double y,x,z;
		double dz=-10;int nz=100;
		// zstart = 2000 - 100*0.5*(-10) = 2500. With dz=-10, the 100 points run from 2500 down to
		// 1510 and cross the layer 1950..2050.
		double zstart=DEPTH-nz*0.5*dz;
		
		x=0;y=0;
		for(int iobs=0;iobs<nz;iobs++)
		{
			z=zstart+iobs*dz;
			double DTobs=0;
			// Only points inside the heated layer get DTobs. It is used below to remove the free
			// thermal expansion.
			if(Math.abs(z-DEPTH)<=0.5*DZ) DTobs=DT;
			

			Vector3d p=new Vector3d(x,y,z);				
			Matrix3d phi= new Matrix3d();

			// shift if inside a tetron
			double shiftdistance=0.01;
			Vector3d pcalc=new Vector3d(p);
			Vector3d shift=null;
			for (int i=0;i<NX;i++)
			{
				for (int j=0;j<NY;j++)
				{
					for( int its=0;its<allTets[i][j].length;its++)
					{
						// Only the first source that reports the point on its face supplies the
						// shift. All later sources are skipped.
						if (shift==null )
						{
							shift=allTets[i][j][its].checkPok(pcalc, shiftdistance);
						}					
					}					
				}
			}

			if (shift != null)
			{
				// Only pcalc is moved. The saved ObservationPoint still uses the unshifted p.
				pcalc.add(shift);
			}			

			
			
			for (int i=0;i<NX;i++)
			{
				for (int j=0;j<NY;j++)
				{
					for( int its=0;its<allTets[i][j].length;its++)
					{
						phi=allTets[i][j][its].calcphi_ij(pcalc, boris1,phi);
					}					
				}
			}
			
			
			
			// constant volume change (discontinuity)
			phi.mul(volstrain);
			
			if( Math.abs(DTobs)> 0)
			{			
				// With DT=-50 and alfa=3e-5, each diagonal term gains 5e-4.
				phi.m00-=DTobs*alfa/3;
				phi.m11-=DTobs*alfa/3;
				phi.m22-=DTobs*alfa/3;			
			}


			// calc_strainstress must run before copyIntoObservationPoint, because the copy reads
			// the vectors it fills.
			sp.calc_strainstress(phi);
			ObservationPoint op=new ObservationPoint(p);
			sp.copyIntoObservationPoint(op);
			opdboris.add(op);
		}
		opdboris.setFilename(outputfile+"_boris.csv");
		opdboris.convert2Data();
		opdboris.SaveFileCSV();
		
		//--------------------------------------
		// selrabex
		//--------------------------------------
		if (do_selrabex)
		{
			PointSource.setStressParameters(E, v);
			// The layer thickness DZ multiplies the unscaled uniaxial strain to give the source
			// strength.
			SetupSources.setPointStressSources(0, 0, DEPTH, NX*DXDY, NX, NY, -volstrain1*DZ,null,0);
		
			x=0;y=0;
			for(int iobs=0;iobs<nz;iobs++)
			{
				z=zstart+iobs*dz;
				// This run uses negated z, so depths become negative coordinates.
				z=-z;
				

				Vector3d p=new Vector3d(x,y,z);				
				// DEPTH+z is the distance from the layer centre. Only points more than DZ=100 away
				// are kept, so real depths between 1900 and 2100 are left out.
				if (Math.abs(DEPTH+z)>DZ)
				{
					ObservationPoint op=new ObservationPoint(p);
					opdokada.add(op);
				}
			}
			SourceFactory.getStressSourceData().calculateAll(opdokada);
			opdokada.setFilename(outputfile+"_selrabex.csv");
			opdokada.convert2Data();
			opdokada.SaveFileCSV();

		}
	}	
		public static void main(String[] args) {

			  String fname="C:\\Users\\user\\projects\\test\\boris";
			  
			  testStressThermalCompaction(fname);
	   }
	
    /**
     * Builds the eight corners of an axis-aligned box centred at c with half-sizes d. Corners 0..3
     * are at c.z-d.z and corners 4..7 at c.z+d.z, in the same x-y order. normal is fixed false, so
     * only the second six-tetrahedron split is returned.
     */
    public static Tetrahedron[] getTetrahedrons( Vector3d c, Vector3d d)
    {
		// EEN KUBUS ...
		/*
		 * 4______5 /| /| / | / | 0/___1/ | | 7|___|6| | / |/ |/ 3/___2/
		 */

		Point3d xi[] = new Point3d[8];
		xi[0] = new Point3d(c.x - d.x, c.y - d.y, c.z - d.z);
		xi[1] = new Point3d(c.x + d.x, c.y - d.y, c.z - d.z);
		xi[2] = new Point3d(c.x + d.x, c.y + d.y, c.z - d.z);
		xi[3] = new Point3d(c.x - d.x, c.y + d.y, c.z - d.z);

		xi[4] = new Point3d(c.x - d.x, c.y - d.y, c.z + d.z);
		xi[5] = new Point3d(c.x + d.x, c.y - d.y, c.z + d.z);
		xi[6] = new Point3d(c.x + d.x, c.y + d.y, c.z + d.z);
		xi[7] = new Point3d(c.x - d.x, c.y + d.y, c.z + d.z);
			
		Tetrahedron[] qs = null;
		boolean normal=false;
		if(normal)
		{
			Tetrahedron q1 = new Tetrahedron(xi[0], xi[1], xi[5], xi[6]);
			Tetrahedron q2 = new Tetrahedron(xi[0], xi[4], xi[5], xi[6]);
			Tetrahedron q3 = new Tetrahedron(xi[0], xi[1], xi[2], xi[6]);
	
			Tetrahedron q4 = new Tetrahedron(xi[0], xi[4], xi[7], xi[6]);
			Tetrahedron q5 = new Tetrahedron(xi[0], xi[6], xi[3], xi[7]);
			Tetrahedron q6 = new Tetrahedron(xi[0], xi[2], xi[6], xi[3]);
	
			Tetrahedron q[] = { q1, q2, q3, q4, q5, q6 };
			qs = q;
		}
		else
		{
			Tetrahedron q1 = new Tetrahedron(xi[0], xi[1], xi[5], xi[7]);
			Tetrahedron q2 = new Tetrahedron(xi[0], xi[1], xi[3], xi[7]);
			Tetrahedron q3 = new Tetrahedron(xi[0], xi[4], xi[5], xi[7]);
	
			Tetrahedron q4 = new Tetrahedron(xi[1], xi[2], xi[6], xi[3]);
			Tetrahedron q5 = new Tetrahedron(xi[1], xi[5], xi[6], xi[7]);
			Tetrahedron q6 = new Tetrahedron(xi[1], xi[3], xi[7], xi[6]);
	
			Tetrahedron q[] = { q1, q2, q3, q4, q5, q6 };
			qs = q;			
		}
		return qs;
    }

}
