package welbeto;

import java.util.ArrayList;

/**  
* A layer may contain different lithologies, e.g. a Tertiary layer with some sand, some shale, and some silt, all
* represented by a LithologyLayer object.
*/
public class Layer {

	  /**
	   * The list is public and mutable. Every calculate method weights the entries by their
	   * fraction, so an entry added here takes part in all of them.
	   */
	  public ArrayList<LithologyLayer> lithLayer=new ArrayList<LithologyLayer>();
	   
	  /**  name of the layer */
	  protected String name;
	  /**  top depth of layer */
	  protected double top;
	  /**  bottom depth of layer    */
	  protected double bottom;
	  /**  top temperature     */
	  double temperatureTop=0;
	  /**  base temperature    */
	  double temperatureBase=0;
	  /**  horizontal conductivity */
	  protected double kx   =2;
	  /**  vertical conductivity */
	  protected double kz   =2; 	  
	  /** mixed vertical conductivity */
	  protected double kzmix   =2;  
	  /**  vertical rock matrix  Conductivity */
	  protected double KzRM	=2;
	  /**  horizontal rock matrix Conductivity */
	  protected double KxRM	=2;
	  /**  water Conductivity */
	  protected double KW	=0.65;
	  /**  porosity */
	  protected double PHI 	  =0.5;
	  /**  heat production  */
	  protected double A =0.000001;
	  /**  total Pressure at base layer    */
	  protected double Ptot 	  =10;
		
		/** Layer:
		 * constructor creates a layer based on specs and updates all layer lithologies
		 * @param name name of layer
		 * @param top layer top in meters
		 * @param bottom layer bottom in meters
		 * @param layerNum number of layer in sequence
		 * @param shale % shale in layer
		 * @param sst % sand in layer
		 * @param coal % coal in layer
		 * @param silt % silt in layer
		 * @param chalk % chalk in layer
		 * @param marl % marl in layer
		 * @param LST % limestone in layer
		 * @param salt % salt in layer
		 */
		public Layer(String name, double top, double bottom, int layerNum, 
				        double shale, double sst, double coal, double silt, double chalk, double marl, double LST, double salt) {
			this.name =name;
			this.top=top;
			this.bottom = bottom;
			// The array length follows the catalogue size, so the catalogue must hold at least 8
			// entries before any Layer is built, or the writes below throw. With the 9 defaults,
			// slot 8 stays 0 and so is never added.
			double[]fractions = new double[ LC.size() ];
			// Percent becomes a fraction, so 40 becomes 0.4. The fractions are not checked to sum
			// to 1.
			fractions[0]=shale/100;
			fractions[1]=sst/100;
			fractions[2]=coal/100;
			fractions[3]=silt/100;			
			fractions[4]=chalk/100;			
			fractions[5]=marl/100;			
			fractions[6]=LST/100;			
			fractions[7]=salt/100;			
			initNonZeroLayers(fractions);
		}		
	  
	  
	   private void initNonZeroLayers(double[] fractions) {
		for (int i=0;i<fractions.length;i++) {
			// The array index i becomes the catalogue index of the LithologyLayer. If every
			// fraction is 0, the list stays empty.
			if (fractions[i] > 0  ) { // only add lithologies with fraction > 0
				LithologyLayer l = new LithologyLayer( fractions[i] , i);
				lithLayer.add(l);
			}
		}
	}


