/*
 * Builds the 3D static model input tab and inserts it as the first tab of the given TabPane.
 * Editable fields hold the grid origin, spacing and cell count in x and y, next to labels that are
 * kept up to date: xmax and ymax from RosimProperties.autoXYZMAX, nz as the sum of column 1 over
 * all layer rows, and the cell count as nx*ny*nz. A custom GRDECL combo is coupled to the file
 * picker and to all extent and layering controls. Listeners chain together: any change that
 * rewrites the nz label text also triggers the cell count listener.
 */
package tno.gui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

import tno.geoenergy.gui.componentfx.GuiDirectoryLocation;
import tno.geoenergy.gui.componentfx.GuiFileLocation;
import tno.geoenergy.gui.componentfx.GuiPropertyCombo;
import tno.geoenergy.gui.componentfx.GuiPropertyField;
import tno.geoenergy.gui.componentfx.GuiPropertyFieldButtonRadio;
import tno.geoenergy.gui.componentfx.GuiPropertyLabel;
import tno.geoenergy.gui.componentfx.GuiSpreadsheet;
import tno.geoenergy.gui.componentfx.spreadsheetutil.Row;
import tno.geoenergy.gui.panelutilfx.PanelsUtil;
import tno.geoenergy.properties.PropertyFactory;
import tno.geoenergy.properties.guicomponents.GuiProperty;
import tno.gui.spreadsheet.Model3DRow;

/**
 * assembles the 3D static model tab
 */
public class InputTab3DStaticModel {
    private String tabText;
    private String tabColor;

    boolean is3D = false;

    /* global extents */
    private GuiPropertyField g_xmin;
    private GuiPropertyField g_dx;
    private GuiPropertyField g_nx;
    private GuiPropertyField g_ymin;
    private GuiPropertyField g_dy;
    private GuiPropertyField g_ny;
    private GuiPropertyLabel g_xmax;
    private GuiPropertyLabel g_ymax;
    /**
     * Display-only labels; the listeners in addListeners write their values.
     */
    private GuiPropertyLabel g_nz;
    private GuiPropertyLabel g_nrgridcells;

    /* 3D static model */
    private GuiPropertyFieldButtonRadio g_model3Dtop;
    private GuiPropertyCombo g_usecustomgrdecl;
    private GuiFileLocation g_customgrdeclfile;
    private GuiDirectoryLocation g_model3Ddir;
    private GuiSpreadsheet<Row> g_model3Dlayers;

    private TabPane tabPane;
    private Tab tab;

    /**
     * @param tabPane tab pane to add the created tab to
     * @param tabText string for tab label
     */
    public InputTab3DStaticModel(TabPane tabPane, String tabText) {
        // Passing "unchanged" as the colour means no style is applied to the grids or the tab.
        this(tabPane, tabText, "unchanged");
    }

    /**
     * @param tabPane tab pane to add the created tab to
     * @param tabText string for tab label
     * @param color   pane color
     */
    public InputTab3DStaticModel(TabPane tabPane, String tabText, String color) {
        this.tabPane = tabPane;
        this.tabText = tabText;
        this.tabColor = color;

        // The tab is built and added here, so getTab never returns null once the constructor has
        // returned.
        initialize();
    }

    private void initialize() {
        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(10, 10, 10, 10));
        if (!"unchanged".equals(tabColor)) {
            gridPane.setStyle("-fx-background-color: " + tabColor);
        }
        // The outer grid holds the inner grid at column 1, row 1, and it is the outer grid that
        // goes into the scroll pane.
        GridPane gridPaneInclSpreadsheet = new GridPane();
        gridPaneInclSpreadsheet.setPadding(new Insets(10, 10, 10, 10));
        if (!"unchanged".equals(tabColor)) {
            gridPaneInclSpreadsheet.setStyle("-fx-background-color: " + tabColor);
        }
        gridPaneInclSpreadsheet.add(gridPane, 1, 1);

