/*
 * Lists checking messages in a sortable, single-selection table and links each message to the
 * graph, rule or type hierarchy it concerns. Each ErrorMessage is appended to the messages list,
 * whose index is the model row that MessageTableModel reads. The TableSorter wrapping that model
 * maps view rows back to those indexes. Selecting a row highlights the concerned objects and edges
 * only in an edition that is already open. A double click, or the popup's first item, goes through
 * editConcernedObjects, which may open an edition. Losing focus or emptying the selection removes
 * the highlight.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.ui.edition.Edition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;
import fr.prineno.rcr.tallatec.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/*
 * An error message is composed of :
 * - the graph concerned (optional),
 * - the objects of the graph involved in the error (optional),
 * - the type of the message : error, warning or information,
 * - the text description of the error,
 * - the actions associated with the error.
 */
public class MessageTablePanel extends JPanel {
	/**
	 * Colour passed to edition.highlight for the concerned objects and edges; it is red when the
	 * one-argument constructor is used.
	 */
	protected Color hcolor;
	protected Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
	/**
	 * Shared with MessageTableModel: model row i is messages.get(i), so every change here must be
	 * followed by a fire call on tabModel.getTableModel().
	 */
	ArrayList<ErrorMessage> messages = new ArrayList<ErrorMessage>();
	protected  TableSorter tabModel= null;
	protected  JTable jTable= null;
	protected ITallatecProject pEnv;

	public MessageTablePanel(ITallatecProject pEnv) {
		this(pEnv,Color.red);
	}
	
