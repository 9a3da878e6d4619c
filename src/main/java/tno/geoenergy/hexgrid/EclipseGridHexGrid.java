/*
 * Turns a 2D quadrilateral grid into a corner-point Eclipse grid, with vertical coordinate pillars
 * through the vertices, corner depths for every cell, and an active flag and bulk volume per cell.
 * setupGrid is the one builder and may be called once per stacked model layer, with layerFirstK
 * rising by each layer's count. The first call allocates the per-cell arrays and records the top
 * surface. The call whose layers reach nz builds the pillars and column depth lines and runs the
 * inherited post-processing. The static ROSIM_MODE, set by the constructors, switches the pillar
 * extent and the bulk-volume formula for every instance.
 */
package tno.geoenergy.hexgrid;

import java.util.Vector;

import javax.vecmath.Vector3d;

import tno.geoenergy.data.eclipsegrid.CoordLine;
import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.ZcornLine;
import tno.geoenergy.data.rosim.ModelLayer;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.data.rosim.RosimWell;
import tno.geoenergy.data.rosim.WellDeviationPoint;
import tno.geoenergy.properties.Grid2DProperty;

public class EclipseGridHexGrid extends EclipseGrid {
	public static boolean  ROSIM_MODE = false;
	/**
	 * Top surface saved by the first layer call, so that the last call starts every pillar at the
	 * overall top.
	 */
	private Vector3d[][] overallXytop;
	/**
	 * Corner depths indexed [2*i+di][2*j+dj][2*k+dk] over all layers. The array is allocated only
	 * on the first layer call, so later calls fill their own k range of it.
	 */
	private double[][][] zcorn;

	
	
	public EclipseGridHexGrid(String filename) {
		super(filename);
	}

	public EclipseGridHexGrid(HexGrid2d hg2d, double mindistpillar,
			double resDepth,  int nz, double dz) {
		this(hg2d, mindistpillar , new Grid2DProperty(resDepth),new Grid2DProperty(dz),new Grid2DProperty(1.),  nz);
	}
	/**
	 * The lateral extent is the origin plus cell size times cell count, and the 2D grid gets one
	 * node more than cells in each direction. It is refined around each well's centre perforation
	 * point. The model layers then pass through setupGrid in order, and their counts must add up
	 * to rosimData.nz for the final build step to run.
	 */
	public EclipseGridHexGrid(RosimData rosimData) {
		ROSIM_MODE = true;

		int nwells = rosimData.wells.size();
		double [] x = new double [nwells],y = new double [nwells],targetres  = new double [nwells];
		int [] ijrange = new int [nwells];
		
		int iWell=0;
		for ( RosimWell well : rosimData.wells){
			WellDeviationPoint wdp = well.getCenterPerforationPoint();
			x[iWell]= wdp.x;
			y[iWell]=wdp.y;
			targetres[iWell]=well.refinement_targetres;
			ijrange[iWell]=well.refinement_ijrange;
			iWell++;
		}
		
		Vector3d [][] P=new Vector3d [2][2];
		double xMax =  rosimData.originX+rosimData.dx* rosimData.nx;  
		double yMax = rosimData.originY+rosimData.dy* rosimData.ny;
		P[0][0] = new Vector3d (rosimData.originX,rosimData.originY,0.);
		P[1][0] = new Vector3d (xMax,rosimData.originY,0.);		
		P[1][1] = new Vector3d (xMax,yMax,0.);
		P[0][1] = new Vector3d (rosimData.originX,yMax,0.);
		rosimData.hexGrid2d=new HexGrid2d(P, rosimData.nx+1, rosimData.ny+1);
		double defaultres = rosimData.hexGrid2d.getResolution();
		
		double [] range = new double [targetres.length];
		// Refinement range in length units: a well ij range of 3 at a default resolution of 50
		// gives 150.
		for (int icount=0; icount<targetres.length; icount++)
			range[icount]=ijrange[icount]*defaultres;
		rosimData.hexGrid2d.refine(x,y,targetres,defaultres,range);
		
		double mindistpillar = 0.09;
		int layerFirstK=0;
		for ( ModelLayer modelLayer : rosimData.modelLayers ){
			Grid2DProperty topDepthProp = modelLayer.topDepthProp;
			Grid2DProperty thickProp = modelLayer.thicknessProp;
			Grid2DProperty actnumProp = modelLayer.actnumProp;
			setupGrid(rosimData.hexGrid2d, mindistpillar , topDepthProp,thickProp,actnumProp,  rosimData.nz, layerFirstK, modelLayer.nz);
			layerFirstK=layerFirstK+modelLayer.nz;
		}
	}

