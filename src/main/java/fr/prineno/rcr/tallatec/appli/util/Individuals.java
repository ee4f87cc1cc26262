/*
 * Keeps one list of individuals (markers) and shows it in a sortable four-column JTable: Name,
 * Privileged type, Ontological and Graph. The ontological markers come from the vocabulary's
 * MARKERS property and the locale markers from the graph set's LOCALE_MARKERS property. Model rows
 * hold the ontological markers first and the locale markers after them, so every method that turns
 * a row into a marker, or a marker into a row, works from the offset ontoIndividuals.size(). New
 * markers are added both to their MarkerProperty and to the matching list, and the table is
 * notified of the inserted row; that path relies on getPanel having built jTable and tabModel
 * first. Individual graphs are built on demand and remembered by marker id in individualGraphs,
 * and updateReferent binds a concept to a marker parsed from its label.
 */
package fr.prineno.rcr.tallatec.appli.util;

import fr.prineno.rcr.tallatec2.ui.edition.transfer.IndividualTransferable;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.util.ChooseTypeDialog;
import fr.prineno.rcr.tallatec.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.dgc.VMID;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Also acts as the cell renderer for CGObject cells, registered on the table in initJTable.
 */
public class Individuals
implements TableCellRenderer
{
	/**
	 * Model rows 0 to size-1; filled once from the vocabulary markers in the constructor.
	 */
	protected Vector ontoIndividuals = new Vector();
	/**
	 * Model rows that follow the ontological ones; rebuilt by every setLocaleIndividuals call.
	 */
	protected Vector localeIndividuals = new Vector();
	/**
	 * Marker id to individual graph; column 3 shows "yes" and getGraph finds a graph only for
	 * entries put here through addIndividualGraph.
	 */
	protected HashMap<String, CGObject> individualGraphs = new HashMap<String, CGObject>();
	protected MarkerProperty ontoProperty = null;
	/**
	 * Stays null until a graph set with a LOCALE_MARKERS property is given; a null graph set
	 * returns early and leaves the previous value in place.
	 */
	protected MarkerProperty localeProperty = null;
	/**
	 * Both jTable and tabModel stay null until initJTable runs through getPanel.
	 */
	protected JTable jTable = null;
	protected Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
	protected TableSorter tabModel = null;
	/**
	 * When set, updateReferent hands labels that match no marker to this resolver instead of
	 * creating a marker.
	 */
	protected ReferentResolver rr = null;
	protected CGObject graphSet = null;
	
	public
	Individuals(CGObject vocabulary, CGObject graphSet)
	//---------------------------------------------------------
	{
		// init references to ontological and locale markers
		this.ontoProperty = (MarkerProperty)vocabulary.getProperty("MARKERS");
		// Copies the vocabulary markers into the list in the order the property returns them.
		Object[] markers = this.ontoProperty.getAllMarkers().toArray();
		if(markers != null)
		{
			for(int i = 0; i<markers.length; ++i)
			{
				ontoIndividuals.addElement(markers[i]);
			}
		}
		// graphSet may be null
		this.setLocaleIndividuals(graphSet);
	}
	
	/** lists again the locale markers of the graph set given last */
	public void
	setLocaleIndividuals()
	{
		setLocaleIndividuals(this.graphSet);
	}

	public void
	setLocaleIndividuals(CGObject graphSet)
	//-------------------------------------------
	{
		// The list is cleared before the null check, so passing null leaves the table with only
		// ontological rows.
		this.graphSet = graphSet;
		this.localeIndividuals.clear();
		
		if(graphSet == null)
			return;
		
		this.localeProperty = (MarkerProperty)graphSet.getProperty("LOCALE_MARKERS");
		if(this.localeProperty != null)
		{
			Object[] markers = this.localeProperty.getAllMarkers().toArray();
			if(markers != null)
			{
				for(int i = 0; i<markers.length; ++i)
					this.localeIndividuals.addElement(markers[i]);
			}
		}
	} // setLocaleIndividuals()
		
		public boolean
		isEmpty()
		//----------------
		{
			// True only when both lists are empty.
			if((this.ontoIndividuals.size() + this.localeIndividuals.size()) == 0)
				return true;
			else
				return false;
		}
		
		public synchronized boolean 
		addOntologicIndividual(CGObject marker)
		//--------------------------------------
		{
			// Contains compares with equals, so a marker already listed is not added twice and the
			// table is left unchanged.
			if ( ontoIndividuals.contains(marker) )
				return false;

			// The new ontological row goes right after the existing ones. For example, with 3
			// ontological and 2 locale markers it becomes model row 3, and the locale rows shift
			// to 4 and 5.
			int begin_index = ontoIndividuals.size();
			ontoIndividuals.add(marker);
			tabModel.getTableModel().fireTableRowsInserted(begin_index, begin_index); 
			
			// The sorter may reorder rows, so the model index is converted to a view index before
			// the row is selected, the Privileged type column is selected and the cell is scrolled
			// into view.
			int view_row = tabModel.viewIndex(begin_index);
			jTable.setRowSelectionInterval(view_row, view_row);
			jTable.setColumnSelectionInterval(1, 1);
			jTable.scrollRectToVisible(
					jTable.getCellRect(jTable.getSelectedRow(), 1, true));
			return true;
		}
		
		protected synchronized boolean 
		addLocaleIndividual(CGObject marker)
		//---------------------------------------
		{
			if ( this.localeIndividuals.contains(marker) )
				return false;
			
			// Locale rows sit at the end: with 3 ontological and 2 locale markers the new one is
			// model row 5.
			int begin_index = this.ontoIndividuals.size() + this.localeIndividuals.size();
			this.localeIndividuals.add(marker);
			tabModel.getTableModel().fireTableRowsInserted(begin_index, begin_index); 
			
			int view_row = tabModel.viewIndex(begin_index);
			jTable.setRowSelectionInterval(view_row, view_row);
			jTable.setColumnSelectionInterval(1, 1);
			jTable.scrollRectToVisible(
					jTable.getCellRect(jTable.getSelectedRow(), 1, true));
			return true;
		}
		
		private void
		clean(ActionEvent evt)
		//--------------------
		{
		}
		
		public boolean
		renameIndividual(String id, String new_name)
		//------------------
		{
			boolean done = false;
			// An empty name is rejected and nothing changes.
			if(new_name.length() > 0)
			{
				// Tries the ontological markers first and falls back to the locale markers only if
				// that fails and a locale property exists.
				done = this.ontoProperty.renameMarker(id, new_name);
				if(!done)
					done = (this.localeProperty != null) && (this.localeProperty.renameMarker(id, new_name)) ;
				if(done)
				{
					// Keeps the graph's label and displayed text equal to the new marker name,
					// then lets EditorManager refresh the open views.
					CGObject graph = getGraph(id);
					if(graph != null)
					{
						graph.addProperty(new StringProperty("LABEL", new_name, "label"));
						graph.addProperty(new StringProperty("DISPLAY_TEXT", new_name, "displayed text"));
						// actualiser toutes les vues : il faut adapter le modèle puis mettre à jour les objets graphiques
						// on peut faire le traitement à faire très simplement en appelant graphLabelUpdated
						EditorManager.instance().graphLabelUpdated(graph);
					}
				}
			}
			return done;
		}
		
		protected void
		editIndividualGraph(CGObject marker)
		//------------------------------------
		{
			// vérifier que le graphe n'est pas ouvert dans une fenêtre
			// si c'est le cas ouvrir la fenêtre déjà présente
			// sinon ouvrir une nouvelle fenêtre
			CGObject graph = getGraph(marker);
			// The graph is built on first use; createIndividualGraph returns null when the marker
			// has no "type" property, and then no editor is opened.
			if(graph == null)
				graph = createIndividualGraph(marker, null);
			if(graph == null)
				return;
			else if(!EditorManager.instance().selectGraphEditor(graph))
				EditorManager.instance().editGraph(graph, true);
		}
		
		public JPanel
		getPanel()
		//---------------
		{
			final JPanel panel = new JPanel();
			panel.setLayout( new BorderLayout() );

			JScrollPane scrollPane = new JScrollPane();
			panel.add( scrollPane, BorderLayout.CENTER );
			// initJTable builds the table only on its first call, so later panels place the same
			// table in a new scroll pane.
			initJTable();
			scrollPane.setViewportView(jTable);
			
			
			// Catches clicks that reach the scroll pane instead of the table, for example below
			// the last row.
			scrollPane.addMouseListener(new MouseAdapter()
			{
				public void
				mouseReleased(MouseEvent e)
				//-----------------------------
				{
					// right button menu
					if(e.getClickCount() == 1 &&
							(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()))
					{
						JPopupMenu menu = new JPopupMenu();
						menu.add(new AbstractAction("New individual", null)
						{
							public void
							actionPerformed(ActionEvent evt)
							//------------------------------
							{
								// createOntologicMarker returns an existing marker with the same
								// label, so choosing this twice reuses the one "New individual"
								// marker and only sets its type again.
								CGObject marker = createOntologicMarker("New individual");
								HierarchyProperty hprop =
									(HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
								Vector roots = hprop.getRoots();
								// The first root of the concept type hierarchy becomes the new
								// marker's type.
								CGObject ct = (CGObject)roots.elementAt(0);
								marker.addProperty(new TypeProperty(ct, "concept type"));
							}
						})
						.setFont(menuFont);
						menu.show(panel, e.getX(), e.getY());

					} // end 'if right button clicked'
				}	// end mouseReleased()
			});	// end 'MouseListener implementation'
			
			return panel;
		} // end getPanel()
	
      /**
       * A View object uses DataFlavor and Transferable objects to ask a controller to enable these behaviors.
       */
		public
		class IndividualTransferHandler
		extends TransferHandler
		{
			JTable table;
			protected Transferable
			createTransferable(JComponent c)
			{
				System.out.println("createTranferable called");
				if(c instanceof JTable)
				{
					table = (JTable)c;
					// getSelectedRow is a view row and tabModel is the sorter, so the value read
					// is the marker shown in the selected row's Name column.
					CGObject marker = (CGObject)Individuals.this.tabModel.getValueAt(table.getSelectedRow(), 0);
					return new IndividualTransferable(marker);
				}
				return null;
			}
	
			public int
			getSourceActions(JComponent c)
			{
				// Only copying is offered, so a drop never removes the marker from this table.
				return COPY;
			}
		} // end of inner class
		
		public Component
		getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column)
		//--------------------------------------------------------
		{
			JComponent component = null;
			// Configure the component with the specified value
			JLabel label;
			// Column 0 holds CGObject markers, shown by their LABEL; other values are shown with
			// toString.
			if(column == 0)
			{
				CGObject marker = (CGObject)value;
				label = new JLabel((String)marker.getPropertyValue("LABEL"));
			}
			else
				label = new JLabel(value.toString());
			label.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
			// Set opaque to true to show background color.
			label.setOpaque(true);
			
			label.setBackground(table.getBackground());
			label.setForeground(Color.darkGray);
			// Set a border if this item is selected.
			if ( isSelected ) 
			{
				// Selection keeps the table background and is shown as a 2-pixel border in the
				// selection color.
				Border selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, table.getSelectionBackground());
				label.setBorder(selectedBorder);
			}

			component = label;
			return component;
		} // end getTableCellRendererComponent()

	private void
	initJTable()
	//-------------------
	{   
		if(jTable == null)
		{
			tabModel = new TableSorter(
					new IndividualTableModel());
			// Name cells are sorted by comparing the markers' LABEL strings, not the marker
			// objects themselves.
			tabModel.setColumnComparator(CGObject.class, new Comparator() 
			{
				public int 
				compare(Object o1, Object o2) 
				//-------------------------------------
				{
					return (
							(String)((CGObject)o1).getPropertyValue("LABEL")).compareTo(
									(String)((CGObject)o2).getPropertyValue("LABEL"));
				}
			});
			jTable = new JTable(tabModel);
			jTable.setDefaultRenderer(CGObject.class, this);
			// Dragging a row goes through IndividualTransferHandler, which exports the selected
			// marker.
			jTable.setDragEnabled(true);
			jTable.setTransferHandler(new IndividualTransferHandler());
			// With single selection, the minimum selection index used by the mouse handlers is the
			// one selected row.
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
			//--- change table appearance 
			TableColumn column = null;
			column = jTable.getColumnModel().getColumn(0);
			column.setMinWidth(50);
			column.setPreferredWidth(200);
			column.setResizable(true);
			column = jTable.getColumnModel().getColumn(1);
			column.setMinWidth(50);
			column.setPreferredWidth(100);
			column = jTable.getColumnModel().getColumn(2);
			column.setPreferredWidth(50);
//----------------------------			
			column = jTable.getColumnModel().getColumn(3);
			column.setPreferredWidth(50);
			column.setResizable(false);
			// The sorter listens to header clicks to change the sort order.
			tabModel.setTableHeader(jTable.getTableHeader());
//--------------------------			 
			jTable.getTableHeader().setToolTipText  ("Click to specify sorting");
		    jTable.getTableHeader().setFont(new java.awt.Font("SansSerif",
					java.awt.Font.BOLD, 11)); 
			
			TableColumn col = jTable.getColumnModel().getColumn(0);
			// Editing a name goes through MarkerNameTableCellEditor, which renames the marker when
			// editing stops.
			col.setCellEditor(this.new MarkerNameTableCellEditor());
			
			jTable.addMouseListener(new MouseAdapter()
			{
				public void
				mouseClicked(MouseEvent e)
				//-------------------------
				{
					ListSelectionModel lsm = Individuals.this.jTable.getSelectionModel();
					if(!lsm.isSelectionEmpty())
					{
						if(e.getClickCount() == 2)
						{
							int selectedRow = lsm.getMinSelectionIndex();
							// The view row is mapped back to a model index and then split between
							// the two lists. For example, with 3 ontological markers, model index
							// 4 is locale element 1.
							int selectedIndiv = Individuals.this.tabModel.modelIndex(selectedRow);
							CGObject marker = null;
							if(selectedIndiv < Individuals.this.ontoIndividuals.size())
							{
								marker = (CGObject)Individuals.this.ontoIndividuals.elementAt(selectedIndiv);
							}
							else
								marker = (CGObject)Individuals.this.localeIndividuals.elementAt(selectedIndiv - Individuals.this.ontoIndividuals.size());
							System.out.println("marker="+marker.getPropertyValue("LABEL"));
						}
					}
				}
				
				public void
				mouseReleased(MouseEvent e)
				//-----------------------------
				{
					ListSelectionModel lsm = Individuals.this.jTable.getSelectionModel();
					// right button menu
					if(!lsm.isSelectionEmpty() && e.getClickCount() == 1 &&
							(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()))
					{
						int selectedRow = lsm.getMinSelectionIndex();
						int selectedIndiv = Individuals.this.tabModel.modelIndex(selectedRow);
						CGObject marker = null;
						// Records which list the marker came from; only ontological markers get
						// the Edit individual graph action enabled.
						Boolean ontological_marker;
						if(selectedIndiv < Individuals.this.ontoIndividuals.size())
						{
							marker = (CGObject)Individuals.this.ontoIndividuals.elementAt(selectedIndiv);
							ontological_marker = true;
						}
						else
						{
							marker = (CGObject)Individuals.this.localeIndividuals.elementAt(selectedIndiv - Individuals.this.ontoIndividuals.size());
							ontological_marker = false;
						}
						// Final copy so the anonymous actions below can use the marker.
						final CGObject vertex = marker;
						JPopupMenu menu = new JPopupMenu();
						Action edit_action = new AbstractAction("Edit individual graph", null)
						{
							public void
							actionPerformed(ActionEvent evt)
							//------------------------------
							{
								editIndividualGraph(vertex);
							}
						};
						edit_action.setEnabled(ontological_marker);
						menu.add(edit_action)
						.setFont(menuFont);
						menu.add(new AbstractAction("Rename", null)
						{
							public void
							actionPerformed(ActionEvent evt)
							//------------------------------
							{
								// selectedRow is the view row captured when the menu opened, and
								// editCellAt takes view coordinates. The call passes no event, so
								// the editor's isCellEditable accepts it without a double click.
								boolean success = Individuals.this.jTable.editCellAt(selectedRow, 0);
								if(success)
								{
									boolean toggle = false;
									boolean extend = false;
									Individuals.this.jTable.changeSelection(selectedRow,0,toggle,extend);
								}
							}
						})
						.setFont(menuFont);
						menu.add(new AbstractAction("Change privileged type...", null)
						{
							public void
							actionPerformed(ActionEvent evt)
							//------------------------------
							{
								HierarchyProperty hprop =
									(HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
								CGObject type = null;
								// The marker's current first type is looked up by id in the
								// hierarchy so the dialog opens with it preselected; with no type
								// the dialog gets null.
								TypeProperty typeProperty = (TypeProperty)vertex.getProperty("type");
								if(typeProperty != null)
									type = hprop.searchById(((CGObject)(typeProperty.getTypes()).get(0)).getId());
								ChooseTypeDialog dialog = new ChooseTypeDialog(hprop, type);
								dialog.setCurrentMode(0);
								EditorManager.instance().centerDialog(dialog);
								dialog.setVisible(true);
								// A null result means no type was chosen, and nothing changes.
								if(dialog.getType_2() != null)
								{
									vertex.addProperty(new TypeProperty(dialog.getType_2(), "type"));
									// the individual graph may not exist
									CGObject g = getGraph(vertex);
									// Only when an individual graph exists is its pointer concept
									// (whose id is stored in the graph's "pointer" property) given
									// the same type and the text "TypeLabel : MarkerLabel".
									if(g != null)
									{
										String pointerId = (String)g.getPropertyValue("pointer");
										SGGraphProperty sg = (SGGraphProperty)g.getProperty("GRAPH_PROPERTY");
										CGObject concept = sg.searchConceptById(pointerId);
										if(concept != null)
										{
											concept.addProperty(new TypeProperty(dialog.getType_2(), "type"));
											concept.addProperty(new StringProperty(
													"DISPLAY_TEXT", 
													dialog.getType_2().getPropertyValue("LABEL")+" : "
							                          +vertex.getPropertyValue("LABEL"),
							                          "displayed text"));
										}
										EditorManager.instance().updateDisplayedTextForType(dialog.getType_2());
									}
									// Redraws the Privileged type cell of the row the menu was
									// opened on.
									Individuals.this.tabModel.fireTableCellUpdated(selectedRow, 1);
								}
							}
						})
						.setFont(menuFont);
						menu.show(Individuals.this.jTable, e.getX(), e.getY());

					} // end 'if right button clicked'
				}	// end mouseReleased()
			});
		}
		
		// Event listener for row selection
		ListSelectionModel lsm = jTable.getSelectionModel();
		lsm.addListSelectionListener(new ListSelectionListener()
		{
			public void 
			valueChanged (ListSelectionEvent e) 
			//-------------------------------------
			{ 
			}
			} // end inner class
		);
		 
	} // end initJTable()
			
		protected synchronized boolean 
		removeElement(CGObject marker)
		//--------------------------------
		{
			// Markers are matched by identity, and the index found gives the deleted model row
			// directly for ontological markers.
			for(int i=0; i<this.ontoIndividuals.size(); ++i)
			{
				if(marker == this.ontoIndividuals.elementAt(i))
				{
					ontoIndividuals.remove(marker);
					tabModel.getTableModel().fireTableRowsDeleted(i, i);
					return true;
				}
			}
			for(int i=0; i<this.localeIndividuals.size(); ++i)
			{
				if(marker == this.localeIndividuals.elementAt(i))
				{
					localeIndividuals.remove(marker);
					// Locale rows are offset by the ontological count: with 3 ontological markers,
					// locale index 1 is model row 4.
					tabModel.getTableModel().fireTableRowsDeleted(this.ontoIndividuals.size()+i, this.ontoIndividuals.size()+i);
					return true;
				}
			}
			return false;
		}
	
	
	//------------------------
	protected
	class IndividualTableModel
	extends 	AbstractTableModel
	//--------------------------
	{
		private
		static final long serialVersionUID = -3716953957522278908L;
		
		/**
		 * Order fixes the column indexes used by getValueAt and initJTable: 0 name, 1 type, 2
		 * ontological, 3 graph.
		 */
		private String[] column_names =
        { "Name", "Privileged type", "Ontological", "Graph" };
		
		public
		IndividualTableModel()
		//--------------------
		{
		}

		public
		Class getColumnClass( int c )
		//---------------------------
		{
			// The column class is the runtime class of the row 0 value, which makes column 0
			// report a CGObject class so the CGObject renderer applies to it.
			Object o = getValueAt(0, c);
			Class cl = null;
			if(o != null)
				cl = o.getClass();
			if(cl == null)
			{
				try {cl = Class.forName("String"); }
				catch(java.lang.ClassNotFoundException e){}
			}
			return cl;
		}

		public 
		int getColumnCount()
		//------------------
		{
			return column_names.length;
		}
		
		public 
		String getColumnName(int col)
		//----------------------------
		{
			return column_names[col];
		}

		public 
		int getRowCount()
		//----------------------
		{
			// One row for each marker in the two lists together.
			return ontoIndividuals.size() + localeIndividuals.size();
		}
		

		public 
		Object getValueAt( int row, int col )
		//----------------------
		{
			// ontological markers come first, then locale markers
			CGObject marker = null;
			// Rows below the ontological count read from ontoIndividuals; the rest read from
			// localeIndividuals after subtracting that count.
			boolean ontological = (row < ontoIndividuals.size());
			if(ontological)
				marker = (CGObject)ontoIndividuals.elementAt(row);
			else
				marker = (CGObject)localeIndividuals.elementAt(row - ontoIndividuals.size());
			switch(col)
			{
			case 0: 
				return marker;
			case 1: 
				{
					// "?" is shown when the marker has no "type" property.
					String s = "?";
					TypeProperty typeProp = (TypeProperty)marker.getProperty("type");
					if(typeProp != null)
						s = typeProp.toString();
					return s;
				}
			case 2:
				return ontological ? "yes" : "no";
			case 3:
				// "yes" only when a graph is registered in individualGraphs under the marker id.
				return Individuals.this.getGraph(marker.getId()) == null ? "no" : "yes";
			default:
				return "?";
			}
		}
		
		public boolean
		isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the Name column can be edited, through MarkerNameTableCellEditor.
			if(columnIndex == 0)
				return true;
			else
				return false;
		}
	} // end IndividualTableModel
				
  public
  class MarkerNameTableCellEditor
  extends AbstractCellEditor
  implements TableCellEditor
  //-------------------------
  {
     // This is the component that will handle the editing of the cell value
     JComponent component = new JTextField();
     /**
      * The marker whose name is being edited; set when editing starts and read by stopCellEditing.
      */
     CGObject marker = null;

     public Object 
     getCellEditorValue()
     //------------------
     {
    	 // The typed text, not a marker, is the editor value.
    	 return ((JTextField)component).getText();
     }
     
     // This method is called when a cell value is edited by the user.
     public Component
     getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex)
     //---------------------------------------------------------------------------------------------------
     {
    	 // Set the value of the editor
    	 this.marker = (CGObject)value;
    	 ((JTextField)component).setText((String)marker.getPropertyValue("LABEL"));
    	 return component;
     }
     
     /**
      * Redefines a method of CellEditor.
      */
    @Override
	public boolean 
    isCellEditable(EventObject evt) 
 	//-------------------------
 	{
 		// A mouse event starts editing only on a double click or more; any other event, including
 		// the null event from editCellAt, starts it at once.
 		if (evt instanceof MouseEvent) 
  		{
 			int clickCount;
 			clickCount = 2;
 			if(((MouseEvent)evt).getClickCount() >= clickCount)
 				return true;
 			else
 				return false;
  		}
 		else
 			return true;
 	}

     /**
      * Tell the editor to stop editing and
      * accept any partially edited value as the value of the editor.
      * @return true if editing was stopped;
      * false if editing was not stopped and should not be stopped.
      */
    @Override
    public boolean
    stopCellEditing()
    //----------------
    {
    	String s = (String)getCellEditorValue();
    	// A failed rename (empty text, or an id found in neither marker property) returns false,
    	// which keeps the editor open with the typed text.
    	if(Individuals.this.renameIndividual(marker.getId(), s) == false)
    		return false;
        // The displayed texts for the marker are updated and the graphs refreshed before the
        // editor is closed.
        EditorManager.instance().updateDisplayedTextForMarker(marker);
        EditorManager.instance().refreshGraphs();
    	return super.stopCellEditing();
    }
 } // end of class

