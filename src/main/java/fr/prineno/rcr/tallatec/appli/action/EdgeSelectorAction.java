package fr.prineno.rcr.tallatec.appli.action;

import java.awt.event.ActionEvent;

/**
 * Each subclass stands for one edge type, but the chosen type lives in a static field shared by
 * every instance. Firing any selector therefore changes what getEdgeType returns everywhere.
 */
public abstract class EdgeSelectorAction
  extends EditorAction
{
  //
  // Edge type list for FactGraph and ComponentGraph.
  //
  /** Edge type index to insert new normal edges between FactGraph and
      Vertices. */
  protected static final int NORMAL_EDGE = 1;
 
  /** Edge type index to insert new edge that indicates coreference
      relation. */
  protected static final int COREF_EDGE = 2;

  /** Current selected insertion edge type. */
  protected static int current_edge_type = NORMAL_EDGE;

  /** Edge type singleton used for this Action instance. /!\ the current insertion edge
      type is static whereas type_edge is not.
   */
  protected int type_edge;

  /**
   * Constructor: mandatory to inform for which edge type this Action
   * is intended.
   */
  public EdgeSelectorAction(int type)
  {
    super();
    type_edge = type;
  }

  /**
   * MUST be called by redefinitions. Put the type (constructor's parameter)
   * into current insertion type edge.
   */
  public void actionPerformed(ActionEvent a)
  {
    // Subclasses must call this to make their own type the current insertion type. The comparison
    // only skips a redundant write.
    if( current_edge_type != type_edge )
      current_edge_type = type_edge;
  }

  /**
   * Return the current insertion type edge. This is returned as an
   * integer (NORMAL_EDGE, COREF_EDGE).
   */
  public static int getEdgeType()
  {
    // This is NORMAL_EDGE until some selector action has fired.
    return current_edge_type;
  }

}
