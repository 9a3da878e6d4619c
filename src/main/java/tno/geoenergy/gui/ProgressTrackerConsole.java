/*
 * Console form of ProgressTracker. Progress values, step sizes, the title and the status lines are
 * ignored. Log text goes to standard output exactly as given, warnings go to standard output with
 * a line break, and both error methods print to standard error without throwing, so a calculation
 * keeps running after an error. setFinished prints a fixed line.
 */
package tno.geoenergy.gui;

public class ProgressTrackerConsole implements ProgressTracker {

    public ProgressTrackerConsole() {

    }

    @Override
    public void setProgress1(double progress) {
    }

    @Override
    public void setProgress2(double progress) {
    }

    @Override
    public void setProgress3(double progress) {
    }

    @Override
    public void setLevel1incr(double step) {
    }

    @Override
    public void setLevel2incr(double step) {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setLine1(String message) {
    }

    @Override
    public void setLine2(String message) {
    }

    @Override
    public void setLine3(String message) {
    }

    @Override
    public void addLogText(String text) {
        // Uses print with no added newline, so callers must include their own line breaks.
        System.out.print(text);
    }

    @Override
    public void addLogWarning(String warningMessage) {
        System.out.println(warningMessage);
    }

    @Override
    public void setLogError(String errorMessage) throws Exception {
        System.err.println(errorMessage);
    }

    @Override
    public void setError(String errorMessage) throws Exception {
        System.err.println(errorMessage);
    }

    @Override
    public void clear() {

    }

    @Override
    public void setFinished() {
        System.out.println("Calculation finished");
    }

    @Override
    public void setLogFinished() {

    }

}
