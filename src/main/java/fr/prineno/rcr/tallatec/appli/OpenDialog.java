package fr.prineno.rcr.tallatec.appli;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The modal dialog of the open action: the user gives a file or a URL and tells whether it holds
 * a CoGXML document or an OWL ontology.
 */
public class OpenDialog extends JDialog {

    private final JRadioButton fileButton = new JRadioButton("File", true);

    private final JRadioButton urlButton = new JRadioButton("URL");

    private final JTextField fileField = new JTextField(30);

    private final JTextField urlField = new JTextField(30);

    private final JRadioButton cogxmlButton = new JRadioButton("CoGXML", true);

    private final JRadioButton owlButton = new JRadioButton("OWL");

    private final SuffixFileFilter cogxmlFilter = new SuffixFileFilter(new String[] { "cogxml" },
            "CoGXML document (*.cogxml)");

    private final SuffixFileFilter owlFilter = new SuffixFileFilter(new String[] { "owl", "rdf" },
            "OWL ontology (*.owl, *.rdf)");

    private boolean ok = false;

    /**
     * @param title
     *            the title of the dialog
     * @param comment
     *            the text shown above the fields
     * @param owner
     *            the frame of the application
     */
    public OpenDialog(String title, String comment, Frame owner) {
        super(owner, title, true);
        ButtonGroup source = new ButtonGroup();
        source.add(fileButton);
        source.add(urlButton);
        ButtonGroup format = new ButtonGroup();
        format.add(cogxmlButton);
        format.add(owlButton);

        JButton browseButton = new JButton("...");
        browseButton.setToolTipText("Choose a file");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        });
        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.add(fileButton, BorderLayout.WEST);
        filePanel.add(fileField, BorderLayout.CENTER);
        filePanel.add(browseButton, BorderLayout.EAST);
        JPanel urlPanel = new JPanel(new BorderLayout());
        urlPanel.add(urlButton, BorderLayout.WEST);
        urlPanel.add(urlField, BorderLayout.CENTER);
        JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        formatPanel.add(new JLabel("Format:"));
        formatPanel.add(cogxmlButton);
        formatPanel.add(owlButton);
        JPanel fields = new JPanel(new GridLayout(0, 1, 0, 4));
        fields.add(filePanel);
        fields.add(urlPanel);
        fields.add(formatPanel);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = true;
                dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JLabel(comment), BorderLayout.NORTH);
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /** Chooses the file; an OWL file chosen through its filter sets the OWL format. */
    protected void browse() {
        JFileChooser chooser = new JFileChooser(fileField.getText());
        chooser.addChoosableFileFilter(cogxmlFilter);
        chooser.addChoosableFileFilter(owlFilter);
        chooser.setFileFilter(isOWL() ? owlFilter : cogxmlFilter);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            fileField.setText(chooser.getSelectedFile().getPath());
            fileButton.setSelected(true);
            if (chooser.getFileFilter() == owlFilter)
                owlButton.setSelected(true);
            else if (chooser.getFileFilter() == cogxmlFilter)
                cogxmlButton.setSelected(true);
        }
    }

    /** true when the dialog was closed with OK */
    public boolean isOK() {
        return ok;
    }

    public boolean isCOGXml() {
        return cogxmlButton.isSelected();
    }

    public boolean isOWL() {
        return owlButton.isSelected();
    }

    /** true when a file is to be opened, false for a URL */
    public boolean isFile() {
        return fileButton.isSelected();
    }

    /** the file to open, or null when a URL is given */
    public File getSelectedFile() {
        if (!isFile() || fileField.getText().trim().length() == 0)
            return null;
        return new File(fileField.getText().trim());
    }

    /** the URL to open, or the URL of the file to open */
    public URL getURL() throws MalformedURLException {
        if (isFile()) {
            File file = getSelectedFile();
            return file == null ? null : file.toURI().toURL();
        }
        return new URL(urlField.getText().trim());
    }
}
