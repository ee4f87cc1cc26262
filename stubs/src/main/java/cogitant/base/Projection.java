/* Stand-in for a projection of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

public interface Projection {
	GraphObject antecedentOf(GraphObject image);
}
