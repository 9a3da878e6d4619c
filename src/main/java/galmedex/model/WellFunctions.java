package galmedex.model;

/**
 * class for some water flooding routines. 
 *
 */


public class WellFunctions {
	/**
	 * Returned when the index cannot be computed or comes out negative.
	 */
	private static final double LARGECWC=1.0;
	/**
	 * Calculates Connectivity Well Index (CWC) based on Axi-symmetric well model write up
	 * @param dx x-cell dimension
	 * @param dy y-cell dimension
	 * @param rw well radius
	 * @param Tx x-transmissibility of well block
	 * @param Ty y-transmissibility of well block
	 * @param skin skin factor
	 * @param g ModelGrid
	 * @param k Vertical grid index
	 * @return Connectivity Well Index (CWC)
	 */
	public static double calcCWCAxi(double dx,double dy,double rw, double Tx,double Ty,double skin,ModelGrid g,int k){
		double cwc=LARGECWC;
		double dx2=Math.pow(dx, 2);
		double dy2=Math.pow(dy, 2);
		
		// Tx and Ty count as equal when their ratio is within 0.1%. The radius then comes from the
		// grid's axisymmetric cell midpoint at index 1.
		if(Math.abs(1.0-(Tx/Ty))<0.001){  
			double r0=g.getAxicellmid(1);                   // Calculate r.
			cwc=1/((Math.log(r0/(rw))/(2*Math.PI*(Tx)))+
					     (skin/(2*Math.PI*(Tx))));}       // Calculate CI.
		else{
			double TxTy=Tx/Ty;
			double TyTx=Ty/Tx;
			double sqrtTxTy=Math.pow(TxTy,0.5);
			double sqrtTyTx=Math.pow(TyTx,0.5);
			// With dx=dy and Tx=Ty this reduces to 0.28*sqrt(dx²+dy²)/2. For dx=dy=100 that
			// gives r0 of about 19.8.
			double r0=0.28*Math.pow(dx2*sqrtTyTx+dy2*sqrtTxTy,0.5)/(Math.pow(TyTx,0.25)+Math.pow(TxTy,0.25)); // Calculate r0.
			cwc=1/((Math.log(r0/(rw))/(2*Math.PI*(Math.pow(Tx*Ty,0.5))))+
	             (skin/(2*Math.PI*(Math.pow(Tx*Ty,0.5)))));
		}   // Calculate CI.
		// Happens when log(r0/rw) plus skin is negative, for example r0 below rw with little skin.
		if(cwc<0){
			cwc=LARGECWC;             // Negative index falls back to LARGECWC.
        }
 
		return cwc;
    }
	
	/**
	 * Calculates Connectivity Well Index (CWC) based on Axi-symmetric well model write up
	 */
	public static double calcCWCAxi(){
		double cwc=LARGECWC;
 
		return cwc;
	}
	
	
	/**
	 * Calculate the actual rates and well rhead pressures from the well-block pressures that are calculated.
	 */
	public static void getCalculatedWellData(
						ModelBCContainer bcContainer, 
						WellPerforationContainer wpc, 
						double dx,
						double dy,
						double[][] h,
						double[][] pres,
						boolean consistentpressure){
		// set the calculated parameters to zero for all wells
		for(int i=0; i<wpc.size(); i++){
			// The reset is needed because type-8 conditions add into Q_calculated. Without it,
			// rates from earlier calls would accumulate.
			WellPerforation wp=wpc.getWellPerforation(i);
			wp.setPwell_calculated(0.0);
			wp.setQ_calculated(0.0);
		}
		// loop over all the boundary conditions
		for(int i=0; i<bcContainer.size(); i++){
			ModelBC bc=bcContainer.getModelBoundaryCondition(i);
			int ii=bc.getIlow();
			int jj=bc.getJlow();
			bc.getKlow();
			WellPerforation wp=wpc.getWellPerforation(bc.getWellid());
			if(bc.getType()==7){
				// Type 7 carries a flux per unit area, so the rate scales with h and cell area.
				// Well pressure is then pcell + q/cwc.
				double qcell=bc.getValue()*h[ii][jj]*dx*dy;
				bc.getCwc();
				double pp=pres[ii][jj];
				double p=(qcell+bc.getCwc()*pp)/bc.getCwc();
				bc.setQ_calculated(qcell);
				wp.setPwell_calculated(p);
				wp.setQ_calculated(qcell);
				wp.setNewPcell(pres[ii][jj]);
			} else if(bc.getType()==8){
				// Type 8 carries a well pressure, so the rate is (pwell - pcell)*cwc. Without
				// consistentpressure the rate is replaced by target Q times scale, and the
				// pressure is rebuilt from it.
				double qcell=(bc.getValue()-pres[ii][jj])*bc.getCwc();
				if(!consistentpressure){
					qcell=wp.getQ()*wp.getScale();
				}
				double p=(qcell+bc.getCwc()*pres[ii][jj])/bc.getCwc(); // when qcell is given in pseudoBC
				wp.setPwell_calculated(p);
				bc.setQ_calculated(qcell);
				// Several conditions can share one well id. Rates add up, but pressure and cell
				// pressure keep the last one.
				wp.setQ_calculated(wp.getQ_calculated()+qcell);
				wp.setNewPcell(pres[ii][jj]);
			} 
		}
	}
	
	public static double getUpdatedWellPressureFromQTarget(
			WellPerforation wp,
			double[][] pres
			) {
		double qmodel = wp.getQ_calculated();
		double qtarget = wp.getQ()*wp.scale;
		
		double pcell = qtarget/qmodel*pres[wp.icell][wp.jcell];
		System.out.println(" input qmodel "+qmodel+" qtarget "+qtarget+" pres " +
				" cell " +pres[wp.icell][wp.jcell]+
				" pcell " +pcell);
		return wp.pwell/2.0;
	}
}
