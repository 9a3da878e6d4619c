/*
 * Builds the general-settings panel: a padded grid holding an output directory picker, an output
 * scenario name combo tied to that directory, and a run environment combo, each bound to a
 * property fetched from PropertyFactory. Everything is built once by the constructor, so getPane
 * returns a filled grid.
 */
package tno.gui;

import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;

import tno.geoenergy.gui.componentfx.GuiDirectoryLocation;
import tno.geoenergy.gui.componentfx.GuiPropertyCombo;
import tno.geoenergy.gui.componentfx.GuiScenarioCombo;
import tno.geoenergy.gui.panelutilfx.PanelsUtil;
import tno.geoenergy.properties.PropertyFactory;

public class InputPaneGeneral {
    private String paneColor;
    private GridPane gridPane;
    private GuiDirectoryLocation g_outputdir;
    private GuiScenarioCombo g_outputscenname;
    private GuiPropertyCombo g_opmrunenv;

    public InputPaneGeneral(String color) {
        this.paneColor = color;

        initialize();
    }

    private void initialize() {
        /* general */
        gridPane = new GridPane();
        gridPane.setPadding(new Insets(10, 10, 10, 10));
        // The colour string "unchanged" means keep the default look; any other value is used
        // directly as a CSS background colour.
        if (!"unchanged".equals(paneColor)) {
            gridPane.setStyle("-fx-background-color: " + paneColor);
        }

        g_outputdir = new GuiDirectoryLocation(PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR));
        // The scenario combo gets the output directory property and the directory picker itself,
        // plus the output folder extension and the settings file suffix.
        g_outputscenname =
                new GuiScenarioCombo(PropertyFactory.getProperty(RosimProperties.IOUTPUTSCENNAME),
                        PropertyFactory.getProperty(RosimProperties.IOUTPUTDIR),
                        g_outputdir,
                        RosimFilesUtil.getOutputFolderExtension(), "_last_run_settings.xml");
        g_outputscenname.setSilentOverwriteProp(PropertyFactory.getProperty(RosimProperties.ISCENSILENTOVERWRITE));

        g_opmrunenv = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IOPMRUNENV));
        g_opmrunenv.setSwitchoptions(RosimDialog.opmRunEnvironmentOptionsTexts);

        // Rows start at 1 and the post-increment gives each item its own row in column 1: header,
        // then the directory, scenario and run environment rows.
        int irow = 1;
        PanelsUtil.add2GridRowLine(gridPane, "GENERAL SETTINGS", 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_outputdir, 1, irow++, "long");
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_outputscenname, 1, irow++, "long");
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_opmrunenv, 1, irow++, "long");

        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToWidth(true);
        scrollPane.setContent(gridPane);

        if (!"unchanged".equals(paneColor)) {
            gridPane.setStyle("-fx-background-color: " + paneColor);
        }
    }

    public GridPane getPane() {
        return gridPane;
    }
}
