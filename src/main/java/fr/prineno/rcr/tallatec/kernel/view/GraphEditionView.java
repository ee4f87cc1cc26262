package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.FocusListener;
import java.awt.event.MouseMotionListener;

/**
 * A view holding a graph editor; it follows the mouse over the editor.
 */
public interface GraphEditionView extends EditionTallatecView, MouseMotionListener, FocusListener {

	public TallatecEditor getEditor();

	/** the graph shown by the editor */
	public CGObject getCurrentEditedObject();

	public void setDirty(boolean dirty);

	/** one of the ids of ViewHandler.STATIC_VIEW */
	public int getViewId();
}
