package tno.gui;

import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import tno.ROSIMAPP;
import tno.geoenergy.gui.MainDialogFX;

public class RosimAboutDialog {
	private Label versionLbl;
	private Label copyRight;
	private Label rosimIconLine;
	private Label tnoIconLine;
	private Label helpText;
	private Label authors;
	
    public RosimAboutDialog(Stage mainStage){
    	init(mainStage);
    }
    private void init(Stage mainStage){
    	Alert about=new Alert(Alert.AlertType.INFORMATION);
    	about.initOwner(mainStage);
    	about.setTitle("About "+MainDialogFX.getMainprogram().getProductName());
    	// A null header and graphic leave the grid as the only content of the alert.
    	about.setHeaderText(null);
    	about.setGraphic(null);
    	about.getDialogPane().setPrefSize(400, 400);
    	
    	
    	// The image path is looked up as a class resource, so it must be on the classpath.
    	Image rosimImage = new Image(getClass().getResourceAsStream(MainDialogFX.getMainprogram().getLogoPngPath()));
    	rosimIconLine = new Label();
    	rosimIconLine.setGraphic(new ImageView(rosimImage));
    	
    	versionLbl=new Label("Version "+MainDialogFX.getMainprogram().getVersionName());
    	
    	helpText = new Label(ROSIMAPP.getAboutText());
    	helpText.setWrapText(true);
    	
    	authors=new Label(ROSIMAPP.getAuthor());
    	
    	Image tnoImage = new Image(getClass().getResourceAsStream(MainDialogFX.getMainprogram().getTnoIconSloganName()));
    	tnoIconLine = new Label();
    	tnoIconLine.setGraphic(new ImageView(tnoImage));
    	
    	copyRight=new Label(ROSIMAPP.getCopyright());
    	
    	
    	GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(15);
        grid.setPadding(new Insets(10, 10, 10, 10));
        
    	grid.add(rosimIconLine,0,0,1,1);
    	grid.add(versionLbl,0,1,1,1);
    	// helpText and authors each span two rows, so the six items use rows 0 to 7.
    	grid.add(helpText,0,2,1,2);
    	grid.add(authors,0,4,1,2);
    	grid.add(tnoIconLine,0,6,1,1);
    	grid.add(copyRight,0,7,1,1);
    	
        about.getDialogPane().setContent(grid);
        // The alert is owned by mainStage, and this call waits until it is dismissed.
        about.showAndWait();
    }

}
