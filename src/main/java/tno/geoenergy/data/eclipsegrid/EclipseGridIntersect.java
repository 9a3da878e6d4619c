package tno.geoenergy.data.eclipsegrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.data.BoundingBox;
import tno.geoenergy.data.Triangle;
import tno.geoenergy.data.rosim.CellWell;

/**
 * Collects, per grid cell, the part of a straight well segment that lies inside that cell. Entries
 * are keyed by compound cell index.
 */
public class EclipseGridIntersect {

	private EclipseGrid eg;

	Map<Integer,CellWell> cellWells = new HashMap<Integer,CellWell>();
	
	public Map<Integer, CellWell> getCellWells() {
		return cellWells;
	}

	public static double TINY=0.01;

	public EclipseGridIntersect(EclipseGrid eg){
		this.eg = eg;
		// checkVij relies on the pillar bounding boxes built here.
		eg.initBoundingBox();
	}

	/**
	 * traverses 3D Eclipse grid looking intersections
	 * @param xs
	 * @param xe
	 * @param iseg
	 */
	public void findintersect(Vector3d xs, Vector3d xe,int iseg){

		// Columns are preselected by bounding-box overlap only; the exact triangle tests happen
		// per column.
		List<Vector3d> vlist = checkVij(xs,xe);

		int i,j;

		for (Vector3d ijd : vlist) {
			i = (int) ijd.x;
			j = (int) ijd.y;
			findintersect(i,j,xs,xe,iseg);
		}

		// drop very short segments and segments with an already kept start/end
		Map<Integer,CellWell> cellWells_copy=new HashMap<Integer,CellWell>();
		for (CellWell cw : cellWells.values()){
			if (cw.getLength()>TINY){
				int ijk = eg.getCompoundIndex(cw.getI(), cw.getJ(), cw.getK());

				// A segment is kept only if no segment already kept has the same start and end
				// according to equalsXsXe. Which duplicate survives depends on HashMap iteration
				// order.
				boolean existxsxe=false;
				for (CellWell cwc : cellWells_copy.values()) {
					if (!existxsxe) {
						existxsxe = cw.equalsXsXe(cwc);
					}
				}
				if (!existxsxe) cellWells_copy.put(ijk,cw);
			}
		}
		// Entries from earlier calls stay in cellWells and are filtered again on every call.
		cellWells=cellWells_copy;
	}

	/**
	 * check ij
	 * @param xs
	 * @param xe
	 */
	public List<Vector3d> checkVij(Vector3d xs, Vector3d xe){

		Point3d p1 = new Point3d(xs);
		Point3d p2 = new Point3d(xe);
		Point3d[] ps= {p1,p2};

		List<Vector3d> vlist = new ArrayList<Vector3d>();

		// Box spanning both segment ends. Every one of the nx*ny columns whose pillar box touches
		// it becomes a candidate, returned as (i,j,0).
		BoundingBox bbline = new BoundingBox(ps);

		for (int i=0;i<eg.nx;i++){
			for (int j=0;j<eg.ny;j++){
				if (eg.boundboxPillar[i][j].touchesBoundingBox(bbline)){
					Vector3d v = new Vector3d(i,j,0.0);
					vlist.add(v);
				}
			}
		}

		return vlist;
	}


	/**
	 * find intersections of the segment with the cells of column i,j
	 * @param i
	 * @param j
	 * @param xs
	 * @param xe
	 * @param iseg
	 */
	public void findintersect(int i,int j,Vector3d xs, Vector3d xe,int iseg){

		// Ray O + t*Dir runs from xs at t=0 to xe at t=1, so each hit ts is a fraction of the
		// segment.
		Vector3d O = new Vector3d(xs);
		Vector3d Dir = new Vector3d(xe);
		Dir.sub(xs);

		for (int k=0;k<eg.nz;k++){

			int[] centerijk = new int[3];
			centerijk[0]=i;
			centerijk[1]=j;
			centerijk[2]=k;

			int[] kminmax = new int[2];
			kminmax[0]=0;
			kminmax[1]=1;

			// k centered voxel =  12 triangles
			List<Double> ray_ts = new ArrayList<Double>();

			Triangle[] triangles = eg.getTriangles( centerijk, kminmax);
			for (int it=0;it<12;it++){
				Double ts = triangles[it].intersectRay(O, Dir, false);
				if (ts!=null) {
				 ray_ts.add(new Double(ts));
				}
			}
			Collections.sort(ray_ts);
			List<Double> ray_ts_clean = new ArrayList<Double>();
			// remove double,tripple intersections or close together
			double tiny = 0.00001;
			Double last_ts = null;
			for (Double ts: ray_ts){
				// Compared with the last kept value. For example, hits 0.2, 0.200001 and 0.7
				// become 0.2 and 0.7.
				boolean ok = (last_ts==null);
				if (!ok) ok= Math.abs(ts-last_ts)>tiny;
				if (ok) {
					ray_ts_clean.add(ts);
					last_ts =ts;
				}
			}




			// make new CellWell instance for ray_ts_clean
			// note uneven segments in now possible!
			int ijkl=1;
			// Sorted hits are paired as entry/exit (0,1), (2,3), and so on; an odd last hit is
			// ignored.
			for (int is=0;is<ray_ts_clean.size()/2;is++){
				double tss = ray_ts_clean.get(2*is);
				double tse = ray_ts_clean.get(2*is+1);
				// simple check for intersection correctness
				if (tss>1||tse<0.0) continue;

				boolean tssok=false,tseok=false;

				if (tss>=0.0&&tss<=1.0) tssok=true;
				if (tse>=0.0&&tse<=1.0) tseok=true;

				Vector3d xsnew = new Vector3d(xs);
				Vector3d xenew = new Vector3d(xe);

				if (tssok){
					xsnew = new Vector3d(Dir);
					xsnew.scaleAdd(tss, O);
				}
				if (tseok){				
					xenew = new Vector3d(Dir);
					xenew.scaleAdd(tse, O);
				}
				int ijk = eg.getCompoundIndex(i, j, k);
				CellWell cw = cellWells.get(ijk);
				if (cw==null) {
					// The order key is the segment number plus the entry fraction, e.g. segment 3
					// entered at 0.25 gives 3.25.
					cw = new CellWell(i,j,k,xsnew,tssok,xenew,tseok,iseg+tss);
					cellWells.put(ijk, cw);
				}
				else{
					// well continuing through a cell already in the cellwell list
					cw.updateXsXe(xsnew,tssok,xenew,tseok);
				}

			}
		}
	}
	
	
	public static void main(String args[]) {
		String dir = "C:/Users/sampleuser/rosimrun03/test/testrun.rosim/";		
		String fname="testrun_DOUBLETCALC.GRDECL";
		String egname = dir+fname;
		 EclipseGrid eg = new EclipseGrid(egname);
		 
		 new EclipseGridIntersect(eg);
		 
		 
	}


}
