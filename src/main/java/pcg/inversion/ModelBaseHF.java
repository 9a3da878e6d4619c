/*
 * Treats the base heat flow as a set of Kalman model parameters. The bottom layer of the PCG3DBand
 * grid is covered by square BCStamp blocks with one parameter per block, and a prior heat flow for
 * every column is kept in priorHF. initBC marks each stamp's bottom cell with code 2 and a value
 * equal to heat flow times dx*dy, taken from the prior or from m0, and then calls extendBC.
 * perturbBC does the same for a single parameter. constructM builds a covariance that decays
 * exponentially with the distance between stamps, and outputGrid paints each stamp's value over
 * its cells.
 */
package pcg.inversion;

import pcg.PCG3DBand;

import tno.geoenergy.data.Grid;

public class ModelBaseHF extends ModelParameter {

	double[][] priorHF = null;

	BCStamp[] bcStamp = null;

	double uncertainty = 0;
	double distanceCoVar = 1000;
	int LOD = 1;

	private int getI(int n) {
		return bcStamp[n].getIstamp();
	}

	private int getJ(int n) {
		return bcStamp[n].getJstamp();
	}

	@Override
	public void initBC(double[] m0, boolean fillm0) {
		int nm = 0;
		int j = 0;
		int i = 0;
		if (fillm0) {
			for (int n = 0; n < size; n++) {
				nm = nmOffset + n;
				i = getI(n);
				j = getJ(n);
				pcg.bccodes[i][j][pcg.NZ-1] = 2;
				// The boundary value is heat flow times the cell's plan area. For example, 0.05
				// with dx and dy of 1000 gives 50000.
				pcg.bcval[i][j][pcg.NZ-1] = priorHF[i][j] * pcg.dx[i] * pcg.dy[j];
				bcStamp[n].extendBC(pcg);
				// The prior at the stamp cell becomes the parameter's starting value.
				m0[nm] = priorHF[i][j];
			}
		} else {
			for (int n = 0; n < size; n++) {
				nm = nmOffset + n;
				i = getI(n);
				j = getJ(n);
				pcg.bccodes[i][j][pcg.NZ - 1] = 2;
				pcg.bcval[i][j][pcg.NZ - 1] = m0[nm] * pcg.dx[i] * pcg.dy[j];
				bcStamp[n].extendBC(pcg);
			}
		}
	}

	public ModelBaseHF(PCG3DBand pcg1, double valueHF, Grid gridHF, double uncertainty, double distanceCoVar, int LOD){

          pcg = pcg1;
          int n = 0;
          size = 0;
          this.LOD = LOD;
          BCStamp bc = null;
          int iref = 0;
          int jref = 0;
          bcStamp = new BCStamp[(pcg1.NX + 1) * (pcg1.NY + 1)];

          // Stamps are spaced 2*LOD-1 cells apart and reach LOD-1 cells to each side, so they tile
          // the layer without overlap. For example, LOD 2 gives centres 0, 3, 6 and so on, each
          // covering 3 cells. The +2 adds stamps past the last cell, and any stamp whose getIJK
          // returns null is not kept.
          for (int i = 0; i < pcg1.NX/(LOD * 2 - 1)+2; i++) {

             for (int j = 0; j < pcg1.NY/(LOD * 2 - 1)+2; j++) {
                    iref = i*(LOD * 2 - 1);
                    jref = j*(LOD * 2 - 1);
                    bc = new BCStamp(iref-(LOD - 1),iref+(LOD - 1) , jref-(LOD - 1),jref+(LOD - 1) , pcg1.NZ - 1, pcg1.NZ - 1, pcg1);
                    int [] ind = bc.getIJK(pcg1);

                    if(ind != null){
                        bcStamp[size] = bc;
                        size++;
                    }
             }
          }

          // Every entry with i<NX and j<NY of this result is overwritten by the loop below.
          priorHF = pcg1.getValues(0, true);

          this.uncertainty = uncertainty;
          this.distanceCoVar = distanceCoVar;

          for (int i = 0; i < pcg1.NX; i++) {
                for (int j = 0; j < pcg1.NY; j++) {
                    // Without a grid every column gets valueHF. With a grid, gridHF.values is read
                    // cell by cell, so it must be at least NX by NY.
                    if(gridHF == null){
                        priorHF[i][j] = valueHF;
                    }else{
                        priorHF[i][j] = gridHF.values[i][j];
                    }
                }
         }
	}

