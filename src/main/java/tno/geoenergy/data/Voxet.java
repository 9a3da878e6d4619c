/*
 * Holds one regular 3D grid of float values, stored as values[k][j][i] with k the layer, j the y
 * index and i the x index, plus its origin, spacing and a no-data value that defined() tests
 * against. Several named arrays can live in propertyList, and setActiveProperty swaps which one
 * the values, min and max fields point at. The class fills gaps by neighbour averaging,
 * inverse-distance weighting or Mines JTK gridders, and samples points by nearest cell, linear or
 * trilinear interpolation. It resamples between voxets of different geometry, cuts and upscales,
 * extracts slices and vertical aggregates as Grid objects, and clusters integer ids over pillars.
 * Many depth-aware methods take a second voxet whose values are layer depths and read them at one
 * representative pillar found by getActiveIJ.
 */
package tno.geoenergy.data;

import edu.mines.jtk.dsp.Sampling;
import edu.mines.jtk.interp.Gridder2;
import edu.mines.jtk.interp.NearestGridder2;
import edu.mines.jtk.interp.SibsonGridder2;
import edu.mines.jtk.interp.SplinesGridder2;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Voxet {
/**
 * Maps a property name to its VoxetProperty. setActiveProperty assigns the entry's array to
 * values, so later in-place edits through values also reach that entry's array.
 */
HashMap<String,VoxetProperty> propertyList = new HashMap<>();

/**
 * Sentinel used as the no-data value by most constructors. Some methods compare against this
 * constant directly instead of the instance's unknown field, so the two agree only when unknown
 * was set to it.
 */
public static final float UNKNOWN = (float) 99999.0;

/**
 * Neighbour direction codes passed to filterandfault and filterandfault2D: plus or minus one step
 * along i, j or k.
 */
private static final int IPLUS=0;
private static final int IMIN=1;
private static final int JPLUS=2;
private static final int JMIN=3;
private static final int KPLUS=4;
private static final int KMIN=5;

/**
 * Node counts per axis. Every values array must be sized [nz][ny][nx] to match them.
 */
private int nx,ny,nz;

private float originx,originy,originz;
private float dx,dy,dz;
private float azimuth;
/**
 * Display range set by getMinMax: the defined extremes widened by ten percent on each side.
 */
private float min,max;

public HashMap<String,VoxetProperty> getPropertyList() {
	return propertyList;
}
public float getMin() {
	return min;
}

public float getMax() {
	return max;
}

/**
 * Slice directions accepted by getGrid: fixed i, fixed j or fixed layer k.
 */
public static int IDIR=0;
public static int JDIR=1;
public static int KDIR=2;

String fileName;
private String propName;
/**
 * Per-instance no-data value; defined() and clear() use it.
 */
private float unknown;
/**
 * Indexed [k][j][i], with the layer first and x last.
 */
private float[][][] values;
public String getFileName() {
	return fileName;
}
public String getFileNamePath() {
	return fileName + ".vo";
}
public float getUnknown() {
	return unknown;
}
public void setUnknown(float unknown) {
	this.unknown = unknown;
}
public float[][][] getValues() {
	return values;
}	
/**
 * Flattens the grid with i varying fastest, then j, then k, so a cell lands at index i + nx*(j +
 * ny*k). For example, with nx=2 and ny=2 the first four entries are (0,0), (1,0), (0,1) and (1,1)
 * of layer 0.
 */
public float[] get1DFoatArrayValuesForEgrid() {
	float [] values1DFloat = new float [nx*ny*nz];
	int floatIndex = 0;
	for (int k = 0; k < nz; k++) {
		for (int j = 0; j < ny; j++) {
			for (int i = 0; i < nx; i++) {	
				values1DFloat[floatIndex] =  values[k][j][i];
				floatIndex++;
			}
		}
	}
	
	return values1DFloat;
}
/**
 * Recomputes min and max at once, so the array must already match nx, ny and nz before this is
 * called.
 */
public void setValues(float[][][] values) {
	this.values = values;
	getMinMax();
}
/**
 * Takes input indexed [i][j][k] and transposes it into a fresh [k][j][i] array. getMinMax runs
 * again at the end because the call inside setValues only saw the zero-filled array.
 */
public void setXYZValues(float[][][] values) {
	//change x and z
	float[][][] emptyvalues = new float[getNz()][getNy()][getNx()];
	setValues(emptyvalues);
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			for (int k=0;k<getNz();k++) {
				getValues()[k][j][i] = values[i][j][k];
			}
		}
	}
	getMinMax();
}

/**
 * Becomes true only through setAzimuth. Only then do getGrid and gridFromVerticalSum pass the
 * azimuth on to the Grid they build.
 */
private boolean USEAZIMUTH=false;

public Voxet() {
	
	
}

/**
 * Copies v's geometry and no-data value and copies its cells into a new array, then registers the
 * copy under newpropname and makes it active.
 */
public Voxet(Voxet v,String newfilename,String newpropname) {
	//copy of the Voxet with a new file name and property name
	setDz(v.dz);
	setFileName(newfilename);
	setOriginx(v.originx);
	setOriginy(v.originy);
	setOriginz(v.originz);
	setDx(v.dx);setDy(v.dy);
	setNx(v.nx);setNy(v.ny);setNz(v.nz);
	setUnknown(v.unknown);
	setPropName(newpropname);
	
	// A fresh array, so later edits to this copy's cells do not touch v's array.
	float[][][] values = new float[v.getNz()][v.getNy()][v.getNx()];
	setValues(values);
	
	
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			for (int k=0;k<getNz();k++) {
				getValues()[k][j][i] = v.getValues()[k][j][i];
			}
		}
	}
	
	addPropertyToList();
}	

/**
 * Grows defined values into undefined cells one shell per outer iteration. A cell qualifies when a
 * neighbour is defined and passes the sign test value*excludesign < 1e-20. With excludesign=1, a
 * neighbour of -3 is accepted and one of 2.5 is rejected; with excludesign=0 every defined
 * neighbour passes. Neighbours along k are always used, and neighbours along i and j only when
 * doxy is set. When niter is zero or less nothing happens, including no smoothing.
 */
public void fillHoles(int niter,int niter2,boolean copy,boolean doxy,int excludesign) {
	if (niter>0) {
		int icountall=0;

		// Snapshot of which cells were defined before filling, indexed [i][j][k]. The smoothing
		// stage uses it to find the cells this call filled.
		boolean defined[][][] = new boolean[nx][ny][nz];
		boolean allowed[][][] = new boolean[nx][ny][nz];
		float sum,v;
		int ncount;
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				for (int k=0;k<nz;k++) {
					defined[i][j][k] = defined(values[k][j][i]);
				}
			}
		}
		
		for (int iter=0;iter<niter;iter++) {
			boolean ok=false;
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					for (int k=0;k<nz;k++) {	
						// Recomputed from the current values on every iteration, so cells filled
						// in earlier iterations become sources for the next shell.
						allowed[i][j][k] = !defined(values[k][j][i]);
						
						if (allowed[i][j][k]) {
							ok=false;
							if (doxy) {
								if (!ok && i>0) ok=(defined(values[k][j][i-1])&&values[k][j][i-1]*excludesign<1.0e-20);
								if (!ok && i<nx-1) ok=(defined(values[k][j][i+1])&&values[k][j][i+1]*excludesign<1.0e-20);
								if (!ok && j>0) ok=(defined(values[k][j-1][i])&&values[k][j-1][i]*excludesign<1.0e-20);
								if (!ok && j<ny-1) ok=(defined(values[k][j+1][i])&&values[k][j+1][i]*excludesign<1.0e-20);
								
							}
							if (!ok && k>0) ok=(defined(values[k-1][j][i])&&values[k-1][j][i]*excludesign<1.0e-20);
							if (!ok && k<nz-1) ok = (defined(values[k+1][j][i])&&values[k+1][j][i]*excludesign<1.0e-20);
							
							allowed[i][j][k] = ok;
						}
					}
				}
			}
			

			// Candidates are fixed before this sweep, but sums read values in place. A cell filled
			// earlier in the same sweep can therefore feed a later candidate.
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					for (int k=0;k<nz;k++) {
						if (allowed[i][j][k]) {
							ncount=0;
							sum=0.0f;
							v=0.0f;
							if (doxy) {
								if (i<nx-1) {
									if (defined(values[k][j][i+1])&&values[k][j][i+1]*excludesign<1.0e-20) {
										v=values[k][j][i+1];sum+=v;ncount++;
									}
								}

								if (j<ny-1) {
									if (defined(values[k][j+1][i])&&values[k][j+1][i]*excludesign<1.0e-20) {
										v=values[k][j+1][i];sum+=v;ncount++;
									}
								}

								if (i>0) {
									if (defined(values[k][j][i-1])&&values[k][j][i-1]*excludesign<1.0e-20) {
										v=values[k][j][i-1];sum+=v;ncount++;
									}
								}

								if (j>0) {
									if (defined(values[k][j-1][i])&&values[k][j-1][i]*excludesign<1.0e-20) {
										v=values[k][j-1][i];sum+=v;ncount++;
									}
								}
								
							}
							if (k>0) {
								if (defined(values[k-1][j][i])&&values[k-1][j][i]*excludesign<1.0e-20) {
									v=values[k-1][j][i];sum+=v;ncount++;
								}
							}
							if (k<nz-1) {
								if (defined(values[k+1][j][i])&&values[k+1][j][i]*excludesign<1.0e-20) {
									v=values[k+1][j][i];sum+=v;ncount++;
								}
							}
							
							if (ncount>0) {
								// With copy, v holds the last accepted neighbour in the order i+1,
								// j+1, i-1, j-1, k-1, k+1, so that neighbour's value is copied
								// instead of the mean.
								if (copy) {values[k][j][i]=v;}
								else {values[k][j][i]=sum/ncount;}
								icountall++;
							}
						}
					}
				}
			}
		}
		
		//smooth the cells that were filled above
		for (int iter=0;iter<niter2;iter++) {
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					for (int k=0;k<nz;k++) {
						// Smoothing only touches cells that were undefined before the call and are
						// defined now. It averages all defined neighbours and skips the sign test.
						if (!defined[i][j][k]&&defined(values[k][j][i])) {
							ncount=0;
							sum=0.0f;
							if (doxy) {
								if (i<nx-1) {
									if (defined(values[k][j][i+1])) {
										sum+=values[k][j][i+1];ncount++;
									}
								}

								if (j<ny-1) {
									if (defined(values[k][j+1][i])) {
										sum+=values[k][j+1][i];ncount++;
									}
								}

								if (i>0) {
									if (defined(values[k][j][i-1])) {
										sum+=values[k][j][i-1];ncount++;
									}
								}

								if (j>0) {
									if (defined(values[k][j-1][i])) {
										sum+=values[k][j-1][i];ncount++;
									}
								}
								
							}
							if (k>0) {
								if (defined(values[k-1][j][i])) {
									sum+=values[k-1][j][i];ncount++;
								}
							}
							if (k<nz-1) {
								if (defined(values[k+1][j][i])) {
									sum+=values[k+1][j][i];ncount++;
								}
							}
							
							if (ncount>0) {
								values[k][j][i]=sum/ncount;
								icountall++;
							}
						}
					}
				}
			}
		}

	}
}	
	
/**
 * Same two-stage fill as the sign-based version, with masks instead of a sign. A cell must be
 * undefined and active, where a null active means every cell is active. doxy and doz switch
 * horizontal and vertical neighbours separately. A neighbour must pass filter, and horizontal
 * steps must not cross a face flagged in xfault or yfault.
 */
public void fillHoles(int niter,int niter2,boolean copy,boolean doxy,boolean doz,boolean[][][] active,boolean[][][] filter,boolean[][] xfault,boolean[][] yfault) {
	if (niter>0) {
		int icountall=0;

		boolean defined[][][] = new boolean[nx][ny][nz];
		boolean allowed[][][] = new boolean[nx][ny][nz];
		float sum,v;
		int ncount;
		boolean setfiltertrue=false;
		// A null filter is replaced locally by an all-true array, so every neighbour passes the
		// filter test.
		if (filter==null) {
			filter = new boolean[nx][ny][nz];
			setfiltertrue=true;
		}
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				for (int k=0;k<nz;k++) {
					defined[i][j][k] = defined(values[k][j][i]);
					if (setfiltertrue) filter[i][j][k] = true;
				}
			}
		}
		
		for (int iter=0;iter<niter;iter++) {
			boolean ok=false;
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					for (int k=0;k<nz;k++) {	
						allowed[i][j][k] = (!defined(values[k][j][i]) &&(active==null || active[i][j][k]));
						
						if (allowed[i][j][k]) {
							ok=false;
							if (doxy) {
								// Candidate selection here checks only filter and ignores faults.
								// A candidate whose only source lies across a fault gets ncount 0
								// and stays undefined in this iteration.
								if (!ok && i>0) ok=(defined(values[k][j][i-1])&&filter[i-1][j][k]);
								if (!ok && i<nx-1) ok=(defined(values[k][j][i+1])&&filter[i+1][j][k]);
								if (!ok && j>0) ok=(defined(values[k][j-1][i])&&filter[i][j-1][k]);
								if (!ok && j<ny-1) ok=(defined(values[k][j+1][i])&&filter[i][j+1][k]);
							}
							if (doz) {
								if (!ok && k>0) ok=(defined(values[k-1][j][i])&&filter[i][j][k-1]);
								if (!ok && k<nz-1) ok = (defined(values[k+1][j][i])&&filter[i][j][k+1]);
							}
							allowed[i][j][k] = ok;
						}
					}
				}
			}
			

			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					for (int k=0;k<nz;k++) {
						if (allowed[i][j][k]) {
							ncount=0;
							sum=0.0f;
							v=0.0f;
							if (doxy) {
								if (i<nx-1) {
									if (defined(values[k][j][i+1])&&filterandfault(i,j,k,IPLUS,filter,xfault,yfault)) {
										v=values[k][j][i+1];sum+=v;ncount++;
									}
								}

								if (j<ny-1) {
									if (defined(values[k][j+1][i])&&filterandfault(i,j,k,JPLUS,filter,xfault,yfault)) {
										v=values[k][j+1][i];sum+=v;ncount++;
									}
								}

								if (i>0) {
									if (defined(values[k][j][i-1])&&filterandfault(i,j,k,IMIN,filter,xfault,yfault)) {
										v=values[k][j][i-1];sum+=v;ncount++;
									}
								}

								if (j>0) {
									if (defined(values[k][j-1][i])&&filterandfault(i,j,k,JMIN,filter,xfault,yfault)) {
										v=values[k][j-1][i];sum+=v;ncount++;
									}
								}
								
							}
							if (doz) {
								if (k>0) {
									if (defined(values[k-1][j][i])&&filterandfault(i,j,k,KMIN,filter,xfault,yfault)) {
										v=values[k-1][j][i];sum+=v;ncount++;
									}
								}
								if (k<nz-1) {
									if (defined(values[k+1][j][i])&&filterandfault(i,j,k,KPLUS,filter,xfault,yfault)) {
										v=values[k+1][j][i];sum+=v;ncount++;
									}
								}
							}
							
							// copy keeps the last accepted neighbour in the order i+1, j+1, i-1,
							// j-1, k-1, k+1. Otherwise the cell takes the mean of all accepted
							// neighbours.
							if (ncount>0) {
								if (copy) {values[k][j][i]=v;}
								else {values[k][j][i]=sum/ncount;}
								icountall++;
							}
						}
					}
				}
			}
		}
		
		//smooth the cells that were filled above
		for (int iter=0;iter<niter2;iter++) {
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					for (int k=0;k<nz;k++) {
						// Smoothing applies the same filter and fault rules as filling, so it
						// never averages across a flagged face.
						if (!defined[i][j][k]&&defined(values[k][j][i])) {
							ncount=0;
							sum=0.0f;
							if (doxy) {
								if (i<nx-1) {
									if (defined(values[k][j][i+1])&&filterandfault(i,j,k,IPLUS,filter,xfault,yfault)) {
										sum+=values[k][j][i+1];ncount++;
									}
								}

								if (j<ny-1) {
									if (defined(values[k][j+1][i])&&filterandfault(i,j,k,JPLUS,filter,xfault,yfault)) {
										sum+=values[k][j+1][i];ncount++;
									}
								}

								if (i>0) {
									if (defined(values[k][j][i-1])&&filterandfault(i,j,k,IMIN,filter,xfault,yfault)) {
										sum+=values[k][j][i-1];ncount++;
									}
								}

								if (j>0) {
									if (defined(values[k][j-1][i])&&filterandfault(i,j,k,JMIN,filter,xfault,yfault)) {
										sum+=values[k][j-1][i];ncount++;
									}
								}
								
							}
							if (doz) {
								if (k>0) {
									if (defined(values[k-1][j][i])&&filterandfault(i,j,k,KMIN,filter,xfault,yfault)) {
										sum+=values[k-1][j][i];ncount++;
									}
								}
								if (k<nz-1) {
									if (defined(values[k+1][j][i])&&filterandfault(i,j,k,KPLUS,filter,xfault,yfault)) {
										sum+=values[k+1][j][i];ncount++;
									}
								}
							}
							
							
							if (ncount>0) {
								values[k][j][i]=sum/ncount;
								icountall++;
							}
						}
					}
				}
			}
		}

	}
}	

