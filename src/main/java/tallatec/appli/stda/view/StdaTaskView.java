package tallatec.appli.stda.view;

import com.jidesoft.swing.JideButton;

import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.ui.action.project.NewAction;
import fr.prineno.rcr.tallatec2.ui.action.project.OpenProjectAction;
import fr.prineno.rcr.tallatec2.ui.edition.Edition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.Assistant;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;
import fr.prineno.rcr.tallatec2.ui.view.TaskView;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.infonode.docking.View;

/**
 * Docked view listing the tasks (wizards) of the current project; the started wizard is tracked by
 * its index in wizards, with -1 meaning none.
 */
public class StdaTaskView extends View implements TaskView {

    /**
     * the current project
     */
    private ITallatecProject last_pEnv = null;

    /**
     * a vector of Wizards for each apply-able task wizard
     */
    private ArrayList<Assistant> wizards = new ArrayList<Assistant>();

    /**
     * the currently started wizard
     */
    private int current_wizard = -1;

    /**
     * panels shown when there is no project and when listing the tasks
     */
    private JPanel panel_no_proj, panel_task_list;

    /**
     * boolean set to true when no project can be currently edited
     */
    private boolean no_proj = true;

    /**
     * default font
     */
    private Font defaultFont = UIManager.getFont("Button.font").deriveFont(
	    Font.PLAIN, 14);

    /**
     * default constructor
     */
    public StdaTaskView() {
	// The placeholder stays until updateView sets the real content.
	super("Tasks", IconFactory.getViewIcon(), new JLabel("Please wait..."));
	// Docking, resizing and dragging are all turned off so this view stays fixed in the layout.
	getWindowProperties().setDockEnabled(false);
	getWindowProperties().setMinimizeEnabled(false);
	getWindowProperties().setMaximizeEnabled(false);
	getWindowProperties().setUndockEnabled(false);
	getWindowProperties().setUndockOnDropEnabled(false);
	getWindowProperties().setDragEnabled(false);
    }

    public void addWizard(Assistant assistant) {
	wizards.add(assistant);
    }

    public void clearWizards() {
	// The index is reset with the list so getEditedObject and getEdition never read a position
	// that no longer exists.
	current_wizard = -1;
	wizards.clear();
    }

    public CgObject getEditedObject() {
	// -1 means no wizard has been started, so there is no edition.
	if (current_wizard < 0) {
	    return null;
	}
	Edition edition = wizards.get(current_wizard).getCurrentEdition();
	if (edition == null) {
	    return null;
	}
	return edition.getEditedObject();
    }

    public JGraphEdition getEdition() {
	if (current_wizard < 0) {
	    return null;
	}
	Edition edition = wizards.get(current_wizard).getCurrentEdition();
	// Only graph editions are returned; any other kind of edition gives null.
	if (edition != null && edition instanceof JGraphEdition) {
	    return (JGraphEdition) edition;
	}
	return null;

    }

    /**
     * shows the task list of the given project, or the actions to create or
     * open one when there is none
     */
    public void updateView(ITallatecProject pEnv) {
	JComponent component = null;
	int count_wiz;
	if (pEnv == null || pEnv.isClosed()) {
	    getViewProperties().setTitle("No project");
	    clearWizards();
	    last_pEnv = pEnv;
	    component = getPanelNoProject();
	    no_proj = true;
	} else {
	    // Wizards are only created when coming from the no-project state; a later update with
	    // another open project reuses the current list.
	    if (no_proj) {
		initWizards(pEnv);
		no_proj = false;
	    }
	    getViewProperties().setTitle("Choose a task");
	    // The panel is rebuilt on every call so the buttons and their indexes match the current
	    // wizards list.
	    panel_task_list = new JPanel();
	    panel_task_list.setLayout(new VerticalFlowLayout());
	    count_wiz = 0;
	    for (Assistant wizard : wizards) {
		// The index is the wizard's position in wizards, which is what current_wizard refers to.
		panel_task_list.add(getStarter(wizard, count_wiz++));
	    }
	    component = panel_task_list;
	}
	last_pEnv = pEnv;

	setComponent(component);
	repaint();
    }

    /**
     * initializes the possible tasks
     * 
     * @param pEnv
     *            the new project
     */
    protected void initWizards(ITallatecProject pEnv) {
	last_pEnv = pEnv;
	wizards.clear();
	// The list is replaced by the one the project creates for this view.
	wizards = pEnv.createWizards(this);
    }

    /**
     * returns the panel to show when there is no project
     * 
     * @return the panel to show when there is no project
     */
    protected JPanel getPanelNoProject() {
	// Built once and cached; the create and open buttons only appear if a project was known at the
	// first call.
	if (panel_no_proj != null) {
	    return panel_no_proj;
	}
	panel_no_proj = new JPanel();
	panel_no_proj.setLayout(new VerticalFlowLayout());

	if (last_pEnv != null) {
	    JideButton button = new JideButton(new NewAction(last_pEnv));
	    button.setHorizontalAlignment(SwingConstants.LEFT);
	    button.setButtonStyle(0);
	    button.setFont(defaultFont);
	    panel_no_proj.add(button);

	    JideButton button2 = new JideButton(new OpenProjectAction(last_pEnv));
	    button2.setHorizontalAlignment(SwingConstants.LEFT);
	    button2.setButtonStyle(0);
	    button2.setFont(defaultFont);
	    panel_no_proj.add(button2);
	}
	return panel_no_proj;
    }

    /**
     * builds a button starting the given wizard
     * 
     * @param wizard
     *            the attached wizard
     * @param index
     *            the index of the wizard
     * @return a button starting the given wizard
     */
    @SuppressWarnings("serial")
    public JButton getStarter(final Assistant wizard, final int index) {
	JideButton button = new JideButton(wizard.getName(), wizard.getIcon());
	button.setHorizontalAlignment(SwingConstants.LEFT);
	button.setButtonStyle(0);
	button.setFont(defaultFont);
	button.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The index is set before start so getEdition sees this wizard while it starts.
		current_wizard = index;
		getViewProperties().setTitle(wizard.getName());
		wizard.start();
	    }
	});
	return button;
    }

    /**
     * changes the content of this view
     * 
     * @param comp
     *            the new content of this view
     */
    public void showComponent(JComponent comp) {
	setComponent(comp);
	repaint();
    }

    /**
     * closes the currently started wizard if any and returns on the summary
     */
    public void returnToSummary() {
	// no_proj is left unchanged, so the existing wizards are listed again.
	current_wizard = -1;
	updateView(last_pEnv);
    }
}
