package quamevan.gui;

import quamevan.AQUIFERMAIN;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

public class AboutDialog extends JDialog {

    private JLabel productLbl;
    private JLabel versionLbl;
    private JLabel copyRight;
    private JLabel iconLine;
    private JTextArea helpText;
    private JTextArea authors;
    private JButton quitButton;
    private ImageIcon tnoLogo;

    public AboutDialog() {
        init();
    }

    private void init() {
        // Because the dialog is modal, setVisible(true) blocks the caller until OK or the window
        // close disposes it.
        setModal(true);
        setResizable(false);
        setTitle("About " + AQUIFERMAIN.getProductName());
        JPanel about = new JPanel();
        about.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        BoxLayout layout = new BoxLayout(about, BoxLayout.Y_AXIS);
        about.setLayout(layout);
        productLbl = new JLabel(AQUIFERMAIN.getApplicationName());
        versionLbl = new JLabel("Version " + AQUIFERMAIN.getVersionName());
        copyRight = new JLabel(AQUIFERMAIN.getCopyright());
        helpText = new JTextArea(AQUIFERMAIN.getAboutText());
        // Word wrapping lets long about text fit the fixed width instead of widening the panel.
        // The authors area below is not wrapped, so its own line breaks decide its layout.
        helpText.setAlignmentX(LEFT_ALIGNMENT);
        helpText.setOpaque(false);
        helpText.setLineWrap(true);
        helpText.setWrapStyleWord(true);
        helpText.setEditable(false);
        authors = new JTextArea(AQUIFERMAIN.getAuthor());
        authors.setAlignmentX(LEFT_ALIGNMENT);
        authors.setOpaque(false);
        authors.setEditable(false);
        // The resource name is resolved relative to this class's package unless it begins with a
        // slash, so the icon must be packaged where that lookup finds it.
        URL iconURL = getClass().getResource(AQUIFERMAIN.getIconSloganName());
        tnoLogo = new ImageIcon(iconURL);
        iconLine = new JLabel();
        iconLine.setIcon(tnoLogo);
        about.add(productLbl);
        // Each blank label acts as a vertical spacer between items in the Y-axis BoxLayout.
        about.add(new JLabel("  "));
        about.add(versionLbl);
        about.add(new JLabel("  "));
        about.add(helpText);
        about.add(new JLabel("  "));
        about.add(authors);
        about.add(new JLabel("  "));
        about.add(iconLine);
        about.add(new JLabel("  "));
        about.add(copyRight);
        about.add(new JLabel("  "));
        quitButton = new JButton("OK");
        quitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                doExit();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(quitButton);
        // The dialog is fixed at 400 by 400 pixels and cannot be resized. The about panel takes
        // the top of the content pane and the OK button row the bottom.
        setSize(400, 400);
        setLayout(new BorderLayout());
        getContentPane().add(about, BorderLayout.NORTH);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    private void doExit() {
        dispose();
    }

    /**
     * Opens the dialog on its own, without the main window.
     */
    public static void main(String[] argv) {
        AboutDialog dlg = new AboutDialog();
        dlg.setVisible(true);
    }

}
