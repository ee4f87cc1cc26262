package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObjectProperty;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Cell editor that asks the cell's CGObjectProperty to build a fresh editor component for each
 * edit.
 */
public class CellPropertyEditor extends DefaultCellEditor
{
	Object currentValue = null;
	
	public CellPropertyEditor ()
	{
		// The constructor needs a component, but it is dropped and rebuilt in
		// getTableCellEditorComponent.
		super (new JCheckBox ()) ;
		// y'a vraiment besoin d'un check pour editer en cliquant dedans ?
		editorComponent = null;
		// important le nbr de click doit être à 1
		setClickCountToStart (1);
	}
	
	
	protected void fireEditingStopped ()
	{
		// prendre en compte ici le changement de representation
		CGObjectProperty property = (CGObjectProperty) currentValue;
		// The result of validComponent is ignored. The property is marked dirty and editing stops
		// either way.
		property.validComponent (editorComponent);
		property.dirty ();
		super.fireEditingStopped ();
	}
	
	public Object getCellEditorValue ()
	{
		// Returns the same property object that was edited in place.
		return currentValue;
	}
	
	public JComponent getEditorComponent ()
	{
		return editorComponent;
	}
	
	public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
	{
     currentValue = value;
    CGObjectProperty property = (CGObjectProperty) value;
   editorComponent = property.createEditorComponent ();
   return editorComponent;
	}
}
