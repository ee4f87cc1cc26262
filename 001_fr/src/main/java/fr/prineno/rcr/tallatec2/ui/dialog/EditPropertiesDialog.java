package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JDialog;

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
     * Empty here. pack() sizes the dialog from whatever this adds.
     */
    void jbInit() throws Exception {
    }
    
   
}
