/*
 * A panel listing, in a sortable table, the concept, relation and nesting types that belong to one
 * module object. It keeps the `vertices` Vector in step with the module's CONCEPT_TYPE,
 * RELATION_TYPE and NESTING_TYPE type lists. The constructor turns the module's stored ids into
 * vocabulary objects by looking them up in the three hierarchies. Rows are added by dropping
 * hierarchy tree nodes or through the right-click menu (descendants, signature types), and removed
 * through that same menu. Each add or remove updates `vertices`, fires a table event, edits the
 * module's list and marks the vocabulary dirty. The menu can also export the module as a separate
 * .cogxml vocabulary built from sub-hierarchies.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.action.SaveAction.SaveAsFileChooser;
import fr.prineno.rcr.tallatec.editor.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeListProperty;
import fr.prineno.rcr.tallatec.util.TableSorter;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.jgraph.graph.GraphTransferable;

public class ModulePanel extends JPanel {
	
	/**
	 * Static, so it is shared by every ModulePanel: the folder of the last successful vocabulary
	 * export. It is null until one succeeds.
	 */
	private static String directoryPath = null;

	protected JTable jTable = null;
	/**
	 * TableSorter wraps ConceptTableModel, so view row numbers differ from model row numbers once
	 * sorted. That is why the code converts with `viewIndex` and `modelIndex`.
	 */
	protected TableSorter tabModel  = null;
	protected CGObject module = null;
	/**
	 * Model rows: row i of ConceptTableModel is element i here. The order at construction is
	 * concepts, then relations, then nestings, and later additions are appended.
	 */
	protected Vector vertices = new Vector();
	protected Font menuFont = new Font("SansSerif",Font.PLAIN,11);
	/**
	 * Read once when the panel is built and used for the id lookups. `addDescendants` and
	 * `saveVocabulary` also fetch the vocabulary from EditorManager each time they run.
	 */
	protected CGObject vocabulary = EditorManager.instance().getVocabulary();
	
	public ModulePanel(CGObject module) {
		this.module = module;
		// init vertices list
		HierarchyProperty ctprop = (HierarchyProperty)vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop = (HierarchyProperty)vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ntprop = (HierarchyProperty)vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
		
		Object[] concepts = (Object[])module.getPropertyValue("CONCEPT_TYPE");
		Object[] relations = (Object[])module.getPropertyValue("RELATION_TYPE");
		Object[] nestings = (Object[])module.getPropertyValue("NESTING_TYPE");
		CGObject o;
		if(concepts != null) {
			for(int i=0; i<concepts.length; i++) {
				// Ids with no match in the hierarchy are skipped without notice, so the table can
				// have fewer rows than the module has ids.
				o=ctprop.searchById((String)concepts[i]);
				if(o!=null) vertices.addElement(o);
			}
		}
		if(relations != null) {
			for(int i=0; i<relations.length; i++) {
				o=rtprop.searchById((String)relations[i]);
				if(o!=null) vertices.addElement(o);
			}
		}
		if(nestings != null) {
			for(int i=0; i<nestings.length; i++) {
				o=ntprop.searchById((String)nestings[i]);
				if(o!=null) vertices.addElement(o);
			}
		}
		
		// init GUI
		this.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
		this.add(scrollPane,BorderLayout.CENTER);
		
		initJTable();
		scrollPane.setViewportView(jTable);

		// The panel and the table both get a handler, so a drop on the empty area below the rows
		// is accepted too.
		this.setTransferHandler(new ModuleTransferHandler());
	}
	
	// ******************************** PUBLIC METHODS

	protected synchronized boolean addElement(CGObject vertex) {

		// `contains` uses `equals`; a type already listed is rejected with false, and callers
		// count only true results.
		if(vertices.contains(vertex)) {
			return false;
		}
		else {
			// The new model row is the old size; with 3 rows the new one is index 3. It is added
			// to `vertices` before the event is fired, because the model reads its row count from
			// `vertices`.
			int begin_index = vertices.size();
			vertices.add(vertex);
			addToModule(vertex);
			tabModel.getTableModel().fireTableRowsInserted(begin_index,begin_index);
			// The event went to the inner model; the sorter then places the row, and `viewIndex`
			// finds where it shows. That row is selected on the Id column and scrolled into view.
			int view_row = tabModel.viewIndex(begin_index);
			jTable.setRowSelectionInterval(view_row,view_row);
			jTable.setColumnSelectionInterval(1,1);
			jTable.scrollRectToVisible( jTable.getCellRect( jTable.getSelectedRow(), 1, true ) );
			return true;
		}
	}

	protected void addToModule(CGObject vertex) {
		TypeListProperty listProp;
		// The nature picks the list: 2 is concept, 4 is relation, 6 is nesting. Any other nature
		// leaves the module unchanged, but the vocabulary is still marked dirty.
		switch(vertex.getNature()) {
		case 2 : // concept type
			listProp = (TypeListProperty)module.getProperty("CONCEPT_TYPE"); // moche: creer une classe ConceptTypeListProperty
			listProp.addType(vertex.getId());
			break;
		case 4 : // relation type
			listProp = (TypeListProperty)module.getProperty("RELATION_TYPE");
			listProp.addType(vertex.getId());
			break;
		case 6 : // nesting type
			listProp = (TypeListProperty)module.getProperty("NESTING_TYPE");
			listProp.addType(vertex.getId());
			break;
		}
		EditorManager.instance().dirtyVocabulary();
	}
	
	/**
	 * Empties all three of the module's type lists; `clear` calls it after removing the table
	 * rows.
	 */
	protected void clearModule() {
		TypeListProperty listProp = (TypeListProperty)module.getProperty("CONCEPT_TYPE");
		listProp.clear();
		listProp = (TypeListProperty)module.getProperty("RELATION_TYPE");
		listProp.clear();
		listProp = (TypeListProperty)module.getProperty("NESTING_TYPE");
		listProp.clear();
	}
	
	protected void removeFromModule(CGObject vertex) {
		TypeListProperty listProp;
		switch(vertex.getNature()) {
		case 2 : // concept type
			listProp = (TypeListProperty)module.getProperty("CONCEPT_TYPE"); // moche: creer une classe ConceptTypeListProperty
			listProp.removeType(vertex.getId());
			break;
		case 4 : // relation type
			listProp = (TypeListProperty)module.getProperty("RELATION_TYPE");
			listProp.removeType(vertex.getId());
			break;
		case 6 : // nesting type
			listProp = (TypeListProperty)module.getProperty("NESTING_TYPE");
			listProp.removeType(vertex.getId());
			break;
		}
		EditorManager.instance().dirtyVocabulary();
	}
	
	// ******************************** PRIVATE METHODS

	private void initJTable() {
		if (jTable == null) {
			tabModel = new TableSorter(new ConceptTableModel());
			jTable = new JTable(tabModel);
			jTable.setTransferHandler(new ModuleTransferHandler());
			// Single selection means `getMinSelectionIndex` below is the one selected row.
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// rendre la table triable
			TableColumn column = null;

			// taille de la colonne du type (doit etre constante / no resize)
			column = jTable.getColumnModel().getColumn(0);
			// The icon column is fixed at 20 pixels.
			column.setMaxWidth(20);
			column.setMinWidth(20);
			column.setResizable(false);

			// taille de la colonne de l'Id
			column = jTable.getColumnModel().getColumn(1);
			column.setMinWidth(50);
			column.setPreferredWidth(100);

			// taille de la colonne du label
			column = jTable.getColumnModel().getColumn(2);
			column.setPreferredWidth(200);

			// Connecting the header lets clicks on a column title change the sort.
			tabModel.setTableHeader(jTable.getTableHeader());
			jTable.getTableHeader().setToolTipText("Click to specify sorting");
			jTable.getTableHeader().setFont(new Font("SansSerif",Font.BOLD,11));

			jTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					ListSelectionModel lsm = jTable.getSelectionModel();
					if (!lsm.isSelectionEmpty()) {
						if (e.getClickCount() == 2) {
							// The view row becomes a model index before `vertices` is indexed,
							// because sorting changes the row order.
							int selectedRow = lsm.getMinSelectionIndex();
							int selectedConcept = tabModel
							.modelIndex(selectedRow);
							CGObject clickedVertex = (CGObject) vertices
							.elementAt(selectedConcept);
							System.out.println("double-click");
						}
					}
				}
				public void mouseReleased(MouseEvent e) {
					ListSelectionModel lsm = jTable.getSelectionModel();
					if (!lsm.isSelectionEmpty())
						if (e.getClickCount() == 1
								&& (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
							int selectedRow = lsm.getMinSelectionIndex();
							int selectedConcept = tabModel.modelIndex(selectedRow);
							final CGObject vertex = (CGObject) vertices.elementAt(selectedConcept);

							JPopupMenu menu = new JPopupMenu();
							menu.add(new AbstractAction("Remove from list",null) {
								public void actionPerformed(ActionEvent evt) {
									removeElement(vertex);
								}
							}).setFont(menuFont);
							// Only nature 4 rows get the signature entry, which matches the check
							// inside `addSignatureTypes`.
							if (vertex.getNature() == 4) // relation type
								menu.add(new AbstractAction("Add types referenced in signature",null) {
									public void actionPerformed(ActionEvent evt) {
										int nb = addSignatureTypes(vertex);
										System.out.println(nb+" type(s) added");
									}
								}).setFont(menuFont);
							menu.add(new AbstractAction("Add all descendants",null) {
								public void actionPerformed(ActionEvent evt) {
									int nb = addDescendants(vertex);
									System.out.println(nb+" type(s) added");
								}
							}).setFont(menuFont);
							menu.add(new AbstractAction("Clear list",null) {
								public void actionPerformed(ActionEvent evt) {
									clear(null);
								}
							}).setFont(menuFont);
							menu.addSeparator();
							menu.add(new AbstractAction("Save as separate vocabulary...",null) {
								public void actionPerformed(ActionEvent evt) {
									saveVocabulary();
								}
							}).setFont(menuFont);

							menu.show(jTable, e.getX(), e.getY());
						}
				}
			});
		}

		ListSelectionModel lsm = jTable.getSelectionModel();
		lsm.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {

			}
		});
	}	
	
	private void saveVocabulary() {
		// get filename from JFileChooser
		SaveAsFileChooser cfc = new SaveAsFileChooser(directoryPath);
		// A cancelled dialog or a null file ends the export without doing anything.
		if(cfc.showSaveDialog(EditorManager.instance().getFrame()) != JFileChooser.APPROVE_OPTION) return;
		File file = cfc.getSelectedFile();
		if(file == null) return;
		// The extension test ignores case: "types" becomes "types.cogxml" and "a.COGXML" stays as
		// it is.
		if(!file.getName().toLowerCase().endsWith(".cogxml"))
			file = new File(file.getPath()+ ".cogxml");
		
		// create new vocabulary
		EditorManager.instance().getVocabulary().cloneProperties();
		CGObject new_voc = new CGObject();
		// The new vocabulary is named after the module's LABEL.
		new_voc.addProperty(new StringProperty("name", (String)module.getPropertyValue("LABEL"), "vocabulary name"));
		new_voc.addProperty(new NatureProperty(9)); // vocabulary nature
		
		HierarchyProperty ctprop = (HierarchyProperty)vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop = (HierarchyProperty)vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ntprop = (HierarchyProperty)vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
		
		Object[] concepts = (Object[])module.getPropertyValue("CONCEPT_TYPE");
		Object[] relations = (Object[])module.getPropertyValue("RELATION_TYPE");
		Object[] nestings = (Object[])module.getPropertyValue("NESTING_TYPE");
		
		// extract the module hierarchy
		Hashtable map_c = new Hashtable(); // Table des concept types soustypes
		Hashtable map_r = new Hashtable(); // Table des relation types soustypes
		Hashtable map_n = new Hashtable(); // Table des nesting types soustypes
		CGObject o;
		if(concepts != null) {
			for(int i=0; i<concepts.length; i++) {
				o=ctprop.searchById((String)concepts[i]);
				if(o!=null) map_c.put(o.getId(),o);
			}
		}
		if(relations != null) {
			for(int i=0; i<relations.length; i++) {
				o=rtprop.searchById((String)relations[i]);
				if(o!=null) map_r.put(o.getId(),o);
			}
		}
		if(nestings != null) {
			for(int i=0; i<nestings.length; i++) {
				o=ntprop.searchById((String)nestings[i]);
				if(o!=null) map_n.put(o.getId(),o);
			}
		}
		HierarchyProperty new_ctprop = ctprop.createSubHierarchy(map_c, "CONCEPT_TYPE_HIERARCHY");
		new_voc.addProperty(new_ctprop);
		HierarchyProperty new_rtprop = rtprop.createSubHierarchy(map_r, "RELATION_TYPE_HIERARCHY");
		new_voc.addProperty(new_rtprop);
		HierarchyProperty new_ntprop = ntprop.createSubHierarchy(map_n, "NESTING_TYPE_HIERARCHY");
		new_voc.addProperty(new_ntprop);
		
		// The exported vocabulary gets empty marker and module tables.
		new_voc.addProperty(new MarkerProperty("MARKERS",new Hashtable(),new Hashtable()));
		new_voc.addProperty(new ModuleProperty("MODULES", new Hashtable(), new Hashtable()));
		
		// write in XML file
		try {
			CoGXMLWriter.instance().writeVocabulary(file, new_voc);
			// The folder is remembered only after a write succeeds, so the next chooser opens
			// there.
			directoryPath = file.getParentFile().getPath();
		} catch(Exception ex) {
			ex.printStackTrace();
			// Any exception is printed and shown to the user in a dialog; the panel itself stays
			// unchanged.
			JOptionPane.showMessageDialog(EditorManager.instance().getFrame(), "The vocabulary could not be saved: " + ex.getMessage(), "Save error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void clear(ActionEvent evt) {
		// The deleted range is taken before clearing: with 5 rows the event covers 0 to 4. An
		// empty list fires no event and leaves the module alone.
		int nb_concepts = vertices.size();
		if(nb_concepts > 0) {
			vertices.clear();
			tabModel.getTableModel().fireTableRowsDeleted(0,nb_concepts-1);
			clearModule();
		}
	}
	
	/**
	 * Returns how many types were newly listed. Each type from the depth-first iterator rooted at
	 * `vertex`'s id goes through `addElement`, so types already present are skipped and not
	 * counted.
	 */
	protected int addDescendants(CGObject vertex) {
		int nb_added=0;
		String s;
		switch(vertex.getNature()) {
		case 2: // concept type
			s="CONCEPT_TYPE_HIERARCHY";
			break;
		case 4: // relation type
			s="RELATION_TYPE_HIERARCHY";
			break;
		case 6: // nesting type
			s="NESTING_TYPE_HIERARCHY";
			break;
		default:
			// Natures other than 2, 4 or 6 have no hierarchy, so nothing is added.
			return 0;
		}
		HierarchyProperty hprop = (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty(s);
		for(Iterator it=hprop.getDepthFirstIterator(vertex.getId()); it.hasNext();) {
			CGObject c = (CGObject)it.next();
			if(addElement(c))
				nb_added++;
		}
		return nb_added;
	}
	
	protected int addSignatureTypes(CGObject vertex) {
		if(vertex.getNature() != 4) // only relation types have a signature
			return 0;
		
		int nb_added=0;
		SignatureProperty signature_prop = (SignatureProperty)vertex.getProperty("signature");
		Vector signature =(Vector)signature_prop.getValue();
		// Reads the first `getArity()` entries of the signature Vector, each a type object. For
		// example, arity 2 with one type already listed returns 1.
		for(int i=0; i<signature_prop.getArity(); i++) {
			CGObject c = (CGObject)signature.elementAt(i);
			if(addElement(c))
				nb_added++;
		}
		return nb_added;
	}
	
	protected synchronized boolean removeElement(CGObject concept) {
		// The loop looks for the element by identity to get its model row i, which the delete
		// event needs. `vertices.remove` then drops the first equal element.
		if(vertices.contains(concept)) {
			for(int i=0; i<vertices.size() ; i++)
				if(concept == (CGObject)vertices.elementAt(i)) {
					vertices.remove(concept);
					tabModel.getTableModel().fireTableRowsDeleted(i,i);
					// The row is deleted from `vertices` and the table before the module's list is
					// edited, then the vocabulary is marked dirty.
					removeFromModule(concept);
					return true;
				}
		}
		return false;
		
	}

	// ******************************** PRIVATE CLASSES
	
	public class ModuleTransferHandler extends TransferHandler {
		/**
		 * For dropped tree nodes, each one goes through `addElement`, so types already listed are
		 * ignored. The drop still counts as a success even if nothing was new.
		 */
		public boolean importData(JComponent comp, Transferable t) {
			// Check for a GraphNode drop.
			if (t.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) {
				try {
					Vector nodes = (Vector)t.getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
					for(int i=0; i<nodes.size(); i++)
						addElement((CGObject)nodes.elementAt(i));
					
				return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			//			 Check for a CGraphNode drop.
			else if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)) {
				try {
					GraphTransferable gtransfer = (GraphTransferable)t.getTransferData(GraphTransferable.dataFlavor);
					Object[] cells = gtransfer.getCells();
					for(int i=0; i< cells.length; i++) {
						System.out.println("cells["+i+"]="+cells[i]);
						
					}
					
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return false;
		}
		
		
		/**
		 * Flavors are compared by reference with the two accepted ones. If none matches, the
		 * answer comes from TransferHandler's default test.
		 */
		public boolean canImport(JComponent c, DataFlavor[] flavors) {
			for (int i = 0; i < flavors.length; i++) {
				if ((flavors[i]==HierarchyTransferableTreeNode.NODE_FLAVOR)||(flavors[i]==GraphTransferable.dataFlavor))
					return true;
			}
			return super.canImport(c, flavors);
		}
	}
	
	protected class ConceptTableModel extends AbstractTableModel {
		/**
		 * Icons are loaded once per model from resources found relative to the TallaTecEditor
		 * class.
		 */
		final ImageIcon concept_icon;
		final ImageIcon rel_icon;
		final ImageIcon nest_icon;
		private String[] column_names = { "", "Id", "Label" };

		public ConceptTableModel() {
			concept_icon = new ImageIcon(TallaTecEditor.class.getResource("resources/concept_type.png"));
			rel_icon = new ImageIcon(TallaTecEditor.class.getResource("resources/relation_type.png"));
			nest_icon = new ImageIcon(TallaTecEditor.class.getResource("resources/nesting_type.png"));
		}

		public String getColumnName(int col) {
			return column_names[col];
		}

		public int getColumnCount() {
			return column_names.length;
		}

		public int getRowCount() {
			return vertices.size();
		}

		public Class getColumnClass(int c) {
			// The column class comes from row 0's value, so column 0 is typed ImageIcon for a type
			// row and the table draws the icon. A null value falls back to String.
			Object o = getValueAt(0, c);
			Class cl = null;
			if (o != null) {
				cl = o.getClass();
			}
			if (cl == null) {
				try {
					cl = Class.forName("java.lang.String");
				} catch (ClassNotFoundException e) {
				}
			}
				return cl;
		}

		public Object getValueAt(int row, int col) {
				CGObject vertex = (CGObject) vertices.elementAt(row);
		
				switch (col) {
					case 0:
						// The icon depends on the nature. Any other nature shows its id as text in
						// the icon column.
						switch(vertex.getNature()) {
						case 2: // concept type
							return concept_icon;
						case 4: // relation type
							return rel_icon;
						case 6: // nesting type
							return nest_icon;
						default:
							return vertex.getId();
						}
					case 1:
					return vertex.getId();
				case 2:
					return vertex.getPropertyValue("LABEL");
				}
			// Reached only for a column number above 2.
			return vertex;
		}
	}
}
