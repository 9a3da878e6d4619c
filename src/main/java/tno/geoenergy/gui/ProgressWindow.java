/*
 * JavaFX window that follows a calculation Task by binding a progress bar, a status label and its
 * own title to the task's properties, while a one-second timeline shows the elapsed time. Its
 * button and its window close both call close(). While the task runs, close() aborts it: it
 * removes running containers, sets the abort flag, interrupts and joins the calculation thread,
 * then calls setFinished(false). Once taskFinished is set, close() just closes the window.
 * setLogDisplay switches to a coloured log view that appends only the new part of each task
 * message.
 */
package tno.geoenergy.gui;

import java.io.IOException;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;
import javafx.util.Duration;

import tno.geoenergy.data.ANSIColors;
import tno.geoenergy.util.DockerCommands;

/**
 * Window that displays the progress of a calculation task.
 *
 * When tasks are bound to the ProgressWindow, the ProgressBar and Label automatically updates their values when the ProgressWindow
 * state changes.
 *
 */

public class ProgressWindow {
    private Stage mainStage;
    private Stage progressStage;
    private TextFlow logTextFlow; // text flow that prints text with ANSI colors
    private ScrollPane progressScroll;
    private GridPane gridPane;
    private Label timerLabel;
    private long start;
    private long elapsed;
    private Timeline timeline;
    private Button cancelButton;
    private Thread calcThread;
    private Task<Object> calcTask;
    /**
     * False until setFinished; it decides whether close() aborts the calculation or closes the
     * window.
     */
    boolean taskFinished = false;
    /**
     * Last colour code seen in the log, kept from one message to the next so text after a code
     * keeps that colour.
     */
    private String currentLogANSIColor = "[0m"; // current color to be used when printing log window
    private static final double WIDTH = 450;
    private static final double HEIGHT = 180;
    private static final double LOGWIDTH = 800;
    private static final double LOGHEIGHT = 800;

    public static final String FINISHEDHEADER = "========== FINISHED ==========";	// header for finished calculation
    public static final String ABORTINGHEADER = "========== ABORTING... ==========";
    public static final String ABORTEDHEADER = "========== ABORTED ==========";
    public static final String ERRORHEADER = "========== ERROR ==========";

    /**
     * Printed by both close handlers; setFinished sets it to "finished" or "aborted".
     */
    private String closingConsoleText = "aborted";


    /**
     * Display a progress window that tracks the progress of the given task.
     *
     * @param mainStage
     * @param task      Task whose progress is being tracked
     * @param thread    Thread running the task
     */
    public ProgressWindow(Stage mainStage, Task<Object> task, Thread thread) {
        this.mainStage = mainStage;
        calcThread = thread;
        calcTask = task;

        ProgressBar progressBar = new ProgressBar();
        // The bar's width follows the main stage's width.
        progressBar.prefWidthProperty().bind(mainStage.widthProperty());
        progressBar.progressProperty().unbind();
        progressBar.progressProperty().bind(task.progressProperty());

        Label progressLabel = new Label();
        progressLabel.textProperty().unbind();
        progressLabel.textProperty().bind(task.messageProperty());
        // Status text turns red and bold while the task's title equals ERRORHEADER.
        progressLabel.styleProperty().bind(Bindings.when(task.titleProperty().isEqualTo(ERRORHEADER))
                .then("-fx-text-fill: red; -fx-font-weight: bold").otherwise(""));

        progressScroll = new ScrollPane(); // to handle long text messages
        progressScroll.setFitToHeight(true);
        progressScroll.setContent(progressLabel);
        progressScroll.setStyle("-fx-padding: 0; -fx-background-insets: 0");
        progressScroll.setFitToHeight(false);
        progressScroll.setFitToWidth(false);
        progressScroll.setPrefHeight(75);

        timerLabel = new Label();
        start = System.currentTimeMillis();
        // Example: 3,725,000 ms elapsed shows "1h : 02m : 05s" (hours 3725000/3600000 = 1, minutes
        // 62 % 60 = 2, seconds 3725 % 60 = 5).
        timeline = new Timeline(new KeyFrame(Duration.seconds(1), ae -> {
            elapsed = System.currentTimeMillis() - start;
            timerLabel.setText(String.format("calculation time:  %dh : %02dm : %02ds",
                    (int) (elapsed / (60 * 60 * 1000)), (int) (elapsed / (60 * 1000) % 60), (int) (elapsed / 1000) % 60));
        }));

        timeline.setCycleCount(Timeline.INDEFINITE);
        timeline.play();

        cancelButton = new Button("Abort calculation");
        cancelButton.setOnAction(event -> {
            // The printed word is read after close() returns, so an abort prints "aborted" because
            // close() has called setFinished(false).
            close();
            System.out.println("\n=====  Calculation " + closingConsoleText + "  =====\n");
        });

        gridPane = new GridPane();
        GridPane.setFillWidth(gridPane, true);
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(10, 10, 10, 10));
        gridPane.add(progressBar, 0, 0);
        gridPane.add(progressScroll, 0, 1);
        gridPane.add(timerLabel, 0, 3);
        // Timer and button share row 3; the button is right-aligned so both stay visible.
        gridPane.add(cancelButton, 0, 3);
        GridPane.setHalignment(cancelButton, HPos.RIGHT);

        progressStage = new Stage();
        progressStage.initOwner(mainStage);
        // The main stage must have at least one icon, or get(0) throws.
        progressStage.getIcons().add(mainStage.getIcons().get(0));
        progressStage.titleProperty().unbind();
        progressStage.titleProperty().bind(task.titleProperty());

