package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the properties of a CGObject: the key in column 0, the value in column 1. The rows are
 * copies of the editable properties, so the object changes only when getProperties() is given
 * back to it.
 */
public class PropertyTableModel extends AbstractTableModel {

	protected Object[] properties;

	public PropertyTableModel(CGObject cog) {
		properties = cog.cloneEditableProperties();
	}

	public Object[] getProperties() {
		return properties;
	}

	public int getRowCount() {
		return properties.length;
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		return column == 0 ? "Property" : "Value";
	}

	public Class getColumnClass(int column) {
		return CGObjectProperty.class;
	}

	public Object getValueAt(int row, int column) {
		return properties[row];
	}

	public boolean isCellEditable(int row, int column) {
		return column == 1 && ((CGObjectProperty) properties[row]).isEditable();
	}

	/** the editor hands back the property it edited in place */
	public void setValueAt(Object value, int row, int column) {
		fireTableCellUpdated(row, column);
	}
}
