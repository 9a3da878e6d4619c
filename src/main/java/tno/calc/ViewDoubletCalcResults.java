package tno.calc;

import tno.gui.RosimFilesUtil;

public class ViewDoubletCalcResults extends ViewModel {
	@Override
	public void readPropertyValues() throws Exception {
		super.readPropertyValues();

		// Uses the DoubletCalc egrid file from the scenario folder set by super.
		egridFile = RosimFilesUtil.getDoubletCalcEgridFile(scenDir, scenName); 

		//Plot both the 3D model and the well output
		plot3DModel = true;
		plotWellOutput = true;
	}
}
