/*
 * Builds a Swing panel whose table lists markers ("individuals") taken from a vocabulary's MARKERS
 * property and, when a graph set is given, from its LOCALE_MARKERS property. All of this state
 * lives in one shared Vector: the inner table model reads rows straight from it, and a TableSorter
 * wraps that model, so view rows must be mapped to model indices before indexing the Vector. The
 * class is itself the cell renderer. Markers come in through drag and drop or a right-click popup
 * menu, and the name-column editor renames them through the vocabulary, then the local markers,
 * before redrawing graphs. getPanel must run before addElement, removeElement or clean, because
 * jTable and tabModel stay null until initJTable creates them.
 */
package fr.prineno.rcr.tallatec.appli.util;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.editor.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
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

import org.jgraph.graph.GraphTransferable;

public class Individuals implements TableCellRenderer {
	/**
	 * Single backing store for the table: model row i is element i. The constructor fills it with
	 * vocabulary markers first, then local markers, and later additions are appended at the end.
	 */
	protected Vector individuals = new Vector();
    /** JTable pour m'affichage des individus */
    protected JTable jTable = null;
    /** Police de caractčre du menu */
    protected Font menuFont = new Font("SansSerif",Font.PLAIN,11) ;
    /**
     * Sorter wrapping IndividualTableModel, created in initJTable. Model changes are fired through
     * getTableModel() on it, and viewIndex/modelIndex convert between sorted view rows and Vector
     * indices.
     */
    protected TableSorter tabModel = null;
    /** Graph set holding the local markers, or null */
    protected CGObject graphSet = null;

    /**
     * Constructeur 
     */
    public Individuals(CGObject vocabulary, CGObject graphSet) {
        // Les individus du VocabularyEditor
        MarkerProperty indivProp =
            (MarkerProperty) vocabulary.getProperty("MARKERS");
        MarkerProperty localeIndivProp = null;
        // Kept because validation reads LOCALE_MARKERS from this graph set again when a rename
        // fails on the vocabulary.
        this.graphSet = graphSet;
        // Les individus du graphe se trouvant dans la zone de dessin
        if (graphSet != null)
            localeIndivProp =
                (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
        // The vocabulary must carry a MARKERS property; it is cast and used without a null check.
        Object[] markers = indivProp.getAllMarkers().toArray();
        Object[] locale_markers = (localeIndivProp != null) ? localeIndivProp.getAllMarkers().toArray() : new Object[0];
        if (markers != null) {
            // No contains check is made here, unlike addElement, so a marker present in both lists
            // is added twice.
            for (int i = 0; i < markers.length; i++)
                individuals.addElement(markers[i]);
        }
        if (locale_markers != null) {
            for (int i = 0; i < locale_markers.length; i++)
                individuals.addElement(locale_markers[i]);
        }
    }

    /**
     * True si vide sinon false 
     */
    public boolean isEmpty() {
        if (individuals.size() == 0)
            return true;
        else
            return false;
    }

    /**
     * Ajout un individu émis par un drag and drop
     * @param marker 
     */
    public synchronized boolean addElement(CGObject marker) {
        // contains compares with equals, so an equal marker already listed is refused with false
        // and the table is left untouched.
        if (individuals.contains(marker))
            return false;
        // The new element's model index equals the old size. With 3 markers it becomes index 3,
        // and rows 3 to 3 are reported as inserted.
        int begin_index = individuals.size();
        individuals.add(marker);
        tabModel.getTableModel().fireTableRowsInserted(begin_index, begin_index);
        // Sorting may show the new row elsewhere, so its model index is mapped to a view row
        // before it is selected, its column 1 selected and its cell scrolled into view.
        int view_row = tabModel.viewIndex(begin_index);
        jTable.setRowSelectionInterval(view_row, view_row);
        jTable.setColumnSelectionInterval(1, 1);
        jTable.scrollRectToVisible(jTable.getCellRect(jTable.getSelectedRow(), 1, true));
        return true;
    }

    /**
     * Supprimer tous les marqueurs de la table.  
     */
    private void clean(ActionEvent evt) {
        // The count is read before clear so that the deletion event can cover rows 0 to nb-1. With
        // no rows, no event is fired.
        int nb = individuals.size(); 
        if (nb > 0) {
        	individuals.clear();
        	tabModel.getTableModel().fireTableRowsDeleted(0, nb - 1);
        }
    }

    /** 
     * Créer un nouveau marqueur
     */
    protected void createIndividual() {
        // A fresh CGObject is never already in the list, so addElement always inserts it and
        // leaves it as the selected, visible row.
        CGObject marker = new CGObject();
        addElement(marker);
    }

    /** 
     * Editer le graphe associé ŕ un marqueur
     */
    protected void editIndividualGraph(CGObject marker) {
        System.out.println("edit graph");
    }

    /** 
     * Créer le panel de sélection d'individus (marqueurs)
     */
    public JPanel getPanel() {
        // The table sits in the centre of a BorderLayout inside a scroll pane.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // scrollpane
        JScrollPane scrollPane = new JScrollPane();
        panel.add(scrollPane, BorderLayout.CENTER);
        // table des marqueurs
        initJTable();
        // jTable is valid here only because initJTable ran just before.
        scrollPane.setViewportView(jTable);
        // zone de drag and drop pour les concepts
        panel.setTransferHandler(new IndividualTransferHandler());
        
        return panel;
    }

    // Implementation de l'interface TableCellRenderer 
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
        // Only columns whose class is CGObject are routed here, which in practice is the name
        // column.
        JComponent component = null;
        JLabel label;
        // Column 0 values are the CGObject itself, as getValueAt returns it, so the label shows
        // its LABEL property. Any other value is shown through toString.
        if (column == 0) {
            CGObject marker = (CGObject) value;
            label = new JLabel((String) marker.getPropertyValue("LABEL"));
        } else {
            label = new JLabel(value.toString());
        }
        label.setFont(new Font("SansSerif", Font.PLAIN, 11));
        
        // Without opacity the background colour set next would not be painted.
        label.setOpaque(true);
        label.setBackground(table.getBackground());
        label.setForeground(Color.darkGray);
        // Selection shows as a 2-pixel border in the table's selection colour, while the
        // background keeps the table colour. Focus is not shown.
        if (isSelected == true) {
            Border selectedBorder =
                BorderFactory.createMatteBorder(
                        2, 2, 2, 2, table.getSelectionBackground());
            label.setBorder(selectedBorder);
        }
        component = label;
        return component;
    }
    
