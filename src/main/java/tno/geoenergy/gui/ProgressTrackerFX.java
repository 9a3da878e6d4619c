/*
 * Folds three nested progress levels into one read-only progress property, using the step sizes
 * level1incr and level2incr to weight the inner levels. The message property shows either the
 * three indented status lines or the growing log text, depending on which setters were called
 * last. The error methods set the error title, make sure progress is above zero and then throw,
 * which ends the caller's calculation. Each setter publishes its change to the wrapped properties
 * at once.
 */
package tno.geoenergy.gui;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

import tno.geoenergy.data.ANSIColors;
import tno.geoenergy.util.TextUtil;

/**
 * A dedicated, bind-able 3-leveled progress tracking utility class
 * that can be also used as a wrapper to track progress on a JavaFX Task.
 * It is possible to track a 1-, 2-, and 3-leveled progress hierarchy.
 * <br>(e.g. for a 3 level hierarchy: calculation 1 out of 5 (level 1) -> time step 3 out of 7 (level 2) -> simulation 2 out of 4 (level 3))
 * <br>progress1 controls for level 1 (top level)
 * <br>progress2 controls for level 2 (middle level)
 * <br>progress3 controls for level 3 (bottom level, most frequent)
 *
 */

public class ProgressTrackerFX implements ProgressTracker {
    private final ReadOnlyDoubleWrapper progressWrapper;
    private final ReadOnlyStringWrapper titleWrapper;
    private final ReadOnlyStringWrapper messageWrapper;
    /**
     * Collects every addLogText call; clear() does not empty it, so the log lasts for the
     * tracker's whole lifetime.
     */
    private StringBuilder incrementalText;
    private double progress1;
    private double progress2;
    private double progress3;
    /**
     * level1incr scales progress2, and level1incr times level2incr scales progress3; both are 0
     * after clear(), so only progress1 counts until they are set.
     */
    private double level1incr;
    private double level2incr;
    private String line1;
    private String line2;
    private String line3;
    public static final int LOG_MAX_LINE_LENGTH = 100; // maximum log line length


    public ProgressTrackerFX() {
        // Runs before the wrappers exist, which works because clear() sets only plain fields.
        clear();
        titleWrapper = new ReadOnlyStringWrapper(this, "title");
        progressWrapper = new ReadOnlyDoubleWrapper(this, "progress");
        messageWrapper = new ReadOnlyStringWrapper(this, "message");
        incrementalText = new StringBuilder();
    }

    public void setProgress1(double progress) {
        // A new level-1 value zeroes the finer levels, so inner progress from the previous step is
        // not added to it.
        progress1 = progress;
        progress2 = 0;
        progress3 = 0;
        updateProgress();
    }

    public void setProgress2(double progress) {
        progress2 = progress;
        progress3 = 0;
        updateProgress();
    }

    public void setProgress3(double progress) {
        progress3 = progress;
        updateProgress();
    }

    public void setLevel1incr(double step) {
        level1incr = step;
        updateProgress();
    }

    public void setLevel2incr(double step) {
        level2incr = step;
        updateProgress();
    }

    public void setTitle(String title) {
        titleWrapper.set(title);
    }

    public ReadOnlyStringProperty getTitleProperty() {
        return titleWrapper.getReadOnlyProperty();
    }

    private void updateProgress() {
        // Example: progress1 = 0.4, level1incr = 0.2, progress2 = 0.5, level2incr = 0.25,
        // progress3 = 0.5 gives 0.4 + 0.1 + 0.025 = 0.525.
        double progress = progress1 + level1incr * progress2 + level1incr * level2incr * progress3;
        progressWrapper.set(progress);
    }

    public ReadOnlyDoubleProperty getProgressProperty() {
        return progressWrapper.getReadOnlyProperty();
    }

    public void setLine1(String message) {
        line1 = message;
        updateMessage();
    }

    public void setLine2(String message) {
        line2 = message;
        updateMessage();
    }

    public void setLine3(String message) {
        line3 = message;
        updateMessage();
    }

    public void addLogText(String text) {
        incrementalText.append(text);
        // Publishes the whole buffer each time, so listeners see the message grow by appended
        // text.
        messageWrapper.set(incrementalText.toString());
    }

    public ReadOnlyStringProperty getMessageProperty() {
        return messageWrapper.getReadOnlyProperty();
    }

    private void updateMessage() {
        String message = line1;
        // An empty line2 or line3 is skipped; line2 is indented by 3 spaces and line3 by 6; none
        // of the lines may be null.
        message = line2.equals("") ? message : message + "\n   " + line2;
        message = line3.equals("") ? message : message + "\n      " + line3;
        messageWrapper.set(message);
    }

    public void addLogWarning(String warningMessage) {
        // Colour marker, wrapped text, newline, then a switch back to black so the log text that
        // follows is not shown in the warning colour.
        addLogText(ANSIColors.setTextColor("magenta") + "WARNING: " + TextUtil.wrap(warningMessage, LOG_MAX_LINE_LENGTH, "\t") + "\n" + ANSIColors.setTextColor("black"));
    }

    public void setLogError(String errorMessage) throws Exception {
        addLogText(ANSIColors.setTextColor("red") + "ERROR: " + TextUtil.wrap(errorMessage, LOG_MAX_LINE_LENGTH, "\t") + "\n" + ANSIColors.setTextColor("black"));
        // The text is logged first; the exception then ends the caller's calculation.
        throwErrorException(errorMessage);
    }

    public void setError(String errorMessage) throws Exception {
        // The status lines are replaced by the error message alone.
        setLine1(errorMessage);
        setLine2("");
        setLine3("");
        throwErrorException(errorMessage);
    }

    private void throwErrorException(String errorMessage) throws Exception {
        setTitle("========== ERROR ==========");
        // Raises progress to 0.001 only when it is still exactly 0; setProgress1 also zeroes
        // levels 2 and 3.
        if (getProgressProperty().get() == 0)
            setProgress1(0.001);

        throw new Exception(errorMessage);
    }

    public void clear() {
        progress1 = 0;
        progress2 = 0;
        progress3 = 0;
        level1incr = 0;
        level2incr = 0;


        line1 = "";
        line2 = "";
        line3 = "";
    }

    public void setFinished() {
        // clear() empties the lines and levels first, so the message becomes just "Calculation
        // finished" and progress is exactly 1.
        clear();
        setProgress1(1);
        setLine1("Calculation finished");
        setTitle("========== FINISHED ==========");
    }

    public void setLogFinished() {
        // Unlike setFinished, keeps the status lines and the log, so the message is left as it
        // was.
        setProgress1(1);
        setTitle("========== FINISHED ==========");
    }

}