//Fills all voids in each k layer horizontally by an inverse distance moving average
public void fillXYmovingAverage(float movAvDist, float power) {
	System.out.println("Interpolate rhofft");
	
	// Working copy of one layer, indexed [i][j].
	float [][] kLayer = new float[nx][ny];
	
	// Half-width of the search window in cells. For example, movAvDist=250 and dx=100 give
	// 1+round(2.5)=4. Cells beyond the distance are still rejected by the dist test.
	int distXcells = 1 + Math.round(movAvDist / dx);
	int distYcells = 1 + Math.round(movAvDist / dy);
	
	//backup of previous values
	float [][] prevData = new float[nx][ny];
	
	// Each layer needs at least one defined cell, because the while loop below only ends once
	// every cell of the layer has been filled.
	for (int k = 0; k<nz; k++){
		System.out.print("\nlayer: "+k + " - ");

		//fill first the layers with values
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				kLayer[i][j] = values[k][j][i];
			}
		}
		boolean allDefined = false;
		while (!allDefined) {
			System.out.print("run, ");
			allDefined = true;
			//keep original as base
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					// Weights in a pass are taken from this snapshot, so values filled in this
					// pass only act as sources in the next pass. The filled area grows by at most
					// movAvDist per pass.
					prevData[i][j] = kLayer[i][j];
				}
			}
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++){
					int iiMin = (i-distXcells < 0)  ? 0  : i-distXcells ;
					int jjMin = (j-distYcells < 0)  ? 0  : j-distYcells ;
					// Upper limits are exclusive in the loops below, so clamping to nx and ny
					// keeps the window inside the grid.
					int iiMax = (i+distXcells > nx) ? nx : i+distXcells ;
					int jjMax = (j+distYcells > ny) ? ny : j+distYcells ;
					
					float addedWeight = 0;
					float sum = 0;
					
					//only fill values not already have a value
					if (kLayer[i][j] == UNKNOWN){
						//find values within distance / on correct index range
						for (int ii= iiMin; ii<iiMax; ii++) {
							for (int jj= jjMin; jj<jjMax; jj++){
								//find distance in x / y index
								float dist = getXYdistance(i,j,ii,jj);
								if (dist < movAvDist && defined(prevData[ii][jj])) {
									//weight inverse distance
									addedWeight += 1/Math.pow(dist, power);
									// Weight is 1/dist^power. With power=2, a neighbour 100 away
									// counts four times as much as one 200 away.
									sum += prevData[ii][jj] / Math.pow(dist, power);
								}
							}
						}
						
						if (addedWeight !=0){
							kLayer[i][j] = sum / addedWeight;
						} else {
							//no defined value found, run again
							allDefined = false;
						}
					}
				}
			}
		}
		
		//kLayer done, put back into voxet
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++)
				values[k][j][i] = kLayer[i][j];
		}
	}
}

/**
 * Average over all layers, from 0 to nz-1 inclusive.
 */
public float getAverageValue() {
	return getAverageValue(0, nz -1);
}

/**
 * Averages the defined cells of layers firstKLayer to lastKLayer inclusive. When no cell is
 * defined the result is 0/0, which gives NaN.
 */
public float getAverageValue(int firstKLayer, int lastKLayer) {
	float sum = 0;
	int nValues = 0;
	
	for (int i=0;i<nx;i++) {
		for (int j=0;j<ny;j++) {
			for (int k=firstKLayer; k <= lastKLayer; k++) {
				if (defined(getValues()[k][j][i])) {
					sum += values[k][j][i];
					nValues++;
				}
			}
		}
	}
	
	return sum/nValues;
}

/**
 * Returns -Float.MAX_VALUE when no cell is defined.
 */
public float getMaxValue() {
	float max = -Float.MAX_VALUE;
	for (int i=0;i<nx;i++) {
		for (int j=0;j<ny;j++) {
			for (int k=0;k<nz;k++) {
				if (defined(values[k][j][i])) {
					max = max < values[k][j][i] ? values[k][j][i] : max;
				}
			}
		}
	}
	
	return max;
}

/**
 * Distance between node positions from getX and getY, without any azimuth rotation.
 */
private float getXYdistance(int i, int j, int ii, int jj) {
	float xDist = getX(ii,jj) - getX(i,j);
	float yDist = getY(ii,jj) - getY(i,j);
	return (float) Math.sqrt(Math.pow(xDist, 2) + Math.pow(yDist, 2));
	
}

/**
 * Equal depth bounds switch off depth filtering, so every layer is interpolated.
 */
public void interpolate2D(String method, Voxet zVoxet) {
	interpolate2D(method,zVoxet,0.0,0.0);
}
public void interpolate2D(Voxet zVoxet,float minDepth,float maxDepth) {
	interpolate2D("naturalNeighbor", zVoxet,minDepth,maxDepth);
}
/**
 * Each layer whose depth lies inside the range is rebuilt from its defined cells: their (i,j)
 * positions and values feed a Mines JTK gridder, which is evaluated on the full index grid and
 * written back over the layer. Layer depth comes from zVoxet at its active pillar. zVoxet is read
 * even when no range is used, so it must not be null.
 */
public void interpolate2D(String method, Voxet zVoxet,double minDepth,double maxDepth) {
	
	System.out.print("Voxet 2D interpolation nx,ny: " + nx + "," + ny);
	
	float [] x1 = new float[nx*ny]; 
	float [] x2 = new float[nx*ny];
	float [] fValues = new float[nx*ny];
	
	float [][] interpGrid = new float[nx][ny]; 
	
	// Sampling(n) is n samples spaced 1 starting at 0, so the gridder works in cell-index
	// coordinates, not world coordinates.
	Sampling samplingX = new Sampling(nx);
	Sampling samplingY = new Sampling(ny);
	
	Gridder2 gridder2;

	int [] activeIJ = zVoxet.getActiveIJ();
	int activeI = activeIJ[0];
	int activeJ = activeIJ[1];
	float z = 0;
	boolean useDepthRange = false;
	// The range test is inclusive at both ends.
	useDepthRange = (minDepth != maxDepth);
	
	int interpCount = 0;
	
	for (int k = 0; k<nz; k++) {
		z = useDepthRange ? zVoxet.getValues()[k][activeJ][activeI] : 0;
		
		if (!useDepthRange || (z >= minDepth && z <= maxDepth)) {
			System.out.print(".");
			
			// Starts at -1 so that index+1 is the number of defined cells collected.
			int index = -1;
			
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++){
					if (defined(values[k][j][i])) {
						//defined value (within depth bounds)
						index += 1;
						x1[index] = i; 
						x2[index] = j;
						fValues[index] = values[k][j][i];
					}
				}
			}
			
			// Trimmed copies, so the gridder sees exactly the defined points and no unused zeros.
			float[] x1F = new float[index+1];
			float[] x2F = new float[index+1];
			float[] fValuesF = new float[index+1];
			for (int i=0; i<index+1; i++) {
				x1F[i] = x1[i];
				x2F[i] = x2[i];
				fValuesF[i] = fValues[i];
			}
			
			switch (method) {
				case "nearest":
					gridder2 = new NearestGridder2(fValuesF,x1F,x2F);
				case "splines":
					gridder2 = new SplinesGridder2(fValuesF,x1F,x2F); break;
				default:
					break;
			}
			// the natural neighbour gridder is used for every method
			gridder2 = new SibsonGridder2(fValuesF,x1F,x2F);
			
			interpGrid = gridder2.grid(samplingX,samplingY);
			// put back in voxet
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++){
					// grid returns an array indexed [second sampling][first sampling], that is
					// [j][i], hence the swapped read.
					values[k][j][i] = interpGrid[j][i];
				}
			}
			interpCount++;
			
			//Force to a newline every 100 interpolations
			if (interpCount%100 == 0) {
				System.out.println();
			}
		}
	}
	
	System.out.println();

}

//Fills undefined cells of each k layer from their defined neighbours
public void interpolateKLayers(int nExtrapolation, int nSmooth) {
	int icountall;		
	float [][] kLayer = new float[nx][ny];
	for (int k = 0; k<nz; k++){

		//fill first the layers with values
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				kLayer[i][j] = values[k][j][i];
			}
		}
		
		if (nExtrapolation > 0) {
			icountall=0;

			boolean defined[][] = new boolean[nx][ny];
			boolean allowed[][] = new boolean[nx][ny];
			
			// Marks the cells defined on entry, so smoothing leaves the original data untouched.
			boolean [][] basic_set = new boolean[nx][ny];

			float sum;
			int ncount;

			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					defined[i][j] = true;
					basic_set[i][j] = true;
					if (kLayer[i][j]==UNKNOWN) {
						defined[i][j] = false;
						basic_set[i][j] = false;
					}
				}
			}


			for (int iter=0;iter<nExtrapolation;iter++) {
				boolean ok=false;
				for (int i=0;i<nx;i++) {
					for (int j=0;j<ny;j++){ 
						allowed[i][j] = !defined[i][j];

						if (allowed[i][j]) {
							ok=false;
							if (!ok && i>0) ok=(defined[i-1][j]);
							if (!ok && i<nx-1) ok=(defined[i+1][j]);
							if (!ok && j>0) ok=(defined[i][j-1]);
							if (!ok && j<ny-1) ok=(defined[i][j+1]);
							allowed[i][j] = ok;
						}
					}
				}

				for (int i=0;i<nx;i++) {
					for (int j=0;j<ny;j++){
						if (allowed[i][j]) {
							ncount=0;
							sum=0.0f;
							if (i<nx-1) {
								if (defined[i+1][j]) {
									sum+=kLayer[i+1][j];
									ncount++;
								}
							}

							if (j<ny-1) {
								if (defined[i][j+1]) {
									sum+=kLayer[i][j+1];
									ncount++;
								}
							}

							if (i>0) {
								if (defined[i-1][j]) {
									sum+=kLayer[i-1][j];
									ncount++;
								}
							}

							if (j>0) {
								if (defined[i][j-1]) {
									sum+=kLayer[i][j-1];
									ncount++;
								}
							}
							
							if (ncount>0) {
								kLayer[i][j]=sum/ncount;
								icountall++;
								
								// Set during the sweep, so a cell filled here already counts as a
								// source for cells visited later in the same sweep.
								defined[i][j]=true;
							}
						}
					}
				}
			}
			
			
			//smooth the cells that are defined now but not in the original set
			for (int iter=0;iter<nSmooth;iter++) {
				for (int i=0;i<nx;i++) {
					for (int j=0;j<ny;j++) {
						if (defined[i][j] && !basic_set[i][j]) {
							ncount=0;
							sum = 0.0f;
								if (i<nx-1) {
									if (defined[i+1][j]) {
										sum+=kLayer[i+1][j];
										ncount++;
									}
								}

								if (j<ny-1) {
									if (defined[i][j+1]) {
										sum+=kLayer[i][j+1];
										ncount++;
									}
								}

								if (i>0) {
									if (defined[i-1][j]) {
										sum+=kLayer[i-1][j];
										ncount++;
									}
								}

								if (j>0) {
									if (defined[i][j-1]) {
										sum+=kLayer[i][j-1];
										ncount++;
									}
								}
							
							if (ncount>0) {
								kLayer[i][j]=sum/ncount;
								icountall++;
							}
						}
					}
				}			
			}
			
		}
		//kLayer done, put back into voxet
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++)
				values[k][j][i] = kLayer[i][j];
		}
	}
}



	
/**
 * Tells whether the neighbour in the given direction passes filter and, for horizontal steps,
 * whether no fault lies on the shared face. xfault[i][j] marks the face between i and i+1, and
 * yfault[i][j] the face between j and j+1. For example, stepping IMIN from i=5 checks
 * xfault[4][j]. Vertical steps ignore faults, and null fault arrays block nothing.
 */
