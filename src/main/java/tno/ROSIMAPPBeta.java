/*
 * Beta variant: main sets isBetaVersion and launches this class, whose version name ends in " -
 * BETA".
 */
package tno;

public class ROSIMAPPBeta extends ROSIMAPP {

	public static void main(String[] args) {
		mainProgram = new ROSIMAPPBeta();
		isBetaVersion = true;
		launch(args);
	}

	@Override
	public String getVersionName() {
		return super.getVersionName() + " - BETA";
	}
	
}
