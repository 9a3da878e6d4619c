/*
 * Holds a set of sampled values (realisations) for one variable and computes summary statistics
 * from them. Realisations can be set directly or appended, or generated from the attached
 * distribution in buildRealisations; with no distribution they fall back to zeros. numSamples sets
 * how many values are drawn or allocated, while the statistics loop over the array's actual length
 * through size(). Percentile methods work on an ascending copy from sort, so the stored order is
 * kept. NextValue regenerates the whole set when asked for index 0, so reading indices 0, 1, 2 and
 * so on walks one fresh draw.
 */
package tno.geoenergy.stochastic;

import java.util.Arrays;

import tno.geoenergy.util.ArrayUtil;

public class TnoStochasticVariable extends TnoStochasticObject {

	protected double[] realisations=null;
	public double[] getRealisations() {
		return realisations;
		}
	
	/**
	 * Copies exactly numSamples entries of the sorted array, so numSamples must not exceed the
	 * array length; values added by appendRealisations are beyond numSamples and are left out.
	 */
	public float[] getSortedRealisationsAsFloat() {
		double[] s=sort();
		float[] v = new float[numSamples];
		for (int i=0;i<numSamples;i++){
			v[i]=(float)s[i];
			}
		return v;
		}
	
	/**
	 * Keeps the passed array itself as the realisations and sets numSamples to its length; a null
	 * argument throws NullPointerException.
	 */
	public void setRealisations(double[] realizations) {
		this.realisations = realizations;
		numSamples=realizations.length;
		}
	
	/**
	 * numSamples is not updated here, so size() grows while methods based on numSamples still use
	 * the old count.
	 */
	public void appendRealisations(double[] realisationnew) {
		this.realisations = ArrayUtil.concatDoubles(this.realisations,realisationnew);
		}

	/**
	 * Concatenates the arrays in argument order: it first sums their lengths to size the result,
	 * then copies each one at a running offset; for example {1,2} and {3} give {1,2,3}.
	 */
	static int[] joinArray(int[]...arrays)
	{
	   int length=0;

	   for(int[] array : arrays)
	      length += array.length;

	   final int[] result = new int[length];

	   int offset = 0;
	   for(int[] array : arrays){
	      System.arraycopy(array, 0, result, offset, array.length);
	    offset += array.length;
	   }
	   return result;
	}
	
   /**
    * Count used when generating or allocating realisations; it can differ from size() once values
    * are appended.
    */
   protected int numSamples = 0;
   
   public TnoDistributionVariable distribution = null;
   
   public TnoDistributionVariable getDistribution() {
		return distribution;
	}
	public void setDistribution(TnoDistributionVariable distribution) {
		this.distribution = distribution;
	}
	public TnoStochasticVariable(double[] samples){
		realisations=samples;
		numSamples=samples.length;
		}
	/**
	 * Index 0 replaces the whole array through buildRealisations, so later indices read the same
	 * fresh draw; an index past the array throws.
	 */
	public double NextValue(int i){
		if (i==0) buildRealisations();
		return realisations[i];
		}
	
   public TnoStochasticVariable(int nSamples) {
      numSamples = nSamples;
      createEmptyRealisations();
   }
   
   public TnoStochasticVariable() {
	}
   
   public TnoStochasticVariable(int nSamples, TnoDistributionVariable dist){
	   this.numSamples=nSamples;
	   this.distribution=dist;
   }
   public TnoStochasticVariable(int nSamples, TnoDistributionVarTriangular dist){
	   this.numSamples=nSamples;
	   this.distribution=dist;
   }
   public void setSamplesAndDist(int nsamples,TnoDistributionVarTriangular dist){
	   this.numSamples=nsamples;
	   this.distribution=dist;
	   }
   /**
    * The sample count comes from the global TnoRunControl.numSamples at construction; realisations
    * stay null until buildRealisations or a setter runs.
    */
   public TnoStochasticVariable(String name, String units, int idType) {
      super(name, units, idType);
      // store the number of samples
      this.numSamples = TnoRunControl.numSamples;
      this.distribution = null;
   }
   