private boolean filterandfault(int i,int j,int k,int IJKPLUSMIN,boolean[][][]filter,boolean[][] xfault,boolean[][]yfault) {	
	if (IJKPLUSMIN==KPLUS) {
		return filter[i][j][k+1];
	}
	if (IJKPLUSMIN==KMIN) {
		return filter[i][j][k-1];
	}
	if (IJKPLUSMIN==IPLUS) {
		return filter[i+1][j][k] && (xfault==null||!xfault[i][j]);
	}
	if (IJKPLUSMIN==IMIN) {
		return filter[i-1][j][k] && (xfault==null||!xfault[i-1][j]);
	}
	if (IJKPLUSMIN==JPLUS) {
		return filter[i][j+1][k] && (yfault==null||!yfault[i][j]);
	}
	if (IJKPLUSMIN==JMIN) {
		return filter[i][j-1][k] && (yfault==null||!yfault[i][j-1]);
	}
	
	return true;
}
/**
 * Fault-only version of filterandfault for 2D pillar walks, using the same face indexing.
 */
private boolean filterandfault2D(int i,int j,int IJKPLUSMIN,boolean[][] xfault,boolean[][]yfault) {	
	if (IJKPLUSMIN==IPLUS) {
		return xfault==null||!xfault[i][j];
	}
	if (IJKPLUSMIN==IMIN) {
		return xfault==null||!xfault[i-1][j];
	}
	if (IJKPLUSMIN==JPLUS) {
		return yfault==null||!yfault[i][j];
	}
	if (IJKPLUSMIN==JMIN) {
		return yfault==null||!yfault[i][j-1];
	}
	
	return true;
}
    /**
     * Cells whose value has the sign of signtarget are treated as regions to relabel. Defined
     * cells without that sign are the allowed donors. Each region is a connected set of cells with
     * equal value, found by collectCells; it is overwritten with the donor id most often seen on
     * its faces, or -1 when no donor touches it. Clearing its flags afterwards makes sure each
     * region is relabelled once.
     */
    public void fillSign(int signtarget,int signsource) {
    	
			boolean defined[][][] = new boolean[nx][ny][nz];
			boolean allowed[][][] = new boolean[nx][ny][nz];
			boolean traversed[][][] = new boolean[nx][ny][nz];
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					for (int k=0;k<nz;k++) {
						defined[i][j][k] = defined(values[k][j][i])&&samesign(values[k][j][i],signtarget);
						allowed[i][j][k] = !defined[i][j][k]&&defined(values[k][j][i]);
					}
				}
			}
			
			for (int i=0;i<nx;i++) {
				for (int j=0;j<ny;j++) {
					for (int k=0;k<nz;k++) {
						if (defined[i][j][k]) {
							Vector<int[]> ijkcells = new Vector<int[]>();
							for (int ii=0;ii<nx;ii++) {
								for (int jj=0;jj<ny;jj++) {
									// The traversal marks are reset over the whole grid for every
									// region, so the cost grows with the number of regions times
									// the grid size.
									for (int kk=0;kk<nz;kk++) {
										traversed[ii][jj][kk]=false;
									}
								}
							}
							collectCells(values[k][j][i],i,j,k,ijkcells,traversed);
							int id=set2SurroundingCells(ijkcells,allowed);
							for (int[] ijk:ijkcells) {
								int ii=ijk[0];
								int jj=ijk[1];
								int kk=ijk[2];
								values[kk][jj][ii]=id;
								defined[ii][jj][kk]=false;
							}
						}	
					}
				}
			}
    }
    /**
     * Counts each integer id among the allowed 6-neighbours of every region cell. A donor cell
     * next to several region cells is counted once per contact. Returns the id with the highest
     * count, breaking ties by HashMap iteration order, or -1 when nothing was counted.
     */
    private int set2SurroundingCells(Vector<int[]> ijkcells,boolean[][][] allowed) {
	    	HashMap<Integer,Integer> surrID=new HashMap<Integer,Integer> ();
	    		System.out.println(" ijkcells.size "+ijkcells.size());
			for (int ic=0;ic<ijkcells.size();ic++) {
				int[] ijk=ijkcells.get(ic);
				int i=ijk[0];int j= ijk[1];int k= ijk[2];
				check2addSurroundingCells(i+1,j,k,allowed,surrID);
				check2addSurroundingCells(i-1,j,k,allowed,surrID);
				check2addSurroundingCells(i,j+1,k,allowed,surrID);
				check2addSurroundingCells(i,j-1,k,allowed,surrID);
				check2addSurroundingCells(i,j,k-1,allowed,surrID);
				check2addSurroundingCells(i,j,k+1,allowed,surrID);
			}
			int id=-1;
			int idmaxnum=-1;
			for (HashMap.Entry<Integer,Integer> entry : surrID.entrySet()) {
	    			int idnum=entry.getValue();
	    			if (idnum>idmaxnum) {idmaxnum=idnum;id=entry.getKey();}
	    		}

	    		System.out.println(" maximum number entry "+id+"# "+idmaxnum);
			return id;
}
    private void check2addSurroundingCells(int i,int j,int k,boolean[][][] allowed,HashMap<Integer,Integer> surrID) {
			// Out-of-grid neighbours are skipped here, so callers can pass indices one step past
			// any edge.
			boolean ok=(i<nx&&j<ny&&k<nz);
			ok = ok && (i>=0&&j>=0&&k>=0);
			if (ok) {
				
				if (allowed[i][j][k]) {
					float value=values[k][j][i];
					if (defined(value)) {
						// Truncates the value to an int id, so 3.7 counts as id 3.
						int id=(int)value;
						if (surrID.containsKey(id)) {
							Integer number=surrID.get(id);
							number=number+1;
							surrID.put(id,number);
						}
						else {
							surrID.put(id,1);
						}
						
					}
				}
			}
    }

	/**
	 * Depth-first flood fill through 6-connected cells whose value is within 0.001 of targetval.
	 * Recursion depth can reach the size of the region, so a very large region can exhaust the
	 * thread stack.
	 */
	private void collectCells(float targetval,int i,int j,int k,Vector<int[]> ijkcells,boolean[][][] traversed) {
		boolean ok=(i<nx&&j<ny&&k<nz);
		ok = ok && (i>=0&&j>=0&&k>=0);
		if (ok) {
			ok = !traversed[i][j][k];
			if (ok) {
				traversed[i][j][k]=true;
				if (defined(values[k][j][i])) {
					if (Math.abs(values[k][j][i]-targetval)<0.001) {
						int[] ijk=new int[3];ijk[0]=i;ijk[1]=j;ijk[2]=k;
						ijkcells.add(ijk);
						collectCells(targetval,i+1,j,k,ijkcells,traversed);
						collectCells(targetval,i-1,j,k,ijkcells,traversed);
						collectCells(targetval,i,j-1,k,ijkcells,traversed);
						collectCells(targetval,i,j+1,k,ijkcells,traversed);
						collectCells(targetval,i,j,k-1,ijkcells,traversed);
						collectCells(targetval,i,j,k+1,ijkcells,traversed);
					}
				}
			}
		}
    }

    /**
     * True only when f*signsource exceeds 1e-20. For example, f=-2 with signsource=-1 gives true,
     * and f=0 is false for any sign.
     */
    public static boolean samesign(float f, int signsource) {
	return (f*signsource>1.0e-20);
    }

	/**
	 * Only stored and passed on to Grid objects; coordinate methods in this class never rotate by
	 * it.
	 */
	public void setAzimuth(double a) {
		azimuth=(float)a;
		USEAZIMUTH=true;
	}
	/**
	 * Node coordinates, with node i at originx+i*dx. The unused indices only keep a common
	 * signature.
	 */
	public float getX(int i,int j,int k) {
		return originx+i*dx;   
	}
	public float getY(int i,int j,int k) {
		return originy+j*dy;
	}
	public float getZ(int i,int j,int k) {
		return originz+k*dz;
	}
	/**
	 * After the scan, max is widened first and min is then widened using the new max. For example,
	 * a range of 0..10 becomes max=11 and min=0-0.1*(11-0)=-1.1. With no defined cell, min ends
	 * above max.
	 */
	public void getMinMax() {
		min=(float)1.0e38;max=(float)-1.0e38;
		for (int i=0;i<getNx();i++) {
			for (int j=0;j<getNy();j++) {
				for (int k=0;k<getNz();k++) {
					float val=getValues()[k][j][i];
					if (defined(val)) {
						if (val>max) max=val;
						if (val<min) min=val;
					}
				}
			}
		}
		max+=0.1*(max-min);
		min-=0.1*(max-min);
	}
	
	
	//print to standard output in irregular xyz format
	public void printValues() { 
		System.out.println(" origin "+originx+"  "+originy+"  "+originz );
		System.out.println(" nx,ny,nz "+nx+"  "+ny+"  "+nz );
		System.out.println(" dx,dy,dz "+dx+"  "+dy+"  "+dz );
	
	
		for (int i=0;i<nz;i++) {
			for (int j=0;j<ny;j++) {
				for (int k=0;k<nx;k++) {										
				System.out.println( getX(k,j,i)+"  "+ getY(k,j,i)+" "+ getZ(k,j,i)+"  "+values[i][j][k] );
				}
			}
		}
	System.out.println(" origin "+originx+"  "+originy+"  "+originz );
	System.out.println(" nx,ny,nz "+nx+"  "+ny+"  "+nz );
	System.out.println(" dx,dy,dz "+dx+"  "+dy+"  "+dz );
	}
	//write to ascii file in irregular xyz format
	public void printXYZValues(String fname) { 
		PrintStream pos=null;
		try {
			pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(fname))); 
			pos.println("origin "+originx+"  "+originy+"  "+originz);
			pos.println("nx,ny,nz "+nx+"  "+ny+"  "+nz);
			pos.println("dx,dy,dz "+dx+"  "+dy+"  "+dz);
			pos.println("nodata "+unknown);
			pos.println("x,y,z,temp");
		
		
			for (int i=0;i<nz;i++) {
				for (int j=0;j<ny;j++) {
					for (int k=0;k<nx;k++) {										
					pos.println( originx+(k+.5)*dx+"  "+ (originy+((j+.5)*dy))+" "+ (originz+((i+.5)*dz))+"  "+values[i][j][k] );
					}
				}
			}
		pos.close();}
		catch (Exception e) { System.err.println("Exception\n  " +e); }
	}
	
	/**
	 * For a no-data value below 100 in size the test is absolute: a value counts as defined when
	 * it differs by more than 1e-5. Otherwise it is relative: with unknown=99999, a value of
	 * 99999.5 differs by about 5e-6 and counts as undefined. NaN fails both comparisons, so it
	 * counts as undefined.
	 */
	public  boolean defined(float value) {
		if (Math.abs(unknown)<100.0) {
			return (Math.abs((value)-this.unknown)>0.00001);
		}
		float test=Math.abs((value)/this.unknown-1.0f);
		return(test>0.00001);
	}
	
	
	/**
	 * Nearest-cell lookup. Here k is the x index and i the layer index. A point left or right of
	 * the grid in x or y returns unknown, because clamping would change its index. Truncation
	 * toward zero still accepts offsets within one cell below the origin.
	 */
	public double getCellValueXyzConstantXYZPrecise(double x,double y,double z,Voxet h,double zref) { // with depth offset
		double val=0.0f;
		double kres=0.0f,ires=0.0f,jres=0.0f;
			
		int k=(int)((x-originx)/dx);
			k=Math.min(Math.max(0,k),nx-1);
			if (k!=(int)((x-originx)/dx)) return unknown;
		int j=(int)((y-originy)/dy);
			j=Math.min(Math.max(0,j),ny-1);
			if (j!=(int)((y-originy)/dy)) return unknown;
		int i;
		// Without h the layer comes from z and the uniform dz.
		if (h==null) {
			i=(int)((z-originz)/dz);
			i=Math.min(Math.max(0,i),nz-1);
			if (i!=(int)((z-originz)/dz)) return unknown;
		}
		else {
			// With h, the values of h are layer thicknesses and the middle layer nz/2 is centred
			// at zref; the walk goes down or up until the thicknesses passed cover z. For example,
			// nz=10, thickness 2 and z-zref=4 start at layer 5: subtract 1 to get 3, layer 6 gives
			// 1, layer 7 gives -1, so the result is layer 7.
			i=nz/2;
			double zz=z-zref;
			boolean found=false;
			if (zz > 0.0) { 
				zz-=0.5*h.values[i][j][k];
				found=(zz <= 0.0);
				while (!found && i<nz-1) {
					i++;
					zz-=h.values[i][j][k];
					found=(zz <= 0.0);
				}
			}
			else { 
				zz+=0.5*h.values[i][j][k];
				found=(zz > 0.0);
				while (!found && i>0) {
					i--;
					zz+=h.values[i][j][k];
					found=(zz >= 0.0);
				}
			}
			// Running past the top or bottom layer leaves found false, and the point counts as
			// outside.
			if (!found) {
				return unknown;
			}
		}
		if (!defined(values[i][j][k])) val=unknown;
		else val = values[i][j][k];
		return val;
		
	}	
	/**
	 * Nearest-cell lookup with every index clamped, so points outside the grid return the nearest
	 * edge cell.
	 */
	public double getCellValueXyzConstantXYZ(double x,double y,double z) { // without depth offset
		double val=0.0f;
		double kres=0.0f,ires=0.0f,jres=0.0f;
			
		int k=(int)((x-originx)/dx);
			k=Math.min(Math.max(0,k),nx-1);
		int j=(int)((y-originy)/dy);
			j=Math.min(Math.max(0,j),ny-1);
		int i=(int)((z-originz)/dz);
			i=Math.min(Math.max(0,i),nz-1);
		if (!defined(values[i][j][k])) val=unknown;
		else val = values[i][j][k];
		return val;
		
	}	
	
	
	/**
	 * Adds up layer thicknesses from thick at the clamped x,y column and stops at the first layer
	 * i>0 whose combined thickness above it does not exceed z. Returns 0 when no layer qualifies
	 * or when either of the two layers involved is undefined. Otherwise it returns valmin +
	 * zscale*valplus.
	 */
	public double getCellValueXyzThicknessZ(double x,double y,double z,Voxet thick) { // without depth offset
		int iplus=0;
		double val=0.0f,valplus=0.0f,valmin=0.0f;
			
		int k=(int)((x-originx)/dx);
			k=Math.min(Math.max(0,k),nx-1);
		int j=(int)((y-originy)/dy);
			j=Math.min(Math.max(0,j),ny-1);
		
		double zthick=0.0;
		double zresidual=0.0;
		double zscale=1.0;
		for (int i=0;i<nz;i++) {
			if (i>0 && !(z<zthick)) {	
				iplus=i;
				zresidual=zthick-z;
				zscale = zresidual/   thick.getValues()[i][j][k] ;
				break;
			}
			zthick+=thick.getValues()[i][j][k];
		}
		if (iplus==0) return val;
		if (!defined(values[iplus-1][j][k])) valmin=unknown;
		else valmin = values[iplus-1][j][k];
		if (!defined(values[iplus][j][k])) valplus=unknown;
		else valplus = values[iplus][j][k];
		
		if (valplus!=unknown && valmin!=unknown) 
			val = valmin + zscale * valplus; 
		
		return val;
		
	}	
	/**
	 * Copies layer kindex into an [nx][ny] array, reusing val when given, and mirrors j when
	 * inverseJ is set.
	 */
	public float[][] getValuesK(int kindex,float[][] val,boolean inverseJ) {
		if (val==null) {
			val = new float[getNx()][getNy()];
		}
		for (int i=0;i<getNx();i++) {
			for (int j=0;j<getNy();j++) {
				int jj=j;
				if (inverseJ) jj=getNy()-j-1;
				val[i][jj] = values[kindex][j][i] ;
				
			}
		}
		
		return val;
	}
	/**
	 * Copies the slice at x index iindex into [ny][nz]. With inverseJ, layer 0 lands in the last
	 * column.
	 */
	public float[][] getValuesI(int iindex,float[][] val,boolean inverseJ) {
		if (val==null) {
			val = new float[getNy()][getNz()];
		}
		for (int i=0;i<getNy();i++) {
			for (int j=0;j<getNz();j++) {
				int jj=j;
				if (inverseJ) jj=getNz()-j-1;
				val[i][jj] = values[j][i][iindex] ;
				
			}
		}
		
		return val;
	}
	/**
	 * Copies the slice at y index jindex into [nx][nz]. With inverseJ, layer 0 lands in the last
	 * column.
	 */
	public float[][] getValuesJ(int jindex,float[][] val,boolean inverseJ) {
		System.out.println("getValuesJ  jindex "+jindex);
		if (val==null) {
			val = new float[getNx()][getNz()];
		}
		for (int i=0;i<getNx();i++) {
			for (int j=0;j<getNz();j++) {
				int jj=j;
				if (inverseJ) jj=getNz()-j-1;
				val[i][jj] = values[j][jindex][i] ;
				
			}
		}
		
		return val;
	}
	
	/**
	 * Returns the column of values through one (i,j) node, from layer 0 down.
	 */
	public float[] getPillarValues(int iindex, int jindex){
		float[] val = new float[getNz()];
		
		for (int k=0;k<getNz();k++) {
				val[k] = values[k][jindex][iindex] ;
		}
		
		return val;
	}
	
	/**
	 * Nearest node in x and y, linear in z between layers i and i+1. For example, originz=0, dz=10
	 * and z=23 give i=2, ires=0.3, and the result is 0.7*v2+0.3*v3. Outside the layer range both
	 * indices clamp to the same layer, so the edge value comes back.
	 */
	public double getCellValueXyzConstantXY(double x,double y,double z) {
		double val=0.0;double kres=0.0,ires=0.0,jres=0.0;
			
		int k=(int)((x-originx)/dx);
			k=Math.min(Math.max(0,k),nx-1);
		int j=(int)((y-originy)/dy);
			j=Math.min(Math.max(0,j),ny-1);
		int i=(int)Math.floor((z-originz)/dz);
		ires=(z-originz-i*dz)/dz;
		int i2=i+1;
			i=Math.min(Math.max(0,i),nz-1);
			i2=Math.min(Math.max(0,i2),nz-1);
		if (defined(values[i][j][k]) && defined(values[i2][j][k])) 
			val = (1.0-ires) * values[i][j][k] + ires * values[i2][j][k] ;
		else val=unknown;
		
		return val;
	}