	public EclipseGridHexGrid(HexGrid2d hg2d, double mindistpillar, Grid2DProperty depthProp,Grid2DProperty thickProp, Grid2DProperty actnumProp, int nz){
		ROSIM_MODE = false;
		setupGrid(hg2d,mindistpillar, depthProp, thickProp, actnumProp, nz, 0,nz);
	}
	
	/**
	 * Fills layers layerFirstK to layerFirstK+layerNz-1 of an nz-layer grid. Depth, thickness and
	 * active flag each come either as a constant default or sampled from a grid at the vertex
	 * positions.
	 */
	public void setupGrid(HexGrid2d hg2d, double mindistpillar, Grid2DProperty depthProp,Grid2DProperty thickProp, Grid2DProperty actnumProp, int nz, int layerFirstK, int layerNz){
		
		boolean isFirstLayer = layerFirstK==0;
		boolean isLastLayer =  layerFirstK+layerNz==nz;
		
		use_mapaxes = false;
		keywords = new Vector<>();
		nx = hg2d.N_x-1;
		ny = hg2d.M_y-1;
		this.nz = nz;
		double faultDip=90.;
		Vector3d pillarUnit = new Vector3d(faultDip==90.? 0.: Math.cos(faultDip*Math.PI/180.),0,Math.sin(faultDip*Math.PI/180.) );
		double dzmax = 1.;
		if (!thickProp.isUsegrid()){
			dzmax = thickProp.getDefaultValue();
		}
		else{
			//		Assume regular grid + determine max thickness
			for (int j=0; j<ny+1;j++){
				for (int i=0; i<nx+1;i++){

					// point nodes to grid
					//			Z = interpolate coordinates from calling Grid
					Vector3d x = new Vector3d (hg2d.getVertex(i, j).x.x,
							hg2d.getVertex(i, j).x.y,
							hg2d.getVertex(i, j).x.z
							);
					double thick = thickProp.getInput().m_Grid.getValueAtxy((float)x.x,(float)x.y );
					if (thick>dzmax)
						dzmax=thick;
				}}
		}
		// The pillar length dz is this layer's largest thickness, summed over the layer calls.
		// After the last call it spans the sum of the per-layer maxima.
		if (isFirstLayer)
			dz = dzmax;
		else
			dz += dzmax;
		double lengthpillar=dz;
		Vector3d xytop[][]=new Vector3d[nx+1][ny+1];
		double thick [][] = new double[nx+1][ny+1];
		for (int j=0; j<ny+1;j++){
			for (int i=0; i<nx+1;i++){

				// point nodes to grid
				//			Z = interpolate coordinates from calling Grid
				Vector3d x = new Vector3d (hg2d.getVertex(i, j).x.x,
						hg2d.getVertex(i, j).x.y,
						hg2d.getVertex(i, j).x.z
						);
				double resDepth;
				if (!depthProp.isUsegrid()){
					resDepth = depthProp.getDefaultValue();
				}
				else{
					resDepth = depthProp.getInput().m_Grid.getValueAtxy((float)x.x,(float)x.y );
				}
				x.z=resDepth;
				
				// Add epsilon at duplicate points on top level
				if (i>0){
					Vector3d xdif = new Vector3d(xytop[i-1][j]);
					xdif.sub(x);
					if (xdif.length()<mindistpillar)
						x.x=x.x+mindistpillar;
				}
				if (j>0){
					Vector3d xdif = new Vector3d(xytop[i][j-1]);
					xdif.sub(x);
					if (xdif.length()<mindistpillar)
						x.y=x.y+mindistpillar;
				}
				xytop[i][j]=x;
				if (!thickProp.isUsegrid())
					thick[i][j]=thickProp.getDefaultValue();
				else
					thick[i][j]=thickProp.getInput().m_Grid.getValueAtxy((float)x.x,(float)x.y );
				
			}
		}

		if (isFirstLayer){
			overallXytop = new Vector3d [nx+1][ny+1];
			for (int j=0; j<ny+1;j++){
				for (int i=0; i<nx+1;i++){
					overallXytop[i][j]=(Vector3d)xytop[i][j].clone();
				}
			}
		}
		
		if (isLastLayer){
			coordLine = new CoordLine[nx+1][ny+1];
			for (int j=0; j<ny+1;j++){
				for (int i=0; i<nx+1;i++){
					Vector3d p1 = new Vector3d(overallXytop[i][j]);
					// faultDip is 90, so pillarUnit is (0,0,1). Outside ROSIM mode a pillar runs
					// from z-0.5L to z+1.5L, so top 1500 and length 200 give 1400 to 1800. In
					// ROSIM mode it runs from z to z+L.
					if (!ROSIM_MODE){
						Vector3d dp = new Vector3d(pillarUnit);
						dp.scale(-0.5*lengthpillar);
						p1.add(dp);
					}
					Vector3d p2 = new Vector3d(overallXytop[i][j]);
					Vector3d dp = new Vector3d(pillarUnit);
					if (ROSIM_MODE)
						dp.scale(lengthpillar);
					else
						dp.scale(1.5*lengthpillar);
					p2.add(dp);
					coordLine[i][j] = new CoordLine(p1.x,p1.y,p1.z
							,p2.x,p2.y,p2.z
							);
				}}
		}
		
		if (layeringMode!=0){
			dzFixed=nz;
			nz=(int) dzmax/ nz +1;;
			this.nz=nz;
		}
		
		zcornLine = new ZcornLine[nx][ny];
		
		if (isFirstLayer)
			zcorn = new double[nx*2][ny*2][nz*2];
		this.thick = thick;
		// Each layer's top corner is this call's top depth plus the vertex thickness times
		// kOverNz, and the bottom adds the thickness times overNz. Proportionally, with layerNz
		// 10, thickness 200 and top 1500, layer 3 spans 1560 to 1580.
		for (int j=0; j<ny;j++){
			for (int i=0; i<nx;i++){
				for (int k=layerFirstK; k<layerFirstK+layerNz; k++){
					int ioff = i*2, joff =j*2, koff = k*2;
					int kInLayer = k-layerFirstK;
					//				Top z's
					zcorn[ioff  ][joff  ][koff  ]=xytop[i  ][j  ].z + thick[i  ][j  ]*kOverNz( i  ,  j  ,  kInLayer,  layerNz);
					zcorn[ioff  ][joff+1][koff  ]=xytop[i  ][j+1].z + thick[i  ][j+1]*kOverNz( i  ,  j+1,  kInLayer,  layerNz);
					zcorn[ioff+1][joff  ][koff  ]=xytop[i+1][j  ].z + thick[i+1][j  ]*kOverNz( i+1,  j  ,  kInLayer,  layerNz);
					zcorn[ioff+1][joff+1][koff  ]=xytop[i+1][j+1].z + thick[i+1][j+1]*kOverNz( i+1,  j+1,  kInLayer,  layerNz);
					//				Bottom z 's
					zcorn[ioff  ][joff  ][koff+1]=zcorn[ioff  ][joff  ][koff  ] + thick[i  ][j  ]*overNz( i  ,  j  ,  kInLayer,  layerNz);
					zcorn[ioff  ][joff+1][koff+1]=zcorn[ioff  ][joff+1][koff  ] + thick[i  ][j+1]*overNz( i  ,  j+1,  kInLayer,  layerNz);
					zcorn[ioff+1][joff  ][koff+1]=zcorn[ioff+1][joff  ][koff  ] + thick[i+1][j  ]*overNz( i+1,  j  ,  kInLayer,  layerNz);
					zcorn[ioff+1][joff+1][koff+1]=zcorn[ioff+1][joff+1][koff  ] + thick[i+1][j+1]*overNz( i+1,  j+1,  kInLayer ,  layerNz);
				}}
		}
		if (isLastLayer){
			for (int j=0; j<ny;j++){
				for (int i=0; i<nx;i++){
					// Each column's depth line takes the four corner depth sequences of its cell,
					// built only once all layers are filled.
					zcornLine[i][j] = new ZcornLine(nz,zcorn[2*i][2*j], zcorn[2*i+1][2*j],zcorn[2*i][2*j+1],zcorn[2*i+1][2*j+1]);
				}}
		}
		if (isFirstLayer)
			actnum_f = new float [nz][ny][nx];
		for (int j=0; j<ny;j++){
			for (int i=0; i<nx;i++){
				for (int k=layerFirstK; k<layerFirstK+layerNz; k++){
					// The active flag is sampled at the cell's (i,j) vertex, not at its centre,
					// and the same value fills every layer of this call in that column.
					Vector3d x = new Vector3d (hg2d.getVertex(i, j).x.x,
							hg2d.getVertex(i, j).x.y,
							hg2d.getVertex(i, j).x.z
							);
					if (!actnumProp.isUsegrid()){
						actnum_f[k][j][i] = (float)actnumProp.getDefaultValue();
					}
					else{
						actnum_f[k][j][i] = actnumProp.getInput().m_Grid.getValueAtxy((float)x.x,(float)x.y );
					}
				}}
		}
		
		if (isFirstLayer)
			bulkvolume_f = new float[nz][ny][nx];
		for (int j=0; j<ny;j++){
			for (int i=0; i<nx;i++){
				for (int k=layerFirstK; k<layerFirstK+layerNz; k++){
					HexGrid2dCell cell = hg2d.getCell(i, j);
					double area = cell.area();
					// ROSIM mode uses the mean thickness of the four corners from the stored
					// depths. Otherwise it divides the mean vertex thickness by layerNz: thickness
					// 200 at every corner over 10 layers on an area of 10000 gives 200000.
					if (ROSIM_MODE){
						int ioff = i*2, joff =j*2, koff = k*2;
						double dz = 0.250*(zcorn[ioff  ][joff  ][koff+1] + zcorn[ioff+1][joff  ][koff+1] + zcorn[ioff+1][joff+1][koff+1] + zcorn[ioff  ][joff+1][koff+1]
								-zcorn[ioff  ][joff  ][koff+0] - zcorn[ioff+1][joff  ][koff+0] - zcorn[ioff+1][joff+1][koff+0] + -zcorn[ioff  ][joff+1][koff+0]);

						bulkvolume_f[k][j][i] = (float) (area*dz);
					}
					else{
						double dz = 0.250*(thick[i  ][j  ] + thick[i+1][j  ] + thick[i+1][j+1] + thick[i  ][j+1])/layerNz;
						bulkvolume_f[k][j][i] = (float) (area*dz);
					}
				}}
		}

		// The inherited derived data is computed only after the last layer call has filled every
		// array.
		if (isLastLayer){
			initVprops();
			calcdxdyandtopgrid();
			calc_centers();
			constructActnumFlow();
			constructConnectivityMatrices();
		}
	}
	
