/*
 * Common contract for conceptual-graph objects, each giving an id, a display text and an int
 * nature. Natures are compared against the codes declared here, as the hierarchy tree renderer
 * does with RELATION_TYPE.
 */
package fr.prineno.rcr.tallatec.pub;

public interface ICGObject {
	public final static int UNKNOWN = -1;
	public final static int CONCEPT = 1;
	public final static int CONCEPT_TYPE = 2;
	public final static int RELATION = 3;
	public final static int RELATION_TYPE = 4;
	public final static int NESTEDGRAPH = 5;
	public final static int NESTEDGRAPH_TYPE = 6;
	public final static int GRAPH = 7;
	public final static int RULE = 8;
	public final static int VOCABULARY = 9;
	public final static int GRAPH_SET = 10;
	public final static int EDGE_KINDOF = 11;
	public final static int EDGE_CONCEPT_RELATION = 12;
	public final static int EDGE_COREF = 13;
	public final static int EDGE_FRONTIER = 14;
	public final static int EDGE_DISJUNCTION = 15;
	public final static int EDGE_BINARY_RELATION = 16;
	public final static int MARKER = 17;
	public final static int MODULE = 18;
	public final static int BAN = 19;
	public final static int EDGE_BAN = 20;
	
	
	public String getId();
	public String displayText();
	/**
	 * Compared with the constants above; codes 11 to 16 and 20 name edge kinds, and UNKNOWN is -1.
	 */
	public int getNature();
}
