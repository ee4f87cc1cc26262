/*
 * Shows the properties of one displayed graph object as rows of a two-column table and, when the
 * object is a type, lets the user change that type's label and description in the project's
 * language. The constructor stores the project, object and edition before jbInit, because jbInit
 * fills the table and reads the hierarchy through them. The static fill builds the rows, the
 * editable cells depend on its row order, and apply reads the edited values back from those same
 * rows. The static relabel checks the label first, and only then does apply write the description.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.util.Translator;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.TypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class EditPropertiesDialog extends JDialog {
    /**
     * The object whose rows are shown; the constructor without an object passes null here.
     */
    protected DisplayedObject cg_object;
    /** the rows of the table: a type's label and description can be changed */
    protected DefaultTableModel properties = new DefaultTableModel(new Object[] { "Property", "Value" }, 0) {
        // Only the value column of rows 1 and 2 can be edited, and only for a type; these match
        // the label and description rows that fill adds, so a change to fill's row order must be
        // made here and in apply too.
        public boolean isCellEditable(int row, int column) {
            return column == 1 && (row == 1 || row == 2) && hierarchy() > 0;
        }
    };
    /**
     * Table over the model above, so the edits the user makes land in that model.
     */
    protected JTable table = new JTable(properties);
    private BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    /**
     * The Apply button; it is enabled only for types.
     */
    JButton jButton3 = new JButton();
/**
 * May be null, and relabel then skips refreshing an edition.
 */
