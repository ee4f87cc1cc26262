package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Class Action to edit whole graphs.
 */
public class EditWholeGraphAction
    extends EditorAction
{
  /** Icon that represent Show Action. */
  protected static final ImageIcon editWholeGraphIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/edit_whole.gif"));
  /** Show action command string key. */
  private static final String ACTION_COMMAND_KEY_SHOW = "whole_graph-command";
  /** Show action name. */
  private static final String NAME_SHOW = "Whole graph";
  /** Short description of Show Action. */
  private static final String SHORT_DESCRIPTION_SHOW = "Edit whole graph";
  /** Long description of Show Action. */
  private static final String LONG_DESCRIPTION_SHOW = "All vertices will be displayed";
  /** Show Action Mnemonic key to display menu item. */
  private static final int MNEMONIC_KEY_SHOW = KeyEvent.VK_W;

    /** Parent of the graph to be edited */
    protected CGObject parent_graph; 

  /**
   * parent_graph must be non-null and carry an SGGraphProperty under "GRAPH_PROPERTY", since the
   * constructor reads it at once.
   */
  public EditWholeGraphAction(TallaTecEditor ed, CGObject parent_graph)
  {
    super(ed);
    this.parent_graph = parent_graph;  
    putValue(Action.NAME,NAME_SHOW);
    putValue(Action.SMALL_ICON,editWholeGraphIcon);
    putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_SHOW);
    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_SHOW);
    putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_SHOW));
    putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_SHOW);

    //
    // Enable this action according to number of vertices.
    //
    SGGraphProperty gprop = (SGGraphProperty)parent_graph.getProperty("GRAPH_PROPERTY");
    FactGraphEditorProperty gep = (FactGraphEditorProperty)ProfileHandler.instance().getProperty("general","fact_graph_editor");

    int vcount = gprop.getVertexCount();
    // The limit is exclusive: with a limit of 500, a graph of 499 vertices can be edited whole and
    // one of 500 cannot. This state is fixed here, because updateState does nothing.
    setEnabled( vcount < gep.getForbidWholeGraphEditionLimit() );
  }


  public void actionPerformed(ActionEvent e)
  {
    // Zooms into parent_graph; the current editor is not consulted.
    EditorManager.instance().zoomInGraph(parent_graph);
  }

  /**
   * The enabled state is only set at construction time.
   */
  public void updateState(){}

}
