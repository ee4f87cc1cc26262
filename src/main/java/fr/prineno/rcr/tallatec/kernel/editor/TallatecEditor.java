package fr.prineno.rcr.tallatec.kernel.editor;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;

import java.awt.Point;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * The editor of a graph of a project: the editor of TallaTec, whose vocabulary, popup menu and
 * drops of resources are those of its project, and whose listeners are told which editor
 * changed.
 */
public class TallatecEditor extends TallaTecEditor {

	protected ProjectEnvironment pEnv;

	/** the graph shown by the editor */
	protected CGObject editedObject = null;

	public TallatecEditor(ProjectEnvironment pEnv, String title) {
		super(title);
		this.pEnv = pEnv;
	}

	public ProjectEnvironment getEnvironment() {
		return pEnv;
	}

	public CGObject getEditedObject() {
		return editedObject;
	}

	public void setEditedObject(CGObject graph) {
		editedObject = graph;
	}

	/** adds a listener once */
	public void addListener(TallatecEditorListener l) {
		for (TallatecEditorListener old : listenerList.getListeners(TallatecEditorListener.class))
			if (old == l)
				return;
		listenerList.add(TallatecEditorListener.class, l);
	}

	public void fireEditorChanged(boolean selection) {
		super.fireEditorChanged(selection);
		for (TallatecEditorListener l : listenerList.getListeners(TallatecEditorListener.class))
			l.editorChanged(this, selection, false);
	}

	/** true when a factory of the editor accepts a drop of the object */
	public boolean canDrop(CGObject cog) {
		for (int i = 0; i < getFactoryCount(); i++) {
			CGObjectFactory factory = getFactoryAt(i);
			if (factory.acceptDropAction() && factory.canDrop(cog))
				return true;
		}
		return false;
	}

	/** removes the vertices with their connections */
	public void removeVerticesAndEdges(Vector objects) {
		remove(objects);
	}

	/** inserts connections between vertices of the editor (the nested graph plays no part) */
	public void insertEdges(Vector edges, CGObject nested_graph) {
		insertEdges(edges);
	}

	public CGObject getVocabulary() {
		return pEnv.getVocabulary();
	}

	public JPopupMenu createPopupMenu(CGObject focused, CGObject nested_graph, CGObjectConnection cnx, Point pt) {
		return pEnv.createPopupMenu(this, focused, nested_graph, cnx, pt);
	}

	/** a dropped text is the id of a resource of the project */
	public boolean dropText(String text) {
		return pEnv.dropResource(text, (JComponent) getComponent());
	}
}