	/**
	 * calculate PHI in the layer, using corresponding PHI0 of all lithologies.
	 * The result is saved to PHI
	 */
	public  void calculatePhi() {
		 double phi[] =  new double[lithLayer.size()];		
		 PHI=0;
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 phi[i]=ll.calculatePHI(top,bottom);
			 // This is a fraction-weighted arithmetic mean. An empty layer gives 0.
			 PHI += ll.fraction * phi[i] ;
			 	  }
	}

	/**
	 * calculate temperature-depended conductivity for each of the lithologies, and
	 * updates kz, and kx. Kz is the effective conductivity in the direction perpendicular to the
	 * layer. kzmix is the bed mixing conductivity. Kx is the effective conductivity in 
	 * the direction parallel to the layer.
	 */
	public  void calculateConductivities() {
		 double kzsub[] =  new double[lithLayer.size()];		
		 double kxsub[] =  new double[lithLayer.size()];		
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 // This uses temperatureTop and temperatureBase as last set by calculateTemperature,
			 // or 0 before that call.
			 kxsub[i] = ll.calculateKx(top,bottom,temperatureTop,temperatureBase) ;
			 kzsub[i]= ll.calculateKz(top,bottom,temperatureTop,temperatureBase);
			 	  }
		// kz is a harmonic mean, kx an arithmetic mean and kzmix a geometric mean. For halves of
		// k=2 and k=4: kz=1/(0.25+0.125)=2.667, kx=3, kzmix=sqrt(2*4)=2.828.
		kz = 0;
		kx = 0;
		kzmix =1;
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 kz += ll.fraction / (kzsub[i]);
			 kx += ll.fraction * kxsub[i];
			 kzmix *= Math.pow(kzsub[i],ll.fraction);
		 }
		 // With no lithologies the sum is 0, so kz becomes Infinity.
		 kz = 1.00/kz;
	}
	
	
	/**
	 * getKzmix  Gets the kzmix attribute of the Layer object
	 * 
	 * @return    The kzmix value
	 */
	public double getKzmix() {
		return kzmix;
	}
	
	
	
	/**
	 * calculate KzRM based on temperature interpolation and
	 * harmonic average of each KzRM of all lithologies in the layer
	 * Supplies value to KzRM of the layer
	 */
	public  void calculateKzRM() {
		 double KzRMsub[] =  new double[lithLayer.size()];		
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 KzRMsub[i] = ll.calculateKzRM(top,bottom,temperatureTop,temperatureBase ) ;
		 }
		KzRM = 0;
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 KzRM += ll.fraction / (KzRMsub[i]);
			 	  }
		 // This is a harmonic mean, the same as for kz.
		 KzRM = 1.00/KzRM;
	}

	/**
	 * calculate KxRM based on temperature interpolation and
	 * average of each KxRM of all lithologies in the layer
	 * Supplies value to KxRM of the layer
	 */
	public  void calculateKxRM() {
		 double KxRMsub[] =  new double[lithLayer.size()];		
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 KxRMsub[i] = ll.calculateKxRM(top,bottom,temperatureTop,temperatureBase ) ;
				 	  }
		 KxRM = 0;
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 KxRM += ll.fraction * (KxRMsub[i]);
		 }
		 
	}

	
	/**
	 * calculate KW based on temperature interpolation and
	 * average of each KW of all lithologies in the layer
	 * supplies value to the KW of the layer
	 */
	public  void calculateKW() {
		 double KWsub[] =  new double[lithLayer.size()];		
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 // Arguments go in base, top order here.
			 KWsub[i] = ll.calculateKW( temperatureBase, temperatureTop) ;
				 	  }
		 KW = 0;
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 KW += ll.fraction * (KWsub[i]);
		 }
	}
	
	/**
	 * provide pressure of layer from its top and base
	 * updates Ptot of the layer
	 */
	public  void calculateP( ) {
		 double Psub[] =  new double[lithLayer.size()];		
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 Psub[i] = ll.calculateP( top,bottom) ;
				 	  }
		 Ptot = 0;
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 Ptot += ll.fraction * (Psub[i]);
		 }
		 
	}


	/**
	 * provide heat production in layer
	 * updates heat production in layer
	 */
	public  void calculateRHP( ) {
		 double Qsub[] =  new double[lithLayer.size()];		
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 Qsub[i] = ll.calculateRHP( top,bottom) ;
				 	  }
		 A = 0;
		 for  (int i=0;i< lithLayer.size();i++) {
			 LithologyLayer ll = lithLayer.get(i);
			 A += ll.fraction * (Qsub[i]);
		 }
	}
	
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getTop() {
		return top;
	}
	public void setTop(double top) {
		this.top = top;
	}
	public double getBottom() {
		return bottom;
	}
	public void setBottom(double bottom) {
		this.bottom = bottom;
	}
	
	public void printCharacteristics() {
		 System.out.println(name+"\t"+ temperatureTop+"\t"+temperatureBase+"\t"+0.5*(temperatureBase+temperatureTop)+"\t"+kz+"\t"+kx+"\t"+PHI+"\t"+top+"\t"+bottom + "\t" + KzRM + "\t" + KxRM + "\t" + A );
	}

	public void printCharacteristics2() {
		 System.out.println(name+"\t"+ temperatureTop+"\t"+temperatureBase+"\t"+kz+"\t"+kx+"\t"+PHI+"\t"+bottom + "\t" + KzRM + "\t" + KxRM + "\t" + A );
	}
	/**
	 * calculates the temperature at top and bottom of layer
	 * @param qtop Heat flow at top of layer
	 * @param ttop Temperature at top of layer
	 * @return Heat flow at base of layer
	 */
	public double calculateTemperature(double qtop, double ttop) {
		this.temperatureTop= ttop;
		double thick = bottom-top;
		// This is steady conduction with uniform heat production A, using the current kz and A.
		// For ttop=10, qtop=0.06, thickness 1000, kz=2 and A=1e-6: 10+30-0.25=39.75.
		temperatureBase = ttop+qtop*thick/kz-0.5*A*(thick*thick)/kz;
	    // For the numbers above, this returns 0.06-1e-6*1000=0.059.
	    return qtop-A*thick;
	}
	
	public void printLayerSpecs() {
		System.out.println("Layer "+name);
		System.out.println("top    "+top);  
		System.out.println("bottom "+bottom);
		System.out.println("temperatureTop    "+temperatureTop);
		System.out.println("temperatureBase "+temperatureBase);
	    System.out.println("horizontal conductivity KX    "+kx);
		System.out.println("vertical   conductivity KZ    "+kz);
		System.out.println("heat production    "+A);
	}

	
}
