/*
 * Builds a JavaFX bar chart histogram of a numeric array. The constructors only store the values,
 * bar count, title and the fraction to show. getPlot sorts the data and reads three percentiles
 * for the title. It then counts the central values into nBars equal-width bins and labels each bar
 * with its bin midpoint.
 */
package tno.geoenergy.gui.otherviewsfx;

import java.text.DecimalFormat;
import java.util.Arrays;

import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;

public class Histogram implements View {
	double[] data;
	int nBars;	
	String title;
	double fraction;
	
	public Histogram(double[] data, int nBars, String title) {
		this(data, nBars, title, 1.0);
	}
	
	public Histogram(double[] data, int nBars, String title, double fraction) {
		this.data = data;
		this.nBars = nBars;
		this.title = title;
		this.fraction = fraction;
	}
	
	@Override
	public Region getPlot() {
		// Sorts the stored array in place, so the array the caller passed in is reordered too.
		Arrays.sort(data);
		double p50 = data[Math.min((int) Math.round(data.length * 0.5), data.length - 1)];
		// P90 is read near the low end and P10 near the high end of the ascending data; the
		// Math.min guards keep a rounded index of data.length inside the array.
		double p90 = data[(int) Math.round(data.length * 0.1)];
		double p10 = data[Math.min((int) Math.round(data.length * 0.9), data.length - 1)];
		// only the central fraction of the sorted data is plotted
		int minIndex = (int) Math.round(data.length * (1.0 - fraction) / 2.0);
		// With 100 values and fraction 0.9, minIndex is round(5.0) = 5 and maxIndex is 94, so 90
		// values are binned.
		int maxIndex = data.length - minIndex - 1;
		double min = data[minIndex];
		double max = data[maxIndex];
		double incr = (max - min) / nBars;
		double[] groupData = new double[nBars];
		int category;
		for (int i = minIndex; i <= maxIndex; i++) {
			category = (int) ((data[i] - min) / incr);
			// The largest kept value gives exactly nBars, so it is folded into the last bin.
			category = (category == nBars) ? nBars - 1 : category;
			groupData[category] += 1;
		}

	    //defining the axes
	    final CategoryAxis xAxis = new CategoryAxis();
	    final NumberAxis yAxis = new NumberAxis();
	    xAxis.tickLabelFontProperty().set(Font.font(12));
	    yAxis.tickLabelFontProperty().set(Font.font(12));
	    //creating the chart
	    final BarChart<String,Number> barChart = 
	                new BarChart<String,Number>(xAxis,yAxis);

	    barChart.setCategoryGap(0.0);
	    barChart.setBarGap(0.0);

        xAxis.setLabel("Range");       
        yAxis.setLabel("Count");

        XYChart.Series series1 = new XYChart.Series();
        series1.setName("Histogram");   
        for (int i = 0; i < groupData.length; i++) {
        	// Each label is the bin midpoint: with min 0 and incr 2, bar 0 is labelled 1.0.
        	String label = to2dec(i * incr + incr/2.0 + min);
        	series1.getData().add(new XYChart.Data(label, groupData[i]));
        }
        
        barChart.getData().addAll(series1);
        barChart.setLegendVisible(false);
        title += " (" + (fraction * 100) + "% plot)\n" + "P90: " + to2dec(p90) + " - P50: " + to2dec(p50) + " - P10: " + to2dec(p10);
        barChart.setTitle(title);
        
        return barChart;

	}
	
	private String to2dec(double d) {
		// The pattern keeps one or two decimals and may drop a leading zero, so 0.5 prints as .5
		// and 3.456 as 3.46.
		DecimalFormat decFormat = new DecimalFormat("#.0#");
		return decFormat.format(d);
	}

}
