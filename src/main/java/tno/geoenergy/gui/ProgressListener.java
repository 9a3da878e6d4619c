/*
 * Callbacks a long-running task uses to report progress, a note and a result, and to poll for
 * cancellation.
 */
package tno.geoenergy.gui;

public interface ProgressListener {

    void incrementProgress();
    boolean isCanceled();
    void setMaximum(int max);
    void setNote(String message);
    void setProgress(int progress);
    void setResult(Object result);
}
