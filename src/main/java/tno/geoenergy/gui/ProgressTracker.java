/*
 * Reporting contract for a calculation with three nested progress levels, step sizes, a title,
 * three status lines and a log; the error methods declare Exception so an implementation can abort
 * the caller.
 */
package tno.geoenergy.gui;

public interface ProgressTracker {
    void setProgress1(double progress);

    void setProgress2(double progress);

    void setProgress3(double progress);

    void setLevel1incr(double step);

    void setLevel2incr(double step);

    void setTitle(String title);

    void setLine1(String message);

    void setLine2(String message);

    void setLine3(String message);

    void addLogText(String text);

    void addLogWarning(String warningMessage);

    void setLogError(String errorMessage) throws Exception;

    void setError(String errorMessage) throws Exception;

    void clear();

    void setFinished();

    void setLogFinished();

}
