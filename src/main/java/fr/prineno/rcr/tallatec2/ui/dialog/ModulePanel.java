/*
 * Shows and edits the types that belong to a Module as a sortable table with an icon, an id and a
 * translated label for each type. The vertices list mirrors the module: the constructor fills it
 * from the module's concept, relation and nesting types that the vocabulary still knows. addType
 * and removeType change the module and the list together, fire a table event, then call changed to
 * update the count label and mark the project's graph set dirty. Types arrive by drag and drop
 * from the type views and leave through a right-click menu.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.ui.edition.ModuleEdition;
import fr.prineno.rcr.tallatec.util.TableSorter;

import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec.editor.HierarchyTransferableTreeNode;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;

public class ModulePanel extends JPanel {
	private static String directoryPath=null;
	
	protected JTable jTable=null;
	protected TableSorter tabModel =null;
	protected  Module module;
	protected Vector<MType> vertices=new Vector<MType>();
	protected Font menuFont= new Font("SansSerif",Font.PLAIN,11); 
	protected Vocabulary vocabulary;
	protected ModuleEdition edition;
	protected JLabel statusLabel=new JLabel();
	
	/**
	 * A row: a type id with its hierarchy kind (1 concept, 2 relation, 3 nesting); the kind minus
	 * one also indexes the icon array.
	 */
	private class MType {
		int type;
		String id;
		MType(String id,int type) {
			this.type=type;this.id=id;
		}
	}

	public ModulePanel(ModuleEdition edition,Vocabulary voc,Module module) {
		super();
		this.module=module;
		this.vocabulary=voc;
		this.edition=edition;
		// type kinds: 1 concept, 2 relation, 3 nesting
		for(String cType:module.getConceptTypes()) {
			// Ids that the module lists but the vocabulary lacks are skipped, so those types are
			// not shown, though they stay in the module.
			if (voc.conceptTypeIdExist(cType)) {vertices.add(new MType(cType,1));}
		}
		for(String cType:module.getRelationTypes()) {
			if (voc.relationTypeIdExist(cType)) {vertices.add(new MType(cType,2));}
		}
		for(String cType:module.getNestingTypes()) {
			if (voc.nestingTypeIdExist(cType)) {vertices.add(new MType(cType,3));}
		}
		
		
		setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
			add(scrollPane, BorderLayout.CENTER);
		initJTable();
		scrollPane.setViewportView(jTable);
		add(new JLabel("Drag types from type views to module list below"),BorderLayout.NORTH);
		
		add(statusLabel,BorderLayout.SOUTH);
		// types dropped on the panel below the rows join the module as well
		setTransferHandler(jTable.getTransferHandler());
		scrollPane.setTransferHandler(jTable.getTransferHandler());
		statusLabel.setText(vertices.size()+" type(s)");
	}

	/**
	 * Adds a type of the vocabulary to the module, unless it is there already.
	 * @return true if it was added
	 */
	public boolean addType(String id) {
		// kindOf tests concept, then relation, then nesting, so an id present in several
		// hierarchies is added under the first match; kind 0 means the vocabulary lacks the id,
		// and nothing changes.
		int kind=kindOf(id);
		if (kind==0 || module.contains(id,kind)) return false;
		module.add(id,kind);
		vertices.add(new MType(id,kind));
		// The new row is the last model index; for example, row 4 when the list grows to 5.
		tabModel.getTableModel().fireTableRowsInserted(vertices.size()-1,vertices.size()-1);
		changed();
		return true;
	}

	/** removes the type of the row from the module */
	public void removeType(int modelRow) {
		// modelRow indexes vertices, not the sorted view; callers convert view rows with
		// modelIndex first.
		MType t=vertices.remove(modelRow);
		module.remove(t.id,t.type);
		tabModel.getTableModel().fireTableRowsDeleted(modelRow,modelRow);
		changed();
	}

	/** the hierarchy of a type id of the vocabulary: 1, 2, 3, or 0 if none holds it */
	private int kindOf(String id) {
		if (vocabulary.conceptTypeIdExist(id)) return 1;
		if (vocabulary.relationTypeIdExist(id)) return 2;
		if (vocabulary.nestingTypeIdExist(id)) return 3;
		return 0;
	}

	private void changed() {
		statusLabel.setText(vertices.size()+" type(s)");
		// Any add or remove marks the graph set dirty through the edition's project.
		edition.getProject().dirtyGraphSet();
	}

	/**
	 * The table of the module's types, sorted by a click on a header; a right click on a row
	 * offers to remove its type, and types dragged from the type views are added.
	 */
	private void initJTable() {
		tabModel = new TableSorter(new AbstractTableModel() {
			private final String[] columns = { "", "Id", "Label" };
			private final ImageIcon[] icons = { IconFactory.getImageIcon("concept_type.png"),
					IconFactory.getImageIcon("relation_type.png"), IconFactory.getImageIcon("nesting_type.png") };

			public int getRowCount() { return vertices.size(); }

			public int getColumnCount() { return columns.length; }

			public String getColumnName(int col) { return columns[col]; }

			// Declaring Icon for column 0 lets JTable render it as an image rather than as text.
			public Class getColumnClass(int col) { return col==0 ? Icon.class : String.class; }

			public Object getValueAt(int row, int col) {
				MType t=vertices.get(row);
				if (col==0) return icons[t.type-1];
				if (col==1) return t.id;
				// The label comes from the translator of the type's hierarchy in the project's
				// current language, looked up each time the cell is read.
				return vocabulary.getTranslator(t.type).getLabel(t.id,edition.getProject().getLanguage());
			}
		});
		jTable = new JTable(tabModel);
		jTable.setFont(menuFont);
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jTable.getColumnModel().getColumn(0).setMaxWidth(20);
		jTable.getColumnModel().getColumn(2).setPreferredWidth(200);
		tabModel.setTableHeader(jTable.getTableHeader());
		// Filling the viewport height makes the empty area below the rows part of the table, so
		// drops land there too.
		jTable.setFillsViewportHeight(true);
		jTable.setTransferHandler(new TransferHandler() {
			public boolean canImport(TransferSupport support) {
				return support.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR);
			}

			public boolean importData(TransferSupport support) {
				if (!canImport(support)) return false;
				try {
					int added=0;
					// The transfer data is read as a Vector of ids; non-String entries and ids
					// that addType refuses are skipped. The status text, already set by changed,
					// is then overwritten with the count, for example "2 type(s) added, 7
					// type(s)".
					for (Object id : (Vector) support.getTransferable().getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR))
						if (id instanceof String && addType((String) id)) added++;
					statusLabel.setText(added+" type(s) added, "+vertices.size()+" type(s)");
					// A drop counts as imported only if at least one type was added; any failure
					// while reading the data is printed and reported as not imported.
					return added>0;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		});
		jTable.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// rowAtPoint returns -1 outside the rows, where no menu is shown; the clicked row
				// is selected first so the user sees which type the menu acts on.
				final int row=jTable.rowAtPoint(e.getPoint());
				if (row>=0 && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
					jTable.setRowSelectionInterval(row,row);
					JPopupMenu menu=new JPopupMenu();
					menu.add(new AbstractAction("Remove from list") {
						public void actionPerformed(ActionEvent evt) {
							// The view row captured at click time is converted to a model index
							// when the item is chosen.
							removeType(tabModel.modelIndex(row));
						}
					}).setFont(menuFont);
					menu.show(jTable,e.getX(),e.getY());
				}
			}
		});
	}
	
}