/**
 * Plain-spacing version: z is mapped with originz and dz instead of a depth voxet.
 */
public double getCellValueXyz(double x,double y,double z) {
	Voxet zVoxet = null;
	return getCellValueXyz(x,y,z,zVoxet);
}
	
/**
 * Trilinear interpolation that needs all eight corners defined, else unknown; a layer -1 (outside
 * zVoxet's layers) counts as undefined. In x and y, clamping makes both corners coincide at the edges.
 */
public double getCellValueXyz(double x,double y,double z,Voxet zVoxet) {
		double ires=0.0,kres=0.0,jres=0.0,val=0.0;
		//get corner indices
		int i=(int)Math.floor((x-originx)/dx);
		// The fraction comes from the unclamped index. For example, x=originx+2.25*dx gives i=2
		// and ires=0.25.
		ires=(x-originx-i*dx)/dx;
		int i2=i+1;
			i=Math.min(Math.max(0,i),nx-1);
			i2=Math.min(Math.max(0,i2),nx-1);
		int j=(int)Math.floor((y-originy)/dy);
		jres=(y-originy-j*dy)/dy;
		int j2=j+1;
			j=Math.min(Math.max(0,j),ny-1);
			j2=Math.min(Math.max(0,j2),ny-1);
		int k,k2;
		// Without zVoxet the layers are evenly spaced from originz.
		if (zVoxet == null) {
			
			k=(int)Math.floor((z-originz)/dz);
			kres=(z-originz-k*dz)/dz;
			k2=k+1;
				k=Math.min(Math.max(0,k),nz-1);
				k2=Math.min(Math.max(0,k2),nz-1);
		} else {
			
			// The depth profile of one pillar of zVoxet stands for every x,y. Its depths must
			// increase with k.
			int [] ActiveIJ = zVoxet.getActiveIJ();
			int activeI = ActiveIJ[0];
			int activeJ = ActiveIJ[1];
			
			// beginKs is how far z lies above the top layer, measured in units of the first layer
			// spacing. endKs is how far z lies below the bottom layer, in units of the last
			// spacing. Either reaching 1 puts the point beyond the model.
			double beginKs = (zVoxet.getValues()[0][activeJ][activeI]-z)/(zVoxet.getValues()[1][activeJ][activeI]-zVoxet.getValues()[0][activeJ][activeI]);
			double endKs = (z-zVoxet.getValues()[zVoxet.getNz()-1][activeJ][activeI])/(zVoxet.getValues()[zVoxet.getNz()-1][activeJ][activeI]-zVoxet.getValues()[zVoxet.getNz()-2][activeJ][activeI]);
			
			if (beginKs >= 1 || endKs >= 1) {
				//the defined x,y,z is assumed to be outside of model
				k2 = -1;
				k = -1;
			} else {
				if (beginKs >= 0) {
					k = -1;
					k2 = 0;
					kres = 1-beginKs;
					
				} else if (endKs >= 0) {
					k = zVoxet.getNz()-1;
					k2 = -1;
					kres = 1-endKs;
				} else {
					//defined x,y,z somewhere else in the model
					k2 = 0;
					k = 0;
					
					// Linear scan for the first layer deeper than z. For example, depths 100, 110,
					// 120 and z=113 stop at k2=2, so k=1 and kres=(113-110)/10=0.3.
					while (zVoxet.getValues()[k2][activeJ][activeI] <= z) {
						k2 +=1;
					}
					k = k2 -1;
					
					kres = (z - zVoxet.getValues()[k][activeJ][activeI])/(zVoxet.getValues()[k2][activeJ][activeI]-zVoxet.getValues()[k][activeJ][activeI]);
				}
			}
		}
			

		if (k>=0 && k2>=0 && defined(values[k][j][i]) && defined(values[k][j][i2]) && defined(values[k2][j][i]) && defined(values[k2][j][i2]) && defined(values[k][j2][i]) && defined(values[k][j2][i2]) && defined(values[k2][j2][i]) && defined(values[k2][j2][i2])) 
		val = (1.0-kres) * (1.0-jres) * (1.0-ires) * values[k][j][i]
		+(1.0-kres) * (1.0-jres) *  ires *     values[k][j][i2] 
		+   kres * (1.0-jres) * (1.0-ires) * values[k2][j][i]
		+   kres * (1.0-jres) *  ires *     values[k2][j][i2] 
		+ (1.0-kres) *     jres * (1.0-ires) * values[k][j2][i]
		+ (1.0-kres) *     jres *  ires *     values[k][j2][i2] 
		+   kres *     jres * (1.0-ires) * values[k2][j2][i]
		+   kres *     jres *   ires *     values[k2][j2][i2] ;
		else val=unknown;
		return val;
		
	}

public double getCellValueXyzExpand(double x,double y,double z) {
	Voxet zVoxet = null;
	return getCellValueXyzExpand(x,y,z,zVoxet);
}
	
/**
 * Same corner choice as getCellValueXyz, but corners that fall outside the grid or are undefined
 * are dropped and the weights of the rest are rescaled. For example, in one dimension with
 * ires=0.25, a defined corner of 10 (weight 0.75) next to an undefined one returns 7.5/0.75=10. It
 * returns UNKNOWN only when no corner is usable.
 */