    /**
     * Créer la table qui affiche les marqueurs
     */
    private void initJTable() {
        // The guard makes repeated calls reuse the table, sorter and listeners built the first
        // time.
        if (jTable == null) {
            tabModel = new TableSorter(new IndividualTableModel());
            jTable = new JTable(tabModel);
            // Because getColumnClass derives classes from values, column 0 reports CGObject and is
            // drawn by this instance.
            jTable.setDefaultRenderer(CGObject.class, this);
            jTable.setDragEnabled(true);
            // With single selection, getMinSelectionIndex in the mouse handlers is the one
            // selected row.
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // taille de la colonne "Name" 
            // modification du label et de la cellule
            TableColumn column = null;
            column = jTable.getColumnModel().getColumn(0);
            column.setMinWidth(50);
            column.setPreferredWidth(200);
            column.setResizable(true);
            // taille de la colonne "Privileged type" 
            column = jTable.getColumnModel().getColumn(1);
            column.setMinWidth(50);
            column.setPreferredWidth(100);
            // taille de la colonne "Scope" 
            column = jTable.getColumnModel().getColumn(2);
            column.setPreferredWidth(50);
            // taille de la colonne "Graph" 
            column = jTable.getColumnModel().getColumn(3);
            column.setPreferredWidth(50);
            column.setResizable(false);
            tabModel.setTableHeader(jTable.getTableHeader());
            
            jTable.getTableHeader().setToolTipText("Click to specify sorting");
            jTable.getTableHeader().setFont(new Font("SansSerif",Font.BOLD, 11));            
            
            // The name column gets the custom editor, which edits the marker's label rather than
            // the displayed object.
            TableColumn col = jTable.getColumnModel().getColumn(0);
            col.setCellEditor(new MarkerNameTableCellEditor());
            jTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    ListSelectionModel lsm = jTable.getSelectionModel();
                    if (lsm.isSelectionEmpty() == false
                        && e.getClickCount() == 2) {
                        // The selected view row is converted with modelIndex because the sorter
                        // can reorder rows. Without it the wrong marker would be taken from the
                        // Vector.
                        int selectedRow = lsm.getMinSelectionIndex();
                        int selectedIndiv = tabModel.modelIndex(selectedRow);
                        CGObject marker =
                            (CGObject) individuals.elementAt(selectedIndiv);
                        System.out.println("double-click");
                    }
                }
                // The popup opens on a single-click release with a row selected when the right
                // button is used or the platform reports a popup trigger.
                public void mouseReleased(MouseEvent e) {
                    ListSelectionModel lsm = jTable.getSelectionModel();
                    if (lsm.isSelectionEmpty() == false
                        && e.getClickCount() == 1
                        && (SwingUtilities.isRightMouseButton(e)
                            || e.isPopupTrigger())) {
                        int selectedRow = lsm.getMinSelectionIndex();
                        int selectedIndiv = tabModel.modelIndex(selectedRow);
                        // Final so the menu actions below can capture the marker chosen when the
                        // menu opened.
                        final CGObject vertex =
                            (CGObject) individuals.elementAt(selectedIndiv);
                        
                        JPopupMenu menu = new JPopupMenu();
                        // EDIT graph
                        menu.add(
                            new AbstractAction("Edit individual graph", null) {
                            public void actionPerformed(ActionEvent evt) {
                                editIndividualGraph(vertex);
                            }
                        }).setFont(menuFont);
                        // RENAME
                        menu.add(new AbstractAction("Rename", null) {
                            // editCellAt takes the view row. Called without an event, the editor's
                            // isCellEditable receives null and accepts it, so Rename opens the
                            // editor without a double-click.
                            public void actionPerformed(ActionEvent evt) {
                                
                                // Auto select for edit
                                boolean success =
                                    jTable.editCellAt(selectedRow, 0);
                                if (success) {
                                    boolean toggle = false;
                                    boolean extend = false;
                                    // With toggle and extend both false, the selection is replaced
                                    // by the edited cell.
                                    jTable.changeSelection(
                                        selectedRow,
                                        0,
                                        toggle,
                                        extend);
                                }
                            }
                        }).setFont(menuFont);
                        // NEW individual
                        menu.add(new AbstractAction("New individual", null) {
                            public void actionPerformed(ActionEvent evt) {
                                createIndividual();
                            }
                        }).setFont(menuFont);
                        // DELETE individual
                        menu.add(
                            new AbstractAction("Delete individual", null) {
                            public void actionPerformed(ActionEvent evt) {
                                // Removes the marker captured when the menu opened, even if the
                                // selection has changed since.
                                removeElement(vertex);
                            }
                        }).setFont(menuFont);
                        // CLEAN
                        menu.add(new AbstractAction("Clean", null) {
                            public void actionPerformed(ActionEvent evt) {
                                // clean does not use its event argument, so null is passed.
                                clean(null);
                            }
                        }).setFont(menuFont);
                        // Separator
                        menu.addSeparator();
                        menu.show(jTable, e.getX(), e.getY());
                    }
                }
            });
        }
        // Le listener de selection de ligne
        ListSelectionModel lsm = jTable.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
            }
        });
    }

    // Supprime le Marqueur sélectionné de la liste des marqueurs
    protected synchronized boolean removeElement(CGObject marker) {
        // contains uses equals, while the loop matches by identity to find the row index for the
        // deletion event. A marker that is equal but not identical therefore yields false with
        // nothing removed.
        if (individuals.contains(marker)) {
            for (int i = 0; i < individuals.size(); i++) {
                if (marker == individuals.elementAt(i)) {
                    individuals.remove(marker);
                    tabModel.getTableModel().fireTableRowsDeleted(i, i);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Le AbstractTableModel qui contient les marqueurs
     */
    protected class IndividualTableModel extends AbstractTableModel {
			
		/**
		 * Fixed serialization id for this model class.
		 */
		private static final long serialVersionUID = -3716953957522278908L;
		/**
		 * The column count and headers come from this array, and getValueAt handles exactly these
		 * four positions.
		 */
		private String[] column_names = new String[] {"Name","Privileged type", "Scope", "Graph"};
		/*
         * Constructeur
         */
        public IndividualTableModel() {
            super();
        }
	
        /**
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class getColumnClass(int c) {
            // The class is taken from row 0's value, so column 0 reports CGObject and picks up the
            // renderer registered in initJTable, while the other columns report String.
            Object o = getValueAt(0, c);
            Class cl = null;
            if (o != null)
                cl = o.getClass();
            if (cl == null) {
                try {
                    cl = Class.forName("String");
                } catch (ClassNotFoundException e) {
                }
            }
            return cl;
        }
        
      
        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return column_names.length;
        }

        /**
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        public String getColumnName(int col) {
            return column_names[col];
        }
        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            return individuals.size();
        }
        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int row, int col) {
            // The row is a model index into the Vector. The sorter has already mapped view rows
            // before calling this.
            CGObject marker = (CGObject) individuals.elementAt(row);
            switch (col) {
                // Returning the marker itself, not its label, lets the renderer and editor both
                // read its LABEL property.
                case 0 :
                    // Name
                    return marker;
                case 1 :
                    // Type
                    TypeProperty typeProp = (TypeProperty) marker.getProperty("type");
                    if (typeProp != null)
                        return typeProp.toString();
                        
                    return "?";
                // Scope and Graph return the same fixed text for every row.
                case 2 :
                    // Scope ?
                    return "yes"; // PB a gérer
                case 3 :
                    // GRAPH ?
                    return "no"; // PB a gérer
            }
            return "?";
        }
        
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the name column is editable, and editing goes through
            // MarkerNameTableCellEditor.
            if (columnIndex == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public class IndividualTransferHandler extends TransferHandler {
        public boolean canImport(JComponent c, DataFlavor[] flavors) {
            // Flavors are compared by reference with the two static flavor objects. If neither
            // matches, the superclass decides.
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i] == HierarchyTransferableTreeNode.NODE_FLAVOR
                || flavors[i] == GraphTransferable.dataFlavor)
                    return true;
            }
            return super.canImport(c, flavors);
        }
        
        public boolean importData(JComponent comp, Transferable t) {
            // Tree-node data is checked first. It holds a Vector of CGObjects, each passed to
            // addElement, which skips duplicates and leaves the last new one selected.
            if (t.isDataFlavorSupported(
                HierarchyTransferableTreeNode.NODE_FLAVOR)) {
                try {
                    Vector nodes = (Vector) t.getTransferData(
                        HierarchyTransferableTreeNode.NODE_FLAVOR);
                    for (int i = 0; i < nodes.size(); i++) {
                    	addElement((CGObject)nodes.elementAt(i));
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            
            if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)) {
                try {
                    GraphTransferable gtransfer =
                        (GraphTransferable) t.getTransferData(
                            GraphTransferable.dataFlavor);
                    Object[] cells = gtransfer.getCells();
                    for (int i = 0; i < cells.length; i++) {
                        // heu ...à compléter
                        System.out.println("cells[" + i + "]=" + cells[i]);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            
            return false;
        }
    }

    /*
     * Editeur de texte pour les noms des marqueurs
     */
    public class MarkerNameTableCellEditor
        extends AbstractCellEditor
        implements TableCellEditor {
        
        /**
         * One text field is reused for every edit. marker holds the CGObject being edited so
         * validation can look up its id.
         */
        JComponent component = new JTextField();
        CGObject marker = null;
        /*
         * @see javax.swing.CellEditor#getCellEditorValue()
         */
        public Object getCellEditorValue() {
            // Returns the typed text, not a CGObject. stopCellEditing hands it to validation.
            return ((JTextField) component).getText();
        }
        
        /* 
         * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(
         * javax.swing.JTable, java.lang.Object, boolean, int, int)
         */
        public Component getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int rowIndex,
            int vColIndex) {
            // The value is the CGObject from column 0, and the field starts with its current
            // LABEL.
            marker = (CGObject) value;
            ((JTextField) component).setText(
                (String) marker.getPropertyValue("LABEL"));
            
            return component;
        }
        
        /*
         * @see javax.swing.AbstractCellEditor#isCellEditable(java.util.EventObject)
         */
        public boolean isCellEditable(EventObject evt) {
            boolean returnValue;
            if (evt instanceof MouseEvent) {
                // Mouse edits need at least 2 clicks, so a single click only selects the row.
                int clickCount = 2;//Change this 1 or 2 
                if (((MouseEvent) evt).getClickCount() >= clickCount) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
            } else if (evt == null) {
                //null event assume its an acceptable edit
                returnValue = true;
            } else {
                // assume its acceptable..
                returnValue = true;
            }
            return returnValue;
        }
        
        /**
         * @see javax.swing.AbstractCellEditor#stopCellEditing()
         */
        public boolean stopCellEditing() {
            String s = (String) getCellEditorValue();
            // A refused name returns false, which keeps the editor open so the user can correct
            // the text.
            if (!validation(s))
                return false;
                
            // REDRAW
            EditorManager.instance().refreshGraphs();
            // After this, JTable passes the string to the model's setValueAt, which
            // AbstractTableModel leaves empty, so the rename exists only through renameMarker in
            // validation.
            return super.stopCellEditing();
        }
        
        /**
         * Renomme le marqueur édité ; false si le nom est vide ou refusé
         */
        public boolean validation(String s) {
            // An empty name is refused and editing continues.
            if (s.length() > 0) {
                // The vocabulary comes from EditorManager's singleton, not from the object given
                // to the constructor.
                MarkerProperty markers =(MarkerProperty) EditorManager.instance().getVocabulary().getProperty("MARKERS");
                
                // The vocabulary markers are tried first; only if their rename fails is the local
                // list tried. The local list is taken from the graph set.
                if (!markers.renameMarker(marker.getId(), s)) {
                    // The local list is consulted only when a graph set was supplied. Without one,
                    // a rename the vocabulary refuses returns false.
                    MarkerProperty locale_markers = (graphSet != null) ? (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS") : null;
                    return locale_markers != null && locale_markers.renameMarker(marker.getId(), s);
                } else {
                    return true;
                }
            }
            return false;
            
        }
    }
    
    public static String getMarkerLabel(CGObject cog) {
        return null;
    }
}