   public TnoStochasticVariable(String name, String units, int idType,
		   double unitFactor, int round) {
		super(name, units, idType);
		this.numSamples = TnoRunControl.numSamples;
		this.distribution = null;
		this.unitFactor = unitFactor;
		this.round = round;
	}

   /**
    * A distribution draws numSamples new values, replacing the array; without one, the array is
    * allocated or cleared to zeros.
    */
   public void buildRealisations() {
	   if (distribution != null)
		   realisations = distribution.generateSamples(numSamples);
	   else {
		   createEmptyRealisations();
	   }
   }
   

   /**
    * A null array counts as zero samples, so the loops in the statistics below simply do not run.
    */
   public double size(){
      if ( realisations!=null ){
         return realisations.length;
      }else{
         return 0.0;
      }
   };

   public void setSample(int i, double v) {
      realisations[i] = v;
   }

   // statmode: 0 mean, 1 standard deviation, 2..6 P10/P30/P50/P70/P90; -1234 for any other mode
   public final double calcStandardStatistic(int statmode) {
      if (statmode == 0) {
         return calcMean();
      } else if (statmode == 1) {
         return calcStandardDeviation();
      } else if (statmode == 2) {
         return calcPValue(10);
      } else if (statmode == 3) {
         return calcPValue(30);
      } else if (statmode == 4) {
         return calcPValue(50);
      } else if (statmode == 5) {
         return calcPValue(70);
      } else if (statmode == 6) {
         return calcPValue(90);
      } else {
         return -1234;
      }
   }
   /**
    * P-values index into the caller's pre-sorted array, so repeated calls avoid sorting again; the
    * mean and standard deviation still read the stored realisations.
    */
   public final double calcStandardStatistic(int statmode,double[] sortedrealisations) {
      if (statmode == 0) {
         return calcMean();
      } else if (statmode == 1) {
         return calcStandardDeviation();
      } else if (statmode == 2) {
         return calcPValue(10,sortedrealisations);
      } else if (statmode == 3) {
         return calcPValue(30,sortedrealisations);
      } else if (statmode == 4) {
         return calcPValue(50,sortedrealisations);
      } else if (statmode == 5) {
         return calcPValue(70,sortedrealisations);
      } else if (statmode == 6) {
         return calcPValue(90,sortedrealisations);
      } else {
         return -1234;
      }
   }

   /**
    * Seeds the result from the first element, so all-negative samples still give the true maximum;
    * with no samples it returns 0.
    */
   public final double calcMax() {
      double result = 0;
      double value;
      for (int i = 0; i < size(); i++) {
         value = realisations[i];
         if (i == 0) {
            result = value;
         }else if (result < value) {
            result = value;
         }
      }
      return result;
   }

   /**
    * With no samples this is 0 divided by 0, which gives NaN.
    */
   public final double calcMean() {
      double total = 0;
      for (int i = 0; i < size(); i++) {
         total += realisations[i];
      }
      return total / size();
   }

   public final double calcMin() {
      double result = 0;
      double value;
      for (int i = 0; i < size(); i++) {
         value = realisations[i];
         if (i == 0) {
            result = value;
         }else if (result > value) {
            result = value;
         }
      }
      return result;
   }

   /**
    * The negative values are summed and divided by the total count, not by the number of
    * negatives; for example {-2, 4} gives -1.
    */
   public final double calcDownside() {
      double result = 0;
      double value;
      for (int i = 0; i < size(); i++) {
         value = realisations[i];
         if (value < 0) {
            result += value;
         }
      }
      return result / size();
   }

   /**
    * The mirror of calcDownside: positives summed over all samples, so {-2, 4} gives 2.
    */
   public final double calcUpside() {
      double result = 0;
      double value;
      for (int i = 0; i < size(); i++) {
         value = realisations[i];
         if (value > 0) {
            result += value;
         }
      }
      return result / size();
   }

