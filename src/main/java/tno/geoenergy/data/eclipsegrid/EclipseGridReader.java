/*
 * Parses a corner-point grid text file in the constructor, in this order: MAPAXES, SPECGRID sizes,
 * COORD pillars, ZCORN corner depths, ACTNUM, then further keyword arrays up to ECHO. Each keyword
 * array is stored in properties as a [k][j][i] float array. After parsing, getdxdyandtopgrid
 * derives uniform cell sizes from the pillar tops, and the mean top depth and layer thicknesses
 * from the corner depths. Before doing so it reshapes inactive cells that have negative thickness.
 * The getters then wrap these arrays in Grid or Voxet objects positioned from mapx, mapy, dx and
 * dy.
 */
package tno.geoenergy.data.eclipsegrid;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import javax.vecmath.Vector3f;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.rosim.RosimData;
import tno.geoenergy.util.EclipseAsciiStream;

public class EclipseGridReader {

    double mapx = 0;
    double mapy = 0;

    int nx = 0;
    int ny = 0;
    int nz = 0;

    // (nx+1)*(ny+1) pillars
    CoordLine coordLine[][] = null;
    // nx*ny zcorn lines
    ZcornLine zcornLine[][] = null;
    // topgrid (also calculated from zcornLine)
    double topgrid[][] = null;
    /**
     * Float copy of topgrid, indexed [i][j], handed directly to getTopGrid.
     */
    float topgrid_f[][] = null;

    // thickness (also calculated from zcornLine)
    double thickness[][][] = null;
    // thickness (also calculated from zcornLine)
    float thickness_f[][][] = null;
    // actnum
    int actnum[][][] = null;
    // actnum
    float actnum_f[][][] = null;
    // reservoir properties
    HashMap<String, float[][][]> properties = new HashMap<String,float[][][]>();
    // permx,permy,permz,porosity,minsatvowel,minsatic,thickness,..

    private double dx, dy;

