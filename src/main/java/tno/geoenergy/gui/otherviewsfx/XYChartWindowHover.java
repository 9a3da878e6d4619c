/*
 * Draws one or more x/y data sets as a JavaFX line chart whose points show their coordinates when
 * the mouse rests on them. Each addSeries call widens the shared min and max bounds and stores a
 * series whose data nodes come from plot as hover nodes. getPlot builds axes from those bounds
 * with a ten percent margin, adds every stored series and resizes the point symbols. Series are
 * added before getPlot, because the chart takes the series list and bounds as they stand at that
 * call.
 */
package tno.geoenergy.gui.otherviewsfx;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class XYChartWindowHover implements View {

    private String title;
    private String xtitle;
    private String ytitle;
    private double xmin;
    private double xmax;
    private double ymin;
    private double ymax;
    private List<XYChart.Series> seriesList;

    /**
     * Side length applied to every point symbol in getPlot, replacing the 10 by 10 size set by the
     * hover node.
     */
    public static double SYMBOL_SIZE_PTS = 10;
    
    public XYChartWindowHover(double[] x, double[] y, String title, String xtitle, String ytitle) {
        this(x, y, title, xtitle, ytitle, "");
    }

    public XYChartWindowHover(double[] x, double[] y, String title, String xtitle, String ytitle, String seriesName) {
        this.title = title;
        this.xtitle = xtitle;
        this.ytitle = ytitle;
        xmin = 0;
        xmax = 0;
        ymin = 0;
        ymax = 0;
        seriesList = new ArrayList<>();
        addSeries(x, y, seriesName);       
    }

    public void addSeries(double[] x, double[] y, String name) {
        for (int i = 0; i < x.length; i++) {
            // The first point of the first series seeds the bounds; every later point, in this or
            // any following series, only widens them.
            if (i == 0 && seriesList.size() == 0) {
                xmin = x[i];
                xmax = xmin;
                ymin = y[i];
                ymax = ymin;
            } else {
                xmin = (x[i] < xmin) ? x[i] : xmin;
                xmax = (x[i] > xmax) ? x[i] : xmax;
                ymin = (y[i] < ymin) ? y[i] : ymin;
                ymax = (y[i] > ymax) ? y[i] : ymax;
            }
        }
        // The current series count is passed as lineNr, which is the index the new series gets in
        // seriesList; a series with an empty name keeps the name Data.
        XYChart.Series series = new XYChart.Series("Data", FXCollections.observableArrayList(
            plot(x, y, seriesList.size())));
        if (!name.equals("")) {
            series.setName(name);
        }
        seriesList.add(series);
    }
    
    @Override
    public Region getPlot() {
    	// Axes span the data plus ten percent on each side, with the tick unit set to a tenth of
    	// the data range: x from 0 to 50 gives an axis from -5 to 55 with tick unit 5.
    	double xext = 0.1 * (xmax - xmin);
    	double yext = 0.1 * (ymax - ymin);
        final NumberAxis xAxis = new NumberAxis(
            xmin - xext, xmax + xext, (xmax-xmin)/10.0);
        final NumberAxis yAxis = new NumberAxis(
            ymin - yext, ymax + yext, (ymax-ymin)/10.0);
        xAxis.setLabel(xtitle);
        yAxis.setLabel(ytitle);

        LineChart lineChart = new LineChart(xAxis, yAxis);
        lineChart.getData().addAll(seriesList);

        lineChart.setCursor(Cursor.CROSSHAIR);

        lineChart.setTitle(title);
        if (seriesList.size() == 1) {
            lineChart.setLegendVisible(false);
        }
        for (XYChart.Series<Number, Number> series : seriesList) {
            for (XYChart.Data<Number, Number> data : series.getData()) {
                // Each data node was set in plot to a HoveredThresholdNode, a StackPane, so the
                // cast holds for series built by addSeries.
                StackPane stackPane = (StackPane)data.getNode();
                stackPane.setPrefWidth(SYMBOL_SIZE_PTS);
                stackPane.setPrefHeight(SYMBOL_SIZE_PTS);
            }
        }

        return lineChart;
    }

    public ObservableList<XYChart.Data<Double,Double>> plot(double[] x, double[] y, int lineNr) {

        ObservableList<XYChart.Data<Double,Double>> dataset = FXCollections.observableArrayList();
        
        for (int i = 0; i < x.length; i++) {
            XYChart.Data<Double,Double> data = new XYChart.Data<>(x[i], y[i]);
            data.setNode(
                new HoveredThresholdNode(x[i], y[i], lineNr)
            );
            dataset.add(data);
        }
        return dataset;
    }

    /** a node which displays its x and y value
     *  when the mouse is hovered over it.
     */
    class HoveredThresholdNode extends StackPane {

        HoveredThresholdNode(double xValue, double yValue, int lineNr) {
            setPrefSize(10, 10);

            // create a text label of the x, y value.
            DecimalFormat d1 = new DecimalFormat("#.##");
            // Values are joined with a semicolon, so x 1.5 and y 20.0 show as 1.5;20.
            final Label label = new Label(d1.format(xValue) + "" + ";" + d1.format(yValue));
            // The default-color class with the series index gives the label the colours of that
            // series' line and symbols.
            label.getStyleClass().addAll(
                "default-color" + lineNr,
                "chart-line-symbol",
                "chart-series-line"
            );
            label.setStyle("-fx-font-size: 12; -fx-font-weight: bold;");
            label.setTextFill(Color.DIMGRAY);

            // Negative infinity is the USE_PREF_SIZE value, so the label keeps its full text width
            // instead of shrinking to the small pane.
            label.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

            setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override public void handle(MouseEvent mouseEvent) {
                    getChildren().setAll(label);
                    setCursor(Cursor.NONE);
                    // Raising the node keeps neighbouring symbols from covering the label; on exit
                    // the label is removed and the chart's crosshair cursor returns.
                    toFront();
                }
            });

            setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override public void handle(MouseEvent mouseEvent) {
                    getChildren().clear();
                    setCursor(Cursor.CROSSHAIR);
                }
            });
        }
    }

}
