package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.view.DebugView;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.kernel.view.ProjectView;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.kernel.view.ResultsView;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.plugin.PluginProjectView;

import java.awt.Frame;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The views of an annotation project, which the perspective of the annotator places. A view
 * registers itself here when it is shown the project (updateView); a view not yet registered is
 * looked for by its id in the active workbench page and shown the project then.
 */
public class AnnotationViewHandler implements ViewHandler {

	protected AnnotationProject project;
	protected JLabel descriptionLabel = new JLabel();

	protected AnnotationView annotationView = null;
	protected BigGraphView bigGraphView = null;
	protected GraphView graphView = null;
	protected SeparatedGraphView separatedGraphView = null;
	protected AnnotationTypeView conceptTypeView = null;
	protected AnnotationTypeView relationTypeView = null;
	protected ErrorView errorView = null;
	protected ResultView resultView = null;
	protected PluginProjectView projectView = null;

	public AnnotationViewHandler(AnnotationProject project) {
		this.project = project;
	}

	/**
	 * The page of the workbench that shows the views, or null outside the workbench; off the SWT
	 * thread (the Swing thread, a waiting dialog's), where no window is active, that of its window.
	 */
	protected IWorkbenchPage getPage() {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() == 1)
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		return window == null ? null : window.getActivePage();
	}

	/** shows the project to the view of this id, if the page has it: the view registers itself */
	protected void bind(String id) {
		IWorkbenchPage page = getPage();
		IViewPart view = page == null ? null : page.findView(id);
		if (view instanceof TallatecView)
			((TallatecView) view).updateView(project);
	}

	// ------------------------------- the views of the annotator -------------------------------

	public AnnotationView getAnnotationView() {
		if (annotationView == null)
			bind(AnnotationView.ID);
		return annotationView;
	}

	public void setAnnotationView(AnnotationView view) {
		annotationView = view;
	}

	public BigGraphView getBigGraphView() {
		if (bigGraphView == null)
			bind(BigGraphView.ID);
		return bigGraphView;
	}

	public void setBigGraphView(BigGraphView view) {
		bigGraphView = view;
	}

	public GraphView getGraphView() {
		if (graphView == null)
			bind(GraphView.ID);
		return graphView;
	}

	public void setGraphView(GraphView view) {
		graphView = view;
	}

	public SeparatedGraphView getSeparatedGraphView() {
		if (separatedGraphView == null)
			bind(SeparatedGraphView.ID);
		return separatedGraphView;
	}

	public void setSeparatedGraphView(SeparatedGraphView view) {
		separatedGraphView = view;
	}

	public TypeView getConceptTypeView() {
		if (conceptTypeView == null)
			bind("AnnotationConceptTypeView");
		return conceptTypeView;
	}

	public TypeView getRelationTypeView() {
		if (relationTypeView == null)
			bind(AnnotationRelationTypeView.ID);
		return relationTypeView;
	}

	/** the view of the types of a hierarchy (2 concepts, 4 relations) */
	public void setTypeView(int type, AnnotationTypeView view) {
		if (type == 2)
			conceptTypeView = view;
		else if (type == 4)
			relationTypeView = view;
	}

	/** the annotator shows no nesting types */
	public TypeView getNestingTypeView() {
		return null;
	}

	public ErrorsView getErrorView() {
		if (errorView == null)
			bind(ErrorView.ID);
		return errorView;
	}

	public void setErrorView(ErrorView view) {
		errorView = view;
	}

	public ResultsView getResultView() {
		if (resultView == null)
			bind(ResultView.ID);
		return resultView;
	}

	public void setResultView(ResultView view) {
		resultView = view;
	}

	public ProjectView getProjectView() {
		if (projectView == null)
			bind(PluginProjectView.ID);
		return projectView;
	}

	public void setProjectView(PluginProjectView view) {
		projectView = view;
	}

	/** the annotator shows no properties view */
	public PropertyView getPropertyView() {
		return null;
	}

	/** the annotator shows no debug view */
	public DebugView getDebugView() {
		return null;
	}

	// ------------------------------- editors -------------------------------

	/** the views that hold editors, the annotation view first */
	protected Vector<GraphEditionView> getEditionViews() {
		Vector<GraphEditionView> views = new Vector<GraphEditionView>();
		GraphEditionView[] all = { getAnnotationView(), getBigGraphView(), getSeparatedGraphView(), graphView };
		for (GraphEditionView view : all)
			if (view != null && editor(view) != null)
				views.addElement(view);
		return views;
	}

	/** the editor of the view; the separated graph and graph views have none before their first graph */
	protected static TallatecEditor editor(GraphEditionView view) {
		try {
			return view.getEditor();
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * The edition view of this id, or the one whose editor shows the graph of this id; the
	 * annotation view for any other id.
	 */
	public EditionTallatecView getEditionView(String id) {
		for (GraphEditionView view : getEditionViews())
			if (view.getId().equals(id) || (view.getCurrentEditedObject() != null
					&& view.getCurrentEditedObject().getId().equals(id)))
				return view;
		return getAnnotationView();
	}

	public TallatecEditor selectEditor(String id) {
		return getAnnotationView() == null ? null : getAnnotationView().selectEditor(id);
	}

	/** the annotator shows no modules */
	public boolean selectModule(String moduleId) {
		return false;
	}

	/** the active part of the page when it holds an editor, else the annotation view */
	public TallatecView getFocusedEditorView() {
		IWorkbenchPage page = getPage();
		IWorkbenchPart part = page == null ? null : page.getActivePart();
		if (part instanceof GraphEditionView)
			return (GraphEditionView) part;
		return getAnnotationView();
	}

	public TallatecEditor getFocusedEditor() {
		TallatecView view = getFocusedEditorView();
		return view instanceof GraphEditionView ? editor((GraphEditionView) view) : null;
	}

	/**
	 * Brings to the front an editor that shows one of the objects, after opening the annotation
	 * of the graph when no editor shows any; null when none can.
	 */
	public TallatecEditor showObjects(CGObject graph, Vector objects) {
		TallatecEditor editor = findEditor(objects);
		AnnotationView view = getAnnotationView();
		if (editor == null && view != null && graph != null && project.getGraphHierarchy() != null
				&& project.getGraphHierarchy().getRoots().contains(graph)) {
			try {
				view.saveAnnotation();
				view.openAnnotation(graph);
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor = findEditor(objects);
		}
		return editor;
	}

	/** an editor that shows one of the objects: a tab of the annotation view, then the other views */
	protected TallatecEditor findEditor(Vector objects) {
		if (objects == null)
			return null;
		AnnotationView view = getAnnotationView();
		if (view != null)
			for (Iterator<Edition> it = view.annotPanel.getEditionIterator(); it.hasNext();) {
				TallatecEditor editor = ((GraphEdition) it.next()).getEditor();
				if (shows(editor, objects)) {
					view.selectEditor(editor.getEditedObject().getId());
					return editor;
				}
			}
		for (GraphEditionView other : getEditionViews())
			if (other != view && shows(other.getEditor(), objects))
				return other.getEditor();
		return null;
	}

	protected static boolean shows(TallatecEditor editor, Vector objects) {
		Vector all = editor.getAll();
		for (Object o : objects)
			if (all.contains(o))
				return true;
		return false;
	}

	// ------------------------------- frame and labels -------------------------------

	/** the frame of the annotation view */
	public Frame getFrame() {
		return getAnnotationView() == null ? null : getAnnotationView().getFrame();
	}

	public JLabel getDescriptionLabel() {
		return descriptionLabel;
	}
}
