package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.util.Translator;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.TypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.PropertyView;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

import net.infonode.docking.View;

/**
 * Shows the properties of the object selected in the current edition. The label of a type can be
 * changed here, in the current language.
 */
public class StdaPropertyView extends View implements PropertyView {

    private ITallatecProject pEnv = null;

    private JGraphEdition edition = null;

    private DisplayedObject object = null;

    private DefaultTableModel model;

    private JTable table;

    public StdaPropertyView() {
        super("Properties", IconFactory.getViewIcon(), new JLabel("No selection"));
        model = new DefaultTableModel(new Object[] { "Property", "Value" }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1 && object instanceof TypeVertex && "label".equals(getValueAt(row, 0));
            }
        };
        table = new JTable(model);
        table.getDefaultEditor(Object.class).addCellEditorListener(this);
    }

    @Override
    public void updateView(ITallatecProject pEnv) {
        this.pEnv = pEnv;
        show(null, null);
    }

    @Override
    public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
        if (selection && pEnv != null && !pEnv.isClosed()) {
            show(edition, edition.getSelectionCount() == 1 ? edition.getSelectedObject() : null);
        }
    }

    /** fills the table with the properties of the object, or shows that there is none */
    protected void show(JGraphEdition edition, DisplayedObject object) {
        this.edition = edition;
        this.object = object;
        model.setRowCount(0);
        if (object == null) {
            setComponent(new JLabel("No selection"));
            return;
        }
        if (object instanceof TypeVertex) {
            int h = hierarchy((TypeVertex) object);
            String id = ((TypeVertex) object).getId();
            Translator labels = pEnv.getVocabulary().getTranslator(h);
            model.addRow(new Object[] { "id", id });
            model.addRow(new Object[] { "label", labels.getLabel(id, pEnv.getLanguage()) });
            model.addRow(new Object[] { "description",
                    pEnv.getVocabulary().getDescriptionTranslator(h).getLabel(id, pEnv.getLanguage()) });
            model.addRow(new Object[] { "languages", Arrays.toString(labels.getLanguages(id)) });
        } else if (object instanceof ConceptVertex) {
            Concept concept = ((ConceptVertex) object).getConcept();
            model.addRow(new Object[] { "id", concept.getId() });
            model.addRow(new Object[] { "type", pEnv.ctLabel(concept.getType(), ";") });
            model.addRow(new Object[] { "individual",
                    concept.getIndividual() == null ? "*" : pEnv.individualLabel(concept.getIndividual()) });
        } else if (object instanceof RelationVertex) {
            model.addRow(new Object[] { "id", ((RelationVertex) object).getRelation().getId() });
            model.addRow(new Object[] { "type", object.displayText(pEnv) });
        } else if (object instanceof NestedGraphVertex) {
            CGraph graph = ((NestedGraphVertex) object).getGraph();
            model.addRow(new Object[] { "id", graph.getId() });
            model.addRow(new Object[] { "nesting type", String.join(";", graph.getType()) });
            model.addRow(new Object[] { "vertices", graph.getVertexCount() });
        } else {
            model.addRow(new Object[] { "text", object.displayText(pEnv) });
        }
        setComponent(new JScrollPane(table));
    }

    private static int hierarchy(TypeVertex vertex) {
        return (vertex instanceof ConceptTypeVertex) ? 1 : (vertex instanceof RelationTypeVertex) ? 2 : 3;
    }

    /** A new label of a type is kept unless another type of its hierarchy has it. */
    @Override
    public void editingStopped(ChangeEvent e) {
        if (!(object instanceof TypeVertex)) {
            return;
        }
        TypeVertex vertex = (TypeVertex) object;
        int h = hierarchy(vertex);
        String label = String.valueOf(model.getValueAt(1, 1)).trim();
        if (label.length() > 0
                && pEnv.getVocabulary().getTranslator(h).addLabel(vertex.getId(), label, pEnv.getLanguage())) {
            pEnv.updateHierarchyTree(h);
            pEnv.updateDisplayedTextForType(vertex.getId());
            if (edition != null) {
                edition.refresh(vertex);
            }
            pEnv.dirtyGraphSet();
        }
        show(edition, object);
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
    }
}
