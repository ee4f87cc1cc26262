/* Stand-in for a vertex of a graph of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

public interface GraphObject {
	enum Type { CONCEPT, RELATION, NESTING }

	Type objectType();

	String typeAsString();

	String referentAsString();
}
