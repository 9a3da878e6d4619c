/*
 * Runs a Windows command string through the given Runtime and passes its output and error streams
 * line by line to a ProgressTracker through two StreamOutput threads, or drains both streams in
 * daemon threads when there is no tracker. The reader threads check every line for OPM finish and
 * error markers and for ResInsight markers, and they set volatile flags that runCommands reads.
 * Once an error flag is set, later runCommands calls on the same instance are skipped unless
 * runAfterError is true. Error blocks built by progressTrackerLogErrorMessage are echoed between
 * ERROR_START and ERROR_END, so the readers show them in red and mark an OPM error.
 */
package tno.geoenergy.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import tno.geoenergy.data.ANSIColors;
import tno.geoenergy.gui.ProgressTracker;

public class CMD {

	private Runtime runtime = null;;
	
	private ProgressTracker progressTracker = null;

	
	/**
	 * Reader threads write these flags and the caller thread reads them. opmTerminatedAbruptly
	 * starts true and is cleared only when a line matches a finish or error marker.
	 */
	public volatile boolean opmErrorOccurred = false;
	public volatile boolean opmTerminatedAbruptly = true;
	public volatile boolean resinsightErrorOccured = false;
	/**
	 * Set from the first output line when that line parses as an integer, as it does after
	 * RUN_IN_NEW_SHELL echoes the shell's process ID.
	 */
	public int wslProcessID;
	
	public static final List<String> OPM_FINISHED_STRINGS = Arrays.asList(
			"Flow simulation finished",
			"Simulation turned off",
			"End of simulation"
			);

	public static final List<String> OPM_ERROR_STRINGS = Arrays.asList(
			"Error: ",
			"Failed to create valid EclipseState object",
			"Program threw an exception",
			"corruption",
			"invalid pointer",
			"End of error message"
			);
	
	public static final String OPM_ERROR_STRING = "Calculation aborted due to OPM flow error, check the input.";

	
	public static final List<String> RESINSIGHT_ERROR_STRINGS = Arrays.asList(
			"ResInsight-master-qt5-for-github"
			);
	
	public static final String RESINSIGHT_ERROR_STRING = "\n\nA ResInsight error occured, this could be solved by:\n" +
						"- 'Task Manager', 'Processes tab', 'Right-click each ResInsight task', 'End task'\n" + 		
						"- Computer restart (if the above doesn't work)";	
	
	public static final String 	ERROR_START = "CMD_ERR_START ";
	public static final String 	ERROR_END = "CMD_ERR_END";

	public CMD(Runtime runtime, ProgressTracker progressTracker) {
		this.runtime = runtime;
		this.progressTracker = progressTracker;
	}

	public void runCommands(String commands, boolean waitFor, boolean runAfterError) throws IOException, InterruptedException, Exception {
		runCommands(commands, waitFor, runAfterError, false);
	}

	public void runCommands(String commands, boolean waitFor, boolean runAfterError, boolean trackProgress) throws IOException, InterruptedException, Exception {
		
		// Because && binds tighter than ||, this reads as runAfterError || (!opmErrorOccurred &&
		// !resinsightErrorOccured).
		if (runAfterError || !opmErrorOccurred && !resinsightErrorOccured) {
			
			// Keeps errors from earlier calls out of the report below, so only an OPM error raised
			// during this call is reported.
			boolean errorAtStart = opmErrorOccurred || resinsightErrorOccured;

			System.out.println("Run on Windows CMD: '" + commands + "'");
			
			StreamOutput errorReported = null;
			StreamOutput outputMessage = null;

		   // executes the commands on the cmd
			Process proc = runtime.exec(commands);

			if (progressTracker != null) {
				// any error message is REPORTED on the PROGRESSTRACKER (but not in the RUNTIME)
				errorReported = new StreamOutput(proc.getErrorStream(), "ERROR", trackProgress);

				outputMessage = new StreamOutput(proc.getInputStream(), "OUTPUT", trackProgress);

				errorReported.start();
				outputMessage.start();
			 } else {
				drain(proc.getErrorStream());
				drain(proc.getInputStream());
			 }

			if (waitFor) {
			   // if needed wait until the command has been executed
				proc.waitFor();
				// Joining makes sure every line has been scanned before the flags are checked.
				if (progressTracker != null) {
					errorReported.join();
					outputMessage.join();
				}
			}
			else {

				// Without waiting, the readers are interrupted after one second. The loop checks
				// the flag only before each readLine, so a reader stops after its next line or at
				// end of stream.
				if (progressTracker != null) {
					// needed for unfinished prosesses to have the correct progressTracker
					// not sure why this is needed
					TimeUnit.SECONDS.sleep(1);

					errorReported.interrupt();
					outputMessage.interrupt();
				}

			}
			
			if (!errorAtStart && opmErrorOccurred) {
				if (progressTracker == null) {
					throw new Exception(OPM_ERROR_STRING);
				} else {
					// for example: if opmErrorOccurred==true BUT OPM only writes
					//                the error message and only afterwards: the
					//                error message from the thread 
					// (only needed for running OPM though)					
					progressTracker.setLogError(OPM_ERROR_STRING);
				}
			}
		
		}
		
	}
	
