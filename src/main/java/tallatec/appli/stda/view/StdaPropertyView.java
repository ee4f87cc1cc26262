package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.ui.dialog.EditPropertiesDialog;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.TypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.PropertyView;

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
        EditPropertiesDialog.fill(pEnv, object, model);
        setComponent(new JScrollPane(table));
    }

    /** A new label of a type is kept unless another type of its hierarchy has it. */
    @Override
    public void editingStopped(ChangeEvent e) {
        if (!(object instanceof TypeVertex)) {
            return;
        }
        EditPropertiesDialog.relabel(pEnv, edition, (TypeVertex) object,
                model.getValueAt(1, 1) == null ? "" : String.valueOf(model.getValueAt(1, 1)).trim());
        show(edition, object);
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
    }
}
