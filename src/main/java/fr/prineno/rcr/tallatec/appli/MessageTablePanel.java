package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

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

/** Cette classe gere l'affichage des messages (erreurs,
 *  avertissements, etc) dans une JTable.
 */
public class MessageTablePanel extends JPanel {

  /**
   * Color used to highlight a message's concerned objects in the graph or hierarchy editor.
   */
  protected Color hcolor;
  protected Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
  
  /**
   * Message kinds that choose the icon in the first column; any other value shows the info icon.
   */
  public static final int ERROR = 0;
  public static final int WARNING = 1;
  public static final int INFO = 2;

  /**
   * Holds ErrorMessage instances in insertion order. The model row index is the index in this
   * vector; the sorter only changes the view order.
   */
  Vector messages = new Vector ();
  protected TableSorter tabModel = null;
  protected JTable jTable = null;

  /** Constructeur par defaut, change la valeur de
   * mise en surbrille en Color.red. */
  public MessageTablePanel () {
    this(Color.red);
  }

  /** Constructeur.
   * @param highlight_color Current highlight color
   */
  public MessageTablePanel (Color highlight_color) {
    TableColumn column;

    // Set the highlight color
    hcolor = highlight_color;

    // Graphique
    setLayout(new BorderLayout());

    // Creation du modele
    tabModel = new TableSorter (new MessageTableModel());
    jTable = new JTable(tabModel);
    jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // The first column holds only the type icon, so its width is fixed at 20 pixels.
    column = jTable.getColumnModel().getColumn(0);
    column.setMaxWidth(20);
    column.setMinWidth(20);
    column.setResizable(false);

    column = jTable.getColumnModel().getColumn(1);
    column.setMinWidth(50);
    column.setPreferredWidth(100);

    column = jTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(400);

    // adding the sorter making the table sort by clicking
    tabModel.setTableHeader(jTable.getTableHeader());
    jTable.getTableHeader().setToolTipText("Click to specify sorting");

    JScrollPane scrollPane = new JScrollPane();
    add (scrollPane, BorderLayout.CENTER);
    scrollPane.setViewportView(jTable);

    // Losing focus removes the highlight left in the current editor by a selected message.
    addFocusListener( new FocusAdapter () {
	public void focusLost (FocusEvent e) {
	  TallaTecEditor editor = getCurrentEditor();
	  if (editor != null) {
            editor.unHighlight();
	  }
	}
      });

    // adding the listener on selection changes
    ListSelectionModel rowSM = jTable.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          //Ignore extra messages.
          if (e.getValueIsAdjusting()) return;

          ListSelectionModel lsm = (ListSelectionModel)e.getSource();
          if (lsm.isSelectionEmpty()) {
            TallaTecEditor editor = getCurrentEditor();
	    if (editor != null) {
	      editor.unHighlight();
	    }
          } else {
            // The table allows single selection only, so the minimum index is the selected row. It
            // is a view index and must go through the sorter's modelIndex before indexing
            // messages, or a sorted table would pick the wrong message.
            int selectedRow = lsm.getMinSelectionIndex();
            int selectedMessage = tabModel.modelIndex(selectedRow);
            ErrorMessage     errmsg = (ErrorMessage) messages.elementAt(selectedMessage);
            if (errmsg == null) return;

            boolean edited = selectEditor(errmsg);

            //Don't highlight if not possible (concerned_objs = null)
            if( edited ) {
              if( errmsg.concerned_objs != null ) {
                getCurrentEditor().highlight(errmsg.concerned_objs, hcolor);
              }
            }
            else {
              TallaTecEditor editor = getCurrentEditor();
              if (editor != null) {
                editor.unHighlight();
              }
            }
          }
         }
    });

    // making the double-click and right-click work
    jTable.addMouseListener (new MouseAdapter () {
	public void mouseClicked (MouseEvent e) {
	  ListSelectionModel lsm = jTable.getSelectionModel();
	  if (!lsm.isSelectionEmpty()) {
	    TallaTecEditor editor = null;
	    // A double click opens the hierarchy or graph editor even if it is not yet open, where a
	    // single selection only switches to an open one.
	    if (e.getClickCount() == 2) {
	      int selectedRow = lsm.getMinSelectionIndex();
	      int selectedMessage = tabModel.modelIndex(selectedRow);
	      ErrorMessage     errmsg = (ErrorMessage) messages.elementAt(selectedMessage);
	      editor = openEditor(errmsg);
	      if (editor != null) {
                editor.highlight(errmsg.concerned_objs, hcolor);
	      }
	    }
	  }
	}
	public void mouseReleased (MouseEvent e) {
	  ListSelectionModel lsm = jTable.getSelectionModel();
	  if (!lsm.isSelectionEmpty()) {
	    if (e.getClickCount() == 1) {
	      // The menu opens on the release of a single click, either with the right button or when
	      // the platform reports a popup trigger.
	      if ( SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
		int selectedRow = lsm.getMinSelectionIndex();
		int selectedMessage = tabModel.modelIndex(selectedRow);
		ErrorMessage     errmsg = (ErrorMessage) messages.elementAt(selectedMessage);
		JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction ("Show it on graph", null) {
		    public void actionPerformed (ActionEvent evt) {
		      TallaTecEditor editor = showOnGraph(errmsg);
		      if (editor != null)
			editor.highlight(errmsg.concerned_objs, hcolor);
		    }
		  }).setFont (menuFont);
		// The separator is always added, so a message with no actions shows it with nothing below.
		menu.addSeparator();
		Vector actions = errmsg.getActions();
		if( actions != null && actions.size() > 0 ) {
		  for (int i=0; i<actions.size(); i++) {
		    menu.add ((Action)actions.elementAt(i)).setFont (menuFont);
		  }
		}
		menu.show (jTable, e.getX(), e.getY());
	      }
	    }
	  }
	}
      });
  }

  /** the current editor of the program, where the objects of the selected message are highlighted */
  protected TallaTecEditor getCurrentEditor() {
    return EditorManager.instance().getCurrentEditor();
  }

  /**
   * Brings to the front the open editor of the hierarchy or graph of a selected message, reduced
   * to its objects in a reduced editor; true when it is the current editor.
   */
  protected boolean selectEditor(ErrorMessage errmsg) {
            boolean edited = false;

            // A hierarchy number of 0 or more takes priority over the graph; -1 means the message
            // is not about a hierarchy.
            if( errmsg.num_hierarchy >= 0 ) {
              edited = EditorManager.instance().selectHierarchyEditor( errmsg.num_hierarchy );
            } else if( errmsg.getGraph() != null ) {

              edited = EditorManager.instance().selectGraphEditor(errmsg.getGraph());

              //if the graph is reduced, we have to check if there are
              //objects to display in the graph
              if( edited ) {

                String id = EditorManager.instance().getCurrentGraph().getId();
                // A current graph whose id ends with "(r)" is rebuilt with the message's objects
                // as its selection. Connections are left out and objects are keyed by id, so
                // duplicates count once.
                if (id.endsWith("(r)")) {
                  Hashtable selection = new Hashtable();

                  if (errmsg.concerned_objs != null) {
                    for (int i=0 ; i< errmsg.concerned_objs.size(); i++){
                      CGObject vertex = (CGObject) errmsg.concerned_objs.elementAt(i);
                      if (! (vertex instanceof CGObjectConnection))
                        selection.put(vertex.getId(), vertex);
                    }
                  }
                  EditorManager.instance().replaceReducedGraph(errmsg.getGraph(), false, selection);
                }
              }
            }

            return edited;
  }

  /** opens the editor of the hierarchy or graph of a message (double click); null if none */
  protected TallaTecEditor openEditor(ErrorMessage errmsg) {
	      TallaTecEditor editor = null;
	      if( errmsg.num_hierarchy >= 0 ) {
		editor = EditorManager.instance().editHierarchy( errmsg.num_hierarchy, true, null );
	      } else {
		if( errmsg.getGraph() != null ) {
		  editor = EditorManager.instance().editGraph (errmsg.getGraph(),true);
		}
	      }
	      return editor;
  }

  /**
   * Opens the editor of the hierarchy or graph of a message ("Show it on graph"): a graph larger
   * than the profile's whole graph limit is reduced to the objects of the message; null if none.
   */
  protected TallaTecEditor showOnGraph(ErrorMessage errmsg) {
		      TallaTecEditor editor = null;
		      if( errmsg.num_hierarchy >= 0 ) {
			editor = EditorManager.instance().editHierarchy( errmsg.num_hierarchy, true, null );
		      } else {
			if( errmsg.getGraph() != null ) {
			  SGGraphProperty gprop = (SGGraphProperty) errmsg.getGraph().getProperty("GRAPH_PROPERTY");
			  FactGraphEditorProperty gep = (FactGraphEditorProperty ) ProfileHandler.instance().getProperty( "general", "fact_graph_editor" );

			  // A graph with more vertices than the preferred whole-graph limit opens as a reduced
			  // graph built from the message's non-connection objects; a smaller graph opens
			  // whole.
			  if (gprop.getVertexCount() > gep.getPreferredWholeGraphEditionLimit() ){
			    Hashtable selection = new Hashtable();

			    //we select the vertex we want
			    if (errmsg.concerned_objs != null) {
			      for (int i=0; i< errmsg.concerned_objs.size(); i++) {
				CGObject vertex = (CGObject) errmsg.concerned_objs.elementAt(i);
				if (! (vertex instanceof CGObjectConnection))
				  selection.put(vertex.getId(), vertex);
			      }
			    }

			    editor = EditorManager.instance().replaceReducedGraph(errmsg.getGraph(), false, selection);
			  }
			  else {
			    editor = EditorManager.instance().editGraph (errmsg.getGraph(),true);
			    if (editor != null) {
			      EditorManager.instance().selectGraphEditor(errmsg.getGraph());
			    }
			  }
			}
		      }
		      return editor;
  }

  /** Ajoute un message en fin de liste, rattache a un graphe.
   * @param graph graph the message is about
   * @param concerned_objs objects to highlight, or null if none
   * @param message_type type of message (ERROR, WARNING, INFO)
   * @param message message string
   * @param actions vector of Action objects, or null if none
   */
  public void addMessage (CGObject graph, Vector concerned_objs, int message_type,
      String message, Vector actions) {
    messages.addElement (new ErrorMessage(graph, concerned_objs, message_type, message, actions));
    // The new message is always last, so the inserted range is the single row size-1.
    tabModel.getTableModel().fireTableRowsInserted(messages.size()-1, messages.size()-1);
  }

  /**
   * Add a set of messages to the tables
   */
  public void addMessage (CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions ) {
    // All messages of the property go in as one event. For example, with 3 messages already
    // present and 2 in the property, rows 3 to 4 are announced.
    int begin_index = messages.size();
    for( int i=0; i < property.getMessageCount(); i++ ) {
      CGObjectProperty.CGObjectPropertyMessage m = property.getMessage( i );
      // Objects passed by the caller override each property message's own concerned objects.
      Vector v = concerned_objs;
      if( v == null )
        v = m.concerned_objs;
      String s = "";
      // With no graph the text reads "graph " followed directly by the message.
      if( graph != null )
        s = graph.getId() + ": ";
      messages.addElement (new ErrorMessage( graph, v, m.err_type, "graph " + s + m.str, actions));
    }
    // No event is fired when the property has no messages, since the range would be empty.
    if( messages.size() > begin_index )
      tabModel.getTableModel().fireTableRowsInserted(begin_index, messages.size() - 1 );
  }

  public void addMessage (int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Vector actions ) {
    int begin_index = messages.size();
    for( int i=0; i < property.getMessageCount(); i++ ) {
      CGObjectProperty.CGObjectPropertyMessage m = property.getMessage( i );
      Vector v = concerned_objs;
      if( v == null )
	v = m.concerned_objs;

      // The same batching as the graph variant, with the text prefixed by "vocabulary: ".
      messages.addElement (new ErrorMessage( num_hierarchy, v, m.err_type, "vocabulary: " + m.str, actions));
    }
    if( messages.size() > begin_index )
      tabModel.getTableModel().fireTableRowsInserted(begin_index, messages.size() - 1 );
  }

  public void addMessage (int num_hierarchy, Vector concerned_objs, int message_type, String message, Vector actions) {
    messages.addElement (new ErrorMessage( num_hierarchy, concerned_objs, message_type, message, actions));
    tabModel.getTableModel().fireTableRowsInserted(messages.size()-1, messages.size()-1);
  }

  /** Ajoute un message dans la liste sans associer de cellule
   * @param message_type type of message (ERROR, WARNING, INFO)
   * @param message message string
   * @param actions vector of Action objects, or null if none
  */
  public void addMessage (int message_type, String message, Vector actions) {
    messages.addElement (new ErrorMessage (message_type, message, actions));
    tabModel.getTableModel().fireTableRowsInserted(messages.size()-1, messages.size()-1);
  }

  /**  Efface les messages dans la fenetre. */
  public void clearMessages () {
    int nb_messages = messages.size();
    // Clearing an empty list fires nothing, which avoids a deleted range of 0 to -1.
    if (nb_messages > 0) {
      messages.clear();
      tabModel.getTableModel().fireTableRowsDeleted(0, nb_messages-1);
    }
  }

  /** Represents a message shown in the table, with the graph or
   * hierarchy it comes from and the objects it concerns.
   */
  public final class ErrorMessage {
    /**
     * -1 marks a message that does not belong to a hierarchy; getOrigin names hierarchies 0, 1 and
     * 2.
     */
    private int num_hierarchy = -1;
    private Vector concerned_objs = null;
    private CGObject _graph = null;
    private String    message = null;
    private int       message_type = ERROR;
    private Vector    actions = new Vector();

    public ErrorMessage( CGObject graph, Vector concerned_objs, int message_type, String s, Vector actions ) {
      this.message        = s;
      this.message_type   = message_type;
      this.concerned_objs = concerned_objs;
      this._graph         = graph;
      this.actions        = actions;
    }

    public ErrorMessage( int message_type, String s, Vector actions ) {
      this.message        = s;
      this.message_type   = message_type;
      this.actions        = actions;
    }

    public ErrorMessage( int num_hierarchy, Vector concerned_objs, int message_type, String s, Vector actions ) {
      this.message        = s;
      this.message_type   = message_type;
      this.concerned_objs = concerned_objs;
      this.num_hierarchy  = num_hierarchy;
      this.actions        = actions;
    }

    public CGObject getGraph() { return _graph; }

    public Vector getConcernedObjects() { return concerned_objs; }

    public int getMessageType() { return message_type; }

    public String getMessage() { return message; }

    public Vector getActions() { return actions; }

    /**
     * Text of the "In graph" column: a hierarchy name, "Vocabulary" for other hierarchy numbers,
     * the graph's LABEL, or "Control TallaTec" when neither is set.
     */
    public String getOrigin() {
      if( num_hierarchy != -1 ) {
          switch( num_hierarchy ) {
              case 0: return "Concept types hierarchy";
              case 1: return "Relation types hierarchy";
              case 2: return "Nesting types hierarchy";
          }
          return "Vocabulary";
      }
      if( _graph != null )
        return (String) _graph.getPropertyValue("LABEL");
      return "Control TallaTec";
    }
  }

  /** Returns the number of messages in the table */
  public int getMessageCount() { return messages.size(); }


  
  /** Implantation du modele pour la table d'erreurs. */
  protected class MessageTableModel extends AbstractTableModel {

    /**
     * Icons are loaded relative to the TallaTecEditor class, not this one.
     */
    final ImageIcon error_icon = new ImageIcon (TallaTecEditor.class.getResource("resources/error.gif"));
    final ImageIcon warning_icon = new ImageIcon (TallaTecEditor.class.getResource("resources/warn.gif"));
    final ImageIcon info_icon = new ImageIcon (TallaTecEditor.class.getResource("resources/info.gif"));

    private String[] column_names = {"", "In graph", "Description"};

    public MessageTableModel () { }

    /** Retourne le nom de la colonne d'index <code>col</code> */
    public String getColumnName (int col) {
      return column_names[col];
    }

    public int getColumnCount() {
      return column_names.length;
    }

    public int getRowCount() {
      return messages.size();
    }

    /**
     * A null cell value is replaced so the table never renders nothing: the error icon in column
     * 0, "?" elsewhere, for example for a graph without LABEL.
     */
    public Object getValueAt (int row, int col) {
      Object o = getValueAt2 (row,col);
      if (o == null) {
        if (col == 0) return error_icon;
        else return "?";
      }
      else return o;
    }

    public Object getValueAt2 (int row, int col) {
      ErrorMessage msg = (ErrorMessage)messages.elementAt(row);
      switch (col) {
      case 0:
        switch (msg.getMessageType()) {
        case ERROR:   return error_icon;
        case WARNING: return warning_icon;
        case INFO:    return info_icon;
        default: return info_icon;
        }
      case 1: return msg.getOrigin();
      case 2: return msg.getMessage();
      // Columns past the three names return the message object itself.
      default: return messages.elementAt(row);
      }
    }

    public Class getColumnClass (int c) {
      // The column class is taken from the value in the first row.
      Object o = getValueAt(0,c);
      Class cl = null;
      if (o != null) cl = o.getClass();
      if (cl == null) try {
          cl = Class.forName ("String");
        } catch (ClassNotFoundException e){}
      return cl;
    }
  }
}
