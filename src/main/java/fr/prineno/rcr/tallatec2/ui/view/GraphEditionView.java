package fr.prineno.rcr.tallatec2.ui.view;

import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;

import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * GraphEditionView Interface define the interaction of the host panel of
 * SimpleTallatecWindow with the class GraphEdition
 *
 */
public interface GraphEditionView extends EditionTallatecView, MouseMotionListener, FocusListener {

	/**
	 * listen to the mouse position on screen.
	 * 
	 * @param e
	 *            a MouseEvent
	 */
	@Override
	void mouseMoved(MouseEvent e);

	/**
	 * called when the mouse is dragged
	 * 
	 * @param e
	 *            a MouseEvent
	 */
	@Override
	void mouseDragged(MouseEvent e);

	/**
	 * return the edition object
	 * @return an JGraphEdition
	 */
	public JGraphEdition getEdition();

	/**
	 * return the edited object of the edition
	 * @return a CgObject
	 */
	public CgObject getCurrentEditedObject();

	/**
	 * mark the view as modified or not
	 * @param b the dirty state
	 */
	public void setDirty(boolean b);

	/**
	 * return the id of the view
	 * @return an int
	 */
	public int getViewId();


}
