package fr.prineno.rcr.tallatec2.ui.project;

import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;

import java.awt.Point;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/** This interface contain all abstracted action used in the
    graphic interface*/
public interface ActionFactory  {





    /** create the main menu bar */
    public JMenuBar createMainMenu(ITallatecProject pEnv);


    /** create the main tool bar */
    public JToolBar createMainToolBar(ITallatecProject pEnv);

    /** create the graph tool bar */
    public JToolBar createHToolBar(ITallatecProject pEnv,JGraphEdition geo);

    /** create the cognitive graph tool bar */
    public JToolBar createCGraphEditionToolBar(ITallatecProject pEnv,CGraphEdition geo, boolean substituable);

    /** update action state (valid/invalid) */
    public void updateActionState();

    /** create shared actions */
    public void createSharedActions(ITallatecProject pEnv);

    /** create
	edit menu */
    public JMenu createMenuEdition(ITallatecProject pEnv, Point location);
	
    

}
