/*
 * Fault list whose add(f) sets each fault's faultid to its list index at insertion.
 */
package tno.geoenergy.data.eclipsegrid;

import java.util.ArrayList;

import tno.geoenergy.data.FaultGeometry;

public class EclipseFaults extends ArrayList<FaultGeometry> {
    public FaultGeometry  getEclipseFault(int i){
        return super.get(i);
    }

    @Override
    public boolean add(FaultGeometry f){
        f.faultid=size();
        return super.add(f);
    }
}