public double getCellValueXyzExpand(double x,double y,double z,Voxet zVoxet) {
		double val=0.0;
		double fraction=0.0;
		//get corner indices
		double ires=0.0,kres=0.0,jres=0.0;
		int i=(int)Math.floor((x-originx)/dx);
		ires=(x-originx-i*dx)/(dx);
		int i2=i+1;
			i=Math.min(Math.max(0,i),nx-1);
			i2=Math.min(Math.max(0,i2),nx-1);
		int j=(int)Math.floor((y-originy)/dy);
		jres=(y-originy-j*dy)/(dy);
		int j2=j+1;
			j=Math.min(Math.max(0,j),ny-1);
			j2=Math.min(Math.max(0,j2),ny-1);
			
		int k,k2;
		if (zVoxet == null) {
			
			k=(int)Math.floor((z-originz)/dz);
			kres=(z-originz-k*dz)/(dz);
			k2=k+1;
				k=Math.min(Math.max(0,k),nz-1);
				k2=Math.min(Math.max(0,k2),nz-1);
		} else {
			
			int [] ActiveIJ = zVoxet.getActiveIJ();
			int activeI = ActiveIJ[0];
			int activeJ = ActiveIJ[1];
			
			// Same bounds test as getCellValueXyz. A layer index of -1 from the edge cases is
			// rejected later by validIJK, so only the corners on the existing layer contribute.
			double beginKs = (zVoxet.getValues()[0][activeJ][activeI]-z)/(zVoxet.getValues()[1][activeJ][activeI]-zVoxet.getValues()[0][activeJ][activeI]);
			double endKs = (z-zVoxet.getValues()[zVoxet.getNz()-1][activeJ][activeI])/(zVoxet.getValues()[zVoxet.getNz()-1][activeJ][activeI]-zVoxet.getValues()[zVoxet.getNz()-2][activeJ][activeI]);
			
			if (beginKs >= 1 || endKs >= 1) {
				//the defined x,y,z is assumed to be outside of model
				k2 = -1;
				k = -1;
			} else {
				if (beginKs >= 0) {
					k = -1;
					k2 = 0;
					kres = 1-beginKs;
					
				} else if (endKs >= 0) {
					k = zVoxet.getNz()-1;
					k2 = -1;
					kres = 1-endKs;
				} else {
					//defined x,y,z somewhere else in the model
					k2 = 0;
					k = 0;
					
					while (zVoxet.getValues()[k2][activeJ][activeI] <= z) {
						k2 +=1;
					}
					k = k2 -1;
					
					kres = (z - zVoxet.getValues()[k][activeJ][activeI])/(zVoxet.getValues()[k2][activeJ][activeI]-zVoxet.getValues()[k][activeJ][activeI]);
				}
			}
		}
			
// if you reach boundary of domain invalid cells are outside and area is counted only w.r.t. the good cells
		//a combination is used between the next an previous cel if one is defined and other not
			if (validIJK(i,j,k) && defined(values[k][j][i])) {
				val += (1.0-kres) * (1.0-jres) * (1.0-ires) * values[k][j][i]  ;
				fraction += (1.0-kres) * (1.0-jres) * (1.0-ires);
			}
			if (validIJK(i2,j,k) && defined(values[k][j][i2] )) { 
				val+= (1.0-kres) * (1.0-jres) *  ires *     values[k][j][i2];
				fraction += (1.0-kres) * (1.0-jres) * ires;
			}
			if (validIJK(i,j,k2) && defined(values[k2][j][i])) { 
				val+= kres * (1.0-jres) * (1.0-ires) * values[k2][j][i];
				fraction += kres * (1.0-jres) * (1.0-ires) ;
			}
			if (validIJK(i2,j,k2) && defined(values[k2][j][i2] )) {
				val+= kres * (1.0-jres) * ires *   values[k2][j][i2]; 
				fraction += kres * (1.0-jres) * ires ;
			}
			if (validIJK(i,j2,k) && defined(values[k][j2][i])) {
				val+= (1.0-kres) *     jres * (1.0-ires) * values[k][j2][i];
				fraction += (1.0-kres) *     jres * (1.0-ires) ;
			}
			if (validIJK(i2,j2,k) && defined(values[k][j2][i2] )) { 
				val+= (1.0-kres) *     jres *  ires *     values[k][j2][i2];
				fraction += (1.0-kres) *     jres *   ires;
			}
			if (validIJK(i,j2,k2) && defined(values[k2][j2][i])) {
				val+= kres *   jres * (1.0-ires) * values[k2][j2][i];
				fraction += kres *   jres * (1.0-ires) ;
			}
			if (validIJK(i2,j2,k2) && defined(values[k2][j2][i2])) {
				val+= kres *   jres *   ires *     values[k2][j2][i2] ;
				fraction += kres *   jres  *  ires ;
			}
		if (fraction==0.0) return (double) UNKNOWN;
		return val/fraction;
		
	}
	/**
	 * Spreads value over the eight nodes around (x,y,z) with trilinear weights and keeps a
	 * weighted running mean per node; weights has the same [k][j][i] shape and carries the
	 * accumulated weight. A node with weight 0 simply takes the value. For example, 10 and then
	 * 20, each with weight 0.5, give (10*0.5+20*0.5)/1=15. Nodes outside the grid and corners with
	 * zero weight are skipped, and zVoxet must not be null.
	 */
	public void distributeXYZValue(float value,double x,double y,double z,Voxet zVoxet,double[][][] weights) {
			double ires=0.0,kres=0.0,jres=0.0;
			double fraction;
			//get corner indices
			int i=(int)Math.floor((x-originx)/dx);
			ires=(x-originx-i*dx)/dx;
			int i2=i+1;
			int j=(int)Math.floor((y-originy)/dy);
			jres=(y-originy-j*dy)/dy;
			int j2=j+1;
			int k,k2;
			
			int [] ActiveIJ = zVoxet.getActiveIJ();
			int activeI = ActiveIJ[0];
			int activeJ = ActiveIJ[1];
			
			double beginKs = (zVoxet.getValues()[0][activeJ][activeI]-z)/(zVoxet.getValues()[1][activeJ][activeI]-zVoxet.getValues()[0][activeJ][activeI]);
			double endKs = (z-zVoxet.getValues()[zVoxet.getNz()-1][activeJ][activeI])/(zVoxet.getValues()[zVoxet.getNz()-1][activeJ][activeI]-zVoxet.getValues()[zVoxet.getNz()-2][activeJ][activeI]);
			
			if (beginKs >= 1 || endKs >= 1) {
				//the defined x,y,z is assumed to be outside of model
				k2 = -1;
				k = -1;
			} else {
				if (beginKs >= 0) {
					k = -1;
					k2 = 0;
					kres = 1-beginKs;
					
				} else if (endKs >= 0) {
					k = zVoxet.getNz()-1;
					k2 = -1;
					kres = 1-endKs;
				} else {
					//defined x,y,z somewhere else in the model
					k2 = 0;
					k = 0;
					kres = 0;
					// When z lies at or above the top layer depth, all weight goes to layer 0 with
					// kres=0. The strict < in the scan means a z exactly on a layer depth gets
					// kres=1 on that layer.
					if (zVoxet.getValues()[0][activeJ][activeI] < z) {
						while (zVoxet.getValues()[k2][activeJ][activeI] < z) {
							k2 += 1;
						}
						k = k2 -1;
						
						kres = (z - zVoxet.getValues()[k][activeJ][activeI])/(zVoxet.getValues()[k2][activeJ][activeI]-zVoxet.getValues()[k][activeJ][activeI]);
					}
				}
			}
			
			fraction = (1.0-kres) * (1.0-jres) * (1.0-ires);
			if (validIJK(i,j,k) && fraction!=0.0) { values[k][j][i] =  (float)((values[k][j][i] * weights[k][j][i] + value*fraction)/(weights[k][j][i]+fraction));  weights[k][j][i]+=fraction;}
			fraction = (1.0-kres) * (1.0-jres) *  ires;
			if (validIJK(i2,j,k) && fraction!=0.0) { values[k][j][i2] = (float)((values[k][j][i2] * weights[k][j][i2] + value*fraction)/(weights[k][j][i2]+fraction));   weights[k][j][i2]+=fraction;}
			fraction = kres * (1.0-jres) * (1.0-ires) ;
			if (validIJK(i,j,k2) && fraction!=0.0) { values[k2][j][i] = (float)((values[k2][j][i] * weights[k2][j][i] + value*fraction)/(weights[k2][j][i]+fraction)) ;    weights[k2][j][i]+=fraction;}
			fraction = kres * (1.0-jres)  *  ires       ;
			if (validIJK(i2,j,k2) && fraction!=0.0) { values[k2][j][i2]= (float)((values[k2][j][i2] * weights[k2][j][i2] + value*fraction)/(weights[k2][j][i2]+fraction)) ;   weights[k2][j][i2]+=fraction;}
			fraction = (1.0-kres) *     jres * (1.0-ires) ; 
			if (validIJK(i,j2,k) && fraction!=0.0) { values[k][j2][i] = (float)((values[k][j2][i] * weights[k][j2][i] + value*fraction)/(weights[k][j2][i]+fraction))   ; weights[k][j2][i]+=fraction;}
			fraction = (1.0-kres) *     jres *   ires     ;
			if (validIJK(i2,j2,k) && fraction!=0.0) { values[k][j2][i2]= (float)((values[k][j2][i2] * weights[k][j2][i2] + value*fraction)/(weights[k][j2][i2]+fraction))   ; weights[k][j2][i2]+=fraction;}
			fraction = kres *   jres * (1.0-ires) ;
		    if (validIJK(i,j2,k2) && fraction!=0.0) { values[k2][j2][i] = (float)((values[k2][j2][i] * weights[k2][j2][i] + value*fraction)/(weights[k2][j2][i]+fraction))   ; weights[k2][j2][i]+=fraction;}
			fraction = kres *   jres  *  ires ;
		    if (validIJK(i2,j2,k2) && fraction!=0.0) { values[k2][j2][i2]  = (float)((values[k2][j2][i2] * weights[k2][j2][i2] + value*fraction)/(weights[k2][j2][i2]+fraction)) ;  weights[k2][j2][i2]+=fraction;}
			
		}
	
	private boolean validIJK(int i,int j,int k) {
		return (i>=0&&i<nx)&&(j>=0&&j<ny)&&(k>=0&&k<nz);
	}
	/**
	 * Volume-weighted average of this voxet over a box. The cell window comes from getI, getJ and
	 * zVoxet's getKZvoxet at its active pillar, widened by one cell and clamped. Each cell adds
	 * its overlap fraction to the defined or the unknown total, where unknown means equal to the
	 * UNKNOWN constant. For example, known 0.6 against unknown 0.4 returns the average; reversed,
	 * it returns UNKNOWN.
	 */
	public float getAvValueXYZRange(Voxet zVoxet, double xmin,double xmax,double ymin,double ymax,double zmin,double zmax) {
		float   frac;
		int activeI = zVoxet.getActiveIJ()[0];
		int activeJ = zVoxet.getActiveIJ()[1];
		
		int imin,jmin,kmin,imax,jmax,kmax;
		imin=getI(xmin)-1;imin=imin<0?0:imin;
		imax=getI(xmax)+1;imax=imax>nx-1?nx-1:imax;
		jmin=getJ(ymin)-1;jmin=jmin<0?0:jmin;
		jmax=getJ(ymax)+1;jmax=jmax>ny-1?ny-1:jmax;
		kmin=zVoxet.getKZvoxet(activeI, activeJ,zmin)-1;kmin=kmin<0?0:kmin;
		kmax=zVoxet.getKZvoxet(activeI, activeJ,zmax)+1;kmax=kmax>nz-1?nz-1:kmax;
		float sumValue=0,sumFrac=0,sumFracUkn=0;
		for (int i=imin;i<=imax;i++) {
			for (int j=jmin;j<=jmax;j++) {
				for (int k=kmin;k<=kmax;k++) {
					frac=getCellFracInXYZRange(zVoxet,i,j,k,xmin,xmax,ymin,ymax,zmin,zmax);
					if (getValues()[k][j][i]!=UNKNOWN) {
						sumValue+=frac*getValues()[k][j][i];
						sumFrac+=frac;
					}
					else {
						sumFracUkn+=frac;
					}
				}
			}
		}
	
		//if more than half is undefined return undefined
		return sumFracUkn>sumFrac?UNKNOWN:(sumFrac==0?UNKNOWN:sumValue/sumFrac);
	}
	/**
	 * Cell extents are centred on the node in x and y. In z they reach halfway to the neighbouring
	 * layer depths of zVoxet at its active pillar, with a half spacing mirrored at the top and
	 * bottom layers. Each axis fraction starts at 1 and loses the parts outside the range. A cell
	 * spanning 0..100 against 30..200 gives 0.7, against 20..50 gives 0.3, and against 150..200
	 * gives -0.5, which is returned as 0.
	 */
	public float getCellFracInXYZRange(Voxet zVoxet, int i,int j,int k,double xmin,double xmax,double ymin,double ymax,double zmin,double zmax) {

		float cellXmin=originx+i*dx-dx/2;
		float cellXmax=cellXmin+dx;
		float cellYmin=originy+j*dy-dy/2;
		float cellYmax=cellYmin+dy;
		int activeI = zVoxet.getActiveIJ()[0];
		int activeJ = zVoxet.getActiveIJ()[1];
		
		float cellZmin;
		if (k==0) {
			cellZmin=zVoxet.getValues()[k][activeJ][activeI]-(zVoxet.getValues()[k+1][activeJ][activeI]-zVoxet.getValues()[k][activeJ][activeI])/2;		
		} else {
			cellZmin=(zVoxet.getValues()[k][activeJ][activeI]+zVoxet.getValues()[k-1][activeJ][activeI])/2 ;		
		}
				
				
		float cellZmax;
		if (k==nz-1) {
			cellZmax=zVoxet.getValues()[k][activeJ][activeI]+(zVoxet.getValues()[k][activeJ][activeI]-zVoxet.getValues()[k-1][activeJ][activeI])/2;		
		} else {
			cellZmax=(zVoxet.getValues()[k][activeJ][activeI]+zVoxet.getValues()[k+1][activeJ][activeI])/2 ;		
		}
		float xfrac=1,yfrac=1,zfrac=1;
		xfrac-=(cellXmin<xmin?(xmin-cellXmin)/(cellXmax-cellXmin):0);
		xfrac-=(cellXmax>xmax?(cellXmax-xmax)/(cellXmax-cellXmin):0);
		yfrac-=(cellYmin<ymin?(ymin-cellYmin)/(cellYmax-cellYmin):0);
		yfrac-=(cellYmax>ymax?(cellYmax-ymax)/(cellYmax-cellYmin):0);
		
		zfrac-=(cellZmin<zmin?(zmin-cellZmin)/(cellZmax-cellZmin):0);
		
		zfrac-=(cellZmax>zmax?(cellZmax-zmax)/(cellZmax-cellZmin):0);
		
		return xfrac<0||yfrac<0||zfrac<0?0:xfrac*yfrac*zfrac;
	}
	
	
	
	
	
	
	/**
	 * Square cells of size res over the grid's extent. For example, nx=100 and dx=25 with res=50
	 * give (int)(2500/50+1)=51 nodes. Layers run from zmin in steps of dz, so zmin=0, zmax=1000
	 * and dz=100 give 11. The property is registered, then every cell is set to UNKNOWN.
	 */
	public Voxet(Grid gtvdtop,float zmin,float zmax,float dz,float res,String newfilename,String propname) {
		
		setDx(res);
		setDy(res);
		setNx((int)(gtvdtop.nx*gtvdtop.dx/res+1));
		setNy((int)(gtvdtop.ny*gtvdtop.dy/res+1));
		setOriginx(gtvdtop.originx);
		setOriginy(gtvdtop.originy);
		setOriginz(zmin);
		setDz(dz);
		int nz=(int)((zmax-zmin)/dz+1);
		setNz(nz);
		
		setFileName(newfilename);
		setUnknown(UNKNOWN);
		setPropName(propname);
		
		float[][][] values = new float[getNz()][getNy()][getNx()];
		setValues(values);
		addPropertyToList();
		
		clear();
		
	}

	/**
	 * Spacing is node to node. For example, xmin=0, xmax=1000 and nx=11 give dx=100. Each count
	 * must be at least 2 for the division to give a finite spacing. No property is registered, so
	 * propertyList stays empty until addPropertyToList is called.
	 */
	public Voxet(float xmin,float xmax,float ymin,float ymax, float zmin,float zmax,int nx,int ny,int nz,String newfilename,String propname) {
		//cell sizes from the extent and the number of nodes
		dx = (xmax - xmin)/(nx-1);
		dy = (ymax - ymin)/(ny-1);
		dz = (zmax - zmin)/(nz-1);
		
		setDx(dx);
		setDy(dy);
		setDz(dz);
		setNx(nx);
		setNy(ny);
		setNz(nz);
		
		setOriginx(xmin);
		setOriginy(ymin);
		setOriginz(zmin);
		
		setFileName(newfilename);
		setUnknown(UNKNOWN);
		setPropName(propname);
		
		float[][][] values = new float[getNz()][getNy()][getNx()];
		setValues(values);
		
		clear();
	}

	public Voxet(Voxet v) {
		
		// Copies through cutVoxet over the full index range, which gives a new values array. The
		// file name ends up as v's file name followed by its property name, because cutVoxet
		// appends the name argument.
		Voxet vc = v.cutVoxet(0, v.getNx(), 0, v.getNy(), v.getPropName());
		
		setDx(vc.dx);
		setDy(vc.dy);
		setDz(vc.dz);
		setNx(vc.nx);
		setNy(vc.ny);
		setNz(vc.nz);
	
		setOriginx(vc.originx);
		setOriginy(vc.originy);
		setOriginz(vc.originz);
		
		setFileName(vc.fileName);
		setUnknown(UNKNOWN);
		setPropName(vc.getPropName());
		
		setValues(vc.getValues());	
		
		addPropertyToList();
		
	}
	/**
	 * Cubic cells with the origin at 0,0,0. Cells start at the given unknown value, and the
	 * property is registered and active.
	 */
	public Voxet(int nx,int ny,int nz,float dxdydz,String newfilename,String propname,float unknown) {
		//voxet with the same cell size in all directions
		setDx(dxdydz);
		setDy(dxdydz);
		setDz(dxdydz);
		setNx(nx);
		setNy(ny);
		setNz(nz);
		
		setOriginx(0);
		setOriginy(0);
		setOriginz(0);
		
		setFileName(newfilename);
		setUnknown(unknown);
		setPropName(propname);
		
		float[][][] values = new float[getNz()][getNy()][getNx()];
		setValues(values);
		addPropertyToList();
		
		
		clear();
}
	/**
	 * Sets every cell of the active array to this instance's unknown value.
	 */
	public void clear() {
		for (int i=0;i<getNx();i++) {
			for (int j=0;j<getNy();j++) {
				for (int k=0;k<getNz();k++) {
					getValues()[k][j][i] = unknown;
				}
			}
		}
}

/**
 * Index ranges are half-open, [imin,imax) and [jmin,jmax), and every layer is kept. The origin
 * shifts by whole cells; for example, imin=10 and dx=50 move originx by 500. A source cell outside
 * this voxet makes the access throw; the catch prints the indices and leaves that cell at unknown.
 */
public Voxet cutVoxet(int imin,int imax,int jmin,int jmax,String name) {
	Voxet v = new Voxet();
	v.setDx(getDx());
	v.setDy(getDy());
	
	v.setNx(imax - imin);
	v.setNy(jmax - jmin);
	
	v.setOriginx(originx + imin *getDx());
	v.setOriginy(originy + jmin *getDy());
	v.setOriginz(originz);
	v.setDz(dz);
	v.setNz(nz);
	
	
	v.setFileName(getFileName()+name);
	v.setUnknown(unknown);
	v.setPropName(propName);
	
	float[][][] values = new float[v.getNz()][v.getNy()][v.getNx()];
	v.setValues(values);
		
	v.clear();
		
	System.out.println("cutting voxet to :" + imin + ", " + imax + ", " + jmin + ", " + jmax);
	for (int i=0;i<v.getNx();i++) {
		for (int j=0;j<v.getNy();j++) {
			for (int k=0;k<v.getNz();k++) {
				try{
					v.getValues()[k][j][i] = getValues()[k][j+jmin][i+imin];
				} catch(Exception e) {System.out.println( " i ,j,k "+i+", "+j+", "+k );}
			}
		}
	}
	
	return v;
}
/**
 * Converts coordinates to indices by truncation and clamps them to 0..nx and 0..ny, the exclusive
 * upper limit allowing nx. For example, originx=0, dx=100, xmin=250 and xmax=780 give i from 2 to
 * 6.
 */