	/**
	 * Sets how layer boundaries are spread. PROPORTIONAL splits each column evenly, while
	 * FOLLOW_TOP and FOLLOW_BASE stack layers of fixed thickness dzFixed.
	 */
	private int layeringMode  = PROPORTIONAL;
	public static final int PROPORTIONAL = 0, FOLLOW_TOP = 1, FOLLOW_BASE=2;
	public static final double FOLLOW_MIN_CELL_FRACTION = 0;
	private double dzFixed ;
	private double[][] thick;
	private double[] getThicknessFractions(int i, int j) {
		double[] fracs = new double[nz];
		if (layeringMode== PROPORTIONAL){
			for (int k=0; k<nz;k++){
				fracs[k]=1/nz;
			}
		}
		else if (layeringMode==FOLLOW_TOP){
			
			for (int k=0; k<nz;k++){
			}
		}
		else if (layeringMode==FOLLOW_BASE){
			
		}
		return fracs;
	}
	/**
	 * Gives the fraction of the vertex thickness taken by layer k. In FOLLOW_TOP a layer stays
	 * full while thickness remains below it, and is otherwise cut to the remainder or to zero.
	 * With thickness 25 and dzFixed 10, k=0 and k=1 give 0.4, k=2 gives 0.2, and k=3 on gives 0.
	 * FOLLOW_BASE counts the same way using nz-k.
	 */
	private double overNz(int i, int j, int k, int nz) {
		double overNz = 0.;
		if (layeringMode== PROPORTIONAL){
			overNz = 1./ (double)nz;
		}
		else if (layeringMode==FOLLOW_TOP){
			double remaining = thick[i][j]-(k+1)*dzFixed;
			if (remaining>0*dzFixed)
				overNz= dzFixed/thick[i][j];
			else
				if (dzFixed+remaining>0*dzFixed)
					overNz=(dzFixed+remaining)/thick[i][j];
				else 
					overNz=0.;
		}
		else if (layeringMode==FOLLOW_BASE){
			double remaining = thick[i][j]-(nz-k)*dzFixed;
			if (remaining>0*dzFixed)
				overNz= dzFixed/thick[i][j];
			else
				if (dzFixed+remaining>0*dzFixed)
					overNz=(dzFixed+remaining)/thick[i][j];
				else 
					overNz=0;
		}
		return overNz;
	}
	/**
	 * Gives the fraction of the vertex thickness lying above the top of layer k. This is k/nz when
	 * proportional. In the follow modes, a zero-thickness layer is placed at the base with 1, and
	 * any other layer at k or nz-k fixed thicknesses.
	 */
	private double kOverNz(int i, int j, int k,  int nz) {
		double kOverNz = 0.;
		if (layeringMode== PROPORTIONAL){
			kOverNz = (double)k/ (double)nz;
		}
		else if (layeringMode==FOLLOW_TOP){
			if (overNz( i,  j,  k,  nz)==0)
				kOverNz=1;
			else
				kOverNz=  k*dzFixed/thick[i][j];
		}
		else if (layeringMode==FOLLOW_BASE){
			if (overNz( i,  j,  k,  nz)==0)
				kOverNz=1;
			else
				kOverNz=  (nz-k)*dzFixed/thick[i][j];
		}
		return kOverNz;
	}
	
}
