/*
 * Binds a scenario-name property to a combo box whose options are rebuilt from the scenario
 * subdirectories of the output directory. The inherited fileName is the shared state:
 * updateComboOptions keeps and reselects it, onSelect sets it from the chosen item, and the
 * load-settings button and its enabling both build
 * <outputDir>/<fileName><scenDirExtension>/<fileName><settingsExtension> from it. A listener on
 * the output directory label turns a picked scenario folder into its parent directory plus
 * scenario name, then refreshes the list. setSilentOverwriteProp must be called before
 * updateValuesFromProperty or the silent-overwrite toggle is used, since both read that property.
 */
package tno.geoenergy.gui.componentfx;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;

import tno.geoenergy.gui.MainDialogFX;
import tno.geoenergy.gui.otherviewsfx.NewScenarioDialog;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.StringProperty;
import tno.geoenergy.properties.guicomponents.GuiProperty;

/**
 * Combo listing the scenario folders in the output directory, meaning subdirectories whose name
 * ends with scenDirExtension, shown without that extension. It also carries buttons to add a
 * scenario, load its run settings and toggle silent overwrite.
 */
public class GuiScenarioCombo extends GuiProperty {

    /**
     * Placeholder selections that are never added to scenComboBoxData, so the contains checks in
     * updateComboOptions and onSelect never match them.
     */
    public static final String NEWSCENTEXT = "--- add new scenario ---";
    public static final String SELECTSCENTEXT = "--- select scenario ---";

    /**
     * The two starting entries are dropped by the first updateComboOptions, which empties the list
     * before refilling it.
     */
    protected ObservableList<String> scenComboBoxData = FXCollections.observableArrayList("no", "yes");
    public ComboBox<String> scenComboBox = new ComboBox(scenComboBoxData);
    public Label nameLabel = new Label("");
    public RadioButton silentOverwriteButton = new RadioButton();
    public Button newScenButton = new Button();
    public Button loadScenSettingsButton = new Button();
    protected Property outputDirProperty;
    protected String scenDirExtension;
    protected String settingsExtension;

    /**
     * Holds the silent-overwrite flag in its default value: 1.0 when on, 0.0 when off.
     */
    private Property silentOverwriteProp;
    
    /**
     * outputDirProperty must be a StringProperty, because the directory label listener casts it to
     * set the new directory.
     */
    public GuiScenarioCombo(Property property, Property outputDirProperty, GuiDirectoryLocation outputDirGuiItem,
            String scenDirExtension, String settingsExtension) {
        super(property);

        this.outputDirProperty = outputDirProperty;
        this.scenDirExtension = scenDirExtension;
        this.settingsExtension = settingsExtension;

        scenComboBox.getStyleClass().add("left-aligned");
        scenComboBox.setPrefWidth(Double.MAX_VALUE);
        // A ComboBox action fires whenever its value changes, including the selections made in
        // code by updateComboOptions and onNewScenario.
        scenComboBox.setOnAction(e -> onSelect());

        silentOverwriteButton.setText("silent overwrite");
        silentOverwriteButton.getStyleClass().add("input-button");
        silentOverwriteButton.setOnAction(e -> onToggleSilentOverwrite());
        
        newScenButton.setText("add new scenario");
        newScenButton.getStyleClass().add("input-button");
        newScenButton.setOnAction(e -> onNewScenario());

        loadScenSettingsButton.setText("load run settings");
        loadScenSettingsButton.getStyleClass().add("input-button");
        loadScenSettingsButton.setOnAction(e -> onLoadScenarioSettings());

        outputDirGuiItem.directoryLabel.textProperty().addListener((observable, oldValue, newValue) -> {

            // If the chosen directory is itself a scenario folder, e.g. "/out/caseA.scen" with
            // scenDirExtension ".scen", the output directory becomes "/out" and fileName becomes
            // "caseA".
            if (newValue.endsWith(scenDirExtension)) {
                ((StringProperty) outputDirProperty).setInput(new File(newValue).getParent());
                // Setting the label again re-enters this listener with the parent path, which
                // normally lacks the extension and so only triggers a refresh.
                outputDirGuiItem.directoryLabel.setText(new File(newValue).getParent());
                String dirName = new File(newValue).getName();
                fileName = dirName.substring(0, dirName.length() - scenDirExtension.length());
            }
            // Runs on every label change, so the options always follow the current output
            // directory.
            updateComboOptions();

        });

    }
    
    public void setSilentOverwriteProp(Property silentOverwriteProp) {
        this.silentOverwriteProp = silentOverwriteProp;
    }

    public void setSwitchoptions(String[] options) {
        scenComboBoxData.clear();
        for (int i = 0; i < options.length; i++) {
            scenComboBoxData.add(options[i]);
        }
    }

    @Override
    public void updateValuesFromProperty(Property p) {
        super.updateValuesFromProperty(p);
        
        // Needs silentOverwriteProp to be set already; the button shows on only for a stored value
        // of exactly 1.0.
        silentOverwriteButton.setSelected(silentOverwriteProp.getDefaultValue() == 1.0);

        updateComboOptions();
        nameLabel.setText(name);
        updateEnablingLoadSettingsButton();
    }

