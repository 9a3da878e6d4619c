package tno.geoenergy.gui;

/**
 * A calculation started from the program: it reads its input from the project's properties and
 * reports to a progress tracker.
 */
public interface Calculation {

	void readPropertyValues() throws Exception;

	void calculate(ProgressTracker tracker) throws Exception;
}
