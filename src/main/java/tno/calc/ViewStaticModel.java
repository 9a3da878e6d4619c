/*
 * Shows the static model EGRID file of the configured scenario in ResInsight, as a 3D model only.
 */
package tno.calc;

import tno.gui.RosimFilesUtil;

public class ViewStaticModel extends ViewModel {

	@Override
	public void readPropertyValues() throws Exception {
		super.readPropertyValues();
		
		egridFile = RosimFilesUtil.getStaticEgridFile(scenDir, scenName); 
		
		//Plot only the 3D model
		plot3DModel = true;
		plotWellOutput = false;
	}
}
