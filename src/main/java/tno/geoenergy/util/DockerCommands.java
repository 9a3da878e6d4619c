/*
 * Extends CMDCommands with Docker command strings. They check that the daemon, the image and a
 * container exist, create a container with a host folder mounted in it, run OPM flow and the well
 * indices calculation through docker exec, and stop and remove a container. The checks use the
 * same "(check || echoed error block)" form as CMDCommands, so failures surface as CMD error
 * blocks. createContainer records each container name in the static runningContainers list.
 */
package tno.geoenergy.util;

import java.util.ArrayList;
import java.util.List;

public class DockerCommands extends CMDCommands {

	public static final String IMAGENAME = "opm_wicalc_2021.05";

	public static final String DOCKERNOTRUNNINGMESSAGE = 
			CMD.progressTrackerLogErrorMessage("Docker is not running");

	public static final String IMAGENOTFOUNDMESSAGE = 
			CMD.progressTrackerLogErrorMessage("The docker image cannot be found:\n" +
					"- unzip 'opm_wicalc_2021.05.zip'\n" +
					"- in windows command prompt run: 'docker load -i .\\" + IMAGENAME + ".tar'");

	public static final String CONTAINERERRORMESSAGE =
			CMD.progressTrackerLogErrorMessage("The docker container cannot be created:\n" + 
					"- make sure docker is running properly\n" +
					"- make sure that the input deck file is on a docker shared drive: see docker settings\n" +
					"- if your, Windows or drive, password has changed, reset the credentials in Docker settings, Shared Drives");
	
	public static final String testDocker = "docker info" +
										  SUPPRESOUTPUT;

	public static final String testDockerWithErrorMessage =
							   "(" +
							   testDocker +
							   ANDIFNOTOK + DOCKERNOTRUNNINGMESSAGE +
							   ")";

	
	public static final String testImage = "docker image inspect " + IMAGENAME +
										   SUPPRESOUTPUT;
	
	public static final String testImageWithErrorMessage =
			   "(" +
			   testImage +
			   ANDIFNOTOK + IMAGENOTFOUNDMESSAGE +
			   ")";
	
	/**
	 * Stays null until the first createContainer call creates it, and gets one entry per call,
	 * duplicates included.
	 */
	public static List<String> runningContainers = null;

	public static String removeContainer(String containerName) {
		// docker rm runs only if docker stop succeeds, and the output of both is discarded.
		return "echo Removing docker container && " +
				"docker stop " + quoteString(containerName) +
				SUPPRESOUTPUT + ANDIFOK + 
				"docker rm " + quoteString(containerName) +
				SUPPRESOUTPUT;
	}
	
	public static String testContainer(String containerName) {
		return "docker container inspect " + quoteString(containerName) +
				SUPPRESOUTPUT;
	}
	
	public static String containerNotRunningMessage(String containerName) {
		return CMD.progressTrackerLogErrorMessage("Container '" + containerName + "' is not running");
	}

	public static String testContainerWithErrorMessage(String containerName) {
		return "(" +
				"docker container inspect " + quoteString(containerName) +
				ANDIFNOTOK + containerNotRunningMessage(containerName) +
				")";
	}

	/**
	 * With "C:\runs" and "data", the host folder is mounted at /data. A detached, interactive
	 * container with a terminal keeps bash running, so later docker exec calls find it. The name
	 * is recorded before the string runs, so it is listed even if creation fails.
	 */
	public static String createContainer(String directoryPath, String containerName, String containerDataFolder) {
		
		if (runningContainers == null) {
			runningContainers = new ArrayList<String>(); 
		}
		
		runningContainers.add(containerName);
		
		return "(echo Creating docker container && " +
				"docker run -v " + quoteString(directoryPath + ":" + UBUN_FILE_SEP + containerDataFolder) + 
				" --interactive --detach --tty --name " +
				quoteString(containerName) +
				" " + IMAGENAME +
				" bash" +
				ANDIFNOTOK +
				CONTAINERERRORMESSAGE +
				")";
	}

	public static String opmSimulation (String inputName, String outputFolderName, String containerName, String containerDataFolder, int opmMode) {
		// Passing false double-quotes the paths, which point under the mounted
		// /containerDataFolder.
		return "docker exec " + containerName + " " + opmFlowCommand(inputName, outputFolderName, containerDataFolder, opmMode, false);
	}
	
	public static String wicalcRun(String egridFileName, String wellGeomFileName, String compdatFileAbsolutePath, String containerName, String containerDataFolder) {
		return "docker exec " + containerName + " " + wicalcCommand(egridFileName, wellGeomFileName, compdatFileAbsolutePath, containerDataFolder, false);
	}
}
