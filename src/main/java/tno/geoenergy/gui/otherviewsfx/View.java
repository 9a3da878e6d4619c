package tno.geoenergy.gui.otherviewsfx;

import javafx.scene.layout.Region;

/**
 * A chart that can be placed in a window.
 */
public interface View {

	Region getPlot();
}
