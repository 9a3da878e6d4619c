/*
 * Shows the post-processing EGRID file of the configured scenario in ResInsight, plotting only the
 * 3D model without well output.
 */
package tno.calc;

import tno.gui.RosimFilesUtil;

public class ViewPostProcResults extends ViewModel {
	@Override
	public void readPropertyValues() throws Exception {
		super.readPropertyValues();

		egridFile = RosimFilesUtil.getPostProcEgridFile(scenDir, scenName); 
		
		//Plot only the 3D model
		plot3DModel = true;
		plotWellOutput = false;
	}
}
