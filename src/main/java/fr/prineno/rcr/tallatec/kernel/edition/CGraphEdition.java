package fr.prineno.rcr.tallatec.kernel.edition;

import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.ConceptRelationConnection;
import fr.prineno.rcr.tallatec.model.CorefConnection;
import fr.prineno.rcr.tallatec.model.NestedGraphFactory;
import fr.prineno.rcr.tallatec.model.RelationFactory;

/**
 * The edition of a fact graph (or nested graph) of a project, shown in an editor whose factories
 * are those of the project's vocabulary. Saving writes the editor's content back into the graph.
 */
public class CGraphEdition implements GraphEdition, TallatecEditorListener {

	protected ProjectEnvironment pEnv;
	protected CGObject container;
	protected CGObject graph;
	protected TallatecEditor editor = null;
	protected boolean dirty = false;

	/**
	 * @param container
	 *            the graph set that holds the graph
	 */
	public CGraphEdition(ProjectEnvironment pEnv, CGObject container, CGObject graph) {
		this.pEnv = pEnv;
		this.container = container;
		this.graph = graph;
	}

	/** the editor of the graph, made and filled on the first call */
	public TallatecEditor createEditor() {
		if (editor != null)
			return editor;
		FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler.instance().getProperty("general", "fact_graph_editor");
		editor = new TallatecEditor(pEnv, (String) graph.getPropertyValue("LABEL"));
		editor.addFactory(new ConceptFactory(pEnv));
		editor.addFactory(new RelationFactory(pEnv));
		editor.addFactory(new NestedGraphFactory(pEnv));
		editor.addConnectionHandler(new ConceptRelationConnection());
		editor.addConnectionHandler(new CorefConnection());
		editor.setGrid(gep.showGrid());
		editor.setSelectable(gep.selectable());
		new TallatecJGraph(editor);
		display();
		editor.addListener(this);
		return editor;
	}

	/** shows the edited graph in the editor */
	protected void display() {
		editor.setEditedObject(graph);
		EditorManager.instance().displayGraph(graph, container, editor);
		dirty = false;
	}

	/** the editor now shows this graph in place of the edited one (nothing is saved) */
	public void replaceEditedObject(CGObject newGraph) {
		graph = newGraph;
		if (editor != null) {
			try {
				editor.clear();
			} finally {
				// the vertices cleared from the editor are not removed from the graph
				editor.getRemovedHistory().clear();
			}
			display();
		}
	}

	public TallatecEditor getEditor() {
		return editor;
	}

	public CGObject getEditedObject() {
		return graph;
	}

	public CGObject getContainer() {
		return container;
	}

	public boolean isDirty() {
		return dirty;
	}

	/** any change but a selection makes the edition dirty */
	public void editorChanged(TallatecEditor ed, boolean selection, boolean move) {
		if (!selection)
			dirty = true;
	}

	/** writes the vertices, edges and nested graphs shown by the editor back into the graph */
	public void save() throws Exception {
		if (editor == null)
			return;
		EditorManager.instance().updateGraph(graph, editor);
		dirty = false;
	}
}