    public ModelBaseHF(PCG3DBand pcg1, Grid ginput,  double uncertainty, double distanceCoVar, int LOD){

          pcg = pcg1;
          int n = 0;
          size = 0;
          this.LOD = LOD;
          BCStamp bc = null;
          int iref = 0;
          int jref = 0;
          bcStamp = new BCStamp[(pcg1.NX+2) * (pcg1.NY+2)];
          for (int i = 0; i < pcg1.NX/(LOD * 2 - 1)+2; i++) {

             for (int j = 0; j < pcg1.NY/(LOD * 2 - 1)+2; j++) {
                    iref = i*(LOD * 2 - 1);
                    jref = j*(LOD * 2 - 1);
                    bc = new BCStamp(iref-(LOD - 1),iref+(LOD - 1) , jref-(LOD - 1),jref+(LOD - 1) , pcg1.NZ - 1, pcg1.NZ - 1, pcg1);
                    int [] ind = bc.getIJK(pcg1);

                    if(ind != null){
                        bcStamp[size] = bc;
                        size++;
                    }
             }
          }

          priorHF = pcg1.getValues(0, true);

          this.uncertainty = uncertainty;
          this.distanceCoVar = distanceCoVar;

          for (int i = 0; i < pcg1.NX; i++) {
                for (int j = 0; j < pcg1.NY; j++) {
                    // The input grid is sampled at each column's x,y position; an undefined sample
                    // gives a prior heat flow of zero.
                    float x = (float)pcg1.getX(i, j);
                    float y = (float)pcg1.getY(i, j);
                    float v = ginput.getValueAtxy(x, y);
                    if(ginput.defined(v)){
                        priorHF[i][j] = v*0.001; // mW/m2 -> W/m2
                    }else{
                       priorHF[i][j] =0;
                    }
                }
         }


	}

	@Override
	protected boolean perturbBC(int ibc, double val) {

		// ibc is a global parameter index, so nmOffset is subtracted to find the stamp. The method
		// always returns false.
		int i = getI(ibc - nmOffset);
		int j = getJ(ibc - nmOffset);

		pcg.bcval[i][j][pcg.NZ-1] = val * pcg.dx[i] * pcg.dy[j];
		bcStamp[ibc - nmOffset].extendBC(pcg);

		return false;

	}

    /**
     * constructs M= COVAR (mper = perturbation of model parameter: mreal * (1+mper)=pertmodel)
     */
	@Override
	public void constructM(double[] m0, double[][] cm, double[] mper) {

		int nm = 0;
		int j2 = 0;

		double variance = 0;
		double dist = 0;


		for (int n = 0; n < size; n++) {

			nm = nmOffset + n;

			// The perturbation is minus one tenth of the uncertainty; an uncertainty of 0.02 gives
			// an mper of -0.002.
			mper[nm] = -uncertainty * 0.1;

			variance = Math.pow(uncertainty, 2);

			cm[nm][nm] = variance;

			int i1 = getI(n);
			int j1 = getJ(n);

			// Only pairs with in > nm are computed and then mirrored, so cm stays symmetric. The
			// covariance is variance*exp(-dist/distanceCoVar). For example, a variance of 0.0004
			// with a dist of 5000 and a distanceCoVar of 5000 gives about 0.000147.
			for (int in = nm + 1; in < nmOffset + size; in++) {

				int i2 = getI(in - nmOffset);

				j2 = getJ(in - nmOffset);

				// Distance is the index difference times the cell size at the first stamp. For
				// example, 3 cells in i and 4 in j, both at a size of 1000, give 5000.
				dist = Math.pow(Math.pow((i2 - i1) * pcg.dx[i1], 2) + Math.pow((j2 - j1) * pcg.dy[j1], 2), 0.5);

                cm[in][nm] = variance * Math.exp(- dist / distanceCoVar);
				cm[nm][in] = cm[in][nm];

			}

		}

	}



    public void outputGrid(String dir, String fname, Grid template, double [] m0) {
            // Each stamp paints every cell from imin to imax and from jmin to jmax inclusive. It
            // uses its value, or its parameter index when m0 is null, so the template must cover
            // those indices.
            for (int n = 0; n < size; n++) {
                int nm = nmOffset + n;
                BCStamp bcStamp = this.bcStamp[n];
                int i1 = bcStamp.imin;
                int j1 = bcStamp.jmin;

                int i2 = bcStamp.imax+1;
                int j2 = bcStamp.jmax+1;

                for(int i = i1; i < i2; i++){
                    for(int j = j1; j < j2; j++){
                        if(m0!=null){
                            template.values[i][j]=(float)m0[nm];
                        }else{
                            template.values[i][j]= nm;
                        }
                    }
                }
            }
            // The grid is written in ARC format to dir/fname; any write error is printed, not
            // thrown.
            template.setFileName(dir+"/"+fname);
            template.setDataFormat("ARC");
            try {
                System.out.println( "writing model parameter file to : "+template.getFileName());
            template.write();

            } catch (Exception ex) {
            ex.printStackTrace();
            }

    }



	public static void main(String[] args) {
	}
}