        /* extents */
        g_xmin = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.IXMIN));
        g_dx = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.IDX));
        g_nx = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.INX), 3);
        g_ymin = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.IYMIN));
        g_dy = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.IDY));
        g_ny = new GuiPropertyField(PropertyFactory.getProperty(RosimProperties.INY), 3);
        g_xmax = new GuiPropertyLabel(PropertyFactory.getProperty(RosimProperties.IXMAX));
        g_ymax = new GuiPropertyLabel(PropertyFactory.getProperty(RosimProperties.IYMAX));
        g_nz = new GuiPropertyLabel(PropertyFactory.getProperty(RosimProperties.INZ));
        g_nrgridcells = new GuiPropertyLabel(PropertyFactory.getProperty(RosimProperties.INUMBERGRIDCELLS));

        g_model3Ddir = new GuiDirectoryLocation(PropertyFactory.getProperty(RosimProperties.IMODEL3DDIR));
        g_model3Dtop = new GuiPropertyFieldButtonRadio(PropertyFactory.getProperty(RosimProperties.IMODEL3DTOPDEPTH));
        // Recomputes nz by parsing column 1 of every layer row as an int and summing. For example,
        // rows of 5, 3 and 2 give nz = 10. It only checks that nx and ny parse, to set the cell
        // count flag. The product itself is recomputed by the listener on the nz label text.
        EventHandler<ActionEvent> updateNZEventHandler = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                try {
                    List<Row> rows = g_model3Dlayers.spreadsheet.getTableView().getItems();
                    int nz = 0;
                    for (Row row : rows) {
                        nz = nz + Integer.parseInt(row.getColProperty(1).getValue());
                    }
                    g_nz.valueLabel.setText(Integer.toString(nz));
                    g_nz.setInputOk(true);
                    try {
                        Integer.parseInt(g_nx.valueTextField.getText());
                        Integer.parseInt(g_ny.valueTextField.getText());
                        g_nrgridcells.setInputOk(true);
                    } catch (NumberFormatException e) {
                        g_nrgridcells.setInputOk(false);
                    }
                } catch (Exception e) {
                    System.out.println("nz calc not ok");
                    g_nz.setInputOk(false);
                    g_nrgridcells.setInputOk(false);
                }
            }//end handle()
        };

        g_model3Dlayers = new GuiSpreadsheet<Row>(PropertyFactory.getProperty(RosimProperties.IMODEL3DLAYERS), new Model3DRow(), updateNZEventHandler);
        // Links the layer spreadsheet to the model directory property and to its picker.
        g_model3Dlayers.setGridDirProperty(PropertyFactory.getProperty(RosimProperties.IMODEL3DDIR), g_model3Ddir);

        g_usecustomgrdecl = new GuiPropertyCombo(PropertyFactory.getProperty(RosimProperties.IUSECUSTOMGRDECL));
        g_customgrdeclfile = new GuiFileLocation(PropertyFactory.getProperty(RosimProperties.ICUSTOMGRDECLFILE));
        // The file picker is coupled with false and each control in the list below with true. What
        // that flag means is decided inside GuiPropertyCombo.
        g_usecustomgrdecl.coupleGuiProperty(g_customgrdeclfile, false);

        // Every extent field, every derived label, the directory, the top depth and the layer
        // table are coupled to the custom GRDECL combo.
        GuiProperty[] customGrdeclLinked =
                new GuiProperty[]{g_xmin, g_dx, g_nx, g_ymin, g_dy, g_ny, g_xmax, g_ymax, g_nz, g_nrgridcells,
                        g_model3Ddir, g_model3Dtop, g_model3Dlayers};
        for (GuiProperty gp : customGrdeclLinked) {
            g_usecustomgrdecl.coupleGuiProperty(gp, true);
        }

        int irow = 1;
        PanelsUtil.add2GridRowLine(gridPane, "OPTIONAL CUSTOM GRDECL", 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_usecustomgrdecl, 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_customgrdeclfile, 1, irow++, "long");

        PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);

        PanelsUtil.add2GridRowLine(gridPane, "XY EXTENT", 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_xmin, 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_dx, 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_nx, 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_xmax, 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_nrgridcells, 1, irow++);
        // irow already points past the cell count row, so irow-5 to irow-1 place the y column
        // beside the x column. With xmin on row 6, ymin also lands on row 6 and nz lands on row
        // 10, next to the cell count.
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_ymin, 2, irow - 5);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_dy, 2, irow - 4);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_ny, 2, irow - 3);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_ymax, 2, irow - 2);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_nz, 2, irow - 1);

        PanelsUtil.add2GridRowLine(gridPane, "", 1, irow++);

        PanelsUtil.add2GridRowLine(gridPane, "LAYERING", 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_model3Dtop, 1, irow++);
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_model3Ddir, 1, irow++, "long");
        PanelsUtil.add2GridRowGuiProperty(gridPane, g_model3Dlayers, 1, irow++, 350, "long");

        /* additional */
        addListeners();

        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToWidth(true);
        scrollPane.setContent(gridPaneInclSpreadsheet);

        tab = new Tab();
        tab.setText(tabText);
        tab.setContent(scrollPane);
        if (!"unchanged".equals(tabColor)) {
            tab.setStyle("-fx-base: " + tabColor);
        }

        // Index 0 puts this tab in front of any tabs already present, shifting them right.
        tabPane.getTabs().add(0, tab); // add tab as first item in list
    }

    /**
     * Add value change listeners to selected properties
     */
    public void addListeners() {
        //XMAX changed
        final DecimalFormat df = new DecimalFormat("0",
                DecimalFormatSymbols.getInstance(Locale.ENGLISH)); //prevent scientific format
        // Pattern "0" with English symbols gives a dot decimal separator with no grouping or
        // exponent. Allowing 340 fraction digits keeps every significant digit, so 1.0E7 shows as
        // "10000000" and 125000.25 as "125000.25".
        df.setMaximumFractionDigits(340);
        // Fires on any edit of xmin, dx or nx and re-reads all three. A field that is empty or
        // half typed fails to parse, which shows "=====" and flags xmax as not OK.
        ChangeListener<String> xmaxListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    double xmin = Double.parseDouble(g_xmin.valueTextField.getText());
                    double dx = Double.parseDouble(g_dx.valueTextField.getText());
                    int nx = Integer.parseInt(g_nx.valueTextField.getText());
                    g_xmax.valueLabel
                            .setText(df.format(RosimProperties.autoXYZMAX(xmin, dx, nx)));
                    g_xmax.setInputOk(true);
                } catch (Exception e) {
                    g_xmax.valueLabel.setText("=====");
                    g_xmax.setInputOk(false);
                }
            }
        };
        g_xmin.valueTextField.textProperty().addListener(xmaxListener);
        g_dx.valueTextField.textProperty().addListener(xmaxListener);
        g_nx.valueTextField.textProperty().addListener(xmaxListener);

        //YMAX changed
        ChangeListener<String> ymaxListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    double ymin = Double.parseDouble(g_ymin.valueTextField.getText());
                    double dy = Double.parseDouble(g_dy.valueTextField.getText());
                    int ny = Integer.parseInt(g_ny.valueTextField.getText());
                    g_ymax.valueLabel
                            .setText(df.format(RosimProperties.autoXYZMAX(ymin, dy, ny)));
                    g_ymax.setInputOk(true);
                } catch (Exception e) {
                    g_ymax.valueLabel.setText("=====");
                    g_ymax.setInputOk(false);
                }
            }
        };
        g_ymin.valueTextField.textProperty().addListener(ymaxListener);
        g_dy.valueTextField.textProperty().addListener(ymaxListener);
        g_ny.valueTextField.textProperty().addListener(ymaxListener);

        //Z thicknesses updated
        ListChangeListener<? super Row> nzListener = new ListChangeListener<Row>() {
            @Override
            public void onChanged(Change<? extends Row> pChange) {
                while (pChange.next()) {
                    try {
                        List<Row> rows = g_model3Dlayers.spreadsheet.getTableView().getItems();
                        int nz = 0;
                        for (Row row : rows) {
                            nz = nz + Integer.parseInt(row.getColProperty(1).getValue());
                        }
                        g_nz.valueLabel.setText(Integer.toString(nz));
                        g_nz.setInputOk(true);
                    } catch (Exception e) {
                        g_nz.valueLabel.setText("=====");
                        g_nz.setInputOk(false);
                    }
                }//next change
            }
        };
        // Attached to the item list itself, so it fires when rows are added, removed or replaced.
        g_model3Dlayers.spreadsheet.getTableView().getItems().addListener(nzListener);
        // Nr. grid cells updated
        ChangeListener<String> nrGridCellsListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    int nx = Integer.parseInt(g_nx.valueTextField.getText());
                    int ny = Integer.parseInt(g_ny.valueTextField.getText());
                    int nz = Integer.parseInt(g_nz.valueLabel.getText());
                    g_nrgridcells.valueLabel.setText(Integer.toString(nx * ny * nz));
                    g_nrgridcells.setInputOk(true);
                } catch (Exception e) {
                    g_nrgridcells.valueLabel.setText("=====");
                    g_nrgridcells.setInputOk(false);
                }
            }
        };
        g_nx.valueTextField.textProperty().addListener(nrGridCellsListener);
        g_ny.valueTextField.textProperty().addListener(nrGridCellsListener);
        // Listening to the label text picks up nz updates from both the spreadsheet event handler
        // and the list listener.
        g_nz.valueLabel.textProperty().addListener(nrGridCellsListener);
    }

    public Tab getTab() {
        return tab;
    }
}
