/* Stand-in for a graph of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

public interface Graph {
	String name();

	int size();

	Iterable<GraphObject> nodes();

	GraphObject findByIdentifier(String identifier);
}
