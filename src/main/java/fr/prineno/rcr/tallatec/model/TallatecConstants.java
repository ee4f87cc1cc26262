package fr.prineno.rcr.tallatec.model;

/**
 * These are plain int codes in groups: edge end styles 1 to 7, split orientations 0 and 1, and
 * natures. A nature code is what a NATURE property holds as an Integer and what CGObject.getNature
 * returns, with UNKNOWN (-1) when the property is absent. Natures run 1 to 20 and must stay
 * distinct, and renumbering one changes how already built objects are read. The groups overlap in
 * value, so a code has meaning only together with its group.
 */
public class TallatecConstants
{
  // ======================= données ======================== 
  
  /** Nom de cette version pour les entrées et sorties */
  public static final String TALLATEC_VERSION               = "TallaTec 1.0";
  
  /** extremit? de graphe nien trac? */     
  public final static int EDGE_END_STYLE_NONE      = 1;
  
  /** extremit? de graphe trac? en simple ligne */
  public final static int EDGE_END_STYLE_LINE      = 2;
  
  /** extremit? de graphe trac? en forme de fl?che 1 */
  public final static int EDGE_END_STYLE_SIMPLE1   = 3;
  
  /** extremit? de graphe trac? en forme de fl?che 2 */
  public final static int EDGE_END_STYLE_SIMPLE2   = 4;
  
  /** extremit? de graphe trac? en forme de diamand */
  public final static int EDGE_END_STYLE_DIAMOND   = 5;
  
  /** extremit? de graphe trac? en forme de cercle */
  public final static int EDGE_END_STYLE_CIRCLE    = 6;

  /** extremit? de graphe trac? en forme de doubl ligne */
  public final static int EDGE_END_STYLE_DOUBLELINE = 7;
  
  /** split en deux panneaux diff?rents horizontal */
  public final static int SPLIT_HORIZ          = 0;
  
  /** split en deux panneaux diff?rents vertical */
  public final static int SPLIT_VERTIC         = 1;
  
  /** nature inconnue */
  public final static int UNKNOWN          = -1;
  
  /** nature CONCEPT */
  public final static int CONCEPT              = 1;

  /** nature TYPE_CONCEPT */
  public final static int CONCEPT_TYPE         = 2;

  /** nature RELATION */
  public final static int RELATION               = 3;

  /** nature TYPE_RELATION */
  public final static int RELATION_TYPE          = 4;
  
  /** nature NESTEDGRAPH */
  public final static int NESTEDGRAPH             = 5;

  /** nature NESTEDGRAPH_TYPE */
  public final static int NESTEDGRAPH_TYPE        = 6;

  /** nature graphe */
  public final static int GRAPH                  = 7;
  
  /** nature rule */
  public final static int RULE                   = 8;
  
  /** nature vocabulary */
  public final static int VOCABULARY             = 9;
  
  /** nature set of graphs */
  public final static int GRAPH_SET              = 10;
  
  /** nature EDGE_KINDOF */
  public final static int EDGE_KINDOF            = 11;

  /** nature EDGE_CONCEPT_RELATION */
  public final static int EDGE_CONCEPT_RELATION         = 12;

  /** nature EDGE_COREF */
  public final static int EDGE_COREF       = 13;
  
  /** nature EDGE_FRONTIER */
  public final static int EDGE_FRONTIER          = 14;
  
  /** nature EDGE_DISJUNCTION */
  public final static int EDGE_DISJUNCTION       = 15;
  
  /** nature EDGE_BINARY_RELATION */
  public final static int EDGE_BINARY_RELATION   = 16;
  
  /** nature MARKER */
  public final static int MARKER                 = 17;
  
  /** nature MODULE */
  public final static int MODULE                 = 18;
  
  /** nature BAN */
  public final static int BAN                    = 19;
  
  /** nature BAN Edge */
  public final static int EDGE_BAN               = 20;
  
}
