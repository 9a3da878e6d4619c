package tno.geoenergy.data;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.util.GeometryVector3d;

public class Quadrangle {
 Vector3d[] p=new Vector3d[4];
 Triangle t0;
 Triangle t1;
 boolean dividenormal=true;
	 
 public boolean isDividenormal() {
	return dividenormal;
}


public Quadrangle(Vector3d p0,Vector3d p1,Vector3d p2,Vector3d p3){
	 p[0]=p0;
	 p[1]=p1;
	 p[2]=p2;
	 p[3]=p3;
	 getTriangles();
}
 
public Quadrangle(Point3d p0,Point3d p1,Point3d p2,Point3d p3){
	 p[0]=new Vector3d(p0);
	 p[1]=new Vector3d(p1);
	 p[2]=new Vector3d(p2);
	 p[3]=new Vector3d(p3);
	 getTriangles();
}



/*  check if point is somewhere inside 2D projection of the quadrangle,
 *   (so in the plane with z=0) 
 */
public boolean inside2D(Vector3d p){
 if  (t0.inside2D_Old(p)) return true;
 if (t1.inside2D_Old(p)) return true;
 return false;
}


private void getTriangles() {
	Vector3d n=new Vector3d();
	
	// calculate normal to diagonal 
	n.sub(p[3],p[1]);
	double temp=n.x;n.x=n.y;n.y=-temp;
	n.z=0;
	
	// f1 and f2 give the sides of p0 and p2 relative to the p1-p3 diagonal in the xy plane.
	// Opposite signs split along that diagonal; otherwise, including a corner on the diagonal
	// line, it splits along p0-p2.
	Vector3d p0dif=new Vector3d();
	p0dif.sub(p[0],p[1]);
	double f1=p0dif.dot(n);
	
	Vector3d p2dif=new Vector3d();
	p2dif.sub(p[2],p[1]);
	double f2=p2dif.dot(n);
	
	if (f1*f2<0){ 
		dividenormal=true;
		t0=new Triangle(p[0],p[1],p[3]);
		t1=new Triangle(p[1],p[2],p[3]);
	}else{
		dividenormal=false;
		t0=new Triangle(p[0],p[1],p[2]);
		t1=new Triangle(p[0],p[2],p[3]);
	}
	
}




public static void main(String[] args) {
	Quadrangle q=new Quadrangle(new Vector3d(0,0,0),new Vector3d(1,0,0),new Vector3d(2,0,0),new Vector3d(1,0,0));
	Vector3d p=new Vector3d(1,0,0);
	boolean inside=q.inside2D(p);
	System.out.println(" point inside "+inside);
}

/**
 * 
 * @param pillarQuads:given number of quadrations
 * @param x,y coordinates of which the intersections with the quadrations has to be found
 * @return a list with all values where the vertical line (x,y) and  intersects the zones
 *         the zone boundary are supposed to be closed, so: every odd number of involved zones is supplemented with the last z
 */
 public static double[] intersections (Quadrangle[] pillarQuads , double x, double y) {
   // Each quad can give two hits, since a point on the shared diagonal falls in both triangles.
   double[] zarray=new double[pillarQuads.length*2];
   int zlength=0;
   for (int i=0;i<pillarQuads.length ;i++){
	  Quadrangle q=pillarQuads[i];
	  if (q.t0.inside2D_Old(new Vector3d(x,y,0))){
		  zarray[zlength]=q.t0.getPIntersect().z;
		  zlength++; 
	  } 
	  if (q.t1.inside2D_Old(new Vector3d(x,y,0))){
		  zarray[zlength]=q.t1.getPIntersect().z;
		  zlength++; 
	  } 
       
   }
     if (zlength >0 ){
        double[] zarray2=new double[zlength];
        for (int i=0;i< zlength;i++) zarray2[i]=zarray[i];
        Arrays.sort(zarray2);
         // zarray2 contains increasing sorted values, possibly the same values appear several times
         int zlength2=1;
         double TINY=0.001;
         double[]zarray3=new double[zlength];
         zarray3[0]=zarray2[0]; //first value
         // Runs at least once, since the count starts odd. Tolerance grows tenfold from 0.01 to
         // about 1.0 until the merged count is even. Each value is compared with its sorted
         // predecessor, not the last kept one, so a run of close steps merges into its first
         // value.
         while (( zlength2%2 !=0) && ( TINY <1.0)  ){
        	 zlength2=1;
        	 TINY*=10;
        	 for (int i=1;i<zlength;i++) {
        		 if (zarray2[i] > zarray2[i-1]+TINY){
        			 zarray3[zlength2]=zarray2[i];
        			 zlength2++; 
                    }
                    
        	}
        	
         }
         int zlength3=zlength2;
         // Only a single value is padded to two; an odd count above one is returned as it is.
         if (zlength3==1) zlength3=2;  // always 2 values ! (whithout intersected cells)
         double[] zres=new double[zlength3] ;
         for ( int i=0;i<zlength2 ;i++) zres[i]=zarray3[i];
         zres[zlength3-1]=zres[zlength2-1]; // last value will be equal to last intersected value
         return zres;
     }
   // null when the vertical line meets no triangle.
   return null;
 }

public Vector3d[] getVectors() {
	
	return p;
}

/** get index of the left  point of the edge nearest to a (x,y) point ,
* also supply index of nearest point
*/
public  int[] getEdge(double x,double y) {
	int[] ires=new int[2];
	ires[0]=-1;
	ires[1]=-1;
	Vector3d point=new Vector3d(x,y,0);
	double mindist=1.0E20;
    // ires[0] is the last edge p[i]-p[i+1] within 0.001 of the point, or -1; ires[1] the nearest
    // corner.
    for (int i=0;i<4;i++){
		  int iplus=(i+1)%4;
		  if (GeometryVector3d.getDistanceLine(p[i],p[iplus],point,true)<0.001) {ires[0]=i;}
		  double dist=GeometryVector3d.distance(p[i], point);
		  if (dist<mindist) {
			  ires[1]=i;
			  mindist=dist;
		  }
	  }
	return ires;
}


public Vector3d getNormal(int i) {
	// corner=p(i)
	Vector3d normal=new Vector3d();
	Vector3d dif1 = new Vector3d();
	Vector3d dif2=new Vector3d();
	dif1.sub(p[(i+1)%4], p[i]);
	dif2.sub(p[(i+2)%4], p[i]);
	normal.cross(dif1, dif2);
	normal.normalize();
	return normal;
}
 
 
}
