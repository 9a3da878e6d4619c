/*
 * Modal Swing dialog that runs a Runnable on its own background thread while it shows a note, a
 * progress bar, an optional icon and a Cancel button. The caller sets a task with setTask and then
 * calls setVisible(true). That call resets the cancel flag, the result and the progress, and
 * queues the start of a worker thread on the event queue. It then blocks in the modal dialog until
 * the worker's finally block hides the dialog. The task reports through the ProgressListener
 * methods and polls isCanceled, which Cancel or Escape sets; any object it stores with setResult
 * is read with getResult after setVisible returns, as the main demo does.
 */
package tno.geoenergy.gui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Implements a simple progress dialog window that utilizes a JProgressBar.
 *
 */

public class ProgressDialog extends JDialog implements ProgressListener {
    private JProgressBar progressBar;
    private JLabel noteLabel;
    private JButton cancelButton;
    private JLabel iconLabel;
    /**
     * Read only when the dialog is shown with a task, so changing it while the dialog is open
     * takes effect at the next show.
     */
    private boolean showCancelButton = true;
    /**
     * Set by Cancel or Escape and cleared on each show with a task; nothing here stops the worker
     * thread, so the task itself must poll isCanceled.
     */
    private boolean canceled = false;
    private Runnable task;
    /**
     * Reset to null on each show, so after setVisible(true) returns, getResult holds only what the
     * last run stored.
     */
    private Object result;

    public Runnable getTask() {
        return this.task;
    }

    /**
     * Wraps the task so the dialog is hidden even when the task throws; hiding it ends the
     * blocking setVisible(true) call in the caller.
     */
    private class TaskRunner implements Runnable {
        @Override
        public void run() {
            try {
                task.run();
            } finally {
                setVisible(false);
            }
        }
    };

    /**
     * Taken from the look-and-feel defaults when the class loads; UIManager returns null for a
     * missing key.
     */
    public static final Icon INFO_ICON;
    public static final Icon ERROR_ICON;
    public static final Icon WARNING_ICON;
    public static final Icon QUESTION_ICON;

    static {
        INFO_ICON = UIManager.getIcon("OptionPane.informationIcon");
        ERROR_ICON = UIManager.getIcon("OptionPane.errorIcon");
        WARNING_ICON = UIManager.getIcon("OptionPane.warningIcon");
        QUESTION_ICON = UIManager.getIcon("OptionPane.questionIcon");
    }

    public ProgressDialog(Dialog owner, String title) {
        // Modal, so setVisible(true) blocks the calling thread until the task's runner hides the
        // dialog.
        super(owner, title, true);
        initComponents();
        initLayout(title);
    }

    public ProgressDialog(Frame owner, String title) {
        super(owner, title, true);
        initComponents();
        initLayout(title);
    }

    private void cancel() {
        canceled = true;
        cancelButton.setEnabled(false);
        System.out.println("hit cancel");
    }

    public Object getResult() {
        return result;
    }

    /**
     * Reads the current value and sets it one higher; the bar's model keeps values within its
     * minimum and maximum.
     */
    public void incrementProgress() {
        int value = progressBar.getValue();
        progressBar.setValue(++value);
    }

    private void initComponents() {

        progressBar = new JProgressBar();
        cancelButton = new JButton("Cancel");

        iconLabel = new JLabel(INFO_ICON);
        noteLabel = new JLabel();

        // The window's close button does nothing, so the dialog closes only when the task ends.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);



        // isEnabled always returns true, whatever setEnabled is called on this action.
        Action cancelAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                cancel();
            }