public Voxet cutVoxet(double xmin,double xmax,double ymin,double ymax,String name) {
	int imin,imax,jmin,jmax;
	imin = (int)((xmin-originx)/getDx());
	imax = (int)((xmax-originx)/getDx());
	imin = Math.min(Math.max(0,imin),nx);
	imax = Math.min(Math.max(0,imax),nx);
	jmin = (int)((ymin-originy)/getDy());
	jmax = (int)((ymax-originy)/getDy());
	jmin = Math.min(Math.max(0,jmin),ny);
	jmax = Math.min(Math.max(0,jmax),ny);
	
	return cutVoxet(imin, imax, jmin, jmax,name);
}
/**
 * Resamples onto new x and y spacing while the layers stay the same. The node count keeps the last
 * node within the old extent: nx=11 at 100 resampled to 250 gives (int)(1000/250)+1=5 nodes. Each
 * value comes from getCellValueXyz, so nodes with any undefined corner get unknown.
 */
public Voxet upscaleVoxetXY(float dx,float dy,String name) {
	Voxet v = new Voxet();
	
	
	int samplerange = (int)(this.dx / dx);
	
	int nx= (int)((this.nx-1)*this.dx/dx)+1;
	int ny= (int)((this.ny-1)*this.dy/dy)+1;
	v.setNx(nx);
	v.setNy(ny);
	v.setDx(dx);
	v.setDy(dy);
	v.setOriginx(originx);
	v.setOriginy(originy);
	v.setOriginz(originz);
	v.setDz(dz);
	v.setNz(nz);
	v.setFileName(getFileName()+name);
	v.setUnknown(unknown);
	v.setPropName(propName);
	
	float[][][] values = new float[v.getNz()][v.getNy()][v.getNx()];
	v.setValues(values);
	
	for (int i=0;i<v.getNx();i++) {
		for (int j=0;j<v.getNy();j++) {
			for (int k=0;k<v.getNz();k++) {
				double x = v.getX(i,j,k);
				double y = v.getY(i,j,k);
				double z = getZ(i,j,k);
				v.getValues()[k][j][i] = (float)getCellValueXyz(x,y,z);
			}
		}
	}
	
	return v;
}
/**
 * Sets one cell of g to the mean of its defined 4-neighbours in g. With none defined, the cell is
 * left as it was.
 */
public void averageFromSurroundingGrid(Grid g, int i,int j) {
	float val=0;
	int isum=0;
	if (i>0) {
		if (g.defined(i-1,j)) {
			val+=g.values[i-1][j];isum++;
		}
	}
	if (i<g.nx-1) {
		if (g.defined(i+1,j)) {
			val+=g.values[i+1][j];isum++;
		}
	}
	if (j>0) {
		if (g.defined(i,j-1)) {
			val+=g.values[i][j-1];isum++;
		}
	}
	if (j<g.ny-1) {
		if (g.defined(i,j+1)) {
			val+=g.values[i][j+1];isum++;
		}
	}
	if (isum>0) {
		g.values[i][j]=val/isum;
	}
	
	
}
/**
 * On entry sampled holds depths; each node is replaced by this voxet's trilinear value at
 * (x,y,depth), or by sampled.unknown. Then 100 passes fill undefined nodes that are defined in
 * definedarea from their neighbours. Values filled earlier in a pass feed later nodes in the same
 * pass. definedarea must cover sampled's index range.
 */
public void sampleGrid(Grid sampled,Grid definedarea) {
	//sample Voxet in grid locations
	for (int i=0;i<sampled.nx;i++) {
		int j=0;
		while (j<sampled.ny) {
			double x = sampled.originx+i*sampled.dx;
			double y = sampled.originy+j*sampled.dy;
			double z = sampled.values[i][j];
			float val = (float)getCellValueXyz(x,y,z);
			if (!defined(val)) {
				sampled.values[i][j]=sampled.unknown;
			}
			else {
				sampled.values[i][j]=val;
			}
			j++;
		}
	}
	for (int iter=0;iter<100;iter++) {
		for (int i=0;i<sampled.nx;i++) {
			int j=0;
			while (j<sampled.ny) {
				if (!sampled.defined(i,j)&&definedarea.defined(i,j)) {
					averageFromSurroundingGrid(sampled,i,j);
				}
				j++;
			}
		}
	}
}
/**
 * Truncated cell index, or -1 outside the grid. Truncation toward zero maps offsets between -1 and
 * 0 cells to index 0.
 */
public int getI(double x) {
	int i = (int)((x-originx)/dx) ;
	if (i<0||i>nx-1){
		i = -1;
	}
	return i;
}
public int getJ(double y) {
	int i = (int)((y-originy)/dy);
	if (i<0||i>ny-1){
		i = -1;
	}
	return i;
}
public int getK(double z) {
	int i = (int)((z-originz)/dz); 
	if (i<0||i>nz-1){
		i = -1;
	}
	return i;
}
/**
 * Same truncation, but clamped into 0..nx-1 instead of returning -1.
 */
public int getIinRange(double x) {
	int i = (int)((x-originx)/dx); 
	if (i<0){
		i = 0;
	}
	if (i>nx-1){
		i = nx-1;
	}
	return i;
}
public int getJinRange(double y) {
	int i = (int)((y-originy)/dy);
	if (i<0){
		i = 0;
	}
	if (i>ny-1){
		i = ny-1;
	}
	return i;
}
public int getKinRange(double z) {
	int i = (int)((z-originz)/dz);
	if (i<0){
		i = 0;
	}
	if (i>nz-1){
		i = nz-1;
	}
	return i;
}
public float getDx() {
	return dx;
}

public void setDx(float dx) {
	this.dx = dx;
}
public float getDy() {
	return dy;
}

public void setDy(float dy) {
	this.dy = dy;
}
public float getDz() {
	return dz;
}

public void setDz(float dz) {
	this.dz = dz;
}

public int getNx() {
	return nx;
}

public void setNx(int nx) {
	this.nx = nx;
}

public int getNy() {
	return ny;
	
}

public void setNy(int ny) {
	this.ny = ny;
}



public int getNz() {
	return nz;
}

public void setNz(int nz) {
	this.nz = nz;
	
}
/**
 * Scans with i as the outer loop and returns the first pillar whose top layer is not UNKNOWN, or
 * {-1,-1} if none. Callers index arrays with the result, so a depth voxet needs at least one such
 * pillar.
 */
public int[] getActiveIJ() {
	int [] activeIJ = {-1,-1};
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			if (getValues()[0][j][i] != UNKNOWN) {
				 activeIJ[0] = i;
				 activeIJ[1] = j;
				 return activeIJ;
			}
		}
	}	
	return activeIJ;
}

/**
 * Activates property "Z" when it is registered and leaves it active afterwards. Returns the depth
 * step between the two top layers at the active pillar.
 */
public float getDZshallow() {
	setActiveProperty("Z");
	int activeI = getActiveIJ()[0];
	int activeJ = getActiveIJ()[1];
	
	return getValues()[1][activeJ][activeI]-getValues()[0][activeJ][activeI];
}

/**
 * Depth step between the two bottom layers at the active pillar, also leaving "Z" active.
 */
public float getDZdeep() {
	setActiveProperty("Z");
	int activeI = getActiveIJ()[0];
	int activeJ = getActiveIJ()[1];
	
	return getValues()[getNz()-1][activeJ][activeI]-getValues()[getNz()-2][activeJ][activeI];
}
/**
 * Bottom layer depth minus half the top step plus half the bottom step. For example, bottom 1000,
 * top step 10 and bottom step 50 give 1000-5+25=1020.
 */
public float getMaxZ() {
	//the Z lowest side
	setActiveProperty("Z");
	int activeI = getActiveIJ()[0];
	int activeJ = getActiveIJ()[1];
	
	return getValues()[getNz()-1][activeJ][activeI]-getDZshallow()/2+getDZdeep()/2;
}

/**
 * Computes (nz-1 - maxZ/dzDeep) / (1/dzShallow - 1/dzDeep), rounded. For example, nz=31,
 * maxZ=1020, dzShallow=10 and dzDeep=50 give (30-20.4)/(0.1-0.02)=120.
 */
public float getZHighRes(){
	setActiveProperty("Z");
	System.out.println("nz: " + getNz());
	float numerator = getNz()-1 - getMaxZ()/getDZdeep();
	float denominator = 1/getDZshallow()-1/getDZdeep();
	
	return Math.round(numerator/denominator);
}

public float getOriginx() {
	return originx;
}

public void setOriginx(float originx) {
	this.originx = originx;
}

public float getOriginy() {
	return originy;
}

public void setOriginy(float originy) {
	this.originy = originy;
}

public float getOriginz() {
	return originz;
}

public void setOriginz(float originz) {
	this.originz = originz;
}

public void setFileName(String fileName) {
	this.fileName = fileName;
}

/**
 * Keeps only the part after the last "/" and puts newdir in front. For example, "a/b/c" becomes
 * newdir+"/c". Backslashes are not treated as separators.
 */
public void changeDir(String newdir) {
		boolean found=true;
		String s=new String(fileName);
		int pos=s.indexOf("/");
		while (pos>=0) {
			if (pos>=0) {    
				s=s.substring(pos+1,s.length());
			}
		pos=s.indexOf("/");
		}
		fileName=newdir+"/"+s;
	}

public String getPropName() {
	return propName;
}

public void setPropName(String propName) {
	this.propName = propName;
}

/**
 * Builds a 2D Grid from one slice. IDIR fixes x and gives y by layer; JDIR fixes y and gives x by
 * layer; KDIR takes one layer in x and y. In the two vertical slices, layer 0 is written to the
 * last row. The grid gets the ARC format, this voxet's unknown and, when one was set, the azimuth.
 * index must be valid for the chosen axis.
 */
public Grid getGrid(String gridname,int IJKDIR,int index) {
	Grid grid=new Grid();
	
	boolean k_is_depth = true; 
	
	if (IJKDIR==IDIR) {
    	grid.nx = getNy();
    	grid.ny = getNz();
    	grid.originx = getOriginy();
    	grid.originy = getOriginz(); 
    	grid.dx = getDy();
    	grid.dy = getDz();
				
		grid.values=getValuesI(index,null,k_is_depth);
    	
    	
    }
    else if (IJKDIR==JDIR) {
    	
    	grid.nx = 	getNx();			
    	grid.ny = 	getNz();		
    	grid.originx = getOriginx(); 		
    	grid.originy = getOriginz(); 		
    	grid.dx = 	getDx();				
    	grid.dy = 	getDz();				
    	grid.values=getValuesJ(index,null,k_is_depth);
    	
    	
    }
    else if (IJKDIR==KDIR) {
    	grid.nx = 	getNx();			
    	grid.ny = 	getNy();			
    	grid.originx = getOriginx(); 		
    	grid.originy = getOriginy(); 		
    	grid.dx = 	getDx();				
    	grid.dy = 	getDy();				
    	grid.values=getValuesK(index,null,!k_is_depth);
    	
    }
	grid.setDataFormat("ARC");
	grid.setFileName(gridname);
	grid.unknown=unknown;
	grid.determine_low_high();
	if (USEAZIMUTH) {
		grid.setAzimuth(azimuth);
	}
	
	return grid;
}

/**
 * Multiplies only defined cells, so no-data cells keep their sentinel, then recomputes min and
 * max.
 */
public void scaleValues(float scale) {
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			for (int k=0;k<getNz();k++) {
				if (defined(getValues()[k][j][i])) getValues()[k][j][i]*=scale;
			}
		}
	}
	getMinMax();
}
/**
 * Builds the output from a layer-0 slice for its geometry, then overwrites each node with the sum
 * of the defined values in its column. The sum is optionally divided by dx*dy and then scaled. For
 * example, 2, 3 and one unknown with dx=dy=10, dividing and scale 1000 give 5/100*1000=50. Columns
 * with nothing defined give 0.
 */
public Grid gridFromVerticalSum(String gridfilename,String format,boolean divide_over_surfacearea,float scale) {
	Grid g=getGrid(gridfilename,KDIR,0);
	g.setDataFormat(format);
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			float sum=0;
			for (int k=0;k<getNz();k++) {
				if (defined(getValues()[k][j][i])) sum+=getValues()[k][j][i];
			}
			if (divide_over_surfacearea) sum/=(getDx()*getDy());
			sum*=scale; 
			g.values[i][j]=sum;
		}
	}
	g.determine_low_high();
	if (USEAZIMUTH) g.setAzimuth(azimuth);
	return g;
}
/**
 * Only layers whose depth originz+k*dz is at or above zmaxsum are added; the depth does not depend
 * on i or j.
 */
public Grid gridFromVerticalSum(String gridfilename,String format,boolean divide_over_surfacearea,float scale,float zmaxsum) {
	float z=0;
	Grid g=getGrid(gridfilename,KDIR,0);
	g.setDataFormat(format);
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			float sum=0;
			for (int k=0;k<getNz();k++) {
				z=getZ(i,j,k);
				if (z<=zmaxsum && defined(getValues()[k][j][i])) sum+=getValues()[k][j][i];
			}
			if (divide_over_surfacearea) sum/=(getDx()*getDy());
			sum*=scale; 
			g.values[i][j]=sum;
		}
	}
	g.determine_low_high();
	if (USEAZIMUTH) g.setAzimuth(azimuth);
	return g;
}
/**
 * Node coordinates along one axis: originx+i*dx and originy+j*dy.
 */
public float getX(int i) {
return getX(i,0);}

public float getY(int j) {return getY(0,j);}

public float getX(int i,int j) {
	return originx+i*dx ;}

public float getY(int i,int j) {
	return originy+j*dy ;}

/**
 * Copies the block [imin,imax) by [jmin,jmax) from vt, starting at (istart,jstart), for all of
 * this voxet's layers. For example, imin=5 with istart=0 fills i=5 from vt's i=0. vt must have at
 * least nz layers.
 */
public void fillfromVoxet(int imin,int imax,int jmin,int jmax,int istart,int jstart,Voxet vt) {
	for (int i=imin;i<imax;i++) {
		for (int j=jmin;j<jmax;j++) {
			for (int k=0;k<nz;k++) {
				getValues()[k][j][i]=vt.getValues()[k][j-jmin+jstart][i-imin+istart];
			
			}
		}
	}
}
/**
 * Uses this voxet's full node extent as the bounds.
 */
public void fillByVolumeFromVoxetOtherGeom(Voxet zVoxet, Voxet otherVoxet, Voxet otherZVoxet) {
	fillByVolumeFromVoxetOtherGeom(zVoxet, otherVoxet, otherZVoxet,originx,originx+(nx-1)*dx,originy,originy+(ny-1)*dy,originz,originz+(nz-1)*dz);
	
}
/**
 * For each node of this voxet inside the bounds and inside the other voxet's cell extent, builds a
 * cell box and sets the node to the volume-weighted average of the other voxet over that box. The
 * box is half a spacing around the node in x and y, and halfway to the neighbouring layer depths
 * of zVoxet at its active pillar in z. Nodes that fail a test, and layers beyond zVoxet's count,
 * keep their previous values.
 */