    /**
     * Any exception is printed and the remaining fields keep whatever state the parse had reached.
     */
    public EclipseGridReader(String filename) {
        EclipseAsciiStream ast = null;
        try {
            if (RosimData.consoleOutput) System.out.println("reading eclipse file " + filename);
            InputStream is = new FileInputStream(filename);

            ast = new EclipseAsciiStream(is, 4098);
            ast.setCommentType("--");

            ast.skipTag("MAPAXES");
            mapx = ast.readFloat();
            mapy = ast.readFloat();
            // Of the four MAPAXES values, only the third and fourth are kept, as mapx and mapy.
            mapx = ast.readFloat();
            mapy = ast.readFloat();

            ast.skipTag("SPECGRID");
            // Sizes are read as floats and rounded to the nearest integer.
            nx = Math.round(ast.readFloat());
            ny = Math.round(ast.readFloat());
            nz = Math.round(ast.readFloat());

            // The stream holds nx+1 by ny+1 pillars with i varying fastest; each has six values,
            // top xyz then bottom xyz.
            coordLine = new CoordLine[nx + 1][ny + 1];

            ast.skipTag("COORD");
            ast.skipTag("COORD");// the first match may be COORDSYS
            double x1, y1, z1, x2, y2, z2;
            for (int j = 0; j < ny + 1; j++) {
                for (int i = 0; i < nx + 1; i++) {
                    x1 = ast.readFloat();
                    y1 = ast.readFloat();
                    z1 = ast.readFloat();
                    x2 = ast.readFloat();
                    y2 = ast.readFloat();
                    z2 = ast.readFloat();
                    coordLine[i][j] = new CoordLine(x1, y1, z1, x2, y2, z2);
                }
            }

            /*
             Calc zcorn for each cell that is stored like zcornLine = [nx*ny*8]
             0:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)]-(top)
             1:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)]-(top)
             2:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)]-(top)
             ...
             nx-1:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)]-(top)
             ny-1:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)]-(top)

             0:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)] (bottom)
             1:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)] (bottom)
             2:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)] (bottom)
             ...
             nx-1:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)] (bottom)
             ny-1:[(0,0,0) ,(1,0,0) , (0,1,0), (1,1,0)] (bottom)
             */
            ast.skipTag("ZCORN");
            zcornLine = new ZcornLine[nx][ny];

            // Each cell owns two corner slots per axis, with i varying fastest, then j, then k. So
            // 2i and 2i+1 are the two x-side corners of cell i, and 2k and 2k+1 are the top and
            // bottom of layer k.
            double zcorn[][][] = new double[nx * 2][ny * 2][nz * 2];
            
            // save stream line zcorn as i,j,k voxel block
            // loop is (j,i) , (j,i+1) and k
            // which corresponds to (i,j+1),(i+1,j+1)

            for (int k = 0; k < 2 * nz; k++) {
                for (int j = 0; j < 2 * ny; j++) {
                    for (int i = 0; i < 2 * nx; i++) {
                        zcorn[i][j][k] = ast.readFloat();
                    }
                }
            }
              // zcorn eclipse file as read [-,-,-,-][-,-,-,...]
 
            // nx,ny pillars loop
            for (int j=0;j<ny;j++){
                for (int i=0;i<nx;i++){
            	// Each column gets the four corner depth rows of length 2*nz. Example: i=3, j=1
            	// uses zcorn[6][2], [7][2], [6][3] and [7][3].
            	zcornLine[i][j] = new ZcornLine(nz,  // 4 pillar corners zcorn lines
                        zcorn[2*i][2*j],  // top left , top right
                		zcorn[2*i+1][2*j], // bot left , bot rgt
                		zcorn[2*i][2*j+1],
        				zcorn[2*i+1][2*j+1]
                    );
                }
            }
            
            // read activities
            ast.skipTag("ACTNUM");
            // Activity is kept twice: as a rounded int [i][j][k] for the thickness checks, and as
            // the raw float [k][j][i] for the property map.
            actnum = new int[nx][ny][nz];
            actnum_f = new float[nz][ny][nx];
            float v;
            for (int k = 0; k < nz; k++) {
                for (int j = 0; j < ny; j++) {
                    for (int i = 0; i < nx; i++) {
                    	v =ast.readFloat();
                        actnum[i][j][k] = Math.round(v);
                        actnum_f[k][j][i] = v;
                    }
                }
            }
            properties.put("ACTNUM", actnum_f);
            ast.skipTag("/");

            String key = ast.readString();
            float[][][] res = null;
            // Every keyword after ACTNUM is read as exactly nx*ny*nz values followed by "/". A
            // repeated keyword replaces the earlier array.
            while (!key.equalsIgnoreCase("ECHO")) {

                res = new float[nz][ny][nx];
                for (int k = 0; k < nz; k++) {
                    for (int j = 0; j < ny; j++) {
                        for (int i = 0; i < nx; i++) {
                            res[k][j][i] = ast.readFloat();
                        }
                    }
                }
                properties.put(key, res);

                ast.skipTag("/");
                key = ast.readString();
            }

            // Runs only after a complete parse; otherwise dx and dy stay 0 and topgrid stays null.
            getdxdyandtopgrid();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ast != null) {
                try {
                    ast.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Set getPropertyNames(){
        return properties.keySet();
    }
    
    public Grid getTopGrid(){
    	Grid g = new Grid();
    	g.nx=this.nx;
    	g.ny=this.ny;
    	g.originx=(float) (mapx+0.5*dx);
    	// The origin is the centre of the first cell. Example: mapy=1000, ny=10, dy=50 gives
    	// originy = 1000 - 9.5*50 = 525.
    	g.originy = (float) (mapy - (ny - 0.5) * dy);
    	g.dx=(float) dx;
    	g.dy=(float) dy;
    	g.unknown=-999.25f;
    	// The grid shares topgrid_f rather than a copy of it.
    	g.values=topgrid_f;
    	return g;
    }
    
    /**
     * THICKNESS exists in the map only once getdxdyandtopgrid has run.
     */
    public Voxet getThickness(){
        return getPropertyVoxet("THICKNESS");
    }

    public Voxet getActnum(){
       return getPropertyVoxet("ACTNUM");
    }
    
    
    /**
     * Uses the same horizontal origin as getTopGrid, but originz 0 and dz 1, so the vertical axis
     * counts layers. With a null key the values stay a zero-filled array; otherwise they are the
     * stored array itself, or null if the key is absent.
     */
    public Voxet getPropertyVoxet(String propertyKey) {
        Voxet v = new Voxet();
        v.setNx(nx);
        v.setNy(ny);
        v.setNz(nz);
        v.setOriginx((float) (mapx + 0.5 * dx));
        v.setOriginy((float) (mapy - (ny - 0.5) * dy));
        v.setOriginz(0.0f);
        v.setDx((float) dx);
        v.setDy((float) dy);
        v.setDz(1.0f);
        v.setValues(new float[nz][ny][nx]);
        
        if(propertyKey != null){ // ACTNUM,THICKNESS,..
        	v.setPropName(propertyKey);
        	v.setFileName("*"+propertyKey);
        	v.setValues(properties.get(propertyKey));
        }
        return v;
    }
    

    public Voxet getGeomVoxet() {
    	return getPropertyVoxet(null);
    }

    // also calculates topgrid and thickness
    private void getdxdyandtopgrid() {

        CoordLine zc0 = coordLine[0][0];
        CoordLine zcx = coordLine[nx][0];
        CoordLine zcy = coordLine[0][ny];
        

        Vector3f t = new Vector3f(zcx.p1);
        t.sub(new Vector3f(zc0.p1));
        dx = t.length() / (1.0 * nx);

        t = new Vector3f(zcy.p1);
        t.sub(new Vector3f(zc0.p1));
        dy = t.length() / (1.0 * ny);
        
        topgrid = new double[nx][ny];
        topgrid_f = new float[nx][ny];
        thickness = new double[nx][ny][nz];
        thickness_f = new float[nz][ny][nx];

        // mean zcorn center of 4 zc_lines !!
        double z1=0,z2=0;
        // First pass: the mean of the four corner tops (index 2k) and the mean of the four bottoms
        // (2k+1) give the thickness. A negative value makes checkLine rewrite all four corner rows
        // of an inactive cell; for an active cell it is only reported. Later k iterations see the
        // rewritten values.
        for (int j=0;j<ny;j++){
        	for (int i=0;i<nx;i++){
        	for (int k=0;k<nz;k++){
                z1 = 0.25*(zcornLine[i][j].zc1[2*k+0]+zcornLine[i][j].zc2[2*k+0]+zcornLine[i][j].zc3[2*k+0]+zcornLine[i][j].zc4[2*k+0]);
                z2 = 0.25*(zcornLine[i][j].zc1[2*k+1]+zcornLine[i][j].zc2[2*k+1]+zcornLine[i][j].zc3[2*k+1]+zcornLine[i][j].zc4[2*k+1]);
   
                double th = z2-z1;
                if (th<0){
                	if (actnum[i][j][k]==0){
                	// inactive cell
                		double[] zcc1=zcornLine[i][j].zc1,zcc2=zcornLine[i][j].zc2,zcc3=zcornLine[i][j].zc3,zcc4=zcornLine[i][j].zc4;	
                		
                        checkLine(zcc1,i,j);
                        checkLine(zcc2,i,j);
                        checkLine(zcc3,i,j);
                        checkLine(zcc4,i,j);
                		
                	}
                	else{
                		System.out.println("error illegal thickness for cell : "+th+"    i "+i+"  j "+j+"  k "+k);
                	}
                }
        	}
        	}
        }


        
        // Second pass, run after the rewrites: the top grid is the mean of the four corners of the
        // top of layer 0, and each thickness is the mean bottom minus the mean top.
        for (int j=0;j<ny;j++){
        	for (int i=0;i<nx;i++){
        		topgrid[i][j] = 0.25*(zcornLine[i][j].zc1[0]+zcornLine[i][j].zc2[0]+zcornLine[i][j].zc3[0]+zcornLine[i][j].zc4[0]);
        		topgrid_f[i][j] = (float) (0.25*(zcornLine[i][j].zc1[0]+zcornLine[i][j].zc2[0]+zcornLine[i][j].zc3[0]+zcornLine[i][j].zc4[0]));

        		for (int k=0;k<nz;k++){
                    z1 = 0.25*(zcornLine[i][j].zc1[2*k+0]+zcornLine[i][j].zc2[2*k+0]+zcornLine[i][j].zc3[2*k+0]+zcornLine[i][j].zc4[2*k+0]);
                    z2 = 0.25*(zcornLine[i][j].zc1[2*k+1]+zcornLine[i][j].zc2[2*k+1]+zcornLine[i][j].zc3[2*k+1]+zcornLine[i][j].zc4[2*k+1]);
            		thickness[i][j][k] = z2-z1;
            		thickness_f[k][j][i] = (float) (z2-z1);
        		}
        	}
        }
        
        properties.put("THICKNESS", thickness_f);
        // also ACTNUM was filled on parse
        
    }

    public void getGrid3D(){
    	
    }
    
    
    // collapses the zcorn values of inactive cells onto the neighbouring active cells
    private void checkLine(double[] zc1, int i , int j){
    	boolean found = false;
    	boolean connecttotop=true;
        // Walking down the column, the first inactive layer of a run keeps its top, and its bottom
        // moves to the top of the next active layer, or of layer nz-1 if none follows. Each
        // further inactive layer in the run gets top = bottom = the previous bottom. Example:
        // actnum 1,0,0,1 sets layer 1's bottom to layer 3's top, and layer 2 collapses onto that
        // depth.
        for (int k=0;k<nz;k++){
        	if (actnum[i][j][k]==0){
        		if (connecttotop) {
        			// ifound ends at the first active layer below k, or at nz-1 when there is none.
        			// The bottom of k is set to that layer's top.
        			int ifound = nz-1;
        			int ki=k;
        			while (ki<nz-1){
        			ki++;
        			if (actnum[i][j][ki]==1) { ifound=ki; break; }
        			}
        			zc1[2*k+1]=zc1[2*ifound];
        			connecttotop=false;
        		}
        		else{
             zc1[2*k+0]=zc1[2*(k-1)+1];
             zc1[2*k+1]=zc1[2*k+0];
        		}

        		found=true;
        	}
        	else{
        		connecttotop=true;
        	}
        }
        int ks=2;
    }
    
    
    
    
    /**
     * Leaves every field at its default; nothing is parsed.
     */
    public EclipseGridReader() {

    }

    public static void main(String[] args) {

        String f = "D:\\Projects\\DC2D3D\\export\\berkel_simple2.GRDECL";

        EclipseGridReader egr = new EclipseGridReader(f);
        System.out.println(egr.getPropertyNames());
        System.out.println(egr.nx + " " + egr.ny + " " + egr.nz);
        System.out.println(egr.dx + " " + egr.dy);

        // Origin and far corner of the map extent, using the same formula as getTopGrid.
        double ox = egr.mapx + 0.5 * egr.dx;
        double oy = egr.mapy - (egr.ny - 0.5) * egr.dy;

        double mx = ox + egr.dx * egr.nx;
        double my = oy + egr.dy * egr.ny;

        System.out.println(ox + " " + oy);
        System.out.println(mx + " " + my);

    }


}
