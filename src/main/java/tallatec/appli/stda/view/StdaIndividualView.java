/*
 * Shows every individual of the current project's vocabulary in a sortable three-column table
 * (label, privileged type label, whether an individual graph exists) inside a dockable view.
 * updateView rebuilds the component only when a different project arrives; initJTable then builds
 * the table over a list shared with a vocabulary listener, which appends new individuals as rows.
 * Right-click menus on rows offer graph editing, renaming, changing the privileged type and
 * creating an individual; the empty scroll area offers only creation. Dragging a row copies a new
 * concept bound to that individual.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.ui.dialog.ChooseTypeDialog2;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.transfer.IndividualTransferable;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec.util.TableSorter;
import fr.prineno.rcr.tallatec2.ui.view.IndividualView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;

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

import net.infonode.docking.View;

public class StdaIndividualView extends View implements IndividualView, TableCellRenderer {
	/**
	 * Project whose vocabulary the table shows; null until updateView first gets a project, and
	 * read by every menu, renderer and model method.
	 */
	private ITallatecProject last_pEnv = null;
	protected JTable jTable = null;
	protected Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
	protected TableSorter tabModel = null;

	/**
	 * Constructor.
	 */
	public StdaIndividualView() {
		super("Individuals", IconFactory.getViewIcon(), new JLabel("no individual loaded"));
		getWindowProperties().setCloseEnabled(false);
	}

	/**
	 * Rebuilds the view when the project changes.
	 */
	@Override
	public void updateView(ITallatecProject pEnv) {
		// Compares references, so passing the same project again keeps the existing table and its
		// sort and selection.
		if (pEnv != last_pEnv) {
			last_pEnv = pEnv;
			setComponent(createComponent());
		}
	}

	protected Component createComponent() {
		if (last_pEnv == null) {
			jTable = null;
			return new JLabel("No hierarchy loaded");
		}

		// Clearing the table forces initJTable to build a fresh one over the new project's
		// individuals instead of reusing the old project's.
		jTable = null;
		return getIndividualPanel();

	}

	// overriding element render
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		JComponent component = null;
		// the name column holds the individual, shown by its label; the others their text, "?" for
		// a privileged type that the vocabulary has no more
		String slabel = value == null ? "?" : table.convertColumnIndexToModel(column) == 0
				? last_pEnv.getVocabulary().getIndividualLabel(value.toString(), "def") : value.toString();
		// All model values are Strings, so this renderer, registered for String.class, draws every
		// cell.
		JLabel label = new JLabel(slabel);
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));
		label.setOpaque(true);
		label.setBackground(table.getBackground());
		label.setForeground(Color.darkGray);

		// selected item show a matte border
		if (isSelected) {
			Border selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, table.getSelectionBackground());
			label.setBorder(selectedBorder);
		}

		component = label;
		return component;
	}

	private void initJTable() {
		if (jTable == null) {
			System.out.println("initJTable");
			// This list is shared by the table model and the vocabulary listener below, which
			// appends to it; the row-to-individual mapping in the mouse handlers assumes
			// ontological individuals come first and locale ones after them.
			final ArrayList<String> listIndiv = last_pEnv.getVocabulary().getIndividuals();
			final TableSorter tabSorter = new TableSorter(new IndividualTableModel(listIndiv));
			tabModel = tabSorter;
			// Sorting of String columns uses plain lexicographic order, so "B" sorts before "a".
			tabSorter.setColumnComparator(String.class, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return ((String) o1).compareTo((String) o2);
				}
			});

			jTable = new JTable(tabSorter);

			jTable.setDefaultRenderer(String.class, this);

			jTable.setDragEnabled(true);
			jTable.setTransferHandler(new IndividualTransferHandler());

			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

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
			column.setResizable(false);

			// Hooking the sorter to the header makes header clicks change the sort order.
			tabSorter.setTableHeader(jTable.getTableHeader());
			jTable.getTableHeader().setToolTipText("Click to specify sorting");

			// /edition du nom des marqueurs
			TableColumn col = jTable.getColumnModel().getColumn(0);
			// Only column 0 is editable in the model, so this editor is the only one the table can
			// open.
			col.setCellEditor(new MarkerNameTableCellEditor());

			jTable.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					ListSelectionModel lsm = jTable.getSelectionModel();
					// Selecting the row under the pointer on press makes the popup shown on
					// release act on that row.
					if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
						Point p = e.getPoint();
						int rowNumber = jTable.rowAtPoint(p);
						lsm.setSelectionInterval(rowNumber, rowNumber);
					}
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					ListSelectionModel lsm = jTable.getSelectionModel();
					if (!lsm.isSelectionEmpty() && e.getClickCount() == 2) {
						int selectedRow = lsm.getMinSelectionIndex();
						// The selection is a view row; the sorter maps it back to the model row,
						// which indexes the individual list.
						int selectedIndiv = tabModel.modelIndex(selectedRow);
						String markerId = null;
						// Model indices below the ontological count are ontological individuals;
						// the rest index the locale list after subtracting that count, e.g. with 3
						// ontological individuals, model row 4 is locale individual 1.
						if (selectedIndiv < last_pEnv.getVocabulary().getOntoIndividuals().size()) {
							markerId = last_pEnv.getVocabulary().getOntoIndividuals().get(selectedIndiv);
						} else {
							markerId = last_pEnv.getVocabulary().getLocaleIndividuals()
									.get(selectedIndiv - last_pEnv.getVocabulary().getOntoIndividuals().size());
						}
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					ListSelectionModel lsm = jTable.getSelectionModel();
					if (!lsm.isSelectionEmpty() && e.getClickCount() == 1
							&& (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
						// edition du nom des marqueurs
						final int selectedRow = lsm.getMinSelectionIndex();
						final int selectedIndiv = tabModel.modelIndex(selectedRow);
						String marker = null;
						boolean ontological_marker;
						if (selectedIndiv < last_pEnv.getVocabulary().getOntoIndividuals().size()) {
							marker = last_pEnv.getVocabulary().getOntoIndividuals().get(selectedIndiv);
							ontological_marker = true;
						} else {
							marker = last_pEnv.getVocabulary().getLocaleIndividuals()
									.get(selectedIndiv - last_pEnv.getVocabulary().getOntoIndividuals().size());
							ontological_marker = false;
						}
						final String vertex = marker;

						// /creation du menu
						JPopupMenu menu = new JPopupMenu();
						Action edit_action = new AbstractAction("Edit individual graph", null) {
							public void actionPerformed(ActionEvent evt) {
								editIndividualGraph(vertex);
							}
						};
						// Only ontological individuals can open their graph from here; for locale
						// ones the item stays disabled.
						edit_action.setEnabled(ontological_marker);
						menu.add(edit_action).setFont(menuFont);
						menu.add(new AbstractAction("Rename", null) {
							public void actionPerformed(ActionEvent evt) {
								// The cell opens the name editor on the view row, which gets the
								// keyboard; the selection then narrows to that single cell.
								boolean success = jTable.editCellAt(selectedRow, 0);
								if (success == true) {
									jTable.getEditorComponent().requestFocusInWindow();
									boolean toggle = false;
									boolean extend = false;
									jTable.changeSelection(selectedRow, 0, toggle, extend);
								}
							}
						}).setFont(menuFont);

						menu.add(new AbstractAction("Change privileged type...", null) {
							public void actionPerformed(ActionEvent evt) {
								String type = last_pEnv.getVocabulary().getIndividualType(vertex);
								ChooseTypeDialog2 dialog = new ChooseTypeDialog2(last_pEnv, 1, type);
								dialog.setCurrentMode(0);

								// Centered
								TallatecUtils.centerDialog(dialog);
								dialog.setVisible(true);

								// A null chosen type leaves the vocabulary, the graph and the
								// table unchanged.
								if (dialog.getType_2() != null) {
									last_pEnv.getVocabulary().setIndividualType(vertex, dialog.getType_2());
									last_pEnv.dirtyGraphSet();

									// If the individual already has a graph, its type is changed
									// too and every displayed text for the new type is refreshed.
									CGraph g = last_pEnv.getKnowledgeBase().getIndividualGraph(vertex);
									if (g != null) {
										String pointerId = g.getPointer();
										g.getConcept(pointerId);
										g.setType(dialog.getType_2());
										last_pEnv.updateDisplayedTextForType(dialog.getType_2());
									}

									// mise a jour affichage
									tabModel.fireTableCellUpdated(selectedRow, 1);
								}
							}
						}).setFont(menuFont);

						menu.add(new AbstractAction("New individual", null) {
							public void actionPerformed(ActionEvent evt) {
								newIndividual();
							}
						}).setFont(menuFont);
						menu.show(jTable, e.getX(), e.getY());
					}
				}
			});
			if (last_pEnv != null) {
				// The listener reacts only to additions: the graph set is marked dirty on every
				// change, while removed and renamed names do not touch the table rows.
				last_pEnv.getVocabulary().addIndividualListener(new Vocabulary.IndividualListener() {
					@Override
					public void individualChanged(Vocabulary voc, String[] added, String[] removed, String[] renamed) {
						last_pEnv.dirtyGraphSet();
						if (added.length > 0) {
							// New names go after the existing ones, e.g. with 5 individuals and 2
							// added, rows 5 to 6 are inserted and row 5 with column 1 is selected
							// and scrolled into view.
							int begin_index = listIndiv.size();
							for (String name : added)
								listIndiv.add(name);

							tabModel.getTableModel().fireTableRowsInserted(begin_index, listIndiv.size() - 1);
							jTable.setRowSelectionInterval(begin_index, begin_index);
							jTable.setColumnSelectionInterval(1, 1);

							jTable.scrollRectToVisible(
									jTable.getCellRect(jTable.getSelectedRow(), 1, true));

						}
					}
				});
			}
		}

		// selection handler
		ListSelectionModel lsm = jTable.getSelectionModel();
		lsm.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
			}
		});

	}

	// creation individu application
	protected void newIndividual() {
		String label = "New individual";
		int i = 1;
		// The first taken label leads to "New individual(2)", then "(3)" and so on, since i is
		// incremented before use.
		while (last_pEnv.getVocabulary().getIndividualId(label, "def") != null)
			label = "New individual(" + ++i + ")";

		// A VMID string serves as the individual's identifier, unique to this JVM, while the label
		// stays readable.
		String marker = new VMID().toString();

		// A new individual gets the root of the concept type hierarchy as its privileged type and
		// the project's current language for its label.
		String defaultCT = last_pEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false);
		last_pEnv.getVocabulary().addIndividual(marker, label, defaultCT, last_pEnv.getLanguage());

	}

	protected void editIndividualGraph(String marker) {
		CGraph graph;
		graph = last_pEnv.getKnowledgeBase().getIndividualGraph(marker);
		// With no graph yet, one is built whose id is the individual's identifier, labelled with
		// the individual's label, of nature "individual", holding a single pointer concept at (20,
		// 20) typed with the hierarchy root, and added to the knowledge base.
		if (graph == null) {
			String new_graph_id = marker;
			String label = last_pEnv.individualLabel(marker);
			String comment = null;
			int i = 1;

			graph = new CGraph(new_graph_id, label, comment);
			graph.setSet("set");
			graph.setNature("individual");
			graph.setPointerType(last_pEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false));
			Concept concept = new Concept("pointer" + new_graph_id);
			concept.setPosition(20, 20);
			graph.addVertex(concept);
			graph.setPointer(concept.getId());

			last_pEnv.getKnowledgeBase().addGraph(graph);
		}

		if (graph == null)
			return;

		// If the graph is not already open in an editor, a new edition view is opened for it.
		if (!last_pEnv.selectGraphEdition(graph))
			last_pEnv.editIndividualGraph(graph, true);
	}

	public JPanel getIndividualPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
		panel.add(scrollPane, BorderLayout.CENTER);

		initJTable();

		scrollPane.setViewportView(jTable);

		// Right-clicks on the empty area below the rows reach the scroll pane rather than the
		// table, so only creation is offered there.
		scrollPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
					JPopupMenu menu = new JPopupMenu();
					menu.add(new AbstractAction("New individual", null) {
						public void actionPerformed(ActionEvent evt) {
							newIndividual();
						}
					}).setFont(menuFont);
					menu.show(panel, e.getX(), e.getY());
				}
			}
		});

		return panel;
	}

	// ----------------- classes implementant les composants graphiques demandes
	// par JTable
	/** modele de donnees **/
	protected class IndividualTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -3716953957522278908L;
		private String[] column_names = new String[] { "Name", "Privileged type", "Graph" };
		ArrayList<String> indivList;

		public IndividualTableModel(ArrayList<String> ind) {
			indivList = ind;
		}

		@Override
		public Class getColumnClass(int c) {
			Class cl = null;
			// The column class is taken from row 0's value, with String when that value is null;
			// since all values are Strings, every column resolves to String.
			Object o = getValueAt(0, c);
			if (o != null)
				cl = o.getClass();
			if (cl == null)
				try {
					cl = Class.forName("java.lang.String");
				} catch (ClassNotFoundException e) {
				}
			return cl;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == 0)
				return true;
			else
				return false;
		}

		@Override
		public int getColumnCount() {
			return column_names.length;
		}

		@Override
		public String getColumnName(int col) {
			return column_names[col];
		}

		@Override
		public int getRowCount() {
			return indivList.size();
		}

		@Override
		public Object getValueAt(int row, int col) {
			String marker = null;
			marker = indivList.get(row);
			switch (col) {
			case 0:
				return marker;
			case 1:
				// Shows the type's label in the project language, or "?" when the individual has
				// no privileged type.
				String type = last_pEnv.getVocabulary().getIndividualType(marker);
				if (type != null)
					return last_pEnv.getVocabulary().getConceptTypeLabel(type, last_pEnv.getLanguage());
				else
					return "?";
			case 2:
				// "yes" when the project's individual graph set holds a graph whose id is the
				// individual's identifier.
				return last_pEnv.getIndividualGraphSet().idExist(marker) ? "yes" : "no";
			default:
				// Any other column, such as the -1 the transfer handler asks for, returns the
				// individual's identifier.
				return marker;
			}
		}
	}

	// classe intermediaire entre transferable et editeur
	public class IndividualTransferHandler extends TransferHandler {

		JTable table;

		@Override
		protected Transferable createTransferable(JComponent c) {

			if (c instanceof JTable) {
				table = (JTable) c;

				// Asking the sorter for column -1 at the selected view row yields the identifier
				// through the model's default case.
				String marker = (String) tabModel.getValueAt(table.getSelectedRow(), -1);
				// Each drag builds a fresh concept with its own VMID id, typed with the
				// individual's privileged type and bound to that individual.
				Concept concept = new Concept(new VMID().toString());
				ConceptVertex cv = new ConceptVertex(concept);
				concept.setType(last_pEnv.getVocabulary().getIndividualType(marker));
				concept.setIndividual(marker);
				return new IndividualTransferable(cv);

			} else
				return null;
		}

		@Override
		public int getSourceActions(JComponent c) {
			// Dragging only copies; the individual stays in the table.
			return COPY;
		}
	}

	public class MarkerNameTableCellEditor extends AbstractCellEditor implements TableCellEditor {
		JComponent component = new JTextField();
		/**
		 * Identifier of the individual being edited, taken from the cell value when editing
		 * starts.
		 */
		String marker = null;

		// Implement the one CellEditor method that AbstractCellEditor doesn't.
		@Override
		public Object getCellEditorValue() {
			return ((JTextField) component).getText();
		}

		// Implement the one method defined by TableCellEditor.
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex,
				int vColIndex) {
			// The cell value is the identifier, but the field shows its label, so the user edits
			// the label.
			marker = (String) value;
			((JTextField) component).setText(getLabel(marker));

			return component;
		}

		@Override
		public boolean isCellEditable(EventObject evt) { // editing starts on a double click
			if (evt instanceof MouseEvent) {
				int clickCount = 2;
				// Mouse events start editing only from a second click on; keyboard and
				// programmatic starts, such as the Rename menu item, always do.
				return ((MouseEvent) evt).getClickCount() >= clickCount;
			} else
				return true;
		}

		@Override
		public boolean stopCellEditing() {
			// The text is read before the super call ends editing.
			String s = (String) getCellEditorValue();
			if (super.stopCellEditing()) {
				// The new label goes into the project's current language; graphs are refreshed
				// only when the vocabulary reports the rename succeeded, yet editing ends either
				// way.
				if (last_pEnv.getVocabulary().renameIndividual(marker, s, last_pEnv.getLanguage()))
					last_pEnv.refreshGraphs();
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Labels are looked up in the "def" language, as in the renderer.
	 */
	private String getLabel(String idMarker) {
		return last_pEnv.getVocabulary().getIndividualLabel(idMarker, "def");
	}
}