public void fillByVolumeFromVoxetOtherGeom(Voxet zVoxet, Voxet otherVoxet, Voxet otherZVoxet, float xmin,float xmax,float ymin,float ymax,float zmin,float zmax) {
	float xminOtherVoxet = otherVoxet.getOriginx()-otherVoxet.getDx()/2;
	float xmaxOtherVoxet = xminOtherVoxet+otherVoxet.getDx()*otherVoxet.getNx();
	float yminOtherVoxet = otherVoxet.getOriginy()-otherVoxet.getDy()/2;
	float ymaxOtherVoxet = yminOtherVoxet+otherVoxet.getDy()*otherVoxet.getNy();
	
	int activeIother = otherZVoxet.getActiveIJ()[0];
	int activeJother = otherZVoxet.getActiveIJ()[1];
	
	// The other voxet's depth extent goes half a layer step beyond its top and bottom layer
	// depths, read at its active pillar.
	float zminOtherVoxet =otherZVoxet.getValues()[0][activeJother][activeIother]-(otherZVoxet.getValues()[1][activeJother][activeIother]-otherZVoxet.getValues()[0][activeJother][activeIother])/2;
	float zmaxOtherVoxet =otherZVoxet.getValues()[otherZVoxet.getNz()-1][activeJother][activeIother]+(otherZVoxet.getValues()[otherZVoxet.getNz()-1][activeJother][activeIother]-otherZVoxet.getValues()[otherZVoxet.getNz()-2][activeJother][activeIother])/2;
	
	float x,y,z,cellXmin,cellXmax,cellYmin,cellYmax,cellZmin,cellZmax;
	int present_i,present_j;
	
	int[] activeIJ = zVoxet.getActiveIJ();
	present_i = activeIJ[0];
	present_j = activeIJ[1];
	
	System.out.print("Resampling and Filling Voxet");
	//loop over present voxet
	for (int i=0;i<nx;i++) {
		System.out.print(".");
		
		x=originx+i*dx;
		//criterium to make sure x is inbetween set bounds
		if (x>=xmin&&x<=xmax && x>=xminOtherVoxet&&x<=xmaxOtherVoxet) {
			cellXmin=x-dx/2;
			cellXmax=cellXmin+dx;
			for (int j=0;j<ny;j++) {
				
				y = originy+j*dy;
				//criterium to make sure y is inbetween set bounds
				if (y>=ymin&&y<=ymax && y>=yminOtherVoxet&&y<=ymaxOtherVoxet) {
					cellYmin = originy+j*dy-dy/2;
					cellYmax = cellYmin + dy;
					for (int k=0;k<nz;k++) {
						if (k < zVoxet.getNz()){
						z=zVoxet.getValues()[k][present_j][present_i];
						
						//criterium to make sure z is inbetween set bounds and cell z bounds
						if (z>=zmin&&z<=zmax && z>=zminOtherVoxet&&z<=zmaxOtherVoxet) {
							if (k==0) {
								cellZmin=z-(zVoxet.getValues()[k+1][present_j][present_i]-z)/2;
							} else {
								cellZmin=(z+zVoxet.getValues()[k-1][present_j][present_i])/2;
							}

							if (k==zVoxet.getNz()-1) {
								cellZmax=z+(z-zVoxet.getValues()[k-1][present_j][present_i])/2;
							}else {
								cellZmax=(z+zVoxet.getValues()[k+1][present_j][present_i])/2;
							}
								
							getValues()[k][j][i] = otherVoxet.getAvValueXYZRange(otherZVoxet, cellXmin, cellXmax, 
									cellYmin, cellYmax, cellZmin, cellZmax);
						}
				}}}
			}
		}
		if (i%100 == 0 && i!=0) {System.out.println();}
	}
	System.out.println();
}

public void fillFromVoxetCoarserGeom(Voxet zVoxet, Voxet otherVoxet, Voxet otherZVoxet) {
	fillFromVoxetCoarserGeom(zVoxet, otherVoxet, otherZVoxet,originx,originx+(nx-1)*dx,originy,originy+(ny-1)*dy,originz,originz+(nz-1)*dz);
	
}


/**
 * Depths come from zVoxet at the same (i,j,k) node, so zVoxet must share this voxet's node counts.
 * Each node samples the other voxet with getCellValueXyzExpand. It is overwritten only when the
 * depth is inside both ranges and the result is not the 99999 sentinel.
 */
public void fillFromVoxetCoarserGeom(Voxet zVoxet, Voxet otherVoxet, Voxet otherZVoxet, double xmin,double xmax,double ymin,double ymax,double zmin,double zmax) {
	// fill from a geometry with more coarse cells 
	
	double xminOtherVoxet = otherVoxet.getOriginx()-otherVoxet.getDx()/2;
	double xmaxOtherVoxet = xminOtherVoxet+otherVoxet.getDx()*otherVoxet.getNx();
	double yminOtherVoxet = otherVoxet.getOriginy()-otherVoxet.getDy()/2;
	double ymaxOtherVoxet = yminOtherVoxet+otherVoxet.getDy()*otherVoxet.getNy();
	
	int activeIother = otherZVoxet.getActiveIJ()[0];
	int activeJother = otherZVoxet.getActiveIJ()[1];
	
	double zminOtherVoxet =otherZVoxet.getValues()[0][activeJother][activeIother]-(otherZVoxet.getValues()[1][activeJother][activeIother]-otherZVoxet.getValues()[0][activeJother][activeIother])/2;
	double zmaxOtherVoxet =otherZVoxet.getValues()[otherZVoxet.getNz()-1][activeJother][activeIother]+(otherZVoxet.getValues()[otherZVoxet.getNz()-1][activeJother][activeIother]-otherZVoxet.getValues()[otherZVoxet.getNz()-2][activeJother][activeIother])/2;
	
	for (int i=0;i<nx;i++) {
		double x=getX(i);
		if (x>=xmin&&x<=xmax && x>=xminOtherVoxet&&x<=xmaxOtherVoxet) {
			for (int j=0;j<ny;j++) {
				double y = getY(j);
				if (y>=ymin&&y<=ymax && y>=yminOtherVoxet&&y<=ymaxOtherVoxet) {
					for (int k=0;k<nz;k++) {
						double z=zVoxet.getValues()[k][j][i];
						double xyzValue=otherVoxet.getCellValueXyzExpand(x,y,z,otherZVoxet);
						if (z>=zmin&&z<=zmax && z>=zminOtherVoxet&&z<=zmaxOtherVoxet && xyzValue!=99999.0) {
							getValues()[k][j][i]= (float)xyzValue ;
						}
					}
				}
			}
		}
	}
}

public void fillFromVoxetFinerGeom(Voxet zVoxet, Voxet otherVoxet, Voxet otherZVoxet) {
	fillFromVoxetFinerGeom(zVoxet, otherVoxet, otherZVoxet,originx,originx+(nx-1)*dx,originy,originy+(ny-1)*dy,originz,originz+(nz-1)*dz);
	
}

/**
 * Pushes every node of the finer voxet into this one with distributeXYZValue, using its depth from
 * otherZVoxet at that node. The weights array starts at zero, so the first contribution to a node
 * replaces its old value completely. Nodes that receive nothing keep their previous values.
 */
public void fillFromVoxetFinerGeom(Voxet zVoxet, Voxet otherVoxet, Voxet otherZVoxet, double xmin,double xmax,double ymin,double ymax,double zmin,double zmax) {
	double[][][] weigths = new double[getNz()][getNy()][getNx()];
	double xminVoxet = getOriginx()-getDx()/2;
	double xmaxVoxet = xminVoxet+getDx()*getNx();
	double yminVoxet = getOriginy()-getDy()/2;
	double ymaxVoxet = yminVoxet+getDy()*getNy();
	
	int[] activeIJ = zVoxet.getActiveIJ();
	int activeI = activeIJ[0];
	int activeJ = activeIJ[1];
	
	// This voxet's depth extent goes half a layer step beyond zVoxet's top and bottom depths, read
	// at its active pillar.
	double zminVoxet =zVoxet.getValues()[0][activeJ][activeI]-(zVoxet.getValues()[1][activeJ][activeI]-zVoxet.getValues()[0][activeJ][activeI])/2;
	double zmaxVoxet =zVoxet.getValues()[zVoxet.getNz()-1][activeJ][activeI]+(zVoxet.getValues()[zVoxet.getNz()-1][activeJ][activeI]-zVoxet.getValues()[zVoxet.getNz()-2][activeJ][activeI])/2;
	
	//loop over the other voxet and distribute its values over the present voxet
	for (int i=0;i<otherVoxet.getNx();i++) {
		double x=otherVoxet.getX(i);
		//criterium to make sure x is inbetween set bounds
		if (x>=xmin&&x<=xmax && x>=xminVoxet&&x<=xmaxVoxet) {
			for (int j=0;j<otherVoxet.getNy();j++) {
				
				double y = otherVoxet.getY(j);
				//criterium to make sure y is inbetween set bounds
				if (y>=ymin&&y<=ymax && y>=yminVoxet&&y<=ymaxVoxet) {
					for (int k=0;k<otherVoxet.getNz();k++) {
						double z=otherZVoxet.getValues()[k][j][i];
						//criterium to make sure z is inbetween set bounds
						if (z>=zmin&&z<=zmax && z>=zminVoxet&&z<=zmaxVoxet) {
							distributeXYZValue(otherVoxet.getValues()[k][j][i],x,y,z,zVoxet,weigths);
						}
					}
				}
			}
		}
	}
}


/**
 * Returns HashMap's key-set view, so it follows later additions to propertyList.
 */
public Collection<String> getVoxetProperyNames(){
	return propertyList.keySet();
}

/**
 * Wraps the current values, min and max under the current property name. This replaces any entry
 * with the same name and makes the new entry active.
 */
public void addPropertyToList() {
	VoxetProperty vp = new VoxetProperty(this, getPropName(), getValues(), min, max);
	propertyList.put(vp.propname, vp);
	setActiveProperty(vp.propname);
}
/**
 * Same as above, but registers under the given name and activates the new entry.
 */
public void addPropertyToList(String propertyname) {
	VoxetProperty vp = new VoxetProperty(this, propertyname, getValues(), min, max);
	propertyList.put(vp.propname, vp);
	setActiveProperty(vp.propname);
}
/**
 * An unknown name returns false and leaves the active property unchanged.
 */
public boolean setActiveProperty(String propname) {
	VoxetProperty vp = propertyList.get(propname);
	if (vp!=null) {
		propName = vp.propname;
		values = vp.values;
		min = vp.min;
		max = vp.max;		
	}
	return vp!=null;
}

/**
 * Returns null for an unregistered name and does not change the active property.
 */
public float[][][] getPropertyValues(String propname) {
	VoxetProperty vp = propertyList.get(propname);
	if (vp!=null) {
		return vp.values;
	}
	return null;
}
/**
 * propname must already be registered, because its entry's min and max are written after the new
 * array is activated and rescanned.
 */
public void setPropertyValues(String propname,float[][][] values) {
	VoxetProperty vp = propertyList.get(propname);
	if (vp!=null) {
		vp.values=values;
	}
	setActiveProperty(propname);
	getMinMax();
	vp.min=min;vp.max=max;
}



/**
 * Per column, the minimum of defined values at depth zmaxsum or above, optionally divided by dx*dy
 * and scaled. Columns with no such value keep the layer-0 values the template grid was built from.
 */
public Grid gridFromVerticalMin(String gridfilename,String format,boolean divide_over_surfacearea,float scale,float zmaxsum) {
	float z=0;
	Grid g=getGrid(gridfilename,KDIR,0);
	g.setDataFormat(format);
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			float min=(float)1.0e38;
			boolean ok=false;
			for (int k=0;k<getNz();k++) {
				z=getZ(i,j,k);
				if (z<=zmaxsum && defined(getValues()[k][j][i])) {
					ok=true;
					min=Math.min(getValues()[k][j][i],min);
				}
				
			}
			if (divide_over_surfacearea) min/=(getDx()*getDy());
			min*=scale; 
			if (ok)g.values[i][j]=min;
		}
	}
	g.determine_low_high();
	return g;
}
/**
 * Same as gridFromVerticalMin, but with the column maximum.
 */
public Grid gridFromVerticalMax(String gridfilename,String format,boolean divide_over_surfacearea,float scale,float zmaxsum) {
	float z=0;
	Grid g=getGrid(gridfilename,KDIR,0);
	g.setDataFormat(format);
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			float max=-(float)1.0e38;
			boolean ok=false;
			for (int k=0;k<getNz();k++) {
				z=getZ(i,j,k);
				if (z<=zmaxsum && defined(getValues()[k][j][i])) {
					ok=true;
					max=Math.max(getValues()[k][j][i],max);
				}
				
			}
			if (divide_over_surfacearea) max/=(getDx()*getDy());
			max*=scale; 
			if (ok)g.values[i][j]=max;
		}
	}
	g.determine_low_high();
	return g;
}

/**
 * Uses layers whose id in v_layerid is below maxlayerid, where both cells are defined. The running
 * maximum is averaged with the value one layer below the current qualifying layer, clamped at the
 * bottom. For example, qualifying values 10, 30, 20 in layers 0 to 2 with 15 in layer 3 give
 * (15+30)/2=22.5.
 */
public Grid gridFromVerticalMaxLayerTemp(String gridfilename,String format,boolean divide_over_surfacearea,float scale,float maxlayerid,Voxet v_layerid) {
	float z=0,id=0,max,average;
	Grid g=getGrid(gridfilename,KDIR,0);
	g.setDataFormat(format);
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			max=-(float)1.0e38;
			average=-(float)1.0e38;
			boolean ok=false;
			for (int k=0;k<getNz();k++) {
				z=getZ(i,j,k);
				id=v_layerid.getValues()[k][j][i];
				if (id<maxlayerid &&  defined(getValues()[k][j][i]) && v_layerid.defined(id)) {
					ok=true;
					max=Math.max(getValues()[k][j][i],max);
					average=(getValues()[Math.min(k+1,getNz()-1)][j][i]+max)/2;
				}
				
			}
			if (divide_over_surfacearea) average/=(getDx()*getDy());
			average*=scale; 
			if (ok)g.values[i][j]=average;
		}
	}
	g.determine_low_high();
	return g;
}


/**
 * Writes the depth of the deepest layer that passes the tests (depth at or above zmaxsum, value at
 * most maxval, defined). Columns with none keep the template values.
 */
