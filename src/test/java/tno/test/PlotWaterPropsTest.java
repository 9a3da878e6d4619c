/*
 * Opens the water-properties window on the JavaFX thread and checks that it holds nine charts,
 * that the viscosity chart carries both correlation series with known values at 80 degC, and that
 * a data point shows its values on hover. The static unit and correlation switches are reset once
 * the tests end.
 */
package tno.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.gui.FxTest;

class PlotWaterPropsTest {

	/**
	 * The four switches are shared statics, so they are set back to false for the test classes
	 * that run later in the same JVM.
	 */
	@AfterAll
	static void resetFlags() {
		TnoWaterProperties.presInputInBar = false;
		TnoWaterProperties.salinityInputInPpm = false;
		TnoWaterProperties.viscosityOutputInCp = false;
		TnoWaterProperties.useKestinCorrelation = false;
	}

	@Test
	@SuppressWarnings("unchecked")
	void windowShowsNineChartsWithBatzleWangAndKestinViscosityAndHoverLabels() throws Exception {
		FxTest.start();
		// onFx runs the block on the JavaFX thread and passes the label text back, so the final
		// check runs on the test thread.
		String hoverText = FxTest.onFx(() -> {
			Stage stage = new Stage();
			new PlotWaterProps().start(stage);
			GridPane grid = (GridPane) stage.getScene().getRoot();
			assertEquals(9, grid.getChildren().size());
			assertEquals(1, stage.getIcons().size());

			// fifth chart added: viscosity vs temperature at 200 bar, salinity 0; sample 8 is 80 degC
			LineChart<Number, Number> visc = (LineChart<Number, Number>) grid.getChildren().get(4);
			List<XYChart.Series<Number, Number>> series = visc.getData();
			assertEquals("Batzle&Wang", series.get(0).getName());
			assertEquals("Kestin", series.get(1).getName());
			// Sample index 8 sits at 80 degC on the temperature axis.
			XYChart.Data<Number, Number> bw = series.get(0).getData().get(8);
			assertEquals(80.0, bw.getXValue().doubleValue());
			// At this sample the Batzle&Wang viscosity is 0.3461, and the Kestin value checked
			// next is 0.3600, both within 1e-4.
			assertEquals(0.3461, bw.getYValue().doubleValue(), 1e-4);
			assertEquals(0.3600, series.get(1).getData().get(8).getYValue().doubleValue(), 1e-4);

			StackPane symbol = (StackPane) bw.getNode();
			// A synthetic mouse-enter event on the point's symbol triggers its hover handler,
			// which puts the label in as the symbol's first child.
			symbol.fireEvent(new MouseEvent(MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, MouseButton.NONE, 0,
					false, false, false, false, false, false, false, false, false, false, null));
			String text = ((Label) symbol.getChildren().get(0)).getText();
			// Hides the window so it does not stay open while other tests run.
			stage.hide();
			return text;
		});
		// The label begins with the x value, 80, then a semicolon and the y value, 0.3461.
		assertTrue(hoverText.startsWith("80;0"), hoverText);
	}
}
