/*
 * Extends the tetrahedral face-sum source to a hexahedral cell. The four-point constructor leaves
 * quad null, so the inherited triangle faces are used. The eight-point constructor sets NPOL to 6
 * and NEDGE to 4 before building the faces, so the inherited calcphi_ij loop walks six four-edged
 * faces.
 */
package boris;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.Quadrangle;

public class HexSource extends TetSource
{
	Quadrangle[] quad=null;
	public HexSource(Vector3d p1, Vector3d p2, Vector3d p3, Vector3d p4)
	{
		super(p1,p2, p3,p4);// create this so that it is initialized, we assume a tetrasource
	}

	@Override
	void fillNormalVertices(int ipol, Vector3d n, Vector3d[] vertices)
	{
		if(quad==null)
		{
			super.fillNormalVertices(ipol, n, vertices);
			return;
		}
		Vector3d nt=quad[ipol].getNormal(0);
		n.x=nt.x;n.y=nt.y;n.z=nt.z;
        // The inherited loop pairs vertex i with vertex (i+1)%4, so the vertex order stored in
        // each face sets its edge directions.
        for(int i=0;i<NEDGE;i++)
        {
            vertices[i]=quad[ipol].getVectors()[i];
        }						
	}
	
	public HexSource(Vector3d p0, Vector3d p1,Vector3d p2,Vector3d p3,Vector3d p4,Vector3d p5,Vector3d p6,Vector3d p7) {
		NPOL=6;
		NEDGE=4;
		quad=new Quadrangle[NPOL];
		// bottom
		quad[0]=new Quadrangle(p1,p2,p3,p0);
		// top
		quad[1]=new Quadrangle(p7,p6,p5,p4);
		// left
		quad[2]=new Quadrangle(p0,p3,p7,p4);		
		// right
		quad[3]=new Quadrangle(p1,p5,p6,p2);
		// front
		quad[4]=new Quadrangle(p2,p6,p7,p3);				
		// back
		quad[5]=new Quadrangle(p1,p0,p4,p5);				
	}

}