    /**
     * The button is disabled unless the settings file exists, e.g. fileName "caseA" gives
     * <outputDir>/caseA<scenDirExtension>/caseA<settingsExtension>.
     */
    public void updateEnablingLoadSettingsButton() {
        File outputDir = new File(outputDirProperty.getInput().toString(), fileName + scenDirExtension);
        loadScenSettingsButton.setDisable(!new File(outputDir, fileName + settingsExtension).exists());
    }

    public void updateComboOptions() {
        // Emptying and refilling the list can change the selection and so run onSelect, which
        // overwrites fileName; it is saved here and put back below so the previous scenario can be
        // reselected.
        String prevFileName = fileName;
        // listFiles returns null when the path is not a readable directory; the null check below
        // then leaves the option list empty.
        File[] fileList = new File(outputDirProperty.getInput().toString()).listFiles();

        List<String> options = new ArrayList<String>();

        if (fileList != null) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    // A directory whose name ends with the extension is listed without it.
                    if (file.getName().endsWith(scenDirExtension)) {
                        options.add(file.getName().substring(0, file.getName().length() - scenDirExtension.length()));
                    }
                }
            }
        }
        
        // Natural String order, which is case-sensitive, so "B" sorts before "a".
        Collections.sort(options);
        scenComboBoxData.remove(0, scenComboBoxData.size());
        for (String option : options) {
            scenComboBoxData.add(option);
        }

        fileName = prevFileName;

        // Chooses among three states: the remembered scenario still exists and is shown in black,
        // no scenarios exist and the add prompt is shown in red, or scenarios exist but none is
        // chosen and the select prompt is shown in red.
        if (scenComboBoxData.contains(fileName)) {
            scenComboBox.getSelectionModel().select(fileName);
            scenComboBox.getStyleClass().removeAll("red-text");
            scenComboBox.getStyleClass().addAll("black-text");
        } else if (scenComboBoxData.size() == 0) {
            scenComboBox.getSelectionModel().select(NEWSCENTEXT);
            scenComboBox.getStyleClass().removeAll("black-text");
            scenComboBox.getStyleClass().addAll("red-text");

        } else {
            scenComboBox.getSelectionModel().select(SELECTSCENTEXT);
            scenComboBox.getStyleClass().removeAll("black-text");
            scenComboBox.getStyleClass().addAll("red-text");
        }

        
    }

    /**
     * Turning the option on needs an OK on the confirmation; any other answer sets the button back
     * off, leaving the stored flag unchanged.
     */
    public void onToggleSilentOverwrite() {
        if (silentOverwriteButton.isSelected()) {
            Optional<ButtonType> buttonType = MainDialogFX.getMainprogram().getDialog().setWarning(
                    "When overwriting previous calculation results (static and dynamic) will be lost!", "",
                    Alert.AlertType.CONFIRMATION);
            if (buttonType.get() == ButtonType.OK) {
                silentOverwriteProp.setDefaultValue(1.0);
            } else {
                silentOverwriteButton.setSelected(false);
            }
        } else {
            silentOverwriteProp.setDefaultValue(0.0);
        }
    }
    
    /**
     * The dialog receives the output directory and extension; a confirmed name has its folder
     * created and is appended unsorted and selected, which runs onSelect, while the next
     * updateComboOptions sorts it in.
     */
    public void onNewScenario() {
        Optional<String> newScenName = new NewScenarioDialog(new File(outputDirProperty.getInput().toString()),
                scenDirExtension).getScenName();
        if (newScenName.isPresent()) {
            MainDialogFX.getMainprogram().getDialog().createNewScenarioFolder(newScenName.get());
            scenComboBoxData.add(newScenName.get());
            scenComboBox.getSelectionModel().select(newScenName.get());
        }
    }

    public void onLoadScenarioSettings() {
        Optional<ButtonType> buttonType = MainDialogFX.getMainprogram().getDialog()
                .setWarning("Any unsaved changes will be lost. Continue?", "", Alert.AlertType.CONFIRMATION);
        // Loading runs only after OK, and uses the current fileName to find the settings file
        // inside the scenario folder.
        if (buttonType.get() == ButtonType.OK) {
            File outputDir = new File(outputDirProperty.getInput().toString(), fileName + scenDirExtension);
            MainDialogFX.getMainprogram().getDialog().loadProject(new File(outputDir, fileName + settingsExtension));
        }
    }
    
    public void onSelect() {
        // An empty list clears both value and fileName and passes nulls to the main dialog, so no
        // scenario folder is active.
        if (scenComboBoxData.size() == 0) {
            value = "";
            fileName = "";
            MainDialogFX.getMainprogram().getDialog().setScenarioBaseFileWithoutExt(null,null);
        } else {
            // value and fileName both take the displayed text, the scenario name without its
            // directory extension.
            value = scenComboBox.getSelectionModel().getSelectedItem();
            fileName = scenComboBox.getSelectionModel().getSelectedItem();

            File outputDir = new File(outputDirProperty.getInput().toString(), fileName + scenDirExtension);
            
            MainDialogFX.getMainprogram().getDialog().setScenarioBaseFileWithoutExt(outputDir, fileName);

            // Only a real scenario name turns the text black; a placeholder selection keeps the
            // red style.
            if (scenComboBoxData.contains(fileName)) {
                scenComboBox.getStyleClass().removeAll("red-text");
                scenComboBox.getStyleClass().addAll("black-text");
            }
        }
        // Runs last so the check uses the fileName just set.
        updateEnablingLoadSettingsButton();
    }

}