protected JGraphEdition edition=null;
protected ITallatecProject pEnv;


	public EditPropertiesDialog(ITallatecProject pEnv, DisplayedObject cg_object, JGraphEdition edition, String title, boolean modal) {
        // The owner frame is read before the try block, so a null project makes the constructor
        // throw instead of printing a trace.
        super(pEnv.getFrame(), title, modal);
        try {
// These fields must be set before jbInit, which reads all of them.
this.pEnv=pEnv;
           
            this.cg_object = cg_object;
this.edition = edition;
            jbInit();
            // Sizes the dialog from the table's preferred viewport, which jbInit sets from the row
            // count.
            pack();

            // center dialog
            Dimension dlgSize = this.getSize();
            Dimension frmSize = pEnv.getFrame().getSize();
            Point loc = pEnv.getFrame().getLocation();
            
            // Centers the dialog on the project frame; for example, an 800x600 frame at (100, 50)
            // and a 400x200 dialog give (300, 250).
            this.setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x,
                         (frmSize.height - dlgSize.height) / 2 + loc.y);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
/**
 * No object and no edition, an empty title, and a dialog that is not modal.
 */
public EditPropertiesDialog(ITallatecProject pEnv) {
    this(pEnv, null, null, "", false);
    }


    /**
     * The properties of the object in a table, a button to apply the changes and one to close.
     * pack() sizes the dialog from what this adds.
     */
    void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout2);
        JPanel panel = new JPanel(borderLayout3);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The rows must exist before the viewport below is sized from their count.
        fill(pEnv, cg_object, properties);
        // One row height per property, with room for at least one row so that an empty table keeps
        // some height; for example, 4 rows of 16 pixels give 360x64.
        table.setPreferredScrollableViewportSize(new Dimension(360, table.getRowHeight() * Math.max(1, properties.getRowCount())));
        // A single space keeps the label's height when there is nothing to edit.
        panel.add(new JLabel(hierarchy() > 0 ? "click on a label or a description to change it" : " "), BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        jButton3.setText("Apply");
        // apply casts the object to TypeVertex, so Apply is only enabled for objects with a
        // hierarchy.
        jButton3.setEnabled(hierarchy() > 0);
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(jButton3);
        buttons.add(close);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /** 1, 2 or 3 when the object is a concept, relation or nesting type, else 0 */
    protected int hierarchy() {
        return TypeVertex.hierarchy(cg_object);
    }

    /**
     * One row a property of the object, in the project's language; a type's label and description
     * are rows 1 and 2. The dialog and the Properties view show them alike.
     */
    public static void fill(ITallatecProject pEnv, DisplayedObject object, DefaultTableModel rows) {
        String lang = pEnv.getLanguage();
        // A positive value selects which vocabulary translators hold the type's labels and
        // descriptions.
        int h = TypeVertex.hierarchy(object);
        if (h > 0) {
            String id = ((TypeVertex) object).getId();
            Translator labels = pEnv.getVocabulary().getTranslator(h);
            // Row order id, label, description, languages; isCellEditable and apply depend on rows
            // 1 and 2.
            rows.addRow(new Object[] { "id", id });
            rows.addRow(new Object[] { "label", labels.getLabel(id, lang) });
            rows.addRow(new Object[] { "description", pEnv.getVocabulary().getDescriptionTranslator(h).getLabel(id, lang) });
            // Languages in which the type has a label, shown as for example "[en, fr]".
            rows.addRow(new Object[] { "languages", Arrays.toString(labels.getLanguages(id)) });
        } else if (object instanceof ConceptVertex) {
            Concept concept = ((ConceptVertex) object).getConcept();
            rows.addRow(new Object[] { "id", concept.getId() });
            rows.addRow(new Object[] { "type", pEnv.ctLabel(concept.getType(), ";") });
            // A concept with no individual shows "*".
            rows.addRow(new Object[] { "individual",
                    concept.getIndividual() == null ? "*" : pEnv.individualLabel(concept.getIndividual()) });
        } else if (object instanceof RelationVertex) {
            rows.addRow(new Object[] { "id", ((RelationVertex) object).getRelation().getId() });
            rows.addRow(new Object[] { "type", object.displayText(pEnv) });
        } else if (object instanceof NestedGraphVertex) {
            CGraph graph = ((NestedGraphVertex) object).getGraph();
            rows.addRow(new Object[] { "id", graph.getId() });
            // The nesting type's parts are joined with ";", so for example A and B show as "A;B".
            rows.addRow(new Object[] { "nesting type", String.join(";", graph.getType()) });
            rows.addRow(new Object[] { "vertices", graph.getVertexCount() });
        } else if (object != null) {
            // Any other object gets a single row holding its display text.
            rows.addRow(new Object[] { "text", object.displayText(pEnv) });
        }
    }

    /**
     * Gives the type the label in the project's language and shows it in the tree and the
     * edition; false, and nothing changed, when another type of its hierarchy has that label. An
     * empty label changes nothing.
     */
    public static boolean relabel(ITallatecProject pEnv, JGraphEdition edition, TypeVertex vertex, String label) {
        // Returning true lets apply go on to write the description while the current label stays.
        if (label.length() == 0) {
            return true;
        }
        int h = TypeVertex.hierarchy(vertex);
        // The translator refuses a label that another type of the same hierarchy already has, and
        // nothing below runs then.
        if (!pEnv.getVocabulary().getTranslator(h).addLabel(vertex.getId(), label, pEnv.getLanguage())) {
            return false;
        }
        // The hierarchy tree, the texts shown for the type and the edition are refreshed before
        // the graph set is marked as modified.
        pEnv.updateHierarchyTree(h);
        pEnv.updateDisplayedTextForType(vertex.getId());
        if (edition != null) {
            edition.refresh(vertex);
        }
        pEnv.dirtyGraphSet();
        return true;
    }

    /**
     * Writes the label and the description of the type in the project's language; a label that
     * another type of the hierarchy has is refused.
     */
    protected void apply() {
        // A cell still being typed into has not reached the model yet; stopping the edit commits
        // it, so the reads below see it.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        // A null value becomes an empty label, and spaces are trimmed, so "  Cat " becomes "Cat".
        String label = properties.getValueAt(1, 1) == null ? "" : String.valueOf(properties.getValueAt(1, 1)).trim();
        if (!relabel(pEnv, edition, (TypeVertex) cg_object, label)) {
            JOptionPane.showMessageDialog(this, "Label " + label + " is already used by another type.",
                    "Label refused", JOptionPane.ERROR_MESSAGE);
            // On refusal the description is not written either, so the type stays unchanged.
            return;
        }
        Object description = properties.getValueAt(2, 1);
        // The description is written whenever it is present, even if it is unchanged, and the
        // graph set is then marked as modified.
        if (description != null) {
            pEnv.getVocabulary().getDescriptionTranslator(hierarchy()).addLabel(((TypeVertex) cg_object).getId(),
                    description.toString(), pEnv.getLanguage());
            pEnv.dirtyGraphSet();
        }
    }
}
