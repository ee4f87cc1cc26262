/*
 * A docking view that hosts a graph editor. The editor component sits in a scroll pane, with an
 * optional toolbar above it, a search tool and a status bar. The status bar shows how many objects
 * are selected against the total, whether the editor is in normal or nested mode, and the mouse
 * position in unscaled graph units. The view listens to the editor so that the counters and a
 * dirty flag follow its changes. Each view gets a number from a static counter shared with the
 * base class.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecEditionListener;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.GraphEditionView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StdaGraphEditionView
        extends StdaEditionTallatecView
        implements GraphEditionView, TallatecEditionListener, MouseMotionListener, FocusListener {

    private int viewId;
    protected JGraphEdition ed;
    /**
     * Graph position of the last mouseMoved event. mouseDragged measures from it, because no move
     * events arrive while a button is held.
     */
    private double x = 0;
    private double y = 0;

    Component main_component = null;
    Component toolbar_component = null;
    Component status_component = null;

    JPanel panel = new JPanel();
    JLabel label_selected = new JLabel("selected:  ");
    JLabel label_total = new JLabel();
    JLabel label_coordinates = new JLabel();
    JLabel label_mode = new JLabel();

    private boolean dirty = false;

    /**
     * This constructor leaves ed null, so the edition-related methods below need one of the other
     * constructors.
     */
    public StdaGraphEditionView(String title, Icon icon, Component component, String id) {
        super(title, icon, component, id);
    }

    public StdaGraphEditionView(String id, JGraphEdition edition) {
        this(id, edition, null, null);
    }

    public StdaGraphEditionView(String id, JGraphEdition edition, Component toolBar) {
        this(id, edition, toolBar, null);
    }

    StdaGraphEditionView(String id, JGraphEdition edition, Component toolBar, Component statusComponent) {
        super(edition.getName(), IconFactory.getViewIcon(), new JLabel("No graph loaded"), id);

        ed = edition;
        toolbar_component = toolBar;
        status_component = statusComponent;
        this.setComponent(createComponent());
        // Post-increment: the first view gets STATIC_VIEW count + 1, the next one more, and so on.
        this.viewId = StdaGraphEditionView.editionViewId++;
    }

    protected JComponent createComponent() {

        JPanel ed_panel = new JPanel();
        ed_panel.setLayout(new BorderLayout());

        /* ADD Main component */
        main_component = new JScrollPane(ed.getComponent());
        ed_panel.add(main_component, BorderLayout.CENTER);

        /* ADD toolbar */
        if (toolbar_component != null) {
            ed_panel.add(toolbar_component, BorderLayout.NORTH);
        }

        JPanel panel2 = null;

        BorderLayout borderLayout = new BorderLayout();
        borderLayout.setVgap(0);
        panel.setLayout(borderLayout);
        Font font = new Font("SansSerif", Font.PLAIN, 10);

        label_selected.setFont(font);
        label_selected.setToolTipText("selected objects counter");
        label_coordinates.setFont(font);
        label_coordinates.setToolTipText("<html>scaled mouse coordinates<br>and drag dimension</html>");
        label_total.setFont(font);
        label_total.setToolTipText("selected objects counter");
        // Initial total; editorChanged refreshes it on every change that is not a selection
        // change.
        label_total.setText("/ " + ed.getAll().size());
        label_mode.setToolTipText("<html>edition mode" + "<li><b>normal</b>:"
                + " whole graph is displayed</li>" + "<li><b>reduced</b>:"
                + " a partition of the graph is displayed</li>"
                + "<li><b>nested</b>:"
                + " only nested graph contents is displayed</li></html>");
        label_mode.setFont(font);
        // A partial editor is labelled "nested"; otherwise "normal".
        if (ed.isPartial()) {
            label_mode.setText("nested");
        } else {
            label_mode.setText("normal");
        }
        panel.add(label_total, BorderLayout.WEST);
        panel2 = new JPanel();
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setVgap(0);
        panel2.setLayout(flowLayout);
        panel2.add(label_selected);
        panel2.add(label_total);
        panel2.add(Box.createHorizontalStrut(20));
        panel2.add(label_mode);
        panel.add(panel2, BorderLayout.WEST);
        panel.add(label_coordinates, BorderLayout.EAST);

        // Registers before the view is shown so that selection and content changes update the
        // labels from the start.
        ed.addListener(this);

        /* ADD status bar. */
        add(panel, BorderLayout.SOUTH);

        /* Add search tool to the editor */
        TallatecUtils.addSearchToolToEditor(ed_panel, ed);

        // track mouse coordinates shown in the status bar
        ed.getComponent().addMouseMotionListener((MouseMotionListener) this);

        addFocusListener((FocusListener) this);

        return ed_panel;
    }

    //---------------------
    // MouseMotionListener
    //---------------------

    @Override
    public void mouseMoved(MouseEvent e) {
        // Divides by the zoom to get graph units: a pixel at x = 200 on a scale of 2.0 shows as
        // 100.
        x = e.getX() / ed.getScale();
        y = e.getY() / ed.getScale();
        label_coordinates.setText((int) x + ":" + (int) y);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        double x2 = e.getX() / ed.getScale();
        double y2 = e.getY() / ed.getScale();
        // Shows the drag size, not the position: after a move to 100:50, dragging to 130:80 in
        // graph units shows "30:30".
        label_coordinates.setText((int) (x2 - x) + ":" + (int) (y2 - y));

    }

    @Override
    public JGraphEdition getEdition() {
        return ed;
    }

    //-----------------------------
    // TallatecEditionListener Methods
    //-----------------------------
    @Override
    public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
        // A selection change only refreshes the selected count; any other change refreshes the
        // total and marks the view dirty until setDirty clears it.
        if (selection) {
            label_selected.setText("selected: " + ed.getSelectionCount());
        } else {
            label_total.setText("/ " + ed.getAll().size());
            dirty = true;
        }
    }

    @Override
    public void setDirty(boolean dirtyState) {
        dirty = dirtyState;
    }

    @Override
    public void updateView(ITallatecProject pEnv) {
    }

    @Override
    public int getViewId() {
        return viewId;
    }

    //------------------------
    // FocusListener Methods
    //------------------------
    @Override
    public void focusGained(FocusEvent arg0) {
        /* nothing */
    }

    @Override
    public void focusLost(FocusEvent arg0) {
        /* nothing */
    }

    /**
     * Always returns null.
     */
    @Override
    public CgObject getCurrentEditedObject() {
        // currently no edited object
        return null;
    }

}
