package tno.geoenergy.util;

/**
 * Checked exception for a read, conversion or calculation step that could not be completed.
 */
public class ProcessException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcessException() {
		super();
	}

	public ProcessException(String msg) {
		super(msg);
	}

	public ProcessException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