public void
setReferentResolver(ReferentResolver rr)
{
	this.rr = rr;
}

public void
updateReferent(CGObject concept, String label)
//--------------------------------------------
{
	// get the referent string
	String referentString = label.trim();
	// Keeps the text after the first colon. For example, "Person : Paul" gives "Paul"; "Person:"
	// or "Paul" with no colon gives null, which leads to a generic referent.
	int separator = referentString.indexOf(":");
	if(separator >= 0 && (referentString.endsWith(":") == false))
		referentString =  referentString.substring(separator+1).trim();
	else
		referentString = null;
	
	ReferentProperty refProp;
	// A missing or empty referent, or "*", makes the concept generic and is displayed as "*".
	if(referentString == null || referentString.equals("") || referentString.length() < 1
			|| referentString.equals("*"))
	{
		refProp = new ReferentProperty("generic");
		referentString = "*";
	}
	else
	{
		// verify if this label corresponds to an existing ontological marker
		CGObject marker = this.ontoProperty.searchByLabel(referentString);
		if(marker == null)
		{
			// check if this label corresponds to an existing locale marker
			if(localeProperty != null)
				marker = localeProperty.searchByLabel(referentString);
			if(marker == null)
			{
				// With a resolver set, it handles the unknown label and this method returns
				// without adding a referent or display text itself.
				if(this.rr != null)
				{
					this.rr.updateReferent(concept, referentString);
					return;
				}
				else
				{
					// An unknown label becomes a locale marker when a locale property exists,
					// otherwise an ontological marker; either way the table gets a new row.
					if(localeProperty != null)
						marker = this.createLocaleMarker(referentString);
					else
						marker = this.createOntologicMarker(referentString);
				}
			}
			// add default type to the marker
			TypeProperty primitiveType = new TypeProperty((CGObject)concept.getType().getTypes().get(0));
			marker.addProperty(primitiveType);
		}
		refProp = new ReferentProperty(marker);
	}
	concept.addProperty(refProp);
	
	// update the display text of concept taking into acount the new type
	String display = concept.getProperty("type") + ": " + referentString;
	concept.addProperty(new StringProperty("DISPLAY_TEXT", display, null));	
} // end updateReferent()

	public CGObject
	createOntologicMarker(String label)
	//--------------------------------------
	{
		// A marker with the same label is returned instead of creating a second one.
		CGObject marker = this.ontoProperty.searchByLabel(label);
		if(marker == null)
		{
			// create an id for the  marker
			marker = new CGObject();
			// VMID yields an identifier unique across Java virtual machines, used as the new
			// marker's ID.
			String id = new VMID().toString();
			marker.addProperty(new StringProperty("ID", id, null));
			marker.addProperty(new StringProperty("LABEL", label, "label"));
			// update vocabulary and individuals
			this.ontoProperty.addMarker(marker);
			// Adds the row to the table, so the table must already exist.
			this.addOntologicIndividual(marker);
		}
		return marker;
	}
	
	public CGObject
	createLocaleMarker(String id, String label,String idPrivilegedType)
	//-----------------------------------------------------------
	{
		// Lookup is by label; the given id is used only when a new marker is created.
		CGObject marker = this.localeProperty.searchByLabel(label);
		if(marker == null)
		{
			marker = new CGObject();
			marker.addProperty(new StringProperty("ID", id, null));
			marker.addProperty(new StringProperty("LABEL", label, "label"));
			if(idPrivilegedType!=null){
				// récupérer le type dans la hiérarchie
				// et associer à l'individu locale son type privilégié
				HierarchyProperty hprop =
					(HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
				// The privileged type is found by id in the concept type hierarchy and attached as
				// the marker's type.
				CGObject type = hprop.searchById(idPrivilegedType);
				marker.addProperty(new TypeProperty(type));
			}
			this.localeProperty.addMarker(marker);
			this.addLocaleIndividual(marker);
		}
		return marker;
	}
	
	
	public CGObject
	createLocaleMarker(String label)
	//-----------------------------------------------------------
	{
		// Same as the ontological version but stored in the graph set's locale markers and
		// appended after the ontological rows.
		CGObject marker = this.localeProperty.searchByLabel(label);
		if(marker == null)
		{
			// create an id for the  marker
			marker = new CGObject();
			String id = new VMID().toString();
			marker.addProperty(new StringProperty("ID", id, null));
			marker.addProperty(new StringProperty("LABEL", label, "label"));
			this.localeProperty.addMarker(marker);
			this.addLocaleIndividual(marker);
		}
		return marker;
	}
	
	public CGObject
	createIndividualGraph(CGObject marker, String set)
	//------------------------------------
	{
		// Without a privileged type there is nothing to type the pointer concept with, so no graph
		// is built.
		TypeProperty privilegedMarkerType = (TypeProperty)marker.getProperty("type");
		if(privilegedMarkerType == null)
		{
			return null;
		}
		
		// GENERATE AN ID FOR THE NEW GRAPH
		String new_graph_id = IdMaker.getId();

		// DETERMINE FAMILY TO WHICH THE GRAPH BELONGS
		if(set == null || set.length() < 1)
			set = "default_set";
		String name = (String)marker.getPropertyValue("LABEL");
		// CREATE A NEW GRAPH
		CGObject new_graph = new CGObject();
		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "individual", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", set, "graph family"));
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", name, "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", name, "graph label"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
		CGObject pointer = null;
		DefaultCGObjectFactory fact = null;
		fact = new ConceptFactory();
		
		HierarchyProperty property = (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		
		// The pointer concept represents the individual inside its own graph, placed at (50, 50),
		// typed with the marker's first privileged type and referring to the marker.
		pointer = fact.createCGObject();
		String pointerId = (String)pointer.getPropertyValue("ID");
		pointer.addProperty(new PositionProperty(50, 50));
		pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));
		CGObject conceptType = (CGObject)privilegedMarkerType.getTypes().get(0);
		pointer.addProperty(new TypeProperty(conceptType));
		pointer.addProperty(new ReferentProperty(marker));
		pointer.addProperty(new StringProperty("DISPLAY_TEXT", 
				conceptType.getPropertyValue("LABEL")+" : "+
				marker.getPropertyValue("LABEL")
				, "displayed text"));
		new_graph.addProperty(new StringProperty("pointerMarker", marker.getId(), "Individual pointer"));
		// Storing the pointer concept's id here lets later code find it with searchConceptById, as
		// the Change privileged type action does.
		new_graph.addProperty(new StringProperty("pointer", pointerId, "Concept pointer"));
		
		SGGraphProperty gp = (SGGraphProperty)new_graph.getProperty("GRAPH_PROPERTY");
		gp.addConcept(pointer);
		

		// add the graph into the individual graph hierarchy
		HierarchyProperty hp = (HierarchyProperty)EditorManager.instance().getDocManager().getIndividualGraphSet().getProperty("GRAPH_HIERARCHY");
		// The graph becomes a root of the document's individual graph hierarchy and is registered
		// by marker id, which drives column 3 and getGraph.
		hp.addRoot(new_graph);
		this.addIndividualGraph(marker.getId(), new_graph);
		return new_graph;
	} // end createIndividualGraph()

        public void
        addIndividualGraph(String marker_id, CGObject graph)
        //--------------------------------------------------
        {
           // A later graph for the same marker id replaces the earlier one.
           this.individualGraphs.put(marker_id, graph);
        }

        public CGObject
        getGraph(CGObject marker)
		//-----------------------
		{
			// Looks up by the marker's id, same as the String overload below.
			return this.individualGraphs.get(marker.getId());
		}

	public CGObject
	getGraph(String marker_id)
	//-----------------------
	{
		return this.individualGraphs.get(marker_id);
	}
	
} // end Individuals Class
