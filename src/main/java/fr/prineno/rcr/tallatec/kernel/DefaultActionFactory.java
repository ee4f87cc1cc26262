package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.editor.SpringLayout;
import fr.prineno.rcr.tallatec.editor.SpringLayoutManager;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.kernel.action.AboutAction;
import fr.prineno.rcr.tallatec.kernel.action.ChangeSignatureAction;
import fr.prineno.rcr.tallatec.kernel.action.CloseProjectAction;
import fr.prineno.rcr.tallatec.kernel.action.ControlGlobalAction;
import fr.prineno.rcr.tallatec.kernel.action.ControlLocalAction;
import fr.prineno.rcr.tallatec.kernel.action.EditCGObjectPropertyAction;
import fr.prineno.rcr.tallatec.kernel.action.ExitAction;
import fr.prineno.rcr.tallatec.kernel.action.HomeWebAction;
import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditorAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowChildrenAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowParentsAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowTypeInTreeAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * The actions of a project: its menu and tool bars, the tool bar and the popup menu of its graph
 * editors. The long description of an action is shown in the description label while the mouse is
 * over its button or item. The states of the actions follow the selection of the editors.
 */
public class DefaultActionFactory implements ActionFactory, TallatecEditorListener
{
    protected JLabel descriptionLabel;

    /** the actions of the bars made, whose state follows the projects */
    protected Vector<TallatecAction> actions = new Vector<TallatecAction>();

    /** the actions of the last popup menu made, whose editor selects the vertex under the mouse once it is made */
    protected Vector<TallatecAction> popupActions = new Vector<TallatecAction>();

    public DefaultActionFactory(JLabel descriptionLabel)
    {
        this.descriptionLabel = descriptionLabel;
    }

    /** the action, up to date, with its description shown while the mouse is over the button */
    protected AbstractButton describe(AbstractButton button, final Action action)
    {
        button.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                if (descriptionLabel != null)
                    descriptionLabel.setText((String) action.getValue(Action.LONG_DESCRIPTION));
            }

