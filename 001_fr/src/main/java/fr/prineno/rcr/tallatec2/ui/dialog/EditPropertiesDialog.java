package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestingTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.TypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
    protected DisplayedObject cg_object;
    /** the rows of the table: a type's label and description can be changed */
    protected DefaultTableModel properties = new DefaultTableModel(new Object[] { "Property", "Value" }, 0) {
        public boolean isCellEditable(int row, int column) {
            return column == 1 && row > 0 && hierarchy() > 0;
        }
    };
    protected JTable table = new JTable(properties);
    private BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JButton jButton3 = new JButton();
protected JGraphEdition edition=null;
protected ITallatecProject pEnv;


	/**
	 * pEnv must not be null, since its frame is fetched before the try block.
	 */
	public EditPropertiesDialog(ITallatecProject pEnv, DisplayedObject cg_object, JGraphEdition edition, String title, boolean modal) {
        super(pEnv.getFrame(), title, modal);
        try {
this.pEnv=pEnv;
           
            this.cg_object = cg_object;
this.edition = edition;
            jbInit();
            pack();

            // center dialog
            Dimension dlgSize = this.getSize();
            Dimension frmSize = pEnv.getFrame().getSize();
            Point loc = pEnv.getFrame().getLocation();
            
            // Centres the dialog over the frame. For example, a frame 800 wide at x=100 and a
            // dialog 200 wide give x = (800-200)/2 + 100 = 400.
            this.setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x,
                         (frmSize.height - dlgSize.height) / 2 + loc.y);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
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
        fill();
        table.setPreferredScrollableViewportSize(new Dimension(360, table.getRowHeight() * Math.max(1, properties.getRowCount())));
        panel.add(new JLabel(hierarchy() > 0 ? "click on a label or a description to change it" : " "), BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        jButton3.setText("Apply");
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
        return (cg_object instanceof ConceptTypeVertex) ? 1 : (cg_object instanceof RelationTypeVertex) ? 2
                : (cg_object instanceof NestingTypeVertex) ? 3 : 0;
    }

    /** one row a property, in the project's language */
    protected void fill() {
        String lang = pEnv.getLanguage();
        if (hierarchy() > 0) {
            String id = ((TypeVertex) cg_object).getId();
            properties.addRow(new Object[] { "id", id });
            properties.addRow(new Object[] { "label", pEnv.getVocabulary().getTranslator(hierarchy()).getLabel(id, lang) });
            properties.addRow(new Object[] { "description",
                    pEnv.getVocabulary().getDescriptionTranslator(hierarchy()).getLabel(id, lang) });
        } else if (cg_object instanceof ConceptVertex) {
            Concept concept = ((ConceptVertex) cg_object).getConcept();
            properties.addRow(new Object[] { "id", concept.getId() });
            properties.addRow(new Object[] { "type", pEnv.ctLabel(concept.getType(), ";") });
            properties.addRow(new Object[] { "individual",
                    concept.getIndividual() == null ? "*" : pEnv.individualLabel(concept.getIndividual()) });
        } else if (cg_object instanceof RelationVertex) {
            properties.addRow(new Object[] { "id", ((RelationVertex) cg_object).getRelation().getId() });
            properties.addRow(new Object[] { "type", cg_object.displayText(pEnv) });
        } else if (cg_object instanceof NestedGraphVertex) {
            CGraph graph = ((NestedGraphVertex) cg_object).getGraph();
            properties.addRow(new Object[] { "id", graph.getId() });
            properties.addRow(new Object[] { "nesting type", cg_object.displayText(pEnv) });
        } else if (cg_object != null) {
            properties.addRow(new Object[] { "text", cg_object.displayText(pEnv) });
        }
    }

    /**
     * Writes the label and the description of the type in the project's language; a label that
     * another type of the hierarchy has is refused.
     */
    protected void apply() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        int h = hierarchy();
        String id = ((TypeVertex) cg_object).getId();
        String label = String.valueOf(properties.getValueAt(1, 1)).trim();
        if (label.length() > 0 && !pEnv.getVocabulary().getTranslator(h).addLabel(id, label, pEnv.getLanguage())) {
            JOptionPane.showMessageDialog(this, "Label " + label + " is already used by another type.",
                    "Label refused", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Object description = properties.getValueAt(2, 1);
        if (description != null) {
            pEnv.getVocabulary().getDescriptionTranslator(h).addLabel(id, description.toString(), pEnv.getLanguage());
        }
        pEnv.updateHierarchyTree(h);
        pEnv.updateDisplayedTextForType(id);
        if (edition != null) {
            edition.refresh(cg_object);
        }
        pEnv.dirtyGraphSet();
    }
}