	/**
	 * Reads one process stream, adds each line with ANSI colour codes to the tracker log, and
	 * updates the shared flags and the progress. A type of "ERROR" makes unmarked lines red.
	 */
	private class StreamOutput extends Thread {

		InputStream is = null;
		String type;
		boolean trackProgress;

		StreamOutput(InputStream is, String type, boolean trackProgress) {
			this.is = is;
			this.type = type;
			this.trackProgress = trackProgress;
		}

		@Override
		public void run() {

			String s = null;
			int nrReportSteps = 0;

			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				StringProperty logString = new SimpleStringProperty();

				logString.addListener((obs, oldValue, newValue) -> {
					progressTracker.addLogText(newValue);
				});

				boolean firstLine = true;

				while (!isInterrupted() && (s = br.readLine()) != null) {
					
					if (firstLine) {
						try {
							wslProcessID = Integer.parseInt(s);
							s = "WSL process started with ID: " + s;
						} catch (Exception e) {
							// Do nothing
						}
						firstLine = false;
					}

					// Branch order matters here. An ERROR_START line sets red without resetting
					// it, so for the lines "CMD_ERR_START ERROR: a", "b" and "CMD_ERR_END" both
					// "ERROR: a" and "b" show red, and the end line resets the colour to black.
					if (s.contains("Program threw an exception")) {
						logString.set(ANSIColors.setTextColor("red") + s + "\n" + ANSIColors.setTextColor("black"));
					} else if (s.contains(ERROR_START)) {
						logString.set(ANSIColors.setTextColor("red") + s.replace(ERROR_START, "") + "\n");
						opmErrorOccurred = true;
					} else if  (s.contains(ERROR_END)) {
						logString.set(s.replace(ERROR_END, "") + "\n" + ANSIColors.setTextColor("black"));
					} else if (type.equals("ERROR")) {
						logString.set(ANSIColors.setTextColor("red") + s + "\n" + ANSIColors.setTextColor("black"));
					} else {
						logString.set(s + "\n");
					}

					for (String opmFinishedString : OPM_FINISHED_STRINGS) {
						if (s.contains(opmFinishedString)) {
							opmTerminatedAbruptly = false;
						}
					}

					// An error marker also clears opmTerminatedAbruptly. Without a tracker, the
					// thrown exception is caught at the end of run and ends the thread.
					for (String opmTerminationString : OPM_ERROR_STRINGS) {
						if (s.contains(opmTerminationString)) {
							opmErrorOccurred = true;
							opmTerminatedAbruptly = false;
							if (progressTracker == null) {
								throw new Exception(OPM_ERROR_STRING);
							} else {
								progressTracker.setLogError(OPM_ERROR_STRING);
							}
						}
					}
					for (String resinsighTerminationString : RESINSIGHT_ERROR_STRINGS) {
						if (s.contains(resinsighTerminationString)) {
							resinsightErrorOccured = true;
							if (progressTracker == null) {
								throw new Exception(RESINSIGHT_ERROR_STRING);
							} else {
								progressTracker.setLogError(RESINSIGHT_ERROR_STRING);
							}
						}
					}
					if (trackProgress) {
						String stepString = "";
						// For "Report step  5/20 ...", the characters before '/' give "  5". On
						// the first such line only, the characters up to the next space give the
						// total 20, so progress is 0.25. If '/' or that space is missing, the code
						// throws StringIndexOutOfBoundsException, which is printed and ends the
						// thread.
						if (s.startsWith("Report step")) {
							s = s.replace("Report step", "");
							int index = 0;
							while (s.charAt(index) != '/') {
								stepString = stepString + s.charAt(index);
								index++;
							}
							if (nrReportSteps == 0) {
								String nrReportStepString = "";
								index++;
								while (s.charAt(index) != ' ') {
									nrReportStepString = nrReportStepString + s.charAt(index);
									index++;
								}
								nrReportSteps = Integer.parseInt(nrReportStepString);
							}
								
							double progress = Double.parseDouble(stepString.replaceAll(" ", "")) / nrReportSteps;
							// Step 0 becomes 0.1/20 = 0.005 rather than zero.
							progressTracker.setProgress1(progress == 0 ? 0.1/nrReportSteps : progress);
						}

					}
				}

			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A stream that is never read can stall the process once its pipe fills. The daemon flag stops
	 * this thread from keeping the JVM alive.
	 */
	private static void drain(InputStream is) {
		Thread t = new Thread(() -> {
			try {
				byte[] buf = new byte[8192];
				while (is.read(buf) != -1) {
					// discard
				}
			} catch (IOException e) {
				// stream closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * For "a\nb" this returns "echo CMD_ERR_START ERROR: a && echo b & echo CMD_ERR_END". The
	 * single & runs the end marker even if an earlier echo fails.
	 */
	public static String progressTrackerLogErrorMessage(String message) {
		
		String[] lines = message.split("\n");

		String cmdString = "";

		for (String line : lines) {
			// The reference comparison is true only on the first pass, while cmdString is still
			// the "" literal it started as.
			if (cmdString == "") {
				cmdString = "echo " + ERROR_START + "ERROR: " + line;
			} else {
				cmdString = cmdString + " && echo " + line;
			}
		}
		
		cmdString = cmdString + " & echo " + ERROR_END;
		
		return cmdString;
		
	}

}
