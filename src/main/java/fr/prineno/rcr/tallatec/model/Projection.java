package fr.prineno.rcr.tallatec.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A projection of a source graph into a target graph: the image of each source vertex, by id.
 *
 * @see fr.prineno.rcr.tallatec.model.DefaultProjection
 */
public interface Projection
{
  /** ids of the source vertices */
  public Enumeration sourceIdElements();

  /** target vertices chosen by the projection */
  public Enumeration targetElements();

  /** image of a source vertex, or null */
  public CGObject getTarget(String id_source);

  public Vector getTargetVertices();

  public CGObject getSourceGraph();

  public CGObject getTargetGraph();
}