   public final double calcPValue(double chance) {
	      double[] o = sort();
	      return calcPValue(chance,o);
   }  
   // o holds the realisations sorted ascending; Px is the value exceeded by x percent of them
   public final double calcPValue(double chance,double[] o) {
	      if (chance > 100 || chance < 0) {
	          throw new RuntimeException("Invalid chance given : P" + chance);
	       }
	    
	      // Flips to the lower-tail fraction before indexing: with 20 samples, P90 gives
	      // (int)(20*10/100) = 2 and returns o[2], and P10 gives index 18.
	      chance = 100 - chance;
	      int sampleCount = realisations.length;
	      // The count comes from realisations, not from o, so o must have the same length.
	      if (sampleCount == 1) {
	          return realisations[0];
	       }
	      int chosenRealisation = (int)( sampleCount * chance / 100.0 );
	      // Only chance 0 (P0 flipped to 100) reaches the full count; it is clamped to the largest
	      // value.
	      if (chosenRealisation >= sampleCount) {
	          return o[sampleCount - 1];
	       }
	      return o[chosenRealisation];
	   }

   public final double calcPValueForm(double chance) {
      double pvalue = calcPValue(chance);
      return format(pvalue);
   }
   /**
    * Returns the fraction of samples at or above x: p starts at the count and drops by one for
    * each sorted value below x, stopping at the first value ≥ x. For example {1,2,3,4} with x =
    * 2.5 gives 2/4 = 0.5, and an x above the maximum gives 0.
    */
   public double calcPvalueX(double x){
	   double p=size();
	   double[] o = this.sort();
       for (int i = 0; i < size(); i++) {
           if (o[i] >= x) {
               return p * 1.0 / size();
           }
           p--;
       }
       return p * 1.0/size();	   
   }
 
   public final double calcStandardDeviation() {
      return Math.sqrt(calcVariance());
   }

   /**
    * Population variance as the mean of squares minus the squared mean; a sum of squares of 0
    * means every value is 0, so it returns 0 directly. Math.abs keeps the result non-negative when
    * rounding pushes the difference slightly below zero.
    */
   public final double calcVariance() {
      double total = 0;
      for (int i = 0; i < size(); i++) {
         total = total + realisations[i] * realisations[i];
      }
      if (total == 0){
         return 0.0;
      }
      double mean = calcMean();
      return Math.abs(total / size() - mean * mean);
   }

   public final double calcRangeWidth() {
      return calcMax() - calcMin();
   }

   public final double calcMedian() {
      return calcPValue(50);
   }

   public final double calcMeanStandardError() {
      return calcStandardDeviation() / Math.sqrt(size());
   }

   public final double calcCoeffientOfVariability() {
      return calcStandardDeviation() / calcMean();
   }

   /**
    * The central moment is divided by the sample count, so m = 2 equals the population variance.
    */
   public final double calcMoment(int m) {
      double mean = calcMean();
      double total=0.0;
      for (int i = 0; i < size(); i++) {
         total +=  Math.pow(realisations[i]-mean,m);
      }
      if (total==0){
         return 0.0;
      }else{
         return total /size();
      }
   }

   /**
    * When every value equals the mean, this is 0 divided by 0 and gives NaN.
    */
   public final double calcSkewness() {
      double sd = calcStandardDeviation();
      double m3 = calcMoment(3);
      return m3 / Math.pow(sd, 3);
   }

   /**
    * Plain (non-excess) kurtosis m4/m2², so a normal sample gives about 3.
    */
   public final double calcKurtosis() {
      double m2 = calcMoment(2);
      double m4 = calcMoment(4);
      return m4 / (m2 * m2);
   }

  // resets all realisation values to zero
   public void createEmptyRealisations() {
	      // Reallocates only when the array is missing or its length differs from numSamples;
	      // otherwise it zeroes in place, so other holders of that array see the zeros.
	      if (realisations == null || numSamples != realisations.length){
	           realisations = new double[numSamples]; 
	           }
	      for (int i = 0; i < realisations.length; i++) { 
	           realisations[i]= 0.0;
	           }
	   }

   protected double[] sort() {
      return sort(realisations);
   }

   // s is the array of vals to sort
   protected double[] sort(double s[]) {
      // Arrays of two or more are copied before sorting so the realisations keep their order;
      // shorter arrays are returned as is, so callers must not modify the result.
      if (s.length > 1) {
         double[] out = new double[s.length];
         System.arraycopy(s, 0, out, 0, s.length);
         Arrays.sort(out);
         return out;
      }
      return s;
   }

}