            public boolean isEnabled() {
                return true;
            }
        };

        // Drops any existing Escape binding on the button, then binds Escape anywhere in the
        // dialog's window to the cancel action.
        cancelButton.unregisterKeyboardAction(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        cancelButton.registerKeyboardAction(cancelAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        cancelButton.addActionListener(cancelAction);
    }

    private void initLayout(String title) {
        Container pane = getContentPane();

        pane.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(0, 0, 0, 0);

        // The icon sits in column 0 across two rows; the note and then the bar go into column 1,
        // each below the previous component because gridy stays RELATIVE.
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.gridheight = 2;
        pane.add(iconLabel, gc);

        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weighty = 0;
        gc.gridx = 1;
        gc.gridheight = 1;
        pane.add(noteLabel, gc);
        pane.add(progressBar, gc);

        gc.gridx = 0;
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = 2;

        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.anchor = GridBagConstraints.CENTER;
        // The button is left out of the layout when the title is exactly "Saving Project"; title
        // must not be null here.
        if(!title.equals("Saving Project")) pane.add(cancelButton, gc);

        if (pane instanceof JComponent) {
            JComponent comp = (JComponent)pane;
            comp.setBorder(BorderFactory.createEmptyBorder(10,5,5,5));
        }

        // Fixed size of 250 by 125, centred over the owner.
        setSize(new Dimension(250, 125));
        setLocationRelativeTo(getParent());

    }

    public boolean isCanceled() {
        return canceled;
    }

    public static final void main(String[] args) {
        JFrame frame = new JFrame("Demo of ProgressDialog");

        final ProgressDialog dialog = new ProgressDialog(frame,
                "Making progress??");


        String buttonText = "Do heavy duty complicated task!";
        final JButton buttonCount = new JButton(buttonText);

        // Counts in steps of 200 ms but stops at count 27 (i = 2, j = 7) and stores "What comes
        // after 27?", so a run ends in the error box unless cancelled first; cancel is checked
        // only once every ten counts.
        Runnable countTask = new Runnable() {
            public void run() {
                // count in 10 iterations to 100
                dialog.setMaximum(100);

                for (int i = 0; i < 10; i++) {
                    if (dialog.isCanceled()) {
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {}
                    for (int j = 0; j < 10; j++) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ie) {}

                        int count = i*10+j;
                        if (count > 26) {
                            dialog.setResult("What comes after " + count + "?");
                            return;
                        }
                        dialog.setNote("Counted to "+count);
                        dialog.setProgress(i*10+j);
                    }
                }
            }
        };

        final JProgressBar liveBar = new JProgressBar();


        // Runs forever on its own thread: i climbs past 100, turns and falls below 0, while the
        // bar keeps the shown value between 0 and 100.
        Runnable liveDemoTask = new Runnable() {
            public void run() {
                int i = 0;
                int max = 100;
                boolean up = true;
                liveBar.setMaximum(max);

                while (true) {

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {}
                    if (i > max) up = false;
                    if (i < 0) up = true;
                    if (up) i++; else i--;
                    liveBar.setValue(i);
                }
            }};

        Thread live = new Thread(liveDemoTask);
        live.start();

        ActionListener countAction = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                //comment out the next line to
                //show what it looks like without
                //using the ProgressDialog
                dialog.setTask(countTask);
                // Places the dialog 100 pixels right of and below the frame's corner, which
                // replaces the centring done in initLayout.
                Point telm = frame.getLocation();
                telm.x += 100;
                telm.y += 100;
                dialog.setLocation(telm);

                buttonCount.setEnabled(false);
                buttonCount.setText("doing it...");

                // Blocks here until the task's thread hides the dialog, so the lines below run
                // after the task has ended.
                dialog.setVisible(true);
                buttonCount.setText("Do heavy duty complicated task!");


                buttonCount.setEnabled(true);

                // Any non-null result is shown as an error.
                Object error = dialog.getResult();
                if (error != null) {
                    String title = "Error while doing task!";
                    JOptionPane.showMessageDialog(frame, error, title,
                            JOptionPane.ERROR_MESSAGE);
                }


            }
        };
        buttonCount.addActionListener(countAction);

        final JTextArea message = new JTextArea();

        message.setText("  Watch how the frame still gets updated " +
                "while we are doing our " +
                "heavy duty task!   ");
        frame.getContentPane().setLayout(new GridLayout(0,1));
        frame.getContentPane().add(message);
        frame.getContentPane().add(buttonCount);
        frame.getContentPane().add(liveBar);

        frame.pack();
        frame.setVisible(true);
    }


    public void setIcon(Icon icon) {
        iconLabel.setIcon(icon);
    }

    public void setMaximum(int max) {
        progressBar.setMaximum(max);
    }
    public void setNote(String message) {

        noteLabel.setText(message);
    }
    public void setProgress(int progress) {
        progressBar.setValue(progress);
    }
    public void setResult(Object result) {
        this.result = result;
    }
    public void setShowCancelButton(boolean show) {
        showCancelButton = show;
    }
    public void setTask(Runnable task) {
        this.task = task;
    }
    public void setVisible(boolean b) {
        // Work is done only when showing with a task set; otherwise this call just shows or hides
        // the dialog.
        if (b && task != null) {
            canceled = false;
            cancelButton.setEnabled(true);
            cancelButton.setVisible(showCancelButton);

            // The icon label is hidden when setIcon was given null.
            iconLabel.setVisible(iconLabel.getIcon() != null);

            result = null;

            setProgress(0);

            final TaskRunner r = new TaskRunner();

            // The thread start is posted to the event queue rather than done here, so the worker
            // begins only when queued events are served, which the modal loop in super.setVisible
            // does while the dialog is open.
            Runnable post = new Runnable() {
                public void run() {
                    Thread t = new Thread(r);
                    t.start();
                }
            };

            SwingUtilities.invokeLater(post);
        }

        super.setVisible(b);
    }
}