        progressStage.setScene(new Scene(gridPane, WIDTH, HEIGHT));
        // Centres the window over the main stage, e.g. main x 100 and width 1000 give 100 + 500 -
        // 225 = 375.
        progressStage.setX(mainStage.getX() + mainStage.getWidth() / 2 - WIDTH / 2);
        progressStage.setY(mainStage.getY() + mainStage.getHeight() / 2 - HEIGHT / 2);

        // The event is not consumed, so the stage still closes after close() returns, on the abort
        // path too.
        progressStage.setOnCloseRequest(event -> {
            close();
            System.out.println("\n=====  Calculation " + closingConsoleText + "  =====\n");
        });

        progressStage.show();
    }

    public void close() {
        if(!taskFinished){
            cancelButton.setText("Aborting...");
            cancelButton.setDisable(true);
            // remove all running docker containers
            try {
                if (Runtime.getRuntime() != null && DockerCommands.runningContainers != null) {
                    // Command line for the Windows command shell: each removal is joined with &&,
                    // so removals run only if both checks succeed; the output of the checks is
                    // discarded.
                    String cmdRemoveContainer = "cmd /c docker info >nul 2>nul  && docker image inspect opm_wicalc_2021.05 >nul 2>nul ";
                    for (String containerName : DockerCommands.runningContainers) {
                        cmdRemoveContainer += " && " + DockerCommands.removeContainer(containerName);
                    }
                    // waitFor holds the abort until the removal command has ended.
                    Runtime.getRuntime().exec(cmdRemoveContainer).waitFor();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            // Sets the shared abort flag, then interrupts the calculation thread.
            MainProjectFX.calcUserAbort = true;
            calcThread.interrupt();

            // A bound property cannot be set, so the title is unbound from the task before the
            // aborting header is written.
            progressStage.titleProperty().unbind();
            progressStage.titleProperty().set(ABORTINGHEADER);

            try {
                // Blocks the calling thread, the JavaFX thread running the handler, until the
                // calculation thread ends.
                calcThread.join();
            } catch (InterruptedException e) {
                System.out.println("join Interrupted Excep");
                e.printStackTrace();
            }


            // Sets taskFinished, so the next close() only closes the window.
            setFinished(false); // Calculation aborted

            progressStage.titleProperty().set(ABORTEDHEADER);
            cancelButton.setDisable(false);
        }else{
            // Closes the window and resets the main scene's cursor to the default.
            progressStage.close();
            mainStage.getScene().getRoot().setCursor(Cursor.DEFAULT);
        }
    } // end of close method

    /**
     * Adds a listener to the task messages
     * in order to print the log messages using an instance of TextFlow
     * and implementation of ANSI colors.
     */
    public void setLogDisplay(){
        logTextFlow = new TextFlow();
        ObservableList<Node> testFlowList = logTextFlow.getChildren();

        calcTask.messageProperty().addListener((obs, oldValue, newValue) -> {
            // Removing the old text from the new leaves only the added part, which relies on the
            // message growing by appending.
            String newText = newValue.replace(oldValue, "");
            // Example: "A" ESC code "B" splits into "A" and code "B", so each colour code starts a
            // segment.
            String[] texts = newText.split("\033"); // split on the ANSI escape character
            for (String text : texts) {
                Text newTextScene = new Text(text);
                newTextScene.setFont(Font.font("Consolas"));

                // A segment that contains a known code has it removed and makes it the current
                // colour; a segment without one keeps the previous colour.
                for(String ansiCode : ANSIColors.getColors()){
                    if(text.contains(ansiCode)){
                        newTextScene.setText(text.replace(ansiCode, ""));
                        currentLogANSIColor = ansiCode;
                    }
                }

                newTextScene.setStyle("-fx-fill: " + ANSIColors.getColor(currentLogANSIColor));
                testFlowList.add(newTextScene);
            }
        });
        // A new pane for the log, added at row 1, the cell that already holds the status pane.
        progressScroll = new ScrollPane(); // to handle long text messages
        progressScroll.setFitToHeight(true);
        progressScroll.setContent(logTextFlow);
        progressScroll.setStyle("-fx-padding: 0; -fx-background-insets: 0");
        progressScroll.setFitToHeight(false);
        progressScroll.setFitToWidth(false);
        // The vertical scroll value follows the flow's height, so it changes each time text is
        // added.
        progressScroll.vvalueProperty().bind(logTextFlow.heightProperty());

        gridPane.add(progressScroll, 0, 1); // replace old scrollpane
        // Enlarges the window to the log size and centres it again over the main stage.
        progressStage.setWidth(LOGWIDTH);
        progressStage.setHeight(LOGHEIGHT);
        progressStage.setX(mainStage.getX() + mainStage.getWidth() / 2 - LOGWIDTH / 2);
        progressStage.setY(mainStage.getY() + mainStage.getHeight() / 2 - LOGHEIGHT / 2);
    }

    /**
     * close() calls this with false on abort; taskFinished becomes true either way.
     */
    public void setFinished(boolean noErrors){ // calculation finished (true) OR aborted (false)
        timeline.stop();

        // Total time uses the same formula as the timer tick.
        elapsed = System.currentTimeMillis() - start;
        String totalTime = String.format("total calculation time:  %dh : %02dm : %02ds",
                (int) (elapsed / (60 * 60 * 1000)), (int) (elapsed / (60 * 1000) % 60), (int) (elapsed / 1000) % 60);
        timerLabel.setText(totalTime);

        System.out.println("\n" + totalTime);
        closingConsoleText = (noErrors ? "finished" : "aborted");
        // From now on the button closes the window through close().
        cancelButton.setText("Close");
        taskFinished = true;
    }

}
