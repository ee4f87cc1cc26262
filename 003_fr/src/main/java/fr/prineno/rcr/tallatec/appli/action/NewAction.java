/*
 * Replaces the current project with an empty one; the action is enabled only when the editor
 * permissions allow changing the vocabulary. actionPerformed first offers to save unsaved work and
 * closes every open editor. It then has the writer produce a blank CoGXML document in memory and
 * feeds that document back through the reader. From it the code builds the vocabulary, the graph
 * set with its rules, the prototype set and the pattern set. Each set's hierarchy is run before
 * the set is registered with EditorManager or its DocManager.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class NewAction extends EditorAction {

    /**
     * Loaded once, when the class is initialised, from a resource located relative to the
     * TallaTecEditor class.
     */
    protected static final ImageIcon newIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/new.gif"));

    private static final String ACTION_COMMAND_KEY_NEW_PROJECT = "new-project-command";
    private static final String NAME_NEW_PROJECT = "New";
    private static final String SHORT_DESCRIPTION_NEW_PROJECT = "Open new project";
    private static final String LONG_DESCRIPTION_NEW_PROJECT = "Open new project including vocabulary and knowledge base";
    private static final int MNEMONIC_KEY_NEW_PROJECT = KeyEvent.VK_N;

    public NewAction() {
	super();
	putValue(Action.NAME,NAME_NEW_PROJECT);
	putValue(Action.SMALL_ICON,newIcon);
	putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_NEW_PROJECT);
	putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_NEW_PROJECT);
	putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NEW_PROJECT));
	putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NEW_PROJECT);	
    }

    public void updateState(){
	EditorPermissionsProperty permProp =
	    (EditorPermissionsProperty) ProfileHandler.instance().getProperty("permission", "editors_permissions");
	// A missing permission property counts as full permission, so the action is enabled by
	// default.
	this.setEnabled(permProp == null || permProp.allowChangeVocabulary());
    }

    public void actionPerformed(ActionEvent e){
    	if ( EditorManager.instance().isDirty() ) {
    	    int saveChanges = JOptionPane.showConfirmDialog (
    		       EditorManager.instance().getFrame(), 
    		       "Current project is not saved.\nSave it before creating a new one ?",
    		       "Save current project",
    		       JOptionPane.YES_NO_CANCEL_OPTION) ;
    	    switch (saveChanges) {
    	    // CANCEL_OPTION shares the default label, so cancelling or closing the dialog
    	    // (CLOSED_OPTION) aborts before anything is closed.
    	    case JOptionPane.CANCEL_OPTION : 
    	    default :
    	    	return ;
    	    case JOptionPane.YES_OPTION :
    	        SaveAction saveAction = new SaveAction(false);
    	        // The save is triggered with a null event, and creation then continues below.
    	        saveAction.actionPerformed(null);
    	    	break ;
    	    case JOptionPane.NO_OPTION :
    	    	// nothing to do
    	    	break;
       		}
       }
        
	// Reached after either a save or a refusal; everything open is closed before the blank project
	// is built.
	EditorManager.instance().closeAll();
	try {
	    /*
	     * create a new knowledge base
	     */
	    
	    // generate the cogxml content
	    byte[] bytes = CoGXMLWriter.instance().writeNew();
	    
	    // create an input stream
	    InputStream in = new ByteArrayInputStream(bytes);
	    // load the stream : ok
	    CoGXMLReader cogXmlReader = CoGXMLReader.instance();        
	    // Because the project is loaded from bytes, no file backs it, which is why each set below
	    // is registered with a null file.
	    cogXmlReader.load(in);
	    
	    // generate the CGObject for the vocabulary
	    CGObject voc = cogXmlReader.createVocabulary();
	    // notify the vocabulary and initialize controlable
	    EditorManager.instance().setVocabulary(voc,null);
	    
	    // generate the CGObject for the graph set
	    CGObject graphSet = cogXmlReader.createGraphSet(voc);
	    // The graph set's hierarchy is run before the rules are created from that set.
	    HierarchyProperty hprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");
	    hprop.run();
	    // generate the rules
	    cogXmlReader.createRules(voc, graphSet);
	    
	    // generate the CGObject for the prototypes set
	    CGObject protoSet = cogXmlReader.createProtoSet(voc);
	    hprop = (HierarchyProperty)protoSet.getProperty("GRAPH_HIERARCHY");
	    hprop.run();
	    // store it into the DocManager repository
	    EditorManager.instance().getDocManager().addProtoSet(protoSet, null);
	    
	    // generate the CGObject for the pattern graph set
	    CGObject patternSet = cogXmlReader.createPatternGraphSet(voc);
	    // The same hprop variable is reused, now holding the pattern set's hierarchy.
	    hprop = (HierarchyProperty)patternSet.getProperty("GRAPH_HIERARCHY");
	    hprop.run();
	    // store it into the DocManager repository
	    EditorManager.instance().getDocManager().addPatternSet(patternSet, null);
	    
	    // notify the graph set
	    EditorManager.instance().setGraphs(graphSet, null);
	}
	catch(Exception ex) {
	    // Failures are printed and shown to the user. Steps already done, such as setting the
	    // vocabulary, are not undone.
	    ex.printStackTrace();
	    JOptionPane.showMessageDialog
		(EditorManager.instance().getFrame(), ex, "unable to create new project", JOptionPane.ERROR_MESSAGE);
	}
    }

}
