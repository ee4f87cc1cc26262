package fr.prineno.rcr.tallatec.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DefaultProjection implements Projection
{
  /**
   * Maps a source id to its exact image in the target. getTarget returns null for an id that is
   * absent.
   */
  protected Hashtable sourceIndex; // table dont les clés sont les ids de source et
  // dont les valeurs sont le projection exacte dans target
  protected Vector targets; // sommets de target choisis pour former la projection
  protected CGObject sourceGraph;
  protected CGObject targetGraph;
  
  public DefaultProjection(CGObject sourceGraph, CGObject targetGraph,
                           Hashtable _index, Vector _targets)
  {
    // Keeps the caller's table and vector themselves, not copies, so later changes made by the
    // caller show through this projection.
    sourceIndex = _index;
    targets = _targets;
    this.sourceGraph = sourceGraph;
    this.targetGraph = targetGraph;
  }
  
  public Enumeration sourceIdElements()
  {
    return sourceIndex.keys();
  }
  
  public Enumeration targetElements()
  {
    return targets.elements();
  }
  
  /**
   * Hashtable.get throws NullPointerException for a null id.
   */
  public CGObject getTarget(String id_source)
  {
    return (CGObject) sourceIndex.get(id_source);
  }
  
  public Vector getTargetVertices()
  {
    return targets;
  }
  
  public CGObject getSourceGraph()
  {
    return sourceGraph;
  }
  
  public CGObject getTargetGraph()
  {
    return targetGraph;
  }

}
