/*
 * Shows OPM results in ResInsight, plotting both the 3D model and the well output.
 */
package tno.calc;

import tno.gui.RosimFilesUtil;

public class ViewOpmResults extends ViewModel {

	private int opmMode;

	public ViewOpmResults(int opmMode) {
		this.opmMode = opmMode;
	}

	@Override
	public void readPropertyValues() throws Exception {
		super.readPropertyValues();

		// Mode 1 picks the OPM EGRID file; every other mode picks the one-phase file.
		if(opmMode == 1) {
			egridFile = RosimFilesUtil.getOpmEgridFile(scenDir, scenName); 
		} else {
			egridFile = RosimFilesUtil.getOpmOnePhaseEgridFile(scenDir, scenName);
		}
		
		//Plot both the 3D model and the well output
		plot3DModel = true;
		plotWellOutput = true;
	}
}
