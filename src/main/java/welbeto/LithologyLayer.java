/*
 * Pairs one lithology with the share of a layer it takes up, and answers each property query by
 * passing the arguments unchanged to that lithology; the fraction is not applied in any of these
 * methods.
 */
package welbeto;

/**
 * The part of a layer made of one lithology: a fraction of the layer (0..1) and the lithology,
 * whose properties it hands on.
 */
public class LithologyLayer {

    /** fraction of the layer taken by this lithology */
    public double fraction;

    /**
     * Package-private and set only by the constructors; every calculate method calls through it,
     * so a null here throws a NullPointerException on the first query.
     */
    Lithology lithology;

    /**
     * @param fraction fraction of the layer
     * @param catalogueIndex position of the lithology in the catalogue (LC)
     */
    public LithologyLayer(double fraction, int catalogueIndex) {
        // Delegates to the two-argument constructor with the entry LC.get returns for
        // catalogueIndex.
        this(fraction, LC.get(catalogueIndex));
    }

    public LithologyLayer(double fraction, Lithology lithology) {
        // Stored as given; no check against the 0..1 range happens here.
        this.fraction = fraction;
        this.lithology = lithology;
    }

    /**
     * top and bottom are handed on unchanged, so their units and sign are whatever the lithology
     * expects.
     */
    public double calculatePHI(double top, double bottom) {
        return lithology.calculatePHI(top, bottom);
    }

    public double calculateKx(double top, double bottom, double temperatureTop, double temperatureBase) {
        return lithology.calculateKx(top, bottom, temperatureTop, temperatureBase);
    }

    public double calculateKz(double top, double bottom, double temperatureTop, double temperatureBase) {
        return lithology.calculateKz(top, bottom, temperatureTop, temperatureBase);
    }

    public double calculateKzRM(double top, double bottom, double temperatureTop, double temperatureBase) {
        return lithology.calculateKzRM(top, bottom, temperatureTop, temperatureBase);
    }

    public double calculateKxRM(double top, double bottom, double temperatureTop, double temperatureBase) {
        return lithology.calculateKxRM(top, bottom, temperatureTop, temperatureBase);
    }

    /**
     * Takes the base temperature before the top one, unlike the other temperature methods, and
     * passes them on in that same order.
     */
    public double calculateKW(double temperatureBase, double temperatureTop) {
        return lithology.calculateKW(temperatureBase, temperatureTop);
    }

    public double calculateP(double top, double bottom) {
        return lithology.calculateP(top, bottom);
    }

    public double calculateRHP(double top, double bottom) {
        return lithology.calculateRHP(top, bottom);
    }

    public double calculateDensity(double top, double bottom) {
        return lithology.calculateDensity(top, bottom);
    }

    public double calculateStrengthComp(double top, double bottom, double temperatureTop, double temperatureBase) {
        return lithology.calculateStrengthComp(top, bottom, temperatureTop, temperatureBase);
    }

    public double calculateStrengthSS(double top, double bottom, double temperatureTop, double temperatureBase) {
        return lithology.calculateStrengthSS(top, bottom, temperatureTop, temperatureBase);
    }

    public double calculateStrengthEX(double top, double bottom, double temperatureTop, double temperatureBase) {
        return lithology.calculateStrengthEX(top, bottom, temperatureTop, temperatureBase);
    }

    /**
     * The id comes straight from the lithology for this depth interval.
     */
    public int getRheoIdFromTable(double top, double bottom) {
        return lithology.getRheoIdFromTable(top, bottom);
    }
}