public Grid gridFromVerticalMaxZ(String gridfilename,String format,boolean divide_over_surfacearea,float scale,float zmaxsum,float maxval) {
	float val=0;
	Grid g=getGrid(gridfilename,KDIR,0);
	g.setDataFormat(format);
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			float max=-(float)1.0e38,maxz=-(float)1.0e38;
			boolean ok=false;
			for (int k=0;k<getNz();k++) {
				val=getValues()[k][j][i];
				float z=getZ(i,j,k);
				if (z<=zmaxsum && val<=maxval && defined(getValues()[k][j][i])) {
					ok=true;
					max=Math.max(getValues()[k][j][i],max);
					maxz=z;
				}
				
			}
			if (divide_over_surfacearea) max/=(getDx()*getDy());
			max*=scale; 
			if (ok)g.values[i][j]=maxz;
		}
	}
	g.determine_low_high();
	return g;
}


/**
 * Treats this voxet's values at pillar (i,j) as depths increasing with k and binary-searches for
 * kstart with depth[kstart] ≤ z < depth[kstart+1]. For example, depths 0, 10, 20, 30, 40 and z=25
 * move kstart to 2 and return 2. Returns 0 above the top and nz-1 at or below the bottom.
 */
public int getKZvoxet(int i,int j,double ztarget) {
	int kstart =0, kmid,kend;
	
	kend=  nz-1;
	if (ztarget<values[kstart][j][i]) return 0;
	if (ztarget>=values[kend][j][i]) return kend;
	
	kmid= kstart + (kend-kstart)/2;
	while ( !(ztarget>=values[kstart][j][i]&&ztarget<values[kstart+1][j][i]) ){
		kmid= kstart + (kend-kstart)/2;
		if (ztarget<values[kmid][j][i]) kend=kmid;
		else kstart=kmid;
		
	}
	return kstart;
}
/**
 * filter is indexed [i][j][k]; every true entry sets that cell to this instance's unknown.
 */
public void setUndefined(boolean[][][] filter) {
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			for (int k=0;k<getNz();k++) {
				if (filter[i][j][k]) values[k][j][i]=getUnknown();
			}
		}
	}
}

/**
 * Returns a map from cluster key to segment id to id counts, for CLUSTERMODE other than 2;
 * otherwise it returns an empty map. With CLUSTERMODE above 0, each pillar takes the id and
 * segment of its first cell that passes filter, is defined and is active, and pillars without one
 * are cleared. Pillars are then joined into regions that do not cross faults, each labelled with
 * its most frequent id. segments is read only in this mode and must then be non-null.
 */
public  HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> clusterXY(boolean[][][] active,boolean[][][] filter,int CLUSTERMODE,boolean[][] xfaults,boolean[][] yfaults,Voxet segments) {
	HashMap<Integer,HashMap<Integer,Integer>> ids=new HashMap<Integer,HashMap<Integer,Integer>>();
	HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> ids2=new HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>>();

	if (filter==null) {
		filter=new boolean[nx][ny][nz];
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				for (int k=0;k<nz;k++) {				
					filter[i][j][k]=true;
				}
			}
		}
	}	
	if (CLUSTERMODE>0) {
		int[][] faultid=new int[nx][ny];
		int[][] segmentid=new int[nx][ny];

		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				boolean inspected=false;
				faultid[i][j]=-1;
				segmentid[i][j]=-1;
				for (int k=0;k<getNz();k++) {
					if (filter[i][j][k] && defined(values[k][j][i]) && (active==null || active[i][j][k]) && !inspected) {
						faultid[i][j]=(int)values[k][j][i];
						segmentid[i][j]=(int)segments.getValues()[k][j][i];
						inspected=true;
					}
				}
			}
		}
		boolean inspected[][]= new boolean[nx][ny];
		int icount=0;
		for (int i=0;i<nx;i++) {
			for (int j=0;j<ny;j++) {
				if (!inspected[i][j]) {
					if (faultid[i][j]<0) {
						for (int k=0;k<getNz();k++) {
							values[k][j][i]=unknown;
						}
					}
					else {
						Vector<int[]> ijcells = new Vector<int[]>();
						// The walk only needs faultid ≥ 0, so pillars with different ids join one
						// region when they touch without a fault between them.
						collectFaultidCells(faultid,i,j,ijcells,inspected,xfaults,yfaults);
						HashMap<Integer,Integer> id=new HashMap<Integer,Integer> ();
						HashMap<Integer,Integer> s_id=new HashMap<Integer,Integer> ();
						int idsegment=-1;
						for (int ic=0;ic<ijcells.size();ic++) {
							int[] ij=ijcells.get(ic);
							int ii=ij[0];int jj= ij[1];
							int idtarget=faultid[ii][jj];
							idsegment=segmentid[ii][jj];
							if (id.containsKey(idtarget)) {
								int idvalue=id.get(idtarget);
								idvalue++;
								id.put(idtarget,idvalue);
							}
							else {
								id.put(idtarget,1);
							}
							if (s_id.containsKey(idsegment)) {
								int sidvalue=s_id.get(idsegment);
								sidvalue++;
								s_id.put(idsegment,sidvalue);
							}
							else {
								s_id.put(idsegment,1);
							}
						}
						if (s_id.size()>1) {
							System.out.println("should not happen");
						}
						int idkey=-1;
						int idmaxnum=-1;
						for (HashMap.Entry<Integer,Integer> entry : id.entrySet()) {
			    			int idnum=entry.getValue();
			    			if (idnum>idmaxnum) {idmaxnum=idnum;idkey=entry.getKey();}
			    		}
						if (idkey!=-1) {
							icount++;
							// Mode 2 makes a unique key by adding the running region count to the
							// dominant id. Other modes key by the dominant id itself and also
							// record the region under its segment in ids2.
							if (CLUSTERMODE==2) 
							{
								id.remove(idkey);
								id.put(idkey+icount,idmaxnum);
								ids.put(idkey+icount,id);
								
							}
							else
							{
								if (ids.containsKey(idkey)) System.out.println(idkey+" already exists");
								
								ids.put(idkey,id);
								if (ids2.containsKey(idkey)) {
									HashMap<Integer,HashMap<Integer,Integer>> s_idkey=ids2.get(idkey);
									// idsegment holds the segment of the last cell in the region,
									// which is the one recorded.
									s_idkey.put(idsegment, id);
									ids2.put(idkey,s_idkey);
								} else {
									HashMap<Integer,HashMap<Integer,Integer>> s_idkey=new HashMap<Integer,HashMap<Integer,Integer>> ();
									s_idkey.put(idsegment, id);
									ids2.put(idkey,s_idkey);
								}
							}
							
							for (int ic=0;ic<ijcells.size();ic++) {
								int[] ij=ijcells.get(ic);
								int ii=ij[0];int jj= ij[1];
								for (int k=0;k<getNz();k++) {
									if (filter[ii][jj][k] && (active==null || active[ii][jj][k])) { 
										if (CLUSTERMODE==2) values[k][jj][ii]=idkey+icount;
										else values[k][jj][ii]=idkey;
									}
								}
							}
						 	System.out.println(" cluster + i,j "+i+","+j+" idkey "+idkey+" maxnum "+idmaxnum);
						}		
					}
					inspected[i][j]= true;
				}
			}
		}
	}
	
	//remove surrounding cells if main cell exists:
	for (HashMap.Entry<Integer,HashMap<Integer,HashMap<Integer,Integer>>> entry : ids2.entrySet()) {
		int idfaultblock=entry.getKey();
		for (HashMap.Entry<Integer,HashMap<Integer,Integer>> seg : entry.getValue().entrySet()){
		HashMap<Integer,Integer> id=seg.getValue();
		Vector<Integer> id2remove=new Vector<Integer>();
		for (HashMap.Entry<Integer,Integer> entryfb : id.entrySet()) {
			int idfault=entryfb.getKey();
			if (idfault!=idfaultblock) {
				if (ids.containsKey(idfault)) {
					id2remove.add(idfault); //true existing faultblock 
				}
				else {
					//not existing faultblock
					//either no true faultblock, or it will be deleted somewhere else
					//in the latter case, check the amount of cells if the fault before is possibly increased
					int count=id.get(idfault);
					for (HashMap<Integer,HashMap<Integer,Integer>> seg2 : ids2.values()){
						for (HashMap<Integer,Integer> source_ids : seg2.values()) {
							if (source_ids.containsKey(idfault)) {
								if (source_ids.get(idfault)>count) id2remove.add(idfault);
							}
						}
					}
				}
			}
		}
	
		for (int i=0;i<id2remove.size();i++) {
			id.remove(id2remove.get(i));
		}
		}
	}
	
	return ids2;
}
/**
 * Adds missing members to cluster maps. fb lists, for each member id, the clusters that contain
 * it; an id already listed is extended only when it is the first key iterated in a cluster's map.
 * A pillar whose top defined value is not in fb looks at its four diagonal neighbours. Each
 * neighbour key found in fb adds the pillar's id with count 1 to every cluster listing it.
 */
public void clusterXYmissing(HashMap<Integer,HashMap<Integer,Integer>> ids) {
	float[][] fbkey=new float[nx][ny];
	HashMap<Integer,Vector<Integer>> fb=new HashMap<Integer,Vector<Integer>>();
	for (HashMap.Entry<Integer,HashMap<Integer,Integer>> entry : ids.entrySet()) {
		boolean newfaultblock=true;
		int idfaultblock=entry.getKey();
		HashMap<Integer,Integer> id=entry.getValue();
		for (HashMap.Entry<Integer,Integer> entryfb : id.entrySet()) {
			int idf=entryfb.getKey();
			if (!fb.containsKey(idf)) {
				Vector<Integer> infaultblocks=new Vector<Integer>();
				infaultblocks.add(idfaultblock);
				fb.put(idf, infaultblocks);	
			} 
			else  {
				if (newfaultblock) {
					Vector<Integer> infaultblocks=fb.get(idf);
					infaultblocks.add(idfaultblock);
					fb.put(idf, infaultblocks);
				}
			}
			newfaultblock=false;
		}
	}
	for (int i=0;i<nx;i++) {
		for (int j=0;j<ny;j++) {
			fbkey[i][j]=getUnknown();
			for (int k=0;k<nz;k++) {
				if (defined(values[k][j][i])&&!defined(fbkey[i][j])) {
					fbkey[i][j]=getValues()[k][j][i];
				}
			}
		}
	}
	for (int i=0;i<nx;i++) {
		for (int j=0;j<ny;j++) {
			if (defined(fbkey[i][j])){
				int idf=(int)fbkey[i][j];
				if (!fb.containsKey(idf)) {
					int[] ir={-1,1};//this is not a faultblock, so start searching
					int[] jr={-1,1};
					for (int ii=0;ii<ir.length;ii++) {
						for (int jj=0;jj<jr.length;jj++) {
							int itarget=i+ir[ii];
							int jtarget=j+jr[jj];
							// The upper bounds stop at nx-2 and ny-2, so pillars in the last
							// column or row are never used as neighbours.
							boolean ok = (itarget>=0&&itarget<nx-1
								&& jtarget>=0&&jtarget<ny-1 );
							if (ok && defined(fbkey[itarget][jtarget])) {
								int idf2=(int)fbkey[itarget][jtarget];
								
								if (fb.containsKey(idf2)) {
									//all faultblocks that are related to this faultblock also belong this id
									Vector<Integer> infaultblocks=fb.get(idf2);
									for (int k=0;k<infaultblocks.size();k++) {
										ids.get(infaultblocks.get(k)).put(idf, 1);
									}
								}
							}
						}
					}
				}
			}
		}
	}
}

/**
 * For each pillar, finds the integer id that appears most often among cells that pass filter, are
 * defined and are active, and writes it into all cells that pass filter and are active. Ties
 * follow HashMap iteration order, and filter must not be null.
 */
public void fillDominantVertical(boolean[][][] active,boolean[][][] filter) {
	
	for (int i=0;i<getNx();i++) {
		for (int j=0;j<getNy();j++) {
			HashMap<Integer,Integer> id=new HashMap<Integer,Integer>();
			for (int k=0;k<getNz();k++) {
				if (filter[i][j][k] && defined(values[k][j][i]) && (active==null || active[i][j][k])) {
					int idtarget=(int)values[k][j][i];
					if (id.containsKey(idtarget)) {
						int idvalue=id.get(idtarget);
						idvalue++;
						id.put(idtarget,idvalue);
					}
					else {
						id.put(idtarget,1);
					}
				}
			}
			int idkey=-1;
			int idmaxnum=-1;
			for (HashMap.Entry<Integer,Integer> entry : id.entrySet()) {
    			int idnum=entry.getValue();
    			if (idnum>idmaxnum) {idmaxnum=idnum;idkey=entry.getKey();}
    		}
			                                
			if (idkey!=-1) {
				for (int k=0;k<getNz();k++) {
					if (filter[i][j][k] && (active==null || active[i][j][k])) values[k][j][i]=idkey;
				}
			 	System.out.println(" pillar + i,j "+i+","+j+" idkey "+idkey+" maxnum "+idmaxnum);
			}		
		}
	}
}

/**
 * Recursive 2D flood fill over pillars with faultid ≥ 0 that are not yet inspected, stepping only
 * across faces not blocked in xfaults or yfaults. Marking inspected before recursing stops cycles,
 * and recursion depth can reach the size of the region.
 */
private void collectFaultidCells(int[][] faultid,int i,int j,Vector<int[]> ijcells,boolean[][] inspected,boolean[][] xfaults,boolean[][] yfaults) {
	boolean ok=(i>=0&&i<nx&&j>=0&&j<ny);
	if (!ok) return;
	
	ok = faultid[i][j]>=0&&!inspected[i][j];
	
	if (ok) {
		int[] ij=new int[2];ij[0]=i;ij[1]=j;
		ijcells.add(ij);
		inspected[i][j]=true;
		if (i<nx-1) {if (filterandfault2D(i,j,IPLUS,xfaults,yfaults)) collectFaultidCells(faultid,i+1,j,ijcells,inspected,xfaults,yfaults);}
		if (i>0) {if (filterandfault2D(i,j,IMIN,xfaults,yfaults)) collectFaultidCells(faultid,i-1,j,ijcells,inspected,xfaults,yfaults);}
		if (j<ny-1) {if (filterandfault2D(i,j,JPLUS,xfaults,yfaults)) collectFaultidCells(faultid,i,j+1,ijcells,inspected,xfaults,yfaults);}
		if (j>0) {if (filterandfault2D(i,j,JMIN,xfaults,yfaults)) collectFaultidCells(faultid,i,j-1,ijcells,inspected,xfaults,yfaults);}
	}
}	
}