	public MessageTablePanel(ITallatecProject pEnv,Color highlight_color) {
		this.pEnv=pEnv;
		hcolor=highlight_color;
		setLayout(new BorderLayout());
		// The sorter wraps the model so header clicks reorder the view without touching messages;
		// view rows must therefore go through modelIndex before they index the list.
		tabModel= new TableSorter(new MessageTableModel());
	    jTable = new JTable(tabModel);
	    jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    // configure the way the table is displayed
	    TableColumn column = null;
	    //fixed width for the icon column
	    column = jTable.getColumnModel().getColumn(0);
	    column.setMaxWidth(20);
	    column.setMinWidth(20);
	    column.setResizable(false);
 	    // The origin column (graph name or hierarchy) never shrinks below 50 pixels and prefers
 	    // 100; the description column prefers 400.
 	    column = jTable.getColumnModel().getColumn(1);
        column.setMinWidth(50);
        column.setPreferredWidth(100);
	    column = jTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(400);
        
        // Attaching the header lets the sorter react to header clicks.
        tabModel.setTableHeader(jTable.getTableHeader());
        jTable.getTableHeader().setToolTipText("Click to specify sorting");
        jTable.setRowHeight(20);
		
		JScrollPane scrollPane = new JScrollPane();
			add(scrollPane, BorderLayout.CENTER);
		scrollPane.setViewportView(jTable);
		// Losing focus removes the highlight from the focused edition, but only when that edition
		// is a JGraphEdition.
		addFocusListener(
                new FocusAdapter(){
                  public void focusLost(FocusEvent e){
                	  Edition edition=pEnv.getViewHandler().getFocusedEdition();
                	  if(edition!=null && (edition instanceof JGraphEdition)){
                		  ((JGraphEdition)edition).unHighlight();
                  	  }
                  }
                }
			);

        ListSelectionModel rowSM = jTable.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
        	public void valueChanged(ListSelectionEvent e) {
        		// Intermediate events sent while the selection is still being dragged are ignored;
        		// only the final one is handled.
        		if (e.getValueIsAdjusting()) return;

        		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        		if (lsm.isSelectionEmpty()) {
        			Edition edition=pEnv.getViewHandler().getFocusedEdition();
              	  	if(edition!=null && (edition instanceof JGraphEdition)){
              		  ((JGraphEdition)edition).unHighlight();
              	  	}						
        		} else {
        			// With single selection, the minimum index is the one selected view row.
        			int selectedRow = lsm.getMinSelectionIndex();
        			int selectedMessage=tabModel.modelIndex(selectedRow);
        			ErrorMessage errmsg = MessageTablePanel.this.messages.get(selectedMessage);
        			// Unlike a double click, a plain selection highlights only when an edition of
        			// the graph is already open, looked up under its id or under its id followed
        			// by "(r)"; nothing is opened here.
        			if (errmsg.getGraph()!=null) {
        				JGraphEdition ed=pEnv.getEditionHandler().getEdition(errmsg.getGraph().getId());
        				if (ed==null) { ed=pEnv.getEditionHandler().getEdition(errmsg.getGraph().getId()+"(r)"); }
        				if (ed !=null) {editConcernedObjects(errmsg); }
        			} else {
                 	  // A message without a graph highlights only when its hierarchy number is
                 	  // positive and an edition for that number exists, so a general message with
                 	  // type -1 never reaches editConcernedObjects from here.
                 	  if (errmsg.type>0 && pEnv.getEditionHandler().getEdition(errmsg.type)!=null)
                 		  editConcernedObjects(errmsg); }
        		}
        	}
		});
        jTable.addMouseListener(new MouseAdapter() { 
		public void mouseClicked(final MouseEvent e) { 
			ListSelectionModel lsm = jTable.getSelectionModel();			
			// A double click on a selected row calls editConcernedObjects, which may open an
			// edition.
			if (!lsm.isSelectionEmpty() && e.getClickCount()==2) {				
				int selectedRow = lsm.getMinSelectionIndex();
        		int selectedMessage=tabModel.modelIndex(selectedRow);
        		final ErrorMessage errmsg = MessageTablePanel.this.messages.get(selectedMessage);
        		editConcernedObjects(errmsg);				
			}
		}
		public void mouseReleased(final MouseEvent e) { 
			ListSelectionModel lsm = jTable.getSelectionModel();			
			// Both the right button and isPopupTrigger are tested because platforms differ on
			// which mouse event is the popup trigger; the menu acts on the row already selected,
			// not on the row under the pointer.
			if (!lsm.isSelectionEmpty() && e.getClickCount()==1 && (SwingUtilities.isRightMouseButton(e)|| e.isPopupTrigger())) {
                int selectedRow = lsm.getMinSelectionIndex();
                int selectedMessage=tabModel.modelIndex(selectedRow);
                final ErrorMessage errmsg = MessageTablePanel.this.messages.get(selectedMessage); 

			JPopupMenu menu = new JPopupMenu(); 
			menu.add(new AbstractAction("Show it on graph",null) {
				public void actionPerformed(ActionEvent evt) {
				    editConcernedObjects(errmsg);
				}
			}).setFont(menuFont);		
			menu.addSeparator(); 
                // The message's own actions follow the separator; a null list is tolerated because
                // addMessage passes actions through unchanged.
                ArrayList<Action> actions=errmsg.getActions();
                if (actions!=null && actions.size()>0) {
                	for(int i=0;i<actions.size();i++) { 
                		menu.add(actions.get(i)).setFont(menuFont); 
                	}
                }
			menu.show(jTable,e.getX(),e.getY()); 
			}
			} 
			}); 
	}
	
	/**
	 * Opens or finds the edition for the message and highlights its objects and edges in hcolor. A
	 * non-negative type selects a hierarchy edition; otherwise a Rule graph gets a rule edition
	 * and any other graph gets a graph edition. A message with neither leaves edition null, so
	 * nothing happens. The graph set used is the message's own when set, else the project's.
	 */
	protected void editConcernedObjects(ErrorMessage errmsg) {
		JGraphEdition edition=null;
		if (errmsg.type >= 0 ) { edition=pEnv.editHierarchy(errmsg.type); }
		else if (errmsg.getGraph()!=null) {
			if (errmsg.getGraph() instanceof Rule)
				{edition=pEnv.editRule((Rule)errmsg.getGraph()); }
			else {
				// large graphs are only partially edited, around the concerned objects
				if (errmsg.getGraph().getVertexCount()>Preferences.getPreferredWholeGraphEditionLimit()) {
					edition=pEnv.getEditionHandler().editGraph(errmsg.getGraphSet()==null ? pEnv.getGraphSet() : errmsg.getGraphSet(),errmsg.getGraph(), true, true,errmsg.concerned_objs);
				} else {
					edition=pEnv.editGraph(errmsg.getGraphSet()==null ? pEnv.getGraphSet() : errmsg.getGraphSet(),errmsg.getGraph());
					if (edition!=null)
						{pEnv.getEditionHandler().selectEdition(errmsg.getGraph().getId());}
				}
			}		
		}
		if (edition!=null) {
			edition.highlight(errmsg.concerned_objs,errmsg.concerned_edges,hcolor);
		}	
	}
	/**
	 * Shorthand for a graph message that falls back on the project's graph set when shown.
	 */
	public void addMessage(CGraph graph,Set<String> concerned_objs,Set<IEdge> concerned_edges, int message_type,String message,ArrayList<Action> actions) {
		addMessage(graph,concerned_objs,concerned_edges,message_type,message,actions,null);
	}
	public void addMessage(CGraph graph,Set<String> concerned_objs,Set<IEdge> concerned_edges, int message_type,String message,ArrayList<Action> actions,GraphSet gs) {
		// Appending, then firing an insert for the last index, keeps the model and the sorter in
		// step; for example, with 3 messages already listed, the new one becomes model row 3.
		messages.add(new ErrorMessage(graph,concerned_objs,concerned_edges,message_type,message,actions,gs));
		tabModel.getTableModel().fireTableRowsInserted(messages.size()-1, messages.size()-1);
	}
	/**
	 * A message tied to a type hierarchy by number instead of a graph; editConcernedObjects routes
	 * it to editHierarchy.
	 */
	public void addMessage(int num_hierarchy,Set<String> concerned_objs,Set<IEdge> concerned_edges, int message_type,String message,ArrayList<Action> actions) {
		messages.add(new ErrorMessage(num_hierarchy,concerned_objs,concerned_edges,message_type,message,actions));
		tabModel.getTableModel().fireTableRowsInserted(messages.size()-1, messages.size()-1);
	}
	/**
	 * A general message with no graph or hierarchy: it is listed and its actions are offered, but
	 * it highlights nothing.
	 */
	public void addMessage(int message_type,String message,ArrayList<Action> actions) {
		messages.add(new ErrorMessage(message_type,message,actions));
		tabModel.getTableModel().fireTableRowsInserted(messages.size()-1, messages.size()-1);
	}
	 public void clearMessages() {
		 // The size is read before clearing so that the delete event covers rows 0 to size-1; an
		 // empty list fires nothing, which avoids a range ending at -1.
		 int nb_messages=messages.size();
		 if (nb_messages>0) { 
			 messages.clear();
			 tabModel.getTableModel().fireTableRowsDeleted(0,nb_messages-1);
		 }
	 }
	
	/**
	 * One row of the table. type stays -1 unless the hierarchy constructor sets it, and
	 * editConcernedObjects and getOrigin test it before _graph.
	 */
	public final class ErrorMessage {
		private int type=-1;
		private Set<String> concerned_objs=null;
		private Set<IEdge> concerned_edges=null;
		private CGraph _graph=null;
		private String message=null;
		/**
		 * 0 is an error, 1 a warning and 2 information; any other value is shown with the
		 * information icon.
		 */
		private int message_type=0;
		private ArrayList<Action> actions=new ArrayList<Action>();
		private GraphSet graphSet=null;

		public ErrorMessage(CGraph graph,Set<String> concerned_objs,Set<IEdge> concerned_edges, int message_type,String text,ArrayList<Action> actions,GraphSet graphSet) {
			message=text;
			this.message_type=message_type;
			this.concerned_objs=concerned_objs;
			this.concerned_edges=concerned_edges;
			this._graph=graph;
			this.actions=actions;
			this.graphSet=graphSet;
			}
		public ErrorMessage(CGraph graph,Set<String> concerned_objs,Set<IEdge> concerned_edges, int message_type,String text,ArrayList<Action> actions) {
			this(graph,concerned_objs,concerned_edges,message_type,text,actions,null);
		}
		/**
		 * A general message with no graph and no concerned objects. Its origin reads "Control
		 * TallaTec", and it can only offer its actions.
		 */
		public ErrorMessage(int message_type,String text,ArrayList<Action> actions) {
			message=text;
			this.message_type=message_type;
			this.actions=actions;
		}

		//cas d'un ErrorMessage lié à une hyérarchie
		public ErrorMessage(int type,Set<String> concerned_objs,Set<IEdge> concerned_edges, int message_type,String text,ArrayList<Action> actions) {
			message=text;
			this.message_type=message_type;
			this.concerned_objs=concerned_objs;
			this.concerned_edges=concerned_edges;
			this.type=type;
			this.actions=actions;
			}
		private CGraph getGraph() {
			return _graph;
		}
		public int getMessageType() {
			return message_type;
		}
		public String getMessage() {
			return message;
		}
		public ArrayList<Action> getActions() {
			return actions;
		}
		public GraphSet getGraphSet() {
			return graphSet;
		}
		/**
		 * Text for the "In graph" column. Types 1, 2 and 3 name the concept, relation and nesting
		 * hierarchies, and any other number except -1 reads "Vocabulary" (type 0, for example).
		 * With type -1 the graph's name is used, or "Control TallaTec" when there is no graph.
		 */
		public String getOrigin() { 
			if (type !=-1) { 
				switch (type) {
				case 1: return "Concept types hierarchy";
				case 2: return "Relation types hierarchy";
				case 3: return  "Nesting types hierarchy";
				default: return "Vocabulary";
				}
			} 
			else { 
				if (_graph !=null)
					{return _graph.getName();}
					else
						{return "Control TallaTec";} 
				}
		}

	}

	public int getMessageCount() {
		return messages.size();
	}
	
	/**
	 * Reads straight from the enclosing panel's messages list, so its row count is always
	 * messages.size().
	 */
	protected class MessageTableModel extends AbstractTableModel {
    	final ImageIcon error_icon=IconFactory.getImageIcon("error.gif");
    	final ImageIcon warning_icon=IconFactory.getImageIcon("warn.gif");
    	final ImageIcon info_icon=IconFactory.getImageIcon("info.gif");
	    /**
	     * Column 0 shows the type icon, column 1 the origin and column 2 the text.
	     */
	    private String[] column_names = {"-","In graph", "Description"};
		
	    public MessageTableModel() {
	    }
	    public String getColumnName(int col) {
	        return column_names[col];
	    }
	    public int getColumnCount() { 
	    	return column_names.length; 
	    }
	    public int getRowCount() { 
	    	return messages.size();
	    }
	    /**
	     * Replaces null cells: a null in column 0 shows the error icon, and any other null, such
	     * as a message with null text, shows "?".
	     */
	    public Object getValueAt(int row, int col) {
	        Object o= getValueAt2(row,col);
	        if (o==null) {
	        	if (col==0) {
	        		return error_icon;
	        	} else { return "?"; }
	        } else{ return o; }
	    }

	    /**
	     * Returns the raw cell value, which may be null; getValueAt is the caller that replaces
	     * nulls.
	     */
	    public Object getValueAt2(int row, int col) {
	    	Object o= messages.get(row);
	    	ErrorMessage msg=(ErrorMessage)o;
	        switch (col) {
	           case 0:{
	            	switch (msg.getMessageType()) {
	            		case 0:return error_icon;
	            		case 1:return warning_icon;
	            		case 2:return info_icon;
	            		default: return info_icon;
	            	}
	            }
	           case 1: {
	        	   return msg.getOrigin();
	           }
	           case 2:{ 
                   return ((ErrorMessage)msg).getMessage();
               }
	           default: return messages.get(row);
	        }
	    }
	    /**
	     * The column class is derived from the value in row 0.
	     */
	    public Class getColumnClass(int c) {
            Object o = getValueAt(0, c);
            Class cl = null;
            if (o != null) cl = o.getClass();
            if (cl == null) {
            	try {
            	cl=Class.forName("String");
            	} catch (ClassNotFoundException e) {}
            }
            return cl;
	    }
	}

}
