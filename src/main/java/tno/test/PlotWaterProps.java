/*
 * Opens a JavaFX window with charts of water properties from TnoWaterProperties. Density,
 * viscosity and heat capacity are each evaluated while one input (pressure, temperature or
 * salinity) is swept and the other two stay at a reference point. Viscosity is computed twice,
 * once for each correlation selected by a static flag, and both series go into the same charts.
 * The unit flags and the correlation flag are static, so the order in which they are set before
 * each loop decides what is plotted.
 */
package tno.test;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.gui.otherviewsfx.XYChartWindowHover;

public class PlotWaterProps extends Application {

  public void start(Stage stage) {

    // This is set before any chart is built, so it applies to every chart below.
    XYChartWindowHover.SYMBOL_SIZE_PTS = 7.0;

    addPlotsWaterProps(stage);

    Image icon = new Image("/tno/geoenergy/gui/icons/TNO_icon.png");
    stage.getIcons().add(icon);

    stage.show();
  }


  private void addPlotsWaterProps(Stage mainStage) {

	// These flags are static on TnoWaterProperties and stay set for every later call.
	TnoWaterProperties.presInputInBar = true;
	TnoWaterProperties.salinityInputInPpm = true;
	TnoWaterProperties.viscosityOutputInCp = true;

    GridPane grid = new GridPane();

    // This is the fixed reference point; each sweep varies one input and holds the other two here.
    double pRef = 200;
    double tRef = 80;
    double sRef = 0;

    // getSamples(30, 0, 10) gives 0, 10, ..., 290. The salinity sweep runs from 0 to 29 * 12000 =
    // 348000 ppm.
    double[] pSamples = getSamples(30, 0, 10);
    double[] pOutput = new double[pSamples.length];

    double[] tSamples = getSamples(30, 0, 10);
    double[] tOutput = new double[tSamples.length];

    double[] sSamples = getSamples(30, 0, 12000);
    double[] sOutput = new double[sSamples.length];

    String propString;
    
    propString = "dens [kg/m3]";
    // All three sample arrays have 30 entries, so a single loop over tSamples.length fills all
    // three outputs.
    for (int i = 0; i < tSamples.length; i++) {
      pOutput[i] = tno.geoenergy.TnoWaterProperties.Density(pSamples[i], tRef,
          sRef);
      tOutput[i] = tno.geoenergy.TnoWaterProperties.Density(pRef, tSamples[i],
          sRef);
      sOutput[i] = tno.geoenergy.TnoWaterProperties.Density(pRef, tRef,
          sSamples[i]);
    }

    // GridPane.add takes the column first and the row second. iRow therefore picks the column and
    // jColumn the row, so each property fills one row with pressure, temperature and salinity
    // across it.
    int jColumn = 0;
    int iRow = 0;
    grid.add(new XYChartWindowHover(pSamples, pOutput, propString + " vs pres",
    		"pres [Bar]", propString).getPlot(), iRow++, jColumn);
    grid.add(new XYChartWindowHover(tSamples, tOutput, propString + " vs temp",
    		"temp [degC]", propString).getPlot(), iRow++, jColumn);
    grid.add(new XYChartWindowHover(sSamples, sOutput,
    		propString + " vs salinity", "salinity [ppm]", propString).getPlot(), iRow++, jColumn);

    propString = "visc [cP]";
    // The first pass runs with the flag false and is labelled Batzle&Wang. The flag is then set
    // true before the Kestin pass and stays true afterwards.
    TnoWaterProperties.useKestinCorrelation = false;
    for (int i = 0; i < tSamples.length; i++) {
      pOutput[i] = tno.geoenergy.TnoWaterProperties.Viscosity(pSamples[i], tRef,
          sRef);
      tOutput[i] = tno.geoenergy.TnoWaterProperties.Viscosity(pRef, tSamples[i],
          sRef);
      sOutput[i] = tno.geoenergy.TnoWaterProperties.Viscosity(pRef, tRef,
          sSamples[i]);
    }

    XYChartWindowHover xyChartWindowHoverPres = new XYChartWindowHover(pSamples, pOutput, propString + " vs pres",
    		"pres [Bar]", propString, "Batzle&Wang");
    XYChartWindowHover xyChartWindowHoverTemp = new XYChartWindowHover(tSamples, tOutput, propString + " vs temp",
    		"temp [degC]", propString, "Batzle&Wang");
    XYChartWindowHover xyChartWindowHoverSal  = new XYChartWindowHover(sSamples, sOutput, propString + " vs salinity",
    		"salinity [ppm]", propString, "Batzle&Wang");
        
    TnoWaterProperties.useKestinCorrelation = true;
    for (int i = 0; i < tSamples.length; i++) {
        pOutput[i] = tno.geoenergy.TnoWaterProperties.Viscosity(pSamples[i], tRef,
            sRef);
        tOutput[i] = tno.geoenergy.TnoWaterProperties.Viscosity(pRef, tSamples[i],
            sRef);
        sOutput[i] = tno.geoenergy.TnoWaterProperties.Viscosity(pRef, tRef,
            sSamples[i]);
      }
    
    // The Kestin series goes into the three viscosity charts already built, so each chart shows
    // both correlations in row 1.
    jColumn++; iRow = 0;
    xyChartWindowHoverPres.addSeries(pSamples, pOutput, "Kestin");
    xyChartWindowHoverTemp.addSeries(tSamples, tOutput, "Kestin");
    xyChartWindowHoverSal .addSeries(sSamples, sOutput, "Kestin");
    
    grid.add(xyChartWindowHoverPres.getPlot(), iRow++, jColumn);
    grid.add(xyChartWindowHoverTemp.getPlot(), iRow++, jColumn);
    grid.add(xyChartWindowHoverSal .getPlot(), iRow++, jColumn);
    
    // The output arrays are reused, so this loop overwrites the viscosity values.
    propString = "heat cap [J/kg K]";
    for (int i = 0; i < tSamples.length; i++) {
      pOutput[i] = tno.geoenergy.TnoWaterProperties.HeatCapacity(pSamples[i], tRef,
          sRef);
      tOutput[i] = tno.geoenergy.TnoWaterProperties.HeatCapacity(pRef, tSamples[i],
          sRef);
      sOutput[i] = tno.geoenergy.TnoWaterProperties.HeatCapacity(pRef, tRef,
          sSamples[i]);
    }
    
    jColumn++; iRow = 0;
    grid.add(new XYChartWindowHover(pSamples, pOutput, propString + " vs pres",
    		"pres [Bar]", propString).getPlot(), iRow++, jColumn);
    grid.add(new XYChartWindowHover(tSamples, tOutput, propString + " vs temp",
    		"temp [degC]", propString).getPlot(), iRow++, jColumn);
    grid.add(new XYChartWindowHover(sSamples, sOutput,
    		propString + " vs salinity", "salinity [ppm]", propString).getPlot(), iRow++, jColumn);
       

    mainStage.setScene(new Scene(grid, 1200, 800));

  }

  /**
   * Returns numSamples values start + i * increment. A count of zero gives an empty array.
   */
  private double[] getSamples(int numSamples, double start, double increment) {
    double[] samples = new double[numSamples];

    for (int i = 0; i < numSamples; i++) {
      samples[i] = start + i * increment;
    }

    return samples;
  }

  public static void main(String[] args) {
    launch(args);
  }
}
