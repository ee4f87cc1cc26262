package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditPropertiesDialog extends JDialog {
    protected DisplayedObject cg_object;
    private BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JButton jButton3 = new JButton();
protected JGraphEdition edition=null;
protected ITallatecProject pEnv;


	/**
	 * pEnv must not be null, since its frame is fetched before the try block.
	 */
	public EditPropertiesDialog(ITallatecProject pEnv, DisplayedObject cg_object, JGraphEdition edition, String title, boolean modal) {
        super(pEnv.getFrame(), title, modal);
        try {
this.pEnv=pEnv;
           
            this.cg_object = cg_object;
this.edition = edition;
            jbInit();
            pack();

            // center dialog
            Dimension dlgSize = this.getSize();
            Dimension frmSize = pEnv.getFrame().getSize();
            Point loc = pEnv.getFrame().getLocation();
            
            // Centres the dialog over the frame. For example, a frame 800 wide at x=100 and a
            // dialog 200 wide give x = (800-200)/2 + 100 = 400.
            this.setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x,
                         (frmSize.height - dlgSize.height) / 2 + loc.y);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
public EditPropertiesDialog(ITallatecProject pEnv) {
    this(pEnv, null, null, "", false);
    }


    /**
     * The text of the object as the edition shows it, and a button to close. pack() sizes the
     * dialog from what this adds.
     */
    void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout2);
        JPanel panel = new JPanel(borderLayout3);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(cg_object == null ? "no object selected" : cg_object.displayText(pEnv)), BorderLayout.CENTER);
        jButton3.setText("Close");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(jButton3);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }
    
   
}
