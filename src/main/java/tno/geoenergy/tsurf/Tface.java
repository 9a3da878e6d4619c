/*
 * Holds the index ranges of one tface: nodes nodelow to nodehigh, which callers treat as
 * inclusive, and triangles TRGLlow to TRGLhigh. The two-argument constructor leaves both upper
 * bounds at 0.
 */
package tno.geoenergy.tsurf;

public class Tface {

	 public int nodelow;  		
	 public int nodehigh;
	 public int TRGLlow;
	 public int TRGLhigh;
	 	 
	public Tface() {
		nodelow=0;
		nodehigh=0;
		TRGLlow=0;
		TRGLhigh=0;
	}
	
	public Tface(int inodelow, int iTRGLlow) {
		this.nodelow=inodelow;
		this.nodehigh=0;
		this.TRGLlow=iTRGLlow;
		this.TRGLhigh=0;
	}
	
	public Tface(int inodelow, int inodehigh, int iTRGLlow, int iTRGLhigh) {
		this.nodelow=inodelow;
		this.nodehigh=inodehigh;
		this.TRGLlow=iTRGLlow;
		this.TRGLhigh=iTRGLhigh;
	}

}
