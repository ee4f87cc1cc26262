package fr.prineno.rcr.tallatec.appli;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal dialog in which the user picks one language among those given.
 */
public class SelectLanguageDialog extends JDialog {

    private final JComboBox languageBox;

    private boolean ok = false;

    public SelectLanguageDialog(Frame owner, String message, Object[] languages) {
        this(owner, message, languages, null);
    }

    /**
     * @param message
     *            the text shown above the choice
     * @param languages
     *            the language codes to choose from
     * @param defaultLanguage
     *            the language selected first, if it is among them
     */
    public SelectLanguageDialog(Frame owner, String message, Object[] languages,
            String defaultLanguage) {
        super(owner, "Select a language", true);
        languageBox = new JComboBox(languages);
        if (defaultLanguage != null)
            languageBox.setSelectedItem(defaultLanguage);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = getLanguage() != null;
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
        content.add(new JLabel(message), BorderLayout.NORTH);
        content.add(languageBox, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /** true when the dialog was closed with OK on a language */
    public boolean isOk() {
        return ok;
    }

    /** the language selected */
    public String getLanguage() {
        Object language = languageBox.getSelectedItem();
        return language == null ? null : language.toString();
    }
}
