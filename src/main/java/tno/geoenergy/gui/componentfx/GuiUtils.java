package tno.geoenergy.gui.componentfx;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;

import tno.geoenergy.properties.guicomponents.GuiProperty;

public class GuiUtils extends GuiProperty {

    /**
     * Shared by every restricted control; holds the text of the control that most recently gained
     * focus.
     */
    public static String prevString;

    public static TextField getRestrictedTextField(int format) {
        return getRestrictedTextField(format, "");
    }

    public static TextField getRestrictedTextField(int format, String name) {
        TextField textField = new TextField(name);
        restrictTextInputControl(textField, format);
        return textField;
    }


    /**
     * format selects the FILTER_REGEXES entry and the styling: 0, 4 and 5 are styled as text, the
     * rest as numbers. 1 is checked as double, 2 as int and 3 as int above zero.
     */
    public static void restrictTextInputControl(TextInputControl textInputControl, int format) {

        if (format == 0 || format == 4 || format == 5) {
            textInputControl.getStyleClass().add("input-text");
        } else {
            textInputControl.getStyleClass().add("input-number");
        }

        textInputControl.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // filter the input for validity
                if (!newValue.matches(FILTER_REGEXES[format])) {
                    // check for conversion to int
                    if (newValue.replaceAll("\\.0*$", "").matches(FILTER_REGEXES[format])) {
                        textInputControl.setText(newValue.replaceAll("\\.0*$", ""));
                    } else {
                        textInputControl.setText(oldValue);
                    }
                }

                // in case of float check if it can be parsed for the visual feedback (the coloring of the
                // input background)
                if (format == 1) {
                    try {
                        String  valueString = textInputControl.getText();
                        Double.parseDouble(valueString);
                        // Removing both classes first leaves exactly one "input-number" and at
                        // most one "input-missing".
                        textInputControl.getStyleClass().removeAll("input-number", "input-missing");
                        textInputControl.getStyleClass().add("input-number");
                    } catch (NumberFormatException e) {
                        // if not, then signal in the background
                        textInputControl.getStyleClass().removeAll("input-number", "input-missing");
                        textInputControl.getStyleClass().addAll("input-number", "input-missing");
                    }
                }

                // in case of int or natural, check if it can be parsed for the visual feedback (the coloring of the
                // control background)
                if (format == 2 || format == 3) {
                    try {
                        int  valueInt = Integer.parseInt(textInputControl.getText());
                        // Zero and negatives count as unparsable for format 3, so "0" gets the
                        // missing background.
                        if (format == 3 && valueInt <= 0) {
                            throw new NumberFormatException();
                        }

                        textInputControl.getStyleClass().removeAll("input-number", "input-missing");
                        textInputControl.getStyleClass().add("input-number");
                    } catch (NumberFormatException e) {
                        // if not, then signal in the background
                        textInputControl.getStyleClass().removeAll("input-number", "input-missing");
                        textInputControl.getStyleClass().addAll("input-number", "input-missing");
                    }
                }

            }
            
        });

        // restore the previous text when the field is left empty
        textInputControl.focusedProperty().addListener((arg0, oldPropertyValue, newPropertyValue) -> {
            // Text is remembered on focus gain; a field left empty gets it back on focus loss.
            if (newPropertyValue) {
                prevString = textInputControl.getText();
            } else {
                if (textInputControl.getText().equals("")) {
                    textInputControl.setText(prevString);
                }
            }
        });

    }
}