            public void mouseExited(MouseEvent e) {
                if (descriptionLabel != null)
                    descriptionLabel.setText("");
            }
        });
        return button;
    }

    protected void add(JToolBar bar, TallatecAction action)
    {
        action.updateState();
        actions.addElement(action);
        describe(bar.add(action), action);
    }

    protected void add(JMenu menu, TallatecAction action)
    {
        action.updateState();
        actions.addElement(action);
        describe(menu.add(action), action);
    }

    protected void add(JPopupMenu menu, TallatecAction action)
    {
        action.updateState();
        popupActions.addElement(action);
        describe(menu.add(action), action);
    }

    //----------------------------Menus and main tool bar-----------------------------------

    public JMenuBar createMainMenu(ProjectEnvironment env)
    {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        add(file, new CloseProjectAction(env));
        add(file, new ExitAction(env));
        JMenu tools = new JMenu("Tools");
        add(tools, new ControlGlobalAction(env));
        JMenu help = new JMenu("Help");
        add(help, new HomeWebAction(env));
        add(help, new AboutAction(env));
        bar.add(file);
        bar.add(tools);
        bar.add(help);
        return bar;
    }

    public JToolBar createMainToolBar(ProjectEnvironment env)
    {
        JToolBar bar = new JToolBar();
        add(bar, new ControlGlobalAction(env));
        add(bar, new AboutAction(env));
        return bar;
    }

    public JToolBar createHToolBar(ProjectEnvironment env, TallatecEditor editor)
    {
        return createCGraphEditionToolBar(env, editor, true);
    }

    //----------------------------Graph editors-----------------------------------

    /**
     * Insertion of each kind of vertex of the editor, local control, arrangement, and in a view
     * reduced to a part of a graph, the neighbours of the selected vertices.
     */
    public JToolBar createCGraphEditionToolBar(ProjectEnvironment env, TallatecEditor editor, boolean horizontal)
    {
        JToolBar bar = new JToolBar(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        bar.setFloatable(false);
        editor.addListener(this);
        for (int i = 0; i < editor.getFactoryCount(); i++)
            if (editor.getFactoryAt(i).acceptInsertAction())
                add(bar, new InsertVertexAction(env, editor, editor.getFactoryAt(i), null));
        bar.addSeparator();
        add(bar, new ControlLocalAction(env, editor));
        add(bar, new SpringLayoutAction(env, editor));
        if (isReduced(editor.getEditedObject()))
            add(bar, new ShowAction(env, editor, editor.getEditedObject()));
        return bar;
    }

    /** true for a graph reduced to a part of another one */
    protected static boolean isReduced(CGObject graph)
    {
        if (graph == null)
            return false;
        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        return gprop != null && gprop.getParentProperty() != null;
    }

    /**
     * On a vertex: show it in its type tree (when the project shows one), its properties, the neighbours of the selection in a
     * reduced view, the parents and children of a type, the signature of a relation type. On an
     * edge: its properties. Elsewhere: insertion of each kind of vertex where the mouse is, in the
     * nested graph there (targetObject).
     */
    public JPopupMenu createPopupMenu(ProjectEnvironment env, TallatecEditor editor, CGObject sourceObject,
            CGObject targetObject, CGObjectConnection connection, Point mousePoint)
    {
        JPopupMenu menu = new JPopupMenu();
        popupActions = new Vector<TallatecAction>();
        editor.addListener(this);
        if (sourceObject != null) {
            if (typeView(env, sourceObject.getNature()) != null)
                add(menu, new ShowTypeInTreeAction(env, editor, sourceObject));
            if (sourceObject.getNature() == 1 && isReduced(editor.getEditedObject()))
                add(menu, new ShowAction(env, editor, editor.getEditedObject()));
            if (sourceObject.getNature() % 2 == 0) {
                add(menu, new ShowParentsAction(env, editor, sourceObject));
                add(menu, new ShowChildrenAction(env, editor, sourceObject));
            }
            if (sourceObject.getNature() == 4)
                add(menu, new ChangeSignatureAction(env, mousePoint));
            menu.addSeparator();
            add(menu, new EditCGObjectPropertyAction(env, sourceObject));
        } else if (connection != null) {
            add(menu, new EditCGObjectPropertyAction(env, connection));
        } else {
            for (int i = 0; i < editor.getFactoryCount(); i++)
                if (editor.getFactoryAt(i).acceptInsertAction())
                    add(menu, new InsertVertexAction(env, editor, editor.getFactoryAt(i), mousePoint));
        }
        return menu;
    }

    /** the view of the types of the objects of this nature, or null */
    protected static Object typeView(ProjectEnvironment env, int nature)
    {
        switch ((nature + 1) / 2) {
        case 1:
            return env.getViewHandler().getConceptTypeView();
        case 2:
            return env.getViewHandler().getRelationTypeView();
        case 3:
            return env.getViewHandler().getNestingTypeView();
        default:
            return null;
        }
    }

    public void updateActionState()
    {
        for (TallatecAction action : actions.toArray(new TallatecAction[0]))
            action.updateState();
        for (TallatecAction action : popupActions.toArray(new TallatecAction[0]))
            action.updateState();
    }

    /** the selection of an editor changed, or an edit was recorded */
    public void editorChanged(TallatecEditor editor, boolean selection, boolean move)
    {
        if (selection)
            updateActionState();
    }

    //----------------------------Actions of the graph editors-----------------------------------

    /**
     * Inserts a new object of a factory of the editor at the point, or at the top left corner.
     */
    public static class InsertVertexAction extends EditorAction
    {
        protected CGObjectFactory factory;
        protected Point insertPoint;

        public InsertVertexAction(ProjectEnvironment pEnv, TallatecEditor editor, CGObjectFactory factory, Point point)
        {
            super(pEnv, editor);
            this.factory = factory;
            insertPoint = point;
            putValue(Action.NAME, factory.getInsertString());
            if (factory.getInsertIcon() != null)
                putValue(Action.SMALL_ICON, new ImageIcon(factory.getInsertIcon()));
            putValue(Action.SHORT_DESCRIPTION, factory.getInsertString());
            putValue(Action.LONG_DESCRIPTION, factory.getInsertString());
            putValue(Action.ACTION_COMMAND_KEY, factory + "");
        }

        public void updateState()
        {
            setEnabled(getEditor() != null && factory.acceptInsertAction());
        }

        public void actionPerformed(ActionEvent e)
        {
            TallatecEditor ed = getEditor();
            if (ed != null)
                ed.insertVertex(factory, insertPoint);
        }
    }

    /**
     * Arranges the vertices of the editor with a spring embedded algorithm until it is pressed
     * again.
     */
    public static class SpringLayoutAction extends EditorAction
    {
        protected static final ImageIcon springIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/spring_on.png"));
        protected static final ImageIcon stopSpringIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/spring_off.png"));

        protected SpringLayoutManager slm = null;

        public SpringLayoutAction(ProjectEnvironment pEnv, TallatecEditor editor)
        {
            super(pEnv, editor);
            setLook("Arrange graph", springIcon, "Arrange graph with spring embedded algorithm.");
            putValue(Action.ACTION_COMMAND_KEY, "spring-embedded-command");
        }

        protected void setLook(String name, ImageIcon icon, String description)
        {
            putValue(Action.NAME, name);
            putValue(Action.SMALL_ICON, icon);
            putValue(Action.SHORT_DESCRIPTION, name);
            putValue(Action.LONG_DESCRIPTION, description);
        }

        public void updateState()
        {
            setEnabled(getEditor() != null);
        }

        public void actionPerformed(ActionEvent event)
        {
            TallatecEditor ed = getEditor();
            if (ed == null)
                return;
            if (slm != null) {
                slm.stop();
                slm = null;
                setLook("Arrange graph", springIcon, "Arrange graph with spring embedded algorithm.");
            } else {
                slm = new SpringLayoutManager(new SpringLayout((TallatecJGraph) ed.getComponent()));
                slm.start();
                setLook("Stop arrangement", stopSpringIcon, "Thread executing graph arrangement will be stopped.");
            }
        }
    }
}
