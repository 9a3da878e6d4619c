package wrapper;

import javax.vecmath.Vector3d;

/**
 * Class protects information on individual seismic events, such as location, size/moment, date
 */
public class SeismicEvent {

    //moment is  mu * d * area ; mu is modulus of rigidity,
    //taken stiff modulus =e10
    // area crack  (us unit square meter (segment length *height fracture)
    // d is displacement over fracture area


    public static double  G =1.0e10;  // modulus of rigidity


    double area = 0.0;
    double d = 0.0;
    double x = 0.0; // location for initiation event.
    double y = 0.0;
    double z = 0.0;

    double time = 0.0;
    double cummoment = 0.0;

    public double getCummoment() {
        return cummoment;
    }

    public void setCummoment(double cummoment) {
        this.cummoment = cummoment;
    }

    public void setMoment(double moment) {
        this.moment = moment;
    }

    double moment = 0.0;
    double ML = 0.0;
    double MW = 0.0;
    double stressdrop = 0.0;

    Vector3d ruptureCentroid = new Vector3d();

    public void setRuptureCentroid(Vector3d ruptureCentroid) {
        this.ruptureCentroid = ruptureCentroid;
    }

    public Vector3d getRuptureCentroid() {
        return ruptureCentroid;
    }

    public SeismicEvent(double x, double y, double z, double time, double area, double d) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.area = area;
        this.time = time;
        this.d = d;
        // Example: area 1e4 m², d 0.01 m and G 1e10 give 1e12 N m.
        moment  = area * d * G;  // unit: N m = Pa * m^2 * m;
        ML = 0.0;
        MW = 0.0;

    }

    /**
     * This overwrites d and moment from area and stressdrop, taking a circular rupture of radius
     * sqrt(area/π). Afterwards moment holds log10 of the moment in N m, not the moment itself.
     */
    public void calculateMoment(){
        // average slip from stress drop and circular rupture radius; 0.7275654541343787 = 16 / (7 * pi)
        d = 0.7275654541343787 * stressdrop * 100000.0 * Math.pow((area / Math.PI ), 0.5) / G;
        // Example: radius 100 m and stressdrop 10 give 1e6 * 1e6 * 16/7 ≈ 2.29e12 N m, so moment ≈
        // 12.36, ML ≈ 2.07 and d ≈ 0.0073 m.
        moment  = Math.log10(Math.pow((area / Math.PI), 1.5) * stressdrop * 100000.0 * 16.0 / 7.0);   // log10 of the moment of a circular crack
        // The 1e7 factor converts N m to dyne cm for this relation.
        ML = (Math.log10(Math.pow(10, moment)*10000000) - 17.5)/0.9;  //  following log-M0 = 0.9ML + 17.5.
    }

    public void calculateSI_MW () {
        // This expects moment in N m, as set by the constructor or setMoment. Example: 1e12 gives
        // 12 * 2/3 - 6.07 = 1.93. MW stays 0 until this is called.
        MW = Math.log10(moment) * 0.6666666667 - 6.07;
    }

    public double getStressdrop() {
        return stressdrop;
    }

    public void setStressdrop(double stressdrop) {
        this.stressdrop = stressdrop;
    }



    public double getMoment() {
        return moment;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public double getD() {
        return d;
    }

    public void setD(double d) {
        this.d = d;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getMw() { return MW; }





}
