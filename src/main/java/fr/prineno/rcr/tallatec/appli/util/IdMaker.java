package fr.prineno.rcr.tallatec.appli.util;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;

/**
 * This class contains methods which permits to generate unique ids for CGObjectS
 *
 */
public class IdMaker {
  /**
   * The id variable is the value of the last generated id.
   */
  private static int id = 0;

  /**
   * Increment the id until it is used by no graph, pattern, prototype,
   * negative constraint or rule.
   */
  private static void updateId() {
    // Incremented before the check, so a call never returns the previous id.
    id++;
    int current = id;
    HierarchyProperty graphs = (HierarchyProperty) EditorManager.instance()
        .getGraphSet().getProperty("GRAPH_HIERARCHY");
    HierarchyProperty patterns = (HierarchyProperty) EditorManager.instance()
        .getPatternSet().getProperty("GRAPH_HIERARCHY");
    HierarchyProperty protos = (HierarchyProperty) EditorManager.instance()
        .getProtoSet().getProperty("GRAPH_HIERARCHY");
    HierarchyProperty negcons = (HierarchyProperty) EditorManager.instance()
        .getGraphSet().getProperty("NEGATIVE_CONSTRAINTS_HIERARCHY");
    HierarchyProperty rules = (HierarchyProperty) EditorManager.instance()
        .getGraphSet().getProperty("RULE_HIERARCHY");

    // Example: id 4 becomes 5; if "5_" is taken, it moves to 6 and "6_" is returned.
    while (graphs.searchById(id + "_") != null
        || patterns.searchById(id + "_") != null
        || protos.searchById(id + "_") != null
        || negcons.searchById(id + "_") != null
        || rules.searchById(id + "_") != null) {
      id++;
    }
  }

  /**
   * Get a new id.
   * Utility method for generating a new unique id.
   * It increments the id and return a string which is the representation of
   * the new value.
   *
   * @return a new identifier (as String).
   */
  public static String getId() {
    updateId();
    return id + "_";
  }

  /**
   * Add the graph id to the id set.
   *
   * @param idg the graph id to be added.
   */
  public static void addGraphId(String idg) {
    try {
      // A string that does not parse as an int, or a value of 0 or below, is ignored. id is only
      // ever raised, so if it is 7, adding "12" makes the next id at least 13.
      int idValue = new Integer(idg).intValue();
      if (idValue > 0)
        id = Math.max(id, idValue);
    } catch (Exception e) {}
  }
}
